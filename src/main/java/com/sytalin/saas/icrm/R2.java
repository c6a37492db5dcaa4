/*
 * Android resource ids held as int constants and grouped by kind into the nested classes
 * styleable, style, string, layout, menu, anim and array. Each field carries the matching
 * androidx.annotation qualifier, so lint can flag an id passed where another kind is expected.
 * Nothing here runs: there are no methods, no mutable state and no call order. Every field is a
 * constant variable, so javac copies its number into each class that reads it. That lets the ids
 * serve as annotation values and switch labels, but a changed number reaches a reader only after
 * that reader is recompiled. The kinds sit in separate bands, so no two fields share a value.
 */
package com.sytalin.saas.icrm;

import androidx.annotation.StyleableRes;
import androidx.annotation.StyleRes;
import androidx.annotation.StringRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.MenuRes;
import androidx.annotation.AnimRes;
import androidx.annotation.ArrayRes;

/**
 * String resource identifiers, covering alert tips, privacy and protocol text,
 * pull-to-refresh hints, registration, settings, sharing, and task and trail labels.
 */
public final class R2 {

    public static final class styleable {
        /**
         * The ActionBar group has 29 ids, running from background at 7593 to titleTextStyle at
         * 7621, and each line is one above the line before it.
         */
        @StyleableRes
        public static final int ActionBar_background = 7593;
        @StyleableRes
        public static final int ActionBar_backgroundSplit = 7594;
        @StyleableRes
        public static final int ActionBar_backgroundStacked = 7595;
        /**
         * This contentInset run is 7596 to 7601, in the order End, EndWithActions, Left, Right,
         * Start, StartWithNavigation. The Toolbar group repeats the same six names at 8152 to 8157
         * in the same order, so each ActionBar inset id is exactly 556 below its Toolbar twin.
         */
        @StyleableRes
        public static final int ActionBar_contentInsetEnd = 7596;
        @StyleableRes
        public static final int ActionBar_contentInsetEndWithActions = 7597;
        @StyleableRes
        public static final int ActionBar_contentInsetLeft = 7598;
        @StyleableRes
        public static final int ActionBar_contentInsetRight = 7599;
        @StyleableRes
        public static final int ActionBar_contentInsetStart = 7600;
        @StyleableRes
        public static final int ActionBar_contentInsetStartWithNavigation = 7601;
        @StyleableRes
        public static final int ActionBar_customNavigationLayout = 7602;
        @StyleableRes
        public static final int ActionBar_displayOptions = 7603;
        @StyleableRes
        public static final int ActionBar_divider = 7604;
        @StyleableRes
        public static final int ActionBar_elevation = 7605;
        @StyleableRes
        public static final int ActionBar_height = 7606;
        @StyleableRes
        public static final int ActionBar_hideOnContentScroll = 7607;
        /**
         * ActionBar_homeAsUpIndicator, 7608, and AppCompatTheme_homeAsUpIndicator, 7759, share a
         * suffix but are different ids, so the group prefix decides which number a reader gets.
         */
        @StyleableRes
        public static final int ActionBar_homeAsUpIndicator = 7608;
        @StyleableRes
        public static final int ActionBar_homeLayout = 7609;
        @StyleableRes
        public static final int ActionBar_icon = 7610;
        @StyleableRes
        public static final int ActionBar_indeterminateProgressStyle = 7611;
        @StyleableRes
        public static final int ActionBar_itemPadding = 7612;
        @StyleableRes
        public static final int ActionBar_logo = 7613;
        @StyleableRes
        public static final int ActionBar_navigationMode = 7614;
        @StyleableRes
        public static final int ActionBar_popupTheme = 7615;
        @StyleableRes
        public static final int ActionBar_progressBarPadding = 7616;
        @StyleableRes
        public static final int ActionBar_progressBarStyle = 7617;
        @StyleableRes
        public static final int ActionBar_subtitle = 7618;
        @StyleableRes
        public static final int ActionBar_subtitleTextStyle = 7619;
        @StyleableRes
        public static final int ActionBar_title = 7620;
        @StyleableRes
        public static final int ActionBar_titleTextStyle = 7621;
        /**
         * ActionBarLayout and ActionMenuItemView each hold a single android_ attribute, 7622 and
         * 7623, which sit between the ActionBar and ActionMode runs.
         */
        @StyleableRes
        public static final int ActionBarLayout_android_layout_gravity = 7622;
        @StyleableRes
        public static final int ActionMenuItemView_android_minWidth = 7623;
        /**
         * The six ActionMode ids run from 7624 to 7629. Several reuse ActionBar suffixes with
         * other numbers: ActionMode_height is 7627 while ActionBar_height is 7606, so one can't
         * stand in for the other.
         */
        @StyleableRes
        public static final int ActionMode_background = 7624;
        @StyleableRes
        public static final int ActionMode_backgroundSplit = 7625;
        @StyleableRes
        public static final int ActionMode_closeItemLayout = 7626;
        @StyleableRes
        public static final int ActionMode_height = 7627;
        @StyleableRes
        public static final int ActionMode_subtitleTextStyle = 7628;
        @StyleableRes
        public static final int ActionMode_titleTextStyle = 7629;
        /**
         * The two ActivityChooserView ids are 7630 and 7631, in name order.
         */
        @StyleableRes
        public static final int ActivityChooserView_expandActivityOverflowButtonDrawable = 7630;
        @StyleableRes
        public static final int ActivityChooserView_initialActivityCount = 7631;
        /**
         * The eight AlertDialog ids run from 7632 to 7639, with android_layout taking the lowest
         * value, 7632, before the other entries.
         */
        @StyleableRes
        public static final int AlertDialog_android_layout = 7632;
        @StyleableRes
        public static final int AlertDialog_buttonIconDimen = 7633;
        @StyleableRes
        public static final int AlertDialog_buttonPanelSideLayout = 7634;
        @StyleableRes
        public static final int AlertDialog_listItemLayout = 7635;
        @StyleableRes
        public static final int AlertDialog_listLayout = 7636;
        @StyleableRes
        public static final int AlertDialog_multiChoiceItemLayout = 7637;
        @StyleableRes
        public static final int AlertDialog_showTitle = 7638;
        @StyleableRes
        public static final int AlertDialog_singleChoiceItemLayout = 7639;
        /**
         * The six ids run from 7640 to 7645 but don't follow the lines: dither is 7640, visible
         * 7641, variablePadding 7642, constantSize 7643, enterFadeDuration 7644 and
         * exitFadeDuration 7645. The smallest value is on the second line of the group.
         */
        @StyleableRes
        public static final int AnimatedStateListDrawableCompat_android_constantSize = 7643;
        @StyleableRes
        public static final int AnimatedStateListDrawableCompat_android_dither = 7640;
        @StyleableRes
        public static final int AnimatedStateListDrawableCompat_android_enterFadeDuration = 7644;
        @StyleableRes
        public static final int AnimatedStateListDrawableCompat_android_exitFadeDuration = 7645;
        @StyleableRes
        public static final int AnimatedStateListDrawableCompat_android_variablePadding = 7642;
        @StyleableRes
        public static final int AnimatedStateListDrawableCompat_android_visible = 7641;
        /**
         * Here android_id, 7646, is one below android_drawable, 7647, even though it is declared
         * after it.
         */
        @StyleableRes
        public static final int AnimatedStateListDrawableItem_android_drawable = 7647;
        @StyleableRes
        public static final int AnimatedStateListDrawableItem_android_id = 7646;
        /**
         * The transition ids are drawable 7648, toId 7649, fromId 7650 and reversible 7651, so
         * toId is numbered below fromId although fromId is declared first.
         */
        @StyleableRes
        public static final int AnimatedStateListDrawableTransition_android_drawable = 7648;
        @StyleableRes
        public static final int AnimatedStateListDrawableTransition_android_fromId = 7650;
        @StyleableRes
        public static final int AnimatedStateListDrawableTransition_android_reversible = 7651;
        @StyleableRes
        public static final int AnimatedStateListDrawableTransition_android_toId = 7649;
        /**
         * The four AppCompatImageView ids run from 7652 to 7655, with android_src first, followed
         * by srcCompat, tint and tintMode in name order.
         */
        @StyleableRes
        public static final int AppCompatImageView_android_src = 7652;
        @StyleableRes
        public static final int AppCompatImageView_srcCompat = 7653;
        @StyleableRes
        public static final int AppCompatImageView_tint = 7654;
        @StyleableRes
        public static final int AppCompatImageView_tintMode = 7655;
        /**
         * The four AppCompatSeekBar ids run from 7656 to 7659: android_thumb, then tickMark,
         * tickMarkTint and tickMarkTintMode.
         */
        @StyleableRes
        public static final int AppCompatSeekBar_android_thumb = 7656;
        @StyleableRes
        public static final int AppCompatSeekBar_tickMark = 7657;
        @StyleableRes
        public static final int AppCompatSeekBar_tickMarkTint = 7658;
        @StyleableRes
        public static final int AppCompatSeekBar_tickMarkTintMode = 7659;
        /**
         * All seven AppCompatTextHelper entries are android_ attributes and run from 7660 to 7666.
         * textAppearance, declared last, is 7660, followed by drawableTop 7661, Bottom 7662, Left
         * 7663, Right 7664, Start 7665 and End 7666. The first declared line therefore holds 7662.
         */
        @StyleableRes
        public static final int AppCompatTextHelper_android_drawableBottom = 7662;
        @StyleableRes
        public static final int AppCompatTextHelper_android_drawableEnd = 7666;
        @StyleableRes
        public static final int AppCompatTextHelper_android_drawableLeft = 7663;
        @StyleableRes
        public static final int AppCompatTextHelper_android_drawableRight = 7664;
        @StyleableRes
        public static final int AppCompatTextHelper_android_drawableStart = 7665;
        @StyleableRes
        public static final int AppCompatTextHelper_android_drawableTop = 7661;
        @StyleableRes
        public static final int AppCompatTextHelper_android_textAppearance = 7660;
        /**
         * The 21 AppCompatTextView ids run from 7667 to 7687 in declaration order. Its
         * android_textAppearance is 7667, not AppCompatTextHelper's 7660, so reading through the
         * wrong group prefix yields a different number.
         */
        @StyleableRes
        public static final int AppCompatTextView_android_textAppearance = 7667;
        @StyleableRes
        public static final int AppCompatTextView_autoSizeMaxTextSize = 7668;
        @StyleableRes
        public static final int AppCompatTextView_autoSizeMinTextSize = 7669;
        @StyleableRes
        public static final int AppCompatTextView_autoSizePresetSizes = 7670;
        @StyleableRes
        public static final int AppCompatTextView_autoSizeStepGranularity = 7671;
        @StyleableRes
        public static final int AppCompatTextView_autoSizeTextType = 7672;
        @StyleableRes
        public static final int AppCompatTextView_drawableBottomCompat = 7673;
        @StyleableRes
        public static final int AppCompatTextView_drawableEndCompat = 7674;
        @StyleableRes
        public static final int AppCompatTextView_drawableLeftCompat = 7675;
        @StyleableRes
        public static final int AppCompatTextView_drawableRightCompat = 7676;
        @StyleableRes
        public static final int AppCompatTextView_drawableStartCompat = 7677;
        @StyleableRes
        public static final int AppCompatTextView_drawableTint = 7678;
        @StyleableRes
        public static final int AppCompatTextView_drawableTintMode = 7679;
        @StyleableRes
        public static final int AppCompatTextView_drawableTopCompat = 7680;
        @StyleableRes
        public static final int AppCompatTextView_firstBaselineToTopHeight = 7681;
        /**
         * Three fontFamily ids exist: AppCompatTextView_fontFamily is 7682,
         * TextAppearance_android_fontFamily is 8139 and TextAppearance_fontFamily is 8141. None of
         * them can be swapped for another.
         */
        @StyleableRes
        public static final int AppCompatTextView_fontFamily = 7682;
        @StyleableRes
        public static final int AppCompatTextView_fontVariationSettings = 7683;
        @StyleableRes
        public static final int AppCompatTextView_lastBaselineToBottomHeight = 7684;
        @StyleableRes
        public static final int AppCompatTextView_lineHeight = 7685;
        @StyleableRes
        public static final int AppCompatTextView_textAllCaps = 7686;
        @StyleableRes
        public static final int AppCompatTextView_textLocale = 7687;
        /**
         * AppCompatTheme is the largest styleable group, with 127 ids from 7688 to 7814. Its first
         * declared entry, actionBarDivider, is 7690 because two android_ entries take 7688 and
         * 7689.
         */
        @StyleableRes
        public static final int AppCompatTheme_actionBarDivider = 7690;
        @StyleableRes
        public static final int AppCompatTheme_actionBarItemBackground = 7691;
        @StyleableRes
        public static final int AppCompatTheme_actionBarPopupTheme = 7692;
        @StyleableRes
        public static final int AppCompatTheme_actionBarSize = 7693;
        @StyleableRes
        public static final int AppCompatTheme_actionBarSplitStyle = 7694;
        @StyleableRes
        public static final int AppCompatTheme_actionBarStyle = 7695;
        @StyleableRes
        public static final int AppCompatTheme_actionBarTabBarStyle = 7696;
        @StyleableRes
        public static final int AppCompatTheme_actionBarTabStyle = 7697;
        @StyleableRes
        public static final int AppCompatTheme_actionBarTabTextStyle = 7698;
        @StyleableRes
        public static final int AppCompatTheme_actionBarTheme = 7699;
        @StyleableRes
        public static final int AppCompatTheme_actionBarWidgetTheme = 7700;
        @StyleableRes
        public static final int AppCompatTheme_actionButtonStyle = 7701;
        @StyleableRes
        public static final int AppCompatTheme_actionDropDownStyle = 7702;
        @StyleableRes
        public static final int AppCompatTheme_actionMenuTextAppearance = 7703;
        @StyleableRes
        public static final int AppCompatTheme_actionMenuTextColor = 7704;
        @StyleableRes
        public static final int AppCompatTheme_actionModeBackground = 7705;
        @StyleableRes
        public static final int AppCompatTheme_actionModeCloseButtonStyle = 7706;
        @StyleableRes
        public static final int AppCompatTheme_actionModeCloseContentDescription = 7707;
        @StyleableRes
        public static final int AppCompatTheme_actionModeCloseDrawable = 7708;
        @StyleableRes
        public static final int AppCompatTheme_actionModeCopyDrawable = 7709;
        @StyleableRes
        public static final int AppCompatTheme_actionModeCutDrawable = 7710;
        @StyleableRes
        public static final int AppCompatTheme_actionModeFindDrawable = 7711;
        @StyleableRes
        public static final int AppCompatTheme_actionModePasteDrawable = 7712;
        @StyleableRes
        public static final int AppCompatTheme_actionModePopupWindowStyle = 7713;
        @StyleableRes
        public static final int AppCompatTheme_actionModeSelectAllDrawable = 7714;
        @StyleableRes
        public static final int AppCompatTheme_actionModeShareDrawable = 7715;
        @StyleableRes
        public static final int AppCompatTheme_actionModeSplitBackground = 7716;
        @StyleableRes
        public static final int AppCompatTheme_actionModeStyle = 7717;
        @StyleableRes
        public static final int AppCompatTheme_actionModeTheme = 7718;
        @StyleableRes
        public static final int AppCompatTheme_actionModeWebSearchDrawable = 7719;
        @StyleableRes
        public static final int AppCompatTheme_actionOverflowButtonStyle = 7720;
        @StyleableRes
        public static final int AppCompatTheme_actionOverflowMenuStyle = 7721;
        @StyleableRes
        public static final int AppCompatTheme_activityChooserViewStyle = 7722;
        @StyleableRes
        public static final int AppCompatTheme_alertDialogButtonGroupStyle = 7723;
        @StyleableRes
        public static final int AppCompatTheme_alertDialogCenterButtons = 7724;
        @StyleableRes
        public static final int AppCompatTheme_alertDialogStyle = 7725;
        @StyleableRes
        public static final int AppCompatTheme_alertDialogTheme = 7726;
        /**
         * These two android_ entries are declared by name between alertDialogTheme (7726) and
         * autoCompleteTextViewStyle (7727), yet carry the two lowest values of the group.
         * windowIsFloating, declared second, is 7688, and windowAnimationStyle is 7689.
         */
        @StyleableRes
        public static final int AppCompatTheme_android_windowAnimationStyle = 7689;
        @StyleableRes
        public static final int AppCompatTheme_android_windowIsFloating = 7688;
        @StyleableRes
        public static final int AppCompatTheme_autoCompleteTextViewStyle = 7727;
        @StyleableRes
        public static final int AppCompatTheme_borderlessButtonStyle = 7728;
        @StyleableRes
        public static final int AppCompatTheme_buttonBarButtonStyle = 7729;
        @StyleableRes
        public static final int AppCompatTheme_buttonBarNegativeButtonStyle = 7730;
        @StyleableRes
        public static final int AppCompatTheme_buttonBarNeutralButtonStyle = 7731;
        @StyleableRes
        public static final int AppCompatTheme_buttonBarPositiveButtonStyle = 7732;
        @StyleableRes
        public static final int AppCompatTheme_buttonBarStyle = 7733;
        @StyleableRes
        public static final int AppCompatTheme_buttonStyle = 7734;
        @StyleableRes
        public static final int AppCompatTheme_buttonStyleSmall = 7735;
        @StyleableRes
        public static final int AppCompatTheme_checkboxStyle = 7736;
        @StyleableRes
        public static final int AppCompatTheme_checkedTextViewStyle = 7737;
        @StyleableRes
        public static final int AppCompatTheme_colorAccent = 7738;
        @StyleableRes
        public static final int AppCompatTheme_colorBackgroundFloating = 7739;
        @StyleableRes
        public static final int AppCompatTheme_colorButtonNormal = 7740;
        @StyleableRes
        public static final int AppCompatTheme_colorControlActivated = 7741;
        @StyleableRes
        public static final int AppCompatTheme_colorControlHighlight = 7742;
        @StyleableRes
        public static final int AppCompatTheme_colorControlNormal = 7743;
        @StyleableRes
        public static final int AppCompatTheme_colorError = 7744;
        @StyleableRes
        public static final int AppCompatTheme_colorPrimary = 7745;
        @StyleableRes
        public static final int AppCompatTheme_colorPrimaryDark = 7746;
        @StyleableRes
        public static final int AppCompatTheme_colorSwitchThumbNormal = 7747;
        @StyleableRes
        public static final int AppCompatTheme_controlBackground = 7748;
        @StyleableRes
        public static final int AppCompatTheme_dialogCornerRadius = 7749;
        @StyleableRes
        public static final int AppCompatTheme_dialogPreferredPadding = 7750;
        @StyleableRes
        public static final int AppCompatTheme_dialogTheme = 7751;
        @StyleableRes
        public static final int AppCompatTheme_dividerHorizontal = 7752;
        @StyleableRes
        public static final int AppCompatTheme_dividerVertical = 7753;
        @StyleableRes
        public static final int AppCompatTheme_dropDownListViewStyle = 7754;
        @StyleableRes
        public static final int AppCompatTheme_dropdownListPreferredItemHeight = 7755;
        @StyleableRes
        public static final int AppCompatTheme_editTextBackground = 7756;
        @StyleableRes
        public static final int AppCompatTheme_editTextColor = 7757;
        @StyleableRes
        public static final int AppCompatTheme_editTextStyle = 7758;
        @StyleableRes
        public static final int AppCompatTheme_homeAsUpIndicator = 7759;
        @StyleableRes
        public static final int AppCompatTheme_imageButtonStyle = 7760;
        @StyleableRes
        public static final int AppCompatTheme_listChoiceBackgroundIndicator = 7761;
        @StyleableRes
        public static final int AppCompatTheme_listChoiceIndicatorMultipleAnimated = 7762;
        @StyleableRes
        public static final int AppCompatTheme_listChoiceIndicatorSingleAnimated = 7763;
        @StyleableRes
        public static final int AppCompatTheme_listDividerAlertDialog = 7764;
        @StyleableRes
        public static final int AppCompatTheme_listMenuViewStyle = 7765;
        @StyleableRes
        public static final int AppCompatTheme_listPopupWindowStyle = 7766;
        @StyleableRes
        public static final int AppCompatTheme_listPreferredItemHeight = 7767;
        @StyleableRes
        public static final int AppCompatTheme_listPreferredItemHeightLarge = 7768;
        @StyleableRes
        public static final int AppCompatTheme_listPreferredItemHeightSmall = 7769;
        @StyleableRes
        public static final int AppCompatTheme_listPreferredItemPaddingEnd = 7770;
        @StyleableRes
        public static final int AppCompatTheme_listPreferredItemPaddingLeft = 7771;
        @StyleableRes
        public static final int AppCompatTheme_listPreferredItemPaddingRight = 7772;
        @StyleableRes
        public static final int AppCompatTheme_listPreferredItemPaddingStart = 7773;
        @StyleableRes
        public static final int AppCompatTheme_panelBackground = 7774;
        @StyleableRes
        public static final int AppCompatTheme_panelMenuListTheme = 7775;
        @StyleableRes
        public static final int AppCompatTheme_panelMenuListWidth = 7776;
        @StyleableRes
        public static final int AppCompatTheme_popupMenuStyle = 7777;
        @StyleableRes
        public static final int AppCompatTheme_popupWindowStyle = 7778;
        @StyleableRes
        public static final int AppCompatTheme_radioButtonStyle = 7779;
        @StyleableRes
        public static final int AppCompatTheme_ratingBarStyle = 7780;
        @StyleableRes
        public static final int AppCompatTheme_ratingBarStyleIndicator = 7781;
        @StyleableRes
        public static final int AppCompatTheme_ratingBarStyleSmall = 7782;
        @StyleableRes
        public static final int AppCompatTheme_searchViewStyle = 7783;
        @StyleableRes
        public static final int AppCompatTheme_seekBarStyle = 7784;
        @StyleableRes
        public static final int AppCompatTheme_selectableItemBackground = 7785;
        @StyleableRes
        public static final int AppCompatTheme_selectableItemBackgroundBorderless = 7786;
        @StyleableRes
        public static final int AppCompatTheme_spinnerDropDownItemStyle = 7787;
        @StyleableRes
        public static final int AppCompatTheme_spinnerStyle = 7788;
        @StyleableRes
        public static final int AppCompatTheme_switchStyle = 7789;
        @StyleableRes
        public static final int AppCompatTheme_textAppearanceLargePopupMenu = 7790;
        @StyleableRes
        public static final int AppCompatTheme_textAppearanceListItem = 7791;
        @StyleableRes
        public static final int AppCompatTheme_textAppearanceListItemSecondary = 7792;
        @StyleableRes
        public static final int AppCompatTheme_textAppearanceListItemSmall = 7793;
        @StyleableRes
        public static final int AppCompatTheme_textAppearancePopupMenuHeader = 7794;
        @StyleableRes
        public static final int AppCompatTheme_textAppearanceSearchResultSubtitle = 7795;
        @StyleableRes
        public static final int AppCompatTheme_textAppearanceSearchResultTitle = 7796;
        @StyleableRes
        public static final int AppCompatTheme_textAppearanceSmallPopupMenu = 7797;
        @StyleableRes
        public static final int AppCompatTheme_textColorAlertDialogListItem = 7798;
        @StyleableRes
        public static final int AppCompatTheme_textColorSearchUrl = 7799;
        @StyleableRes
        public static final int AppCompatTheme_toolbarNavigationButtonStyle = 7800;
        @StyleableRes
        public static final int AppCompatTheme_toolbarStyle = 7801;
        @StyleableRes
        public static final int AppCompatTheme_tooltipForegroundColor = 7802;
        @StyleableRes
        public static final int AppCompatTheme_tooltipFrameBackground = 7803;
        @StyleableRes
        public static final int AppCompatTheme_viewInflaterClass = 7804;
        /**
         * The window* entries run from 7805 to 7814 and close the group. windowNoTitle, at 7814,
         * is the highest AppCompatTheme value.
         */
        @StyleableRes
        public static final int AppCompatTheme_windowActionBar = 7805;
        @StyleableRes
        public static final int AppCompatTheme_windowActionBarOverlay = 7806;
        @StyleableRes
        public static final int AppCompatTheme_windowActionModeOverlay = 7807;
        @StyleableRes
        public static final int AppCompatTheme_windowFixedHeightMajor = 7808;
        @StyleableRes
        public static final int AppCompatTheme_windowFixedHeightMinor = 7809;
        @StyleableRes
        public static final int AppCompatTheme_windowFixedWidthMajor = 7810;
        @StyleableRes
        public static final int AppCompatTheme_windowFixedWidthMinor = 7811;
        @StyleableRes
        public static final int AppCompatTheme_windowMinWidthMajor = 7812;
        @StyleableRes
        public static final int AppCompatTheme_windowMinWidthMinor = 7813;
        @StyleableRes
        public static final int AppCompatTheme_windowNoTitle = 7814;
        /**
         * AutoLayout_Layout_auto_aspectRatio, 7815, and ButtonBarLayout_allowStacking, 7816, are
         * single-entry groups that sit between AppCompatTheme and CardView.
         */
        @StyleableRes
        public static final int AutoLayout_Layout_auto_aspectRatio = 7815;
        @StyleableRes
        public static final int ButtonBarLayout_allowStacking = 7816;
        /**
         * The 13 CardView ids run from 7817 to 7829. android_minHeight, 7818, is declared before
         * android_minWidth, 7817, so the first two lines step down by one.
         */
        @StyleableRes
        public static final int CardView_android_minHeight = 7818;
        @StyleableRes
        public static final int CardView_android_minWidth = 7817;
        @StyleableRes
        public static final int CardView_cardBackgroundColor = 7819;
        @StyleableRes
        public static final int CardView_cardCornerRadius = 7820;
        @StyleableRes
        public static final int CardView_cardElevation = 7821;
        @StyleableRes
        public static final int CardView_cardMaxElevation = 7822;
        @StyleableRes
        public static final int CardView_cardPreventCornerOverlap = 7823;
        @StyleableRes
        public static final int CardView_cardUseCompatPadding = 7824;
        /**
         * The plain contentPadding is 7825 and its variants follow in name order: Bottom 7826,
         * Left 7827, Right 7828 and Top 7829.
         */
        @StyleableRes
        public static final int CardView_contentPadding = 7825;
        @StyleableRes
        public static final int CardView_contentPaddingBottom = 7826;
        @StyleableRes
        public static final int CardView_contentPaddingLeft = 7827;
        @StyleableRes
        public static final int CardView_contentPaddingRight = 7828;
        @StyleableRes
        public static final int CardView_contentPaddingTop = 7829;
        /**
         * The nine CircleFlowIndicator ids run from 7830 to 7838. radius, at 7838, closes the
         * first run, and the next declared value jumps to 8093.
         */
        @StyleableRes
        public static final int CircleFlowIndicator_activeColor = 7830;
        @StyleableRes
        public static final int CircleFlowIndicator_activeRadius = 7831;
        @StyleableRes
        public static final int CircleFlowIndicator_activeType = 7832;
        @StyleableRes
        public static final int CircleFlowIndicator_centered = 7833;
        @StyleableRes
        public static final int CircleFlowIndicator_circleSeparation = 7834;
        @StyleableRes
        public static final int CircleFlowIndicator_fadeOut = 7835;
        @StyleableRes
        public static final int CircleFlowIndicator_inactiveColor = 7836;
        @StyleableRes
        public static final int CircleFlowIndicator_inactiveType = 7837;
        @StyleableRes
        public static final int CircleFlowIndicator_radius = 7838;
    /**
     * These lines are indented one level less but still belong to the styleable class, whose
     * closing brace comes after the voiceView entries. The Spinner values are 8093, 8094 and 8096,
     * so a group's ids need not be contiguous.
     */
    @StyleableRes
    public static final int Spinner_android_popupBackground = 8093;
    @StyleableRes
    public static final int Spinner_android_prompt = 8094;
    @StyleableRes
    public static final int Spinner_popupTheme = 8096;
    /**
     * SquareLayout_oscAccordTo is a one-entry group at 8097.
     */
    @StyleableRes
    public static final int SquareLayout_oscAccordTo = 8097;
    /**
     * StateListDrawableItem_android_drawable is 8104, above all six StateListDrawable ids (8098 to
     * 8103). It is declared before them because "Item" sorts ahead of "_" by character code.
     */
    @StyleableRes
    public static final int StateListDrawableItem_android_drawable = 8104;
    /**
     * The six StateListDrawable ids run from 8098 to 8103 in the same relative order as the
     * AnimatedStateListDrawableCompat ones: dither, visible, variablePadding, constantSize,
     * enterFadeDuration, exitFadeDuration. Each is exactly 458 higher, so constantSize is 7643
     * there and 8101 here. Its visible entry is declared further down, after the ViewStubCompat
     * lines.
     */
    @StyleableRes
    public static final int StateListDrawable_android_constantSize = 8101;
    @StyleableRes
    public static final int StateListDrawable_android_dither = 8098;
    @StyleableRes
    public static final int StateListDrawable_android_enterFadeDuration = 8102;
    @StyleableRes
    public static final int StateListDrawable_android_exitFadeDuration = 8103;
    @StyleableRes
    public static final int StateListDrawable_android_variablePadding = 8100;
    /**
     * The three ViewStubCompat ids are declared in descending order: inflatedId 8188, layout 8187,
     * id 8186. Numerically they sit near the top of the second run, just below voiceView's 8189,
     * although they are declared among the S groups.
     */
    @StyleableRes
    public static final int ViewStubCompat_android_inflatedId = 8188;
    @StyleableRes
    public static final int ViewStubCompat_android_layout = 8187;
    @StyleableRes
    public static final int ViewStubCompat_android_id = 8186;
    /**
     * This entry belongs to StateListDrawable, not ViewStubCompat. Its 8099 lies between dither
     * (8098) and variablePadding (8100).
     */
    @StyleableRes
    public static final int StateListDrawable_android_visible = 8099;
    /**
     * The three SwipeMenuLayout ids run from 8105 to 8107 in name order: contentViewId,
     * leftViewId, rightViewId. Writing "=" without spaces changes nothing.
     */
    @StyleableRes
    public static final int SwipeMenuLayout_contentViewId=8105;
    @StyleableRes
    public static final int SwipeMenuLayout_leftViewId=8106;
    @StyleableRes
    public static final int SwipeMenuLayout_rightViewId=8107;
    /**
     * The 14 SwitchCompat ids run from 8108 to 8121. android_textOn, 8108, is below
     * android_textOff, 8109, though declared after it. android_thumb is 8110, and the non-android
     * entries from showText to trackTintMode take 8111 to 8121.
     */
    @StyleableRes
    public static final int SwitchCompat_android_textOff = 8109;
    @StyleableRes
    public static final int SwitchCompat_android_textOn = 8108;
    @StyleableRes
    public static final int SwitchCompat_android_thumb = 8110;
    @StyleableRes
    public static final int SwitchCompat_showText = 8111;
    @StyleableRes
    public static final int SwitchCompat_splitTrack = 8112;
    @StyleableRes
    public static final int SwitchCompat_switchMinWidth = 8113;
    @StyleableRes
    public static final int SwitchCompat_switchPadding = 8114;
    @StyleableRes
    public static final int SwitchCompat_switchTextAppearance = 8115;
    @StyleableRes
    public static final int SwitchCompat_thumbTextPadding = 8116;
    @StyleableRes
    public static final int SwitchCompat_thumbTint = 8117;
    @StyleableRes
    public static final int SwitchCompat_thumbTintMode = 8118;
    @StyleableRes
    public static final int SwitchCompat_track = 8119;
    @StyleableRes
    public static final int SwitchCompat_trackTint = 8120;
    @StyleableRes
    public static final int SwitchCompat_trackTintMode = 8121;
    /**
     * The four TabItemView ids run from 8122 to 8125, and the three TabView ids that follow take
     * 8126 to 8128.
     */
    @StyleableRes
    public static final int TabItemView_item_color=8122;
    @StyleableRes
    public static final int TabItemView_item_icon=8123;
    @StyleableRes
    public static final int TabItemView_text=8124;
    @StyleableRes
    public static final int TabItemView_text_size=8125;
    @StyleableRes
    public static final int TabView_iconHeight=8126;
    @StyleableRes
    public static final int TabView_iconWidth=8127;
    @StyleableRes
    public static final int TabView_tabView=8128;
    /**
     * The 16 TextAppearance ids run from 8129 to 8144. Its twelve android_ entries follow neither
     * name nor line order: textSize 8129, typeface 8130, textStyle 8131, textColor 8132,
     * textColorHint 8133, textColorLink 8134, shadowColor to shadowRadius 8135 to 8138, fontFamily
     * 8139 and textFontWeight 8140.
     */
    @StyleableRes
    public static final int TextAppearance_android_fontFamily = 8139;
    @StyleableRes
    public static final int TextAppearance_android_shadowColor = 8135;
    @StyleableRes
    public static final int TextAppearance_android_shadowDx = 8136;
    @StyleableRes
    public static final int TextAppearance_android_shadowDy = 8137;
    @StyleableRes
    public static final int TextAppearance_android_shadowRadius = 8138;
    @StyleableRes
    public static final int TextAppearance_android_textColor = 8132;
    @StyleableRes
    public static final int TextAppearance_android_textColorHint = 8133;
    @StyleableRes
    public static final int TextAppearance_android_textColorLink = 8134;
    @StyleableRes
    public static final int TextAppearance_android_textSize = 8129;
    @StyleableRes
    public static final int TextAppearance_android_textStyle = 8131;
    @StyleableRes
    public static final int TextAppearance_android_typeface = 8130;
    @StyleableRes
    public static final int TextAppearance_android_textFontWeight = 8140;
    /**
     * The four non-android TextAppearance entries run from 8141 to 8144 in name order. The same
     * suffixes in AppCompatTextView are fontVariationSettings 7683, textAllCaps 7686 and
     * textLocale 7687, so the two groups never share numbers.
     */
    @StyleableRes
    public static final int TextAppearance_fontFamily = 8141;
    @StyleableRes
    public static final int TextAppearance_fontVariationSettings = 8142;
    @StyleableRes
    public static final int TextAppearance_textAllCaps = 8143;
    @StyleableRes
    public static final int TextAppearance_textLocale = 8144;
    /**
     * The two Themes ids, 8145 and 8146, sit between TextAppearance and Toolbar.
     */
    @StyleableRes
    public static final int Themes_numberProgressBarStyle=8145;
    @StyleableRes
    public static final int Themes_waveViewStyle=8146;
    /**
     * The 30 Toolbar ids run from 8147 to 8176. android_gravity (8147) and android_minHeight
     * (8148) come first, and buttonGravity starts the non-android entries at 8149.
     */
    @StyleableRes
    public static final int Toolbar_android_gravity = 8147;
    @StyleableRes
    public static final int Toolbar_android_minHeight = 8148;
    @StyleableRes
    public static final int Toolbar_buttonGravity = 8149;
    @StyleableRes
    public static final int Toolbar_collapseContentDescription = 8150;
    @StyleableRes
    public static final int Toolbar_collapseIcon = 8151;
    @StyleableRes
    public static final int Toolbar_contentInsetEnd = 8152;
    @StyleableRes
    public static final int Toolbar_contentInsetEndWithActions = 8153;
    @StyleableRes
    public static final int Toolbar_contentInsetLeft = 8154;
    @StyleableRes
    public static final int Toolbar_contentInsetRight=8155;
    @StyleableRes
    public static final int Toolbar_contentInsetStart = 8156;
    @StyleableRes
    public static final int Toolbar_contentInsetStartWithNavigation = 8157;
    @StyleableRes
    public static final int Toolbar_logo = 8158;
    @StyleableRes
    public static final int Toolbar_logoDescription = 8159;
    @StyleableRes
    public static final int Toolbar_maxButtonHeight = 8160;
    @StyleableRes
    public static final int Toolbar_menu = 8161;
    @StyleableRes
    public static final int Toolbar_navigationContentDescription = 8162;
    @StyleableRes
    public static final int Toolbar_navigationIcon = 8163;
    @StyleableRes
    public static final int Toolbar_popupTheme = 8164;
    @StyleableRes
    public static final int Toolbar_subtitle = 8165;
    @StyleableRes
    public static final int Toolbar_subtitleTextAppearance = 8166;
    @StyleableRes
    public static final int Toolbar_subtitleTextColor = 8167;
    @StyleableRes
    public static final int Toolbar_title = 8168;
    /**
     * The titleMargin family is titleMargin 8169, Bottom 8170, End 8171, Start 8172, Top 8173 and
     * titleMargins 8174. The plural comes last because lowercase "s" sorts after the uppercase
     * variant letters.
     */
    @StyleableRes
    public static final int Toolbar_titleMargin = 8169;
    @StyleableRes
    public static final int Toolbar_titleMarginBottom = 8170;
    @StyleableRes
    public static final int Toolbar_titleMarginEnd = 8171;
    @StyleableRes
    public static final int Toolbar_titleMarginStart = 8172;
    @StyleableRes
    public static final int Toolbar_titleMarginTop = 8173;
    @StyleableRes
    public static final int Toolbar_titleMargins = 8174;
    @StyleableRes
    public static final int Toolbar_titleTextAppearance = 8175;
    @StyleableRes
    public static final int Toolbar_titleTextColor = 8176;
    /**
     * ViewBackgroundHelper (8182 to 8184) and ViewFlow_sidebuffer (8185) are declared before the
     * View group, even though View's ids, 8177 to 8181, are lower.
     */
    @StyleableRes
    public static final int ViewBackgroundHelper_android_background = 8182;
    @StyleableRes
    public static final int ViewBackgroundHelper_backgroundTint = 8183;
    @StyleableRes
    public static final int ViewBackgroundHelper_backgroundTintMode = 8184;
    @StyleableRes
    public static final int ViewFlow_sidebuffer = 8185;
    /**
     * The five View ids run from 8177 to 8181. android_theme, 8177, is below android_focusable,
     * 8178, though declared after it. View_android_theme (8177) and View_theme (8181) are separate
     * ids.
     */
    @StyleableRes
    public static final int View_android_focusable = 8178;
    @StyleableRes
    public static final int View_android_theme = 8177;
    @StyleableRes
    public static final int View_paddingEnd = 8179;
    @StyleableRes
    public static final int View_paddingStart = 8180;
    @StyleableRes
    public static final int View_theme = 8181;
    /**
     * The voiceView prefix is lowercase, so it sorts after every capitalised group. Its nine ids
     * run from 8189 to 8197, and voiceLine, at 8197, is the highest styleable value. In
     * declaration order the first five are maxVolume 8189, middleLine 8190, rectWidth 8194,
     * viewMode 8196 and voiceLine 8197.
     */
    @StyleableRes
    public static final int voiceView_maxVolume=8189;
    @StyleableRes
    public static final int voiceView_middleLine=8190;
    @StyleableRes
    public static final int voiceView_rectWidth=8194;
    @StyleableRes
    public static final int voiceView_viewMode=8196;
    @StyleableRes
    public static final int voiceView_voiceLine=8197;
    /**
     * The last four voiceView entries fill the numbers the first five leave open: middleLineHeight
     * 8191, rectInitHeight 8192, rectSpace 8193 and sensibility 8195.
     */
    @StyleableRes
    public static final int voiceView_middleLineHeight=8191;
    @StyleableRes
    public static final int voiceView_rectInitHeight=8192;
    @StyleableRes
    public static final int voiceView_rectSpace=8193;
    @StyleableRes
    public static final int voiceView_sensibility=8195;

    }

  public static final class style {
    /**
     * ActivityTheme, at 7109, is the lowest style id and sits one above the last string id, 7108.
     * Putting the annotation on the same line has no effect.
     */
    @StyleRes public static final int ActivityTheme = 7109;
    @StyleRes
    public static final int AlertDialog_AppCompat = 7110;
    @StyleRes
    public static final int AlertDialog_AppCompat_Light = 7111;
    /**
     * AnimBottom (7112) and AnimScale (7113) come before the Animation_ entries (7114 to 7119)
     * both by name and by value.
     */
    @StyleRes
    public static final int AnimBottom = 7112;
    @StyleRes
    public static final int AnimScale = 7113;
    @StyleRes
    public static final int Animation_AppCompat_Dialog = 7114;
    @StyleRes
    public static final int Animation_AppCompat_DropDownUp = 7115;
    @StyleRes
    public static final int Animation_AppCompat_Tooltip = 7116;
    @StyleRes
    public static final int Animation_right_in = 7117;
    @StyleRes
    public static final int Animation_top_center_scale = 7118;
    @StyleRes
    public static final int Animation_top_right_scale = 7119;
    /**
     * The four app themes are numbered AppBaseTheme 7120, AppTheme 7121, AppTheme_NoActionBar 7122
     * and AppThemeLoad 7123. AppThemeLoad is declared before AppTheme_NoActionBar, so adjacent
     * lines read 7121, 7123, 7122.
     */
    @StyleRes
    public static final int AppBaseTheme = 7120;
    @StyleRes
    public static final int AppTheme = 7121;
    @StyleRes
    public static final int AppThemeLoad = 7123;
    @StyleRes
    public static final int AppTheme_NoActionBar = 7122;
    /**
     * B5_Font is 7124. The Base_ entries start right after it, with Base_AlertDialog_AppCompat at
     * 7125.
     */
    @StyleRes
    public static final int B5_Font = 7124;
    @StyleRes
    public static final int Base_AlertDialog_AppCompat = 7125;
    @StyleRes
    public static final int Base_AlertDialog_AppCompat_Light = 7126;
    @StyleRes
    public static final int Base_Animation_AppCompat_Dialog = 7127;
    @StyleRes
    public static final int Base_Animation_AppCompat_DropDownUp = 7128;
    @StyleRes
    public static final int Base_Animation_AppCompat_Tooltip = 7129;
    /**
     * Base_CardView, at 7130, is a style id and is unrelated to the CardView styleable ids from
     * 7817 to 7829.
     */
    @StyleRes
    public static final int Base_CardView = 7130;
    /**
     * Base_DialogWindowTitleBackground_AppCompat, 7132, is declared above
     * Base_DialogWindowTitle_AppCompat, 7131. This is the same swap as AppThemeLoad and
     * AppTheme_NoActionBar.
     */
    @StyleRes
    public static final int Base_DialogWindowTitleBackground_AppCompat = 7132;
    @StyleRes
    public static final int Base_DialogWindowTitle_AppCompat = 7131;
    /**
     * The 48 Base_TextAppearance ids run from 7133 to 7180 in unbroken declaration order, from
     * Base_TextAppearance_AppCompat to Base_TextAppearance_Widget_AppCompat_Toolbar_Title.
     */
    @StyleRes
    public static final int Base_TextAppearance_AppCompat = 7133;
    @StyleRes
    public static final int Base_TextAppearance_AppCompat_Body1 = 7134;
    @StyleRes
    public static final int Base_TextAppearance_AppCompat_Body2 = 7135;
    @StyleRes
    public static final int Base_TextAppearance_AppCompat_Button = 7136;
    @StyleRes
    public static final int Base_TextAppearance_AppCompat_Caption = 7137;
    @StyleRes
    public static final int Base_TextAppearance_AppCompat_Display1 = 7138;
    @StyleRes
    public static final int Base_TextAppearance_AppCompat_Display2 = 7139;
    @StyleRes
    public static final int Base_TextAppearance_AppCompat_Display3 = 7140;
    @StyleRes
    public static final int Base_TextAppearance_AppCompat_Display4 = 7141;
    @StyleRes
    public static final int Base_TextAppearance_AppCompat_Headline = 7142;
    @StyleRes
    public static final int Base_TextAppearance_AppCompat_Inverse = 7143;
    @StyleRes
    public static final int Base_TextAppearance_AppCompat_Large = 7144;
    @StyleRes
    public static final int Base_TextAppearance_AppCompat_Large_Inverse = 7145;
    @StyleRes
    public static final int Base_TextAppearance_AppCompat_Light_Widget_PopupMenu_Large = 7146;
    @StyleRes
    public static final int Base_TextAppearance_AppCompat_Light_Widget_PopupMenu_Small = 7147;
    @StyleRes
    public static final int Base_TextAppearance_AppCompat_Medium = 7148;
    @StyleRes
    public static final int Base_TextAppearance_AppCompat_Medium_Inverse = 7149;
    @StyleRes
    public static final int Base_TextAppearance_AppCompat_Menu = 7150;
    @StyleRes
    public static final int Base_TextAppearance_AppCompat_SearchResult = 7151;
    @StyleRes
    public static final int Base_TextAppearance_AppCompat_SearchResult_Subtitle = 7152;
    @StyleRes
    public static final int Base_TextAppearance_AppCompat_SearchResult_Title = 7153;
    @StyleRes
    public static final int Base_TextAppearance_AppCompat_Small = 7154;
    @StyleRes
    public static final int Base_TextAppearance_AppCompat_Small_Inverse = 7155;
    @StyleRes
    public static final int Base_TextAppearance_AppCompat_Subhead = 7156;
    @StyleRes
    public static final int Base_TextAppearance_AppCompat_Subhead_Inverse = 7157;
    @StyleRes
    public static final int Base_TextAppearance_AppCompat_Title = 7158;
    @StyleRes
    public static final int Base_TextAppearance_AppCompat_Title_Inverse = 7159;
    @StyleRes
    public static final int Base_TextAppearance_AppCompat_Tooltip = 7160;
    @StyleRes
    public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Menu = 7161;
    @StyleRes
    public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Subtitle = 7162;
    @StyleRes
    public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse = 7163;
    @StyleRes
    public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Title = 7164;
    @StyleRes
    public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse = 7165;
    @StyleRes
    public static final int Base_TextAppearance_AppCompat_Widget_ActionMode_Subtitle = 7166;
    @StyleRes
    public static final int Base_TextAppearance_AppCompat_Widget_ActionMode_Title = 7167;
    @StyleRes
    public static final int Base_TextAppearance_AppCompat_Widget_Button = 7168;
    @StyleRes
    public static final int Base_TextAppearance_AppCompat_Widget_Button_Borderless_Colored = 7169;
    @StyleRes
    public static final int Base_TextAppearance_AppCompat_Widget_Button_Colored = 7170;
    @StyleRes
    public static final int Base_TextAppearance_AppCompat_Widget_Button_Inverse = 7171;
    @StyleRes
    public static final int Base_TextAppearance_AppCompat_Widget_DropDownItem = 7172;
    @StyleRes
    public static final int Base_TextAppearance_AppCompat_Widget_PopupMenu_Header = 7173;
    @StyleRes
    public static final int Base_TextAppearance_AppCompat_Widget_PopupMenu_Large = 7174;
    @StyleRes
    public static final int Base_TextAppearance_AppCompat_Widget_PopupMenu_Small = 7175;
    @StyleRes
    public static final int Base_TextAppearance_AppCompat_Widget_Switch = 7176;
    @StyleRes
    public static final int Base_TextAppearance_AppCompat_Widget_TextView_SpinnerItem = 7177;
    @StyleRes
    public static final int Base_TextAppearance_Widget_AppCompat_ExpandedMenu_Item = 7178;
    @StyleRes
    public static final int Base_TextAppearance_Widget_AppCompat_Toolbar_Subtitle = 7179;
    @StyleRes
    public static final int Base_TextAppearance_Widget_AppCompat_Toolbar_Title = 7180;
    /**
     * The Base_ThemeOverlay ids (7195 to 7201) are declared before the Base_Theme ids (7181 to
     * 7194). "ThemeOverlay" sorts ahead of "Theme_" by character code but is numbered after it, so
     * the drop from 7201 to 7181 at the boundary is expected.
     */
    @StyleRes
    public static final int Base_ThemeOverlay_AppCompat = 7195;
    @StyleRes
    public static final int Base_ThemeOverlay_AppCompat_ActionBar = 7196;
    @StyleRes
    public static final int Base_ThemeOverlay_AppCompat_Dark = 7197;
    @StyleRes
    public static final int Base_ThemeOverlay_AppCompat_Dark_ActionBar = 7198;
    @StyleRes
    public static final int Base_ThemeOverlay_AppCompat_Dialog = 7199;
    @StyleRes
    public static final int Base_ThemeOverlay_AppCompat_Dialog_Alert = 7200;
    @StyleRes
    public static final int Base_ThemeOverlay_AppCompat_Light = 7201;
    /**
     * The Base_Theme_ entries take 14 ids, from 7181 to 7194. Within them, the Light variants are
     * 7188 to 7194.
     */
    @StyleRes
    public static final int Base_Theme_AppCompat = 7181;
    @StyleRes
    public static final int Base_Theme_AppCompat_CompactMenu = 7182;
    @StyleRes
    public static final int Base_Theme_AppCompat_Dialog = 7183;
    /**
     * DialogWhenLarge, at 7187, is declared ahead of Dialog_Alert (7184), Dialog_FixedSize (7185)
     * and Dialog_MinWidth (7186) but numbered after them. Light_DialogWhenLarge, at 7194, repeats
     * this against 7191 to 7193.
     */
    @StyleRes
    public static final int Base_Theme_AppCompat_DialogWhenLarge = 7187;
    @StyleRes
    public static final int Base_Theme_AppCompat_Dialog_Alert = 7184;
    @StyleRes
    public static final int Base_Theme_AppCompat_Dialog_FixedSize = 7185;
    @StyleRes
    public static final int Base_Theme_AppCompat_Dialog_MinWidth = 7186;
    @StyleRes
    public static final int Base_Theme_AppCompat_Light = 7188;
    @StyleRes
    public static final int Base_Theme_AppCompat_Light_DarkActionBar = 7189;
    @StyleRes
    public static final int Base_Theme_AppCompat_Light_Dialog = 7190;
    @StyleRes
    public static final int Base_Theme_AppCompat_Light_DialogWhenLarge = 7194;
    @StyleRes
    public static final int Base_Theme_AppCompat_Light_Dialog_Alert = 7191;
    @StyleRes
    public static final int Base_Theme_AppCompat_Light_Dialog_FixedSize = 7192;
    @StyleRes
    public static final int Base_Theme_AppCompat_Light_Dialog_MinWidth = 7193;
    /**
     * Base_Translucent is the only style id outside 7109 to 7252; it is 30 above the top of that
     * run. It is declared between the Base_Theme and Base_V21 entries.
     */
    @StyleRes
    public static final int Base_Translucent = 7282;
    /**
     * Base_V21_ThemeOverlay_AppCompat_Dialog, at 7206, is declared first but numbered after the
     * four Base_V21_Theme ids, 7202 to 7205.
     */
    @StyleRes
    public static final int Base_V21_ThemeOverlay_AppCompat_Dialog = 7206;
    @StyleRes
    public static final int Base_V21_Theme_AppCompat = 7202;
    @StyleRes
    public static final int Base_V21_Theme_AppCompat_Dialog = 7203;
    @StyleRes
    public static final int Base_V21_Theme_AppCompat_Light = 7204;
    @StyleRes
    public static final int Base_V21_Theme_AppCompat_Light_Dialog = 7205;
    /**
     * The V22, V23, V26 and V28 pairs take 7207 to 7215, with the plain theme one below its Light
     * twin in each pair. V26 adds Widget_AppCompat_Toolbar at 7213.
     */
    @StyleRes
    public static final int Base_V22_Theme_AppCompat = 7207;
    @StyleRes
    public static final int Base_V22_Theme_AppCompat_Light = 7208;
    @StyleRes
    public static final int Base_V23_Theme_AppCompat = 7209;
    @StyleRes
    public static final int Base_V23_Theme_AppCompat_Light = 7210;
    @StyleRes
    public static final int Base_V26_Theme_AppCompat = 7211;
    @StyleRes
    public static final int Base_V26_Theme_AppCompat_Light = 7212;
    @StyleRes
    public static final int Base_V26_Widget_AppCompat_Toolbar = 7213;
    @StyleRes
    public static final int Base_V28_Theme_AppCompat = 7214;
    @StyleRes
    public static final int Base_V28_Theme_AppCompat_Light = 7215;
    /**
     * Base_V7_ThemeOverlay_AppCompat_Dialog, at 7220, is declared before the Base_V7_Theme ids
     * (7216 to 7219). The Base_V7_Widget entries then resume at 7221 to 7223.
     */
    @StyleRes
    public static final int Base_V7_ThemeOverlay_AppCompat_Dialog = 7220;
    @StyleRes
    public static final int Base_V7_Theme_AppCompat = 7216;
    @StyleRes
    public static final int Base_V7_Theme_AppCompat_Dialog = 7217;
    @StyleRes
    public static final int Base_V7_Theme_AppCompat_Light = 7218;
    @StyleRes
    public static final int Base_V7_Theme_AppCompat_Light_Dialog = 7219;
    @StyleRes
    public static final int Base_V7_Widget_AppCompat_AutoCompleteTextView = 7221;
    @StyleRes
    public static final int Base_V7_Widget_AppCompat_EditText = 7222;
    @StyleRes
    public static final int Base_V7_Widget_AppCompat_Toolbar = 7223;
    /**
     * The 29 Base_Widget_AppCompat ids run from 7224 to 7252. The last one, Light_ActionBar_Solid
     * at 7252, tops the contiguous style run.
     */
    @StyleRes
    public static final int Base_Widget_AppCompat_ActionBar = 7224;
    @StyleRes
    public static final int Base_Widget_AppCompat_ActionBar_Solid = 7225;
    @StyleRes
    public static final int Base_Widget_AppCompat_ActionBar_TabBar = 7226;
    @StyleRes
    public static final int Base_Widget_AppCompat_ActionBar_TabText = 7227;
    @StyleRes
    public static final int Base_Widget_AppCompat_ActionBar_TabView = 7228;
    @StyleRes
    public static final int Base_Widget_AppCompat_ActionButton = 7229;
    @StyleRes
    public static final int Base_Widget_AppCompat_ActionButton_CloseMode = 7230;
    @StyleRes
    public static final int Base_Widget_AppCompat_ActionButton_Overflow = 7231;
    @StyleRes
    public static final int Base_Widget_AppCompat_ActionMode = 7232;
    @StyleRes
    public static final int Base_Widget_AppCompat_ActivityChooserView = 7233;
    @StyleRes
    public static final int Base_Widget_AppCompat_AutoCompleteTextView = 7234;
    @StyleRes
    public static final int Base_Widget_AppCompat_Button = 7235;
    /**
     * ButtonBar (7241) and ButtonBar_AlertDialog (7242) are declared before the Button_ entries
     * (7236 to 7240) but numbered after them.
     */
    @StyleRes
    public static final int Base_Widget_AppCompat_ButtonBar = 7241;
    @StyleRes
    public static final int Base_Widget_AppCompat_ButtonBar_AlertDialog = 7242;
    @StyleRes
    public static final int Base_Widget_AppCompat_Button_Borderless = 7236;
    @StyleRes
    public static final int Base_Widget_AppCompat_Button_Borderless_Colored = 7237;
    @StyleRes
    public static final int Base_Widget_AppCompat_Button_ButtonBar_AlertDialog = 7238;
    @StyleRes
    public static final int Base_Widget_AppCompat_Button_Colored = 7239;
    @StyleRes
    public static final int Base_Widget_AppCompat_Button_Small = 7240;
    @StyleRes
    public static final int Base_Widget_AppCompat_CompoundButton_CheckBox = 7243;
    @StyleRes
    public static final int Base_Widget_AppCompat_CompoundButton_RadioButton = 7244;
    @StyleRes
    public static final int Base_Widget_AppCompat_CompoundButton_Switch = 7245;
    @StyleRes
    public static final int Base_Widget_AppCompat_DrawerArrowToggle = 7246;
    @StyleRes
    public static final int Base_Widget_AppCompat_DrawerArrowToggle_Common = 7247;
    @StyleRes
    public static final int Base_Widget_AppCompat_DropDownItem_Spinner = 7248;
    @StyleRes
    public static final int Base_Widget_AppCompat_EditText = 7249;
    @StyleRes
    public static final int Base_Widget_AppCompat_ImageButton = 7250;
    @StyleRes
    public static final int Base_Widget_AppCompat_Light_ActionBar = 7251;
    @StyleRes
    public static final int Base_Widget_AppCompat_Light_ActionBar_Solid = 7252;
    }

	public final static class string {

			/**
			 * pre_version_alert_tips_3 is 6554, and the new_0 to new_5 entries run from 6555 to
			 * 6560, so new_k is 6555 + k for k from 0 to 5.
			 */
			@StringRes
			public static final int pre_version_alert_tips_3 = 6554;

			@StringRes
			public static final int pre_version_alert_tips_new_0 = 6555;

			@StringRes
			public static final int pre_version_alert_tips_new_1 = 6556;

			@StringRes
			public static final int pre_version_alert_tips_new_2 = 6557;

			@StringRes
			public static final int pre_version_alert_tips_new_3 = 6558;

			@StringRes
			public static final int pre_version_alert_tips_new_4 = 6559;

			@StringRes
			public static final int pre_version_alert_tips_new_5 = 6560;

			/**
			 * pre_version_toast_fail (6561) and price (6562) follow the alert tips directly.
			 */
			@StringRes
			public static final int pre_version_toast_fail = 6561;

			@StringRes
			public static final int price = 6562;

			/**
			 * privacy_1 and privacy_2 are 6563 and 6564, and privilege_setting is 6565.
			 */
			@StringRes
			public static final int privacy_1 = 6563;

			@StringRes
			public static final int privacy_2 = 6564;

			@StringRes
			public static final int privilege_setting = 6565;

			/**
			 * protocol_1 is 6566, but protocol_1_end takes 6567, which pushes protocol_2 to 6568.
			 * So protocol_k equals 6566 + k for k from 2 to 5, while protocol_1 is 6566 itself.
			 */
			@StringRes
			public static final int protocol_1 = 6566;

			@StringRes
			public static final int protocol_1_end = 6567;

			@StringRes
			public static final int protocol_2 = 6568;

			@StringRes
			public static final int protocol_3 = 6569;

			@StringRes
			public static final int protocol_4 = 6570;

			@StringRes
			public static final int protocol_5 = 6571;

			/**
			 * protocol_and, protocol_private_policy and protocol_service are 6572 to 6574. The
			 * similar register_ and setting_ names are other ids: register_policy_protocol is
			 * 6610, setting_private_policy 6702 and setting_protocol_service 6703.
			 */
			@StringRes
			public static final int protocol_and = 6572;

			@StringRes
			public static final int protocol_private_policy = 6573;

			@StringRes
			public static final int protocol_service = 6574;

			@StringRes
			public static final int public_customer = 6575;

			@StringRes
			public static final int public_customer_confirm = 6576;

			/**
			 * pull_to_refresh is 6577, followed by eight pulltorefresh_ ids. Footer hints normal,
			 * ready and success take 6578 to 6580, header hints loading, normal, ready and success
			 * take 6581 to 6584, and header_last_time is 6585.
			 */
			@StringRes
			public static final int pull_to_refresh = 6577;

			@StringRes
			public static final int pulltorefresh_footer_hint_normal = 6578;

			@StringRes
			public static final int pulltorefresh_footer_hint_ready = 6579;

			@StringRes
			public static final int pulltorefresh_footer_hint_success = 6580;

			@StringRes
			public static final int pulltorefresh_header_hint_loading = 6581;

			@StringRes
			public static final int pulltorefresh_header_hint_normal = 6582;

			@StringRes
			public static final int pulltorefresh_header_hint_ready = 6583;

			@StringRes
			public static final int pulltorefresh_header_hint_success = 6584;

			@StringRes
			public static final int pulltorefresh_header_last_time = 6585;

			/**
			 * push_cat_body (6586) comes before push_cat_head (6587) by name.
			 */
			@StringRes
			public static final int push_cat_body = 6586;

			@StringRes
			public static final int push_cat_head = 6587;

			@StringRes
			public static final int radial_numbers_typeface = 6588;

			@StringRes
			public static final int read_phone_state_permission_desc = 6589;

			@StringRes
			public static final int recent_emotion = 6590;

			@StringRes
			public static final int recv_passthrough_message = 6591;

			/**
			 * register is 6592 and is followed by 26 register_ ids from 6593 to 6618.
			 */
			@StringRes
			public static final int register = 6592;

			@StringRes
			public static final int register_fail = 6593;

			@StringRes
			public static final int register_get_identify_code = 6594;

			@StringRes
			public static final int register_hint_code_identify = 6595;

			@StringRes
			public static final int register_hint_code_invited = 6596;

			@StringRes
			public static final int register_hint_code_password = 6597;

			@StringRes
			public static final int register_hint_image_code_identify = 6598;

			@StringRes
			public static final int register_hint_mobile = 6599;

			@StringRes
			public static final int register_label_policy_protocol = 6600;

			@StringRes
			public static final int register_label_service_prompt = 6601;

			@StringRes
			public static final int register_label_service_protocol = 6602;

			/**
			 * The number_tips_0 and _1 pair is 6603 and 6604, and the image-code error and null
			 * entries follow at 6605 and 6606.
			 */
			@StringRes
			public static final int register_phone_alread_number_tips_0 = 6603;

			@StringRes
			public static final int register_phone_alread_number_tips_1 = 6604;

			@StringRes
			public static final int register_phone_image_code_error = 6605;

			@StringRes
			public static final int register_phone_image_code_null = 6606;

			@StringRes
			public static final int register_phone_login = 6607;

			@StringRes
			public static final int register_phone_show_password = 6608;

			@StringRes
			public static final int register_phone_tip = 6609;

			@StringRes
			public static final int register_policy_protocol = 6610;

			@StringRes
			public static final int register_service_protocol = 6611;

			@StringRes
			public static final int register_success = 6612;

			@StringRes
			public static final int register_title = 6613;

			/**
			 * The voice-code dialog entries msg, tips and title are 6614 to 6616, and
			 * response_tips_0 and _1 are 6617 and 6618.
			 */
			@StringRes
			public static final int register_voice_code_dialog_msg = 6614;

			@StringRes
			public static final int register_voice_code_dialog_tips = 6615;

			@StringRes
			public static final int register_voice_code_dialog_title = 6616;

			@StringRes
			public static final int register_voice_code_response_tips_0 = 6617;

			@StringRes
			public static final int register_voice_code_response_tips_1 = 6618;

			/**
			 * relative_trail, at 6619, sorts under "r", so it is not part of the trail_ block from
			 * 6866 to 6926.
			 */
			@StringRes
			public static final int relative_trail = 6619;

			/**
			 * release_loading is 6620 and release_loadingmore is 6621.
			 */
			@StringRes
			public static final int release_loading = 6620;

			@StringRes
			public static final int release_loadingmore = 6621;

			@StringRes
			public static final int remark = 6622;

			@StringRes
			public static final int reply = 6623;

			@StringRes
			public static final int reply_without_content = 6624;

			/**
			 * request_base_url (6625) and request_image_url (6626) are ids like every field here.
			 * The ints carry no text themselves.
			 */
			@StringRes
			public static final int request_base_url = 6625;

			@StringRes
			public static final int request_image_url = 6626;

			@StringRes
			public static final int requesting_thumbnails = 6627;

			@StringRes
			public static final int require_receipt = 6628;

			@StringRes
			public static final int resend = 6629;

			@StringRes
			public static final int reset = 6630;

			@StringRes
			public static final int retry_edit_send_email = 6631;

			/**
			 * sale_emps (6632) and sales_tip (6633) are separate adjacent ids.
			 */
			@StringRes
			public static final int sale_emps = 6632;

			@StringRes
			public static final int sales_tip = 6633;

			@StringRes
			public static final int sans_serif = 6634;

			/**
			 * The day-name entries shown are scattered by name order: saturday 6635, sunday 6749,
			 * thesday 6859, thursday 6860 and wednesday 7018. No range of numbers maps to
			 * weekdays.
			 */
			@StringRes
			public static final int saturday = 6635;

			@StringRes
			public static final int save = 6636;

			/**
			 * save is 6636, followed by save_as_contact at 6637 and save_as_lead at 6638.
			 */
			@StringRes
			public static final int save_as_contact = 6637;

			@StringRes
			public static final int save_as_lead = 6638;

			@StringRes
			public static final int scan_card = 6639;

			@StringRes
			public static final int scan_info_save_tips = 6640;

			/**
			 * sd_card (6641) and sd_tips (6642) come before sdnotenough_tips (6643) because "_"
			 * sorts before "n".
			 */
			@StringRes
			public static final int sd_card = 6641;

			@StringRes
			public static final int sd_tips = 6642;

			@StringRes
			public static final int sdnotenough_tips = 6643;

			/**
			 * search is 6644, and its four search_ variants take 6645 to 6648.
			 */
			@StringRes
			public static final int search = 6644;

			@StringRes
			public static final int search_for_market_act_text = 6645;

			@StringRes
			public static final int search_menu_title = 6646;

			@StringRes
			public static final int search_null = 6647;

			@StringRes
			public static final int search_two_tips = 6648;

			/**
			 * sel_address and sel_user (6649, 6650) come before the select_ entries. Those end
			 * with the time units day 6653, hours 6654, minutes 6655 and year 6656.
			 */
			@StringRes
			public static final int sel_address = 6649;

			@StringRes
			public static final int sel_user = 6650;

			@StringRes
			public static final int select_city = 6651;

			@StringRes
			public static final int select_close_reason_str = 6652;

			@StringRes
			public static final int select_day = 6653;

			@StringRes
			public static final int select_hours = 6654;

			@StringRes
			public static final int select_minutes = 6655;

			@StringRes
			public static final int select_year = 6656;

			/**
			 * selection_radius_multiplier (6657) is unrelated in number to the
			 * text_size_multiplier_ trio (6856 to 6858).
			 */
			@StringRes
			public static final int selection_radius_multiplier = 6657;

			/**
			 * send is 6658 and send_receipt is 6659. require_receipt, at 6628, sorts under "r".
			 */
			@StringRes
			public static final int send = 6658;

			@StringRes
			public static final int send_receipt = 6659;

			/**
			 * server_error and service_data_error are 6660 and 6661.
			 */
			@StringRes
			public static final int server_error = 6660;

			@StringRes
			public static final int service_data_error = 6661;

			/**
			 * Each set_ fail/success pair puts fail one below success: accept_time 6662/6663,
			 * account 6664/6665, alias 6666/6667. subscribe_topic, unset_ and unsubscribe_topic
			 * follow the same pattern.
			 */
			@StringRes
			public static final int set_accept_time_fail = 6662;

			@StringRes
			public static final int set_accept_time_success = 6663;

			@StringRes
			public static final int set_account_fail = 6664;

			@StringRes
			public static final int set_account_success = 6665;

			@StringRes
			public static final int set_alias_fail = 6666;

			@StringRes
			public static final int set_alias_success = 6667;

			/**
			 * set_repeat (6668) sits between the set_ pairs and setting.
			 */
			@StringRes
			public static final int set_repeat = 6668;

			/**
			 * setting is 6669, followed by 43 setting_ ids from 6670 to 6712.
			 */
			@StringRes
			public static final int setting = 6669;

			@StringRes
			public static final int setting_app_info = 6670;

			@StringRes
			public static final int setting_apply = 6671;

			/**
			 * The clear_ suffixes recur with distinct ids. For example, cache_data is 6673 under
			 * setting_dialog_, 6682 under setting_item_ and 6697 under setting_message_.
			 */
			@StringRes
			public static final int setting_dialog_clear_all_data = 6672;

			@StringRes
			public static final int setting_dialog_clear_cache_data = 6673;

			@StringRes
			public static final int setting_dialog_clear_im_message = 6674;

			@StringRes
			public static final int setting_dialog_clear_im_recent = 6675;

			@StringRes
			public static final int setting_dialog_clear_offline_data = 6676;

			/**
			 * The 17 setting_item_ ids run from 6677 to 6693, from business_notification_setting
			 * to version_update.
			 */
			@StringRes
			public static final int setting_item_business_notification_setting = 6677;

			@StringRes
			public static final int setting_item_call = 6678;

			@StringRes
			public static final int setting_item_call_setting = 6679;

			@StringRes
			public static final int setting_item_call_sync_device_history = 6680;

			@StringRes
			public static final int setting_item_clear_all_data = 6681;

			@StringRes
			public static final int setting_item_clear_cache_data = 6682;

			@StringRes
			public static final int setting_item_clear_data = 6683;

			@StringRes
			public static final int setting_item_clear_im_message = 6684;

			@StringRes
			public static final int setting_item_clear_im_recent = 6685;

			@StringRes
			public static final int setting_item_clear_offline_data = 6686;

			@StringRes
			public static final int setting_item_clear_show_data = 6687;

			@StringRes
			public static final int setting_item_invite_register = 6688;

			@StringRes
			public static final int setting_item_mail = 6689;

			@StringRes
			public static final int setting_item_mail_tail = 6690;

			@StringRes
			public static final int setting_item_new_version_info = 6691;

			@StringRes
			public static final int setting_item_notification = 6692;

			@StringRes
			public static final int setting_item_version_update = 6693;

			/**
			 * setting_log_out (6694) and setting_logout (6695) are two distinct ids, and
			 * setting_logout_tips is 6696.
			 */
			@StringRes
			public static final int setting_log_out = 6694;

			@StringRes
			public static final int setting_logout = 6695;

			@StringRes
			public static final int setting_logout_tips = 6696;

			/**
			 * setting_message_clear_ cache_data, im_message, im_recent and offline_data run from
			 * 6697 to 6700.
			 */
			@StringRes
			public static final int setting_message_clear_cache_data = 6697;

			@StringRes
			public static final int setting_message_clear_im_message = 6698;

			@StringRes
			public static final int setting_message_clear_im_recent = 6699;

			@StringRes
			public static final int setting_message_clear_offline_data = 6700;

			@StringRes
			public static final int setting_nav = 6701;

			@StringRes
			public static final int setting_private_policy = 6702;

			@StringRes
			public static final int setting_protocol_service = 6703;

			/**
			 * sdcard_full and sdcard_unusable are 6704 and 6705, and switch_tenant and its tips
			 * are 6706 and 6707.
			 */
			@StringRes
			public static final int setting_sdcard_full = 6704;

			@StringRes
			public static final int setting_sdcard_unusable = 6705;

			@StringRes
			public static final int setting_switch_tenant = 6706;

			@StringRes
			public static final int setting_switch_tenant_tips = 6707;

			@StringRes
			public static final int setting_task = 6708;

			@StringRes
			public static final int setting_undone_task = 6709;

			/**
			 * version_download, version_download_progress and version_is_newest are 6710 to 6712,
			 * ending the setting_ block.
			 */
			@StringRes
			public static final int setting_version_download = 6710;

			@StringRes
			public static final int setting_version_download_progress = 6711;

			@StringRes
			public static final int setting_version_is_newest = 6712;

			/**
			 * share is 6713, followed by 16 share_ ids from 6714 to 6729.
			 */
			@StringRes
			public static final int share = 6713;

			@StringRes
			public static final int share_description = 6714;

			@StringRes
			public static final int share_get_invite_link_error = 6715;

			@StringRes
			public static final int share_get_invite_link_loading = 6716;

			@StringRes
			public static final int share_link = 6717;

			@StringRes
			public static final int share_not_installed_weibo = 6718;

			@StringRes
			public static final int share_not_installed_weixin = 6719;

			@StringRes
			public static final int share_qq = 6720;

			/**
			 * The share_result_ entries cancel, fail and ok are 6721 to 6723, in name order.
			 */
			@StringRes
			public static final int share_result_cancel = 6721;

			@StringRes
			public static final int share_result_fail = 6722;

			@StringRes
			public static final int share_result_ok = 6723;

			@StringRes
			public static final int share_sina = 6724;

			@StringRes
			public static final int share_sms = 6725;

			@StringRes
			public static final int share_title = 6726;

			@StringRes
			public static final int share_to = 6727;

			@StringRes
			public static final int share_weixin_friend = 6728;

			@StringRes
			public static final int share_weixin_friends_circle = 6729;

			/**
			 * shortcut is 6730 and sign_current_time is 6731.
			 */
			@StringRes
			public static final int shortcut = 6730;

			@StringRes
			public static final int sign_current_time = 6731;

			/**
			 * speech_tips_title_k is 6732 + k for k from 0 to 2.
			 */
			@StringRes
			public static final int speech_tips_title_0 = 6732;

			@StringRes
			public static final int speech_tips_title_1 = 6733;

			@StringRes
			public static final int speech_tips_title_2 = 6734;

			/**
			 * The four ranges go by name, not length: day 6735, month 6736, week 6737 and year
			 * 6738.
			 */
			@StringRes
			public static final int start_end_time_one_day = 6735;

			@StringRes
			public static final int start_end_time_one_month = 6736;

			@StringRes
			public static final int start_end_time_one_week = 6737;

			@StringRes
			public static final int start_end_time_one_year = 6738;

			/**
			 * status_bar_notification_info_overflow is 6739, and the three status_code_ entries
			 * follow at 6740 to 6742.
			 */
			@StringRes
			public static final int status_bar_notification_info_overflow = 6739;

			@StringRes
			public static final int status_code_client_error_forbidden = 6740;

			@StringRes
			public static final int status_code_client_error_unauthorized = 6741;

			@StringRes
			public static final int status_code_login_error = 6742;

			/**
			 * submit (6743), submit_apply (6744) and summit (6748) are three distinct ids.
			 */
			@StringRes
			public static final int submit = 6743;

			@StringRes
			public static final int submit_apply = 6744;

			@StringRes
			public static final int subscribe_topic_fail = 6745;

			@StringRes
			public static final int subscribe_topic_success = 6746;

			@StringRes
			public static final int success = 6747;

			@StringRes
			public static final int summit = 6748;

			@StringRes
			public static final int sunday = 6749;

			/**
			 * sync_location_calendar is 6750, system_alter_clear and its tips are 6751 and 6752,
			 * and system_default_channel is 6753.
			 */
			@StringRes
			public static final int sync_location_calendar = 6750;

			@StringRes
			public static final int system_alter_clear = 6751;

			@StringRes
			public static final int system_alter_clear_tips = 6752;

			@StringRes
			public static final int system_default_channel = 6753;

			/**
			 * The seven tag_ ids run from 6754 to 6760. task_tag (6825) and type_tag (6945) are
			 * separate entries.
			 */
			@StringRes
			public static final int tag_color = 6754;

			@StringRes
			public static final int tag_create = 6755;

			@StringRes
			public static final int tag_edit = 6756;

			@StringRes
			public static final int tag_manager = 6757;

			@StringRes
			public static final int tag_name = 6758;

			@StringRes
			public static final int tag_select = 6759;

			@StringRes
			public static final int tag_selected = 6760;

			/**
			 * task is 6761, followed by 74 task_ ids from 6762 to 6835.
			 */
			@StringRes
			public static final int task = 6761;

			/**
			 * The eight task_add_ ids run from 6762 to 6769, from alert_time to title.
			 */
			@StringRes
			public static final int task_add_alert_time = 6762;

			@StringRes
			public static final int task_add_end_time = 6763;

			@StringRes
			public static final int task_add_failed = 6764;

			@StringRes
			public static final int task_add_manager = 6765;

			@StringRes
			public static final int task_add_priority = 6766;

			@StringRes
			public static final int task_add_start_time = 6767;

			@StringRes
			public static final int task_add_success = 6768;

			@StringRes
			public static final int task_add_title = 6769;

			@StringRes
			public static final int task_all_task = 6770;

			@StringRes
			public static final int task_attachment = 6771;

			/**
			 * task_children (6772) and task_parent (6805) are far apart because they sort under
			 * different letters.
			 */
			@StringRes
			public static final int task_children = 6772;

			@StringRes
			public static final int task_choose_priority = 6773;

			@StringRes
			public static final int task_choose_progress = 6774;

			@StringRes
			public static final int task_choose_remind = 6775;

			@StringRes
			public static final int task_comment = 6776;

			@StringRes
			public static final int task_comment_create = 6777;

			@StringRes
			public static final int task_creator = 6778;

			/**
			 * The delete entries are confirm 6779, confirm2 6780, no_permission 6781 and success
			 * 6782.
			 */
			@StringRes
			public static final int task_delete_confirm = 6779;

			@StringRes
			public static final int task_delete_confirm2 = 6780;

			@StringRes
			public static final int task_delete_no_permission = 6781;

			@StringRes
			public static final int task_delete_success = 6782;

			@StringRes
			public static final int task_detail_base = 6783;

			@StringRes
			public static final int task_dynamic = 6784;

			@StringRes
			public static final int task_end_time = 6785;

			@StringRes
			public static final int task_executing = 6786;

			@StringRes
			public static final int task_finish = 6787;

			/**
			 * The four priority combinations are split: important_unurgent 6788 and
			 * important_urgent 6789, then unimportant_unurgent 6830 and unimportant_urgent 6831.
			 */
			@StringRes
			public static final int task_important_unurgent = 6788;

			@StringRes
			public static final int task_important_urgent = 6789;

			@StringRes
			public static final int task_lock = 6790;

			@StringRes
			public static final int task_log = 6791;

			@StringRes
			public static final int task_manager = 6792;

			@StringRes
			public static final int task_my_distributive = 6793;

			@StringRes
			public static final int task_my_participant = 6794;

			@StringRes
			public static final int task_my_responsible = 6795;

			@StringRes
			public static final int task_name = 6796;

			@StringRes
			public static final int task_new = 6797;

			@StringRes
			public static final int task_no_permission = 6798;

			/**
			 * The three task_notify_ entries, completed, ok and title, are 6799 to 6801.
			 */
			@StringRes
			public static final int task_notify_completed = 6799;

			@StringRes
			public static final int task_notify_ok = 6800;

			@StringRes
			public static final int task_notify_title = 6801;

			@StringRes
			public static final int task_old_priority = 6802;

			@StringRes
			public static final int task_on_change_state = 6803;

			@StringRes
			public static final int task_other_info = 6804;

			@StringRes
			public static final int task_parent = 6805;

			@StringRes
			public static final int task_participants = 6806;

			@StringRes
			public static final int task_participants_access = 6807;

			@StringRes
			public static final int task_priority_levels = 6808;

			@StringRes
			public static final int task_relation_item = 6809;

			/**
			 * task_remind is 6810, and its ten variants run from 6811 to 6820 sorted by name, not
			 * duration: five_minutes 6811, on_time 6812, one_days 6813, one_hours 6814, up to
			 * two_hours 6820. Numeric order says nothing about length.
			 */
			@StringRes
			public static final int task_remind = 6810;

			@StringRes
			public static final int task_remind_five_minutes = 6811;

			@StringRes
			public static final int task_remind_on_time = 6812;

			@StringRes
			public static final int task_remind_one_days = 6813;

			@StringRes
			public static final int task_remind_one_hours = 6814;

			@StringRes
			public static final int task_remind_six_hours = 6815;

			@StringRes
			public static final int task_remind_ten_minutes = 6816;

			@StringRes
			public static final int task_remind_thirty_minutes = 6817;

			@StringRes
			public static final int task_remind_twelve_hours = 6818;

			@StringRes
			public static final int task_remind_two_days = 6819;

			@StringRes
			public static final int task_remind_two_hours = 6820;

			@StringRes
			public static final int task_sava_draf = 6821;

			@StringRes
			public static final int task_select_for_delete = 6822;

			@StringRes
			public static final int task_start_time = 6823;

			/**
			 * task_status is 6824, followed by the four task_tag entries from 6825 to 6828.
			 */
			@StringRes
			public static final int task_status = 6824;

			@StringRes
			public static final int task_tag = 6825;

			@StringRes
			public static final int task_tag_delete = 6826;

			@StringRes
			public static final int task_tag_exit_edit = 6827;

			@StringRes
			public static final int task_tag_exit_new = 6828;

			@StringRes
			public static final int task_title = 6829;

			@StringRes
			public static final int task_unimportant_unurgent = 6830;

			@StringRes
			public static final int task_unimportant_urgent = 6831;

			@StringRes
			public static final int task_unremind = 6832;

			/**
			 * task_unstart is 6833, and task_update_failed and task_update_success are 6834 and
			 * 6835.
			 */
			@StringRes
			public static final int task_unstart = 6833;

			@StringRes
			public static final int task_update_failed = 6834;

			@StringRes
			public static final int task_update_success = 6835;

			/**
			 * The 20 tenant_ ids run from 6836 to 6855.
			 */
			@StringRes
			public static final int tenant_call_time = 6836;

			@StringRes
			public static final int tenant_call_time_total = 6837;

			@StringRes
			public static final int tenant_choose = 6838;

			@StringRes
			public static final int tenant_edm = 6839;

			@StringRes
			public static final int tenant_edm_residue = 6840;

			@StringRes
			public static final int tenant_edm_sent = 6841;

			@StringRes
			public static final int tenant_edm_total = 6842;

			@StringRes
			public static final int tenant_info = 6843;

			@StringRes
			public static final int tenant_renew_call_time = 6844;

			@StringRes
			public static final int tenant_service_endtime = 6845;

			@StringRes
			public static final int tenant_service_starttime = 6846;

			@StringRes
			public static final int tenant_service_time = 6847;

			@StringRes
			public static final int tenant_storage = 6848;

			@StringRes
			public static final int tenant_storage_total = 6849;

			/**
			 * tenant_unUsed (6850) comes before tenant_used (6851) because uppercase "U" sorts
			 * before lowercase "s".
			 */
			@StringRes
			public static final int tenant_unUsed = 6850;

			@StringRes
			public static final int tenant_used = 6851;

			@StringRes
			public static final int tenant_user = 6852;

			@StringRes
			public static final int tenant_user_current = 6853;

			@StringRes
			public static final int tenant_user_residue = 6854;

			@StringRes
			public static final int tenant_user_total = 6855;

			/**
			 * The text_size_multiplier_ entries inner, normal and outer are 6856 to 6858.
			 */
			@StringRes
			public static final int text_size_multiplier_inner = 6856;

			@StringRes
			public static final int text_size_multiplier_normal = 6857;

			@StringRes
			public static final int text_size_multiplier_outer = 6858;

			@StringRes
			public static final int thesday = 6859;

			@StringRes
			public static final int thursday = 6860;

			/**
			 * time_placeholder and time_separator are 6861 and 6862, and tips and
			 * tips_all_permission are 6863 and 6864.
			 */
			@StringRes
			public static final int time_placeholder = 6861;

			@StringRes
			public static final int time_separator = 6862;

			@StringRes
			public static final int tips = 6863;

			@StringRes
			public static final int tips_all_permission = 6864;

			/**
			 * This string id is 6865, unrelated to the layout activity_work_report_detail at 4063.
			 */
			@StringRes
			public static final int title_activity_work_report_detail = 6865;

			/**
			 * The 61 trail_ ids run from 6866 (trail_add_cancel) to 6926 (trail_zip).
			 */
			@StringRes
			public static final int trail_add_cancel = 6866;

			@StringRes
			public static final int trail_add_sure = 6867;

			@StringRes
			public static final int trail_add_task = 6868;

			@StringRes
			public static final int trail_all = 6869;

			@StringRes
			public static final int trail_all_title = 6870;

			@StringRes
			public static final int trail_apply = 6871;

			@StringRes
			public static final int trail_area = 6872;

			@StringRes
			public static final int trail_change = 6873;

			@StringRes
			public static final int trail_close = 6874;

			@StringRes
			public static final int trail_company_fax = 6875;

			@StringRes
			public static final int trail_contact = 6876;

			/**
			 * contact 6876 and contact_info 6877 come before contacts 6878 and contacts_way 6879,
			 * since "_" sorts before "s".
			 */
			@StringRes
			public static final int trail_contact_info = 6877;

			@StringRes
			public static final int trail_contacts = 6878;

			@StringRes
			public static final int trail_contacts_way = 6879;

			@StringRes
			public static final int trail_customer_pool = 6880;

			@StringRes
			public static final int trail_datail_update = 6881;

			@StringRes
			public static final int trail_del = 6882;

			@StringRes
			public static final int trail_del_fail = 6883;

			@StringRes
			public static final int trail_del_success = 6884;

			@StringRes
			public static final int trail_edit_fail = 6885;

			@StringRes
			public static final int trail_edit_success = 6886;

			@StringRes
			public static final int trail_main = 6887;

			@StringRes
			public static final int trail_mine = 6888;

			@StringRes
			public static final int trail_new = 6889;

			@StringRes
			public static final int trail_no_deal = 6890;

			@StringRes
			public static final int trail_pay = 6891;

			@StringRes
			public static final int trail_search = 6892;

			@StringRes
			public static final int trail_select_member = 6893;

			@StringRes
			public static final int trail_sign = 6894;

			@StringRes
			public static final int trail_sleuser_title = 6895;

			@StringRes
			public static final int trail_source = 6896;

			/**
			 * trail_source is 6896 and trail_source_k is 6897 + k for k from 0 to 4. trail_status
			 * is 6902 and trail_status_k is 6903 + k for k from 0 to 2.
			 */
			@StringRes
			public static final int trail_source_0 = 6897;

			@StringRes
			public static final int trail_source_1 = 6898;

			@StringRes
			public static final int trail_source_2 = 6899;

			@StringRes
			public static final int trail_source_3 = 6900;

			@StringRes
			public static final int trail_source_4 = 6901;

			@StringRes
			public static final int trail_status = 6902;

			@StringRes
			public static final int trail_status_0 = 6903;

			@StringRes
			public static final int trail_status_1 = 6904;

			@StringRes
			public static final int trail_status_2 = 6905;

			/**
			 * The 17 trail_tip_ ids run from 6906 to 6922 and continue past the change in
			 * indentation below.
			 */
			@StringRes
			public static final int trail_tip_add_oppo = 6906;

			@StringRes
			public static final int trail_tip_already_exist = 6907;

			@StringRes
			public static final int trail_tip_common_not_your = 6908;

			@StringRes
			public static final int trail_tip_company = 6909;

			@StringRes
			public static final int trail_tip_contact = 6910;

			@StringRes
			public static final int trail_tip_create_failed = 6911;

			@StringRes
			public static final int trail_tip_create_success = 6912;

			@StringRes
			public static final int trail_tip_customer_pool = 6913;

			@StringRes
			public static final int trail_tip_delete_message = 6914;


        /**
         * The indentation changes here but the fields still belong to the string class, whose
         * closing brace follows year_picker_description.
         */
        @StringRes
        public static final int trail_tip_department = 6915;
        @StringRes
        public static final int trail_tip_location_success = 6916;
        @StringRes
        public static final int trail_tip_not_conteacts = 6917;
        @StringRes
        public static final int trail_tip_pool = 6918;
        @StringRes
        public static final int trail_tip_source = 6919;
        @StringRes
        public static final int trail_tip_status = 6920;
        @StringRes
        public static final int trail_tip_transfer_fail = 6921;
        @StringRes
        public static final int trail_tip_transfer_success = 6922;
        /**
         * trail_transfer_customer and trail_translate are 6923 and 6924. translate_contact and
         * translate_customer, at 6936 and 6937, are separate ids.
         */
        @StringRes
        public static final int trail_transfer_customer = 6923;
        @StringRes
        public static final int trail_translate = 6924;
        @StringRes
        public static final int trail_weixin = 6925;
        @StringRes
        public static final int trail_zip = 6926;
        /**
         * The transfer_multi_ entries take 6927 to 6930, and transfer_single_no_permission is
         * 6931.
         */
        @StringRes
        public static final int transfer_multi_allow_tips = 6927;
        @StringRes
        public static final int transfer_multi_ask_tips = 6928;
        @StringRes
        public static final int transfer_multi_no_permission = 6929;
        @StringRes
        public static final int transfer_multi_success = 6930;
        @StringRes
        public static final int transfer_single_no_permission = 6931;
        /**
         * The two transform_into_customer_ entries are 6932 and 6933, and the two transformed_
         * entries are 6934 and 6935.
         */
        @StringRes
        public static final int transform_into_customer_not_del_Str = 6932;
        @StringRes
        public static final int transform_into_customer_not_edit_Str = 6933;
        @StringRes
        public static final int transformed_custom_str = 6934;
        @StringRes
        public static final int transformed_customer_not_login_detail_str = 6935;
        @StringRes
        public static final int translate_contact = 6936;
        @StringRes
        public static final int translate_customer = 6937;
        /**
         * type is 6938, and the nine type_ variants run from 6939 to 6947.
         */
        @StringRes
        public static final int type = 6938;
        @StringRes
        public static final int type_contact_dynamic = 6939;
        @StringRes
        public static final int type_contract_dynamic = 6940;
        @StringRes
        public static final int type_customer_dynamic = 6941;
        @StringRes
        public static final int type_lead_dynamic = 6942;
        @StringRes
        public static final int type_market_act_dynamic = 6943;
        @StringRes
        public static final int type_opportunity_dynamic = 6944;
        @StringRes
        public static final int type_tag = 6945;
        @StringRes
        public static final int type_task_dynamic = 6946;
        @StringRes
        public static final int type_workreport_dynamic = 6947;
        /**
         * unfilled is 6948, and the unit_ entries day, feng, ge, year and yuan are 6949 to 6953.
         */
        @StringRes
        public static final int unfilled = 6948;
        @StringRes
        public static final int unit_day = 6949;
        @StringRes
        public static final int unit_feng = 6950;
        @StringRes
        public static final int unit_ge = 6951;
        @StringRes
        public static final int unit_year = 6952;
        @StringRes
        public static final int unit_yuan = 6953;
        /**
         * The unset_ and unsubscribe_ pairs keep fail one below success: 6954/6955, 6956/6957 and
         * 6958/6959.
         */
        @StringRes
        public static final int unset_account_fail = 6954;
        @StringRes
        public static final int unset_account_success = 6955;
        @StringRes
        public static final int unset_alias_fail = 6956;
        @StringRes
        public static final int unset_alias_success = 6957;
        @StringRes
        public static final int unsubscribe_topic_fail = 6958;
        @StringRes
        public static final int unsubscribe_topic_success = 6959;
        /**
         * update_later and update_now are 6960 and 6961.
         */
        @StringRes
        public static final int update_later = 6960;
        @StringRes
        public static final int update_now = 6961;
        /**
         * The nine update_package_ ids run from 6962 to 6970: exit, install and later, then the
         * six two-word combinations from release_uat (6965) to vip_uat (6970).
         */
        @StringRes
        public static final int update_package_exit = 6962;
        @StringRes
        public static final int update_package_install = 6963;
        @StringRes
        public static final int update_package_later = 6964;
        @StringRes
        public static final int update_package_release_uat = 6965;
        @StringRes
        public static final int update_package_release_vip = 6966;
        @StringRes
        public static final int update_package_uat_release = 6967;
        @StringRes
        public static final int update_package_uat_vip = 6968;
        @StringRes
        public static final int update_package_vip_release = 6969;
        @StringRes
        public static final int update_package_vip_uat = 6970;
        /**
         * update_time, upgrade and upload_file are 6971 to 6973.
         */
        @StringRes
        public static final int update_time = 6971;
        @StringRes
        public static final int upgrade = 6972;
        @StringRes
        public static final int upload_file = 6973;
        /**
         * The 23 upsdk_ ids run from 6974 to 6996.
         */
        @StringRes
        public static final int upsdk_app_download_info_new = 6974;
        @StringRes
        public static final int upsdk_app_download_installing = 6975;
        @StringRes
        public static final int upsdk_app_size = 6976;
        @StringRes
        public static final int upsdk_app_version = 6977;
        @StringRes
        public static final int upsdk_appstore_install = 6978;
        @StringRes
        public static final int upsdk_cancel = 6979;
        @StringRes
        public static final int upsdk_checking_update_prompt = 6980;
        @StringRes
        public static final int upsdk_choice_update = 6981;
        @StringRes
        public static final int upsdk_detail = 6982;
        @StringRes
        public static final int upsdk_getting_message_fail_prompt_toast = 6983;
        @StringRes
        public static final int upsdk_mobile_dld_warn = 6984;
        @StringRes
        public static final int upsdk_no_available_network_prompt_toast = 6985;
        /**
         * The upsdk_ota_ entries take 6986 to 6990.
         */
        @StringRes
        public static final int upsdk_ota_app_name = 6986;
        @StringRes
        public static final int upsdk_ota_cancel = 6987;
        @StringRes
        public static final int upsdk_ota_force_cancel_new = 6988;
        @StringRes
        public static final int upsdk_ota_notify_updatebtn = 6989;
        @StringRes
        public static final int upsdk_ota_title = 6990;
        @StringRes
        public static final int upsdk_storage_utils = 6991;
        @StringRes
        public static final int upsdk_store_url = 6992;
        /**
         * The three third_app_dl_ entries are 6993 to 6995.
         */
        @StringRes
        public static final int upsdk_third_app_dl_cancel_download_prompt_ex = 6993;
        @StringRes
        public static final int upsdk_third_app_dl_install_failed = 6994;
        @StringRes
        public static final int upsdk_third_app_dl_sure_cancel_download = 6995;
        @StringRes
        public static final int upsdk_update_check_no_new_version = 6996;
        /**
         * user is 6997, followed by 12 user_ ids from 6998 to 7009.
         */
        @StringRes
        public static final int user = 6997;
        @StringRes
        public static final int user_base_info = 6998;
        @StringRes
        public static final int user_home_addr = 6999;
        @StringRes
        public static final int user_icon_unmodified = 7000;
        @StringRes
        public static final int user_info = 7001;
        @StringRes
        public static final int user_login_id = 7002;
        @StringRes
        public static final int user_middle_mobile = 7003;
        @StringRes
        public static final int user_moblie = 7004;
        @StringRes
        public static final int user_name_not_null = 7005;
        @StringRes
        public static final int user_no = 7006;
        @StringRes
        public static final int user_sex_female = 7007;
        @StringRes
        public static final int user_sex_male = 7008;
        @StringRes
        public static final int user_work_tel = 7009;
        /**
         * The vcard_camera_ entries are 7010 to 7012, and verify_bind_fail is 7013.
         */
        @StringRes
        public static final int vcard_camera_scan_error = 7010;
        @StringRes
        public static final int vcard_camera_scan_start = 7011;
        @StringRes
        public static final int vcard_camera_take_photo_failure = 7012;
        @StringRes
        public static final int verify_bind_fail = 7013;
        /**
         * viewpager_indicator, visible_range, visible_to_all and watermark_file run from 7014 to
         * 7017.
         */
        @StringRes
        public static final int viewpager_indicator = 7014;
        @StringRes
        public static final int visible_range = 7015;
        @StringRes
        public static final int visible_to_all = 7016;
        @StringRes
        public static final int watermark_file = 7017;
        @StringRes
        public static final int wednesday = 7018;
        /**
         * whole_day is 7019 and work is 7020.
         */
        @StringRes
        public static final int whole_day = 7019;
        @StringRes
        public static final int work = 7020;
        /**
         * work_report is 7021, followed by 79 work_report_ ids from 7022 to 7100.
         */
        @StringRes
        public static final int work_report = 7021;
        /**
         * The adapter_ entries experience, plan and summary (7022 to 7024) are distinct from
         * work_report_experience (7039), plan (7059) and summary (7081).
         */
        @StringRes
        public static final int work_report_adapter_experience = 7022;
        @StringRes
        public static final int work_report_adapter_plan = 7023;
        @StringRes
        public static final int work_report_adapter_summary = 7024;
        @StringRes
        public static final int work_report_already = 7025;
        @StringRes
        public static final int work_report_attachment = 7026;
        @StringRes
        public static final int work_report_check = 7027;
        @StringRes
        public static final int work_report_choose_time_tip = 7028;
        @StringRes
        public static final int work_report_commit = 7029;
        @StringRes
        public static final int work_report_commit_log = 7030;
        @StringRes
        public static final int work_report_copy_people = 7031;
        @StringRes
        public static final int work_report_delete_success = 7032;
        @StringRes
        public static final int work_report_delete_tip = 7033;
        @StringRes
        public static final int work_report_display_reply = 7034;
        /**
         * display_title_daily, monthly and weekly are consecutive at 7035 to 7037.
         */
        @StringRes
        public static final int work_report_display_title_daily = 7035;
        @StringRes
        public static final int work_report_display_title_monthly = 7036;
        @StringRes
        public static final int work_report_display_title_weekly = 7037;
        @StringRes
        public static final int work_report_exit_tip = 7038;
        @StringRes
        public static final int work_report_experience = 7039;
        @StringRes
        public static final int work_report_filter_add_failed = 7040;
        @StringRes
        public static final int work_report_filter_add_success = 7041;
        /**
         * filter_by_status and filter_by_time are 7042 and 7043. The six filter_item_ entries take
         * 7044 to 7049 in name order, not by span.
         */
        @StringRes
        public static final int work_report_filter_by_status = 7042;
        @StringRes
        public static final int work_report_filter_by_time = 7043;
        @StringRes
        public static final int work_report_filter_item_diy = 7044;
        @StringRes
        public static final int work_report_filter_item_last_week = 7045;
        @StringRes
        public static final int work_report_filter_item_this_month = 7046;
        @StringRes
        public static final int work_report_filter_item_this_week = 7047;
        @StringRes
        public static final int work_report_filter_item_today = 7048;
        @StringRes
        public static final int work_report_filter_item_up_month = 7049;
        @StringRes
        public static final int work_report_filter_time_error = 7050;
        @StringRes
        public static final int work_report_filter_title_reportstatus = 7051;
        @StringRes
        public static final int work_report_had_read_tip = 7052;
        @StringRes
        public static final int work_report_image_count_limit = 7053;
        @StringRes
        public static final int work_report_look = 7054;
        @StringRes
        public static final int work_report_newreport_exit_tip = 7055;
        @StringRes
        public static final int work_report_out = 7056;
        @StringRes
        public static final int work_report_out_save = 7057;
        @StringRes
        public static final int work_report_out_tip = 7058;
        @StringRes
        public static final int work_report_plan = 7059;
        @StringRes
        public static final int work_report_read_people = 7060;
        @StringRes
        public static final int work_report_read_sending = 7061;
        @StringRes
        public static final int work_report_read_success = 7062;
        @StringRes
        public static final int work_report_remark_exit_tip = 7063;
        @StringRes
        public static final int work_report_reply_sending = 7064;
        @StringRes
        public static final int work_report_reply_success = 7065;
        @StringRes
        public static final int work_report_required = 7066;
        @StringRes
        public static final int work_report_savedraf_fail = 7067;
        @StringRes
        public static final int work_report_savedraf_success = 7068;
        @StringRes
        public static final int work_report_search = 7069;
        @StringRes
        public static final int work_report_seluser_tip = 7070;
        @StringRes
        public static final int work_report_statistic_title = 7071;
        /**
         * The status entries are hadread 7072, status_item_hadread, hadread2, notread, notread2
         * and notread3 at 7073 to 7077, then myreport 7078, notread 7079 and savedraf 7080.
         */
        @StringRes
        public static final int work_report_status_hadread = 7072;
        @StringRes
        public static final int work_report_status_item_hadread = 7073;
        @StringRes
        public static final int work_report_status_item_hadread2 = 7074;
        @StringRes
        public static final int work_report_status_item_notread = 7075;
        @StringRes
        public static final int work_report_status_item_notread2 = 7076;
        @StringRes
        public static final int work_report_status_item_notread3 = 7077;
        @StringRes
        public static final int work_report_status_myreport = 7078;
        @StringRes
        public static final int work_report_status_notread = 7079;
        @StringRes
        public static final int work_report_status_savedraf = 7080;
        @StringRes
        public static final int work_report_summary = 7081;
        @StringRes
        public static final int work_report_time = 7082;
        @StringRes
        public static final int work_report_tips_argument_error_tips = 7083;
        @StringRes
        public static final int work_report_tips_pre = 7084;
        @StringRes
        public static final int work_report_tips_statistic = 7085;
        @StringRes
        public static final int work_report_tips_title = 7086;
        @StringRes
        public static final int work_report_title_all = 7087;
        @StringRes
        public static final int work_report_title_copy_me = 7088;
        /**
         * The title_ entries run from 7087 to 7094, with exit_tip, my and total in between. So
         * daily (7089), monthly (7091) and weekly (7094) are not consecutive, unlike the
         * display_title_ trio.
         */
        @StringRes
        public static final int work_report_title_daily = 7089;
        @StringRes
        public static final int work_report_title_exit_tip = 7090;
        @StringRes
        public static final int work_report_title_monthly = 7091;
        @StringRes
        public static final int work_report_title_my = 7092;
        @StringRes
        public static final int work_report_title_total = 7093;
        @StringRes
        public static final int work_report_title_weekly = 7094;
        @StringRes
        public static final int work_report_type = 7095;
        /**
         * The write_ entries are daily 7096, monthly 7097, report 7098, title_bytime 7099 and
         * weekly 7100.
         */
        @StringRes
        public static final int work_report_write_daily = 7096;
        @StringRes
        public static final int work_report_write_monthly = 7097;
        @StringRes
        public static final int work_report_write_report = 7098;
        @StringRes
        public static final int work_report_write_title_bytime = 7099;
        @StringRes
        public static final int work_report_write_weekly = 7100;
        /**
         * working_world (7101) comes after every work_report_ id, since "_" sorts before "i".
         */
        @StringRes
        public static final int working_world = 7101;
        /**
         * The wrong_*_tips entries email, mobile, tel and website are 7102 to 7105.
         */
        @StringRes
        public static final int wrong_email_tips = 7102;
        @StringRes
        public static final int wrong_mobile_tips = 7103;
        @StringRes
        public static final int wrong_tel_tips = 7104;
        @StringRes
        public static final int wrong_website_tips = 7105;
        /**
         * The app_id and app_key entries here are 7106 and 7107. Like every field, they are ints
         * that identify a resource.
         */
        @StringRes
        public static final int xiaomi_app_id = 7106;
        @StringRes
        public static final int xiaomi_app_key = 7107;
        /**
         * year_picker_description, at 7108, is the last string id. The next value, 7109, belongs
         * to style's ActivityTheme.
         */
        @StringRes
        public static final int year_picker_description = 7108;
    }


    public static final class layout {
        /**
         * The 28 abc_ layout ids run from 3989 to 4016.
         */
        @LayoutRes
        public static final int abc_action_bar_title_item = 3989;
        @LayoutRes
        public static final int abc_action_bar_up_container = 3990;
        @LayoutRes
        public static final int abc_action_menu_item_layout = 3991;
        @LayoutRes
        public static final int abc_action_menu_layout = 3992;
        @LayoutRes
        public static final int abc_action_mode_bar = 3993;
        @LayoutRes
        public static final int abc_action_mode_close_item_material = 3994;
        @LayoutRes
        public static final int abc_activity_chooser_view = 3995;
        @LayoutRes
        public static final int abc_activity_chooser_view_list_item = 3996;
        @LayoutRes
        public static final int abc_alert_dialog_button_bar_material = 3997;
        @LayoutRes
        public static final int abc_alert_dialog_material = 3998;
        @LayoutRes
        public static final int abc_alert_dialog_title_material = 3999;
        @LayoutRes
        public static final int abc_cascading_menu_item_layout = 4000;
        @LayoutRes
        public static final int abc_dialog_title_material = 4001;
        @LayoutRes
        public static final int abc_expanded_menu_layout = 4002;
        @LayoutRes
        public static final int abc_list_menu_item_checkbox = 4003;
        @LayoutRes
        public static final int abc_list_menu_item_icon = 4004;
        @LayoutRes
        public static final int abc_list_menu_item_layout = 4005;
        @LayoutRes
        public static final int abc_list_menu_item_radio = 4006;
        @LayoutRes
        public static final int abc_popup_menu_header_item_layout = 4007;
        @LayoutRes
        public static final int abc_popup_menu_item_layout = 4008;
        @LayoutRes
        public static final int abc_screen_content_include = 4009;
        @LayoutRes
        public static final int abc_screen_simple = 4010;
        @LayoutRes
        public static final int abc_screen_simple_overlay_action_mode = 4011;
        @LayoutRes
        public static final int abc_screen_toolbar = 4012;
        @LayoutRes
        public static final int abc_search_dropdown_item_icons_2line = 4013;
        @LayoutRes
        public static final int abc_search_view = 4014;
        @LayoutRes
        public static final int abc_select_dialog_material = 4015;
        @LayoutRes
        public static final int abc_tooltip = 4016;
        /**
         * about_activity is 4017, the act_ entries take 4018 to 4020, and the actionbar_ entries
         * take 4021 to 4023.
         */
        @LayoutRes
        public static final int about_activity = 4017;
        @LayoutRes
        public static final int act_customer_checking = 4018;
        @LayoutRes
        public static final int act_customer_checking_detail = 4019;
        @LayoutRes
        public static final int act_tag_preview = 4020;
        @LayoutRes
        public static final int actionbar_custom_view_done_discard = 4021;
        @LayoutRes
        public static final int actionbar_discard_button = 4022;
        @LayoutRes
        public static final int actionbar_done_button = 4023;
        /**
         * The 41 activity_ layout ids run from 4024 to 4064.
         */
        @LayoutRes
        public static final int activity_add_payment_invoicing = 4024;
        @LayoutRes
        public static final int activity_add_payment_plan = 4025;
        @LayoutRes
        public static final int activity_add_payment_real = 4026;
        @LayoutRes
        public static final int activity_approval_process = 4027;
        @LayoutRes
        public static final int activity_business_notification_setting = 4028;
        @LayoutRes
        public static final int activity_buy_calltime = 4029;
        @LayoutRes
        public static final int activity_call_department = 4030;
        @LayoutRes
        public static final int activity_call_phone = 4031;
        @LayoutRes
        public static final int activity_camera = 4032;
        /**
         * activity_camera2 (4033) sits between activity_camera (4032) and
         * activity_camera_vcard_layout (4034), since "2" sorts before "_".
         */
        @LayoutRes
        public static final int activity_camera2 = 4033;
        @LayoutRes
        public static final int activity_camera_vcard_layout = 4034;
        @LayoutRes
        public static final int activity_common_emp = 4035;
        @LayoutRes
        public static final int activity_complaint_detail = 4036;
        @LayoutRes
        public static final int activity_complaint_select = 4037;
        @LayoutRes
        public static final int activity_contract_creat = 4038;
        @LayoutRes
        public static final int activity_contract_notification_setting = 4039;
        @LayoutRes
        public static final int activity_edit_payments_period = 4040;
        @LayoutRes
        public static final int activity_endisable_service = 4041;
        @LayoutRes
        public static final int activity_layout__new_version_info = 4042;
        @LayoutRes
        public static final int activity_lbs_main_common = 4043;
        @LayoutRes
        public static final int activity_login_main = 4044;
        @LayoutRes
        public static final int activity_maeket_act_sign_up = 4045;
        @LayoutRes
        public static final int activity_main_pager_indicator = 4046;
        @LayoutRes
        public static final int activity_market_act_download_qr = 4047;
        @LayoutRes
        public static final int activity_market_act_sign_entry = 4048;
        @LayoutRes
        public static final int activity_market_act_sign_payment = 4049;
        @LayoutRes
        public static final int activity_market_act_sign_up_edit = 4050;
        @LayoutRes
        public static final int activity_market_activitie_in = 4051;
        @LayoutRes
        public static final int activity_market_customer_list = 4052;
        @LayoutRes
        public static final int activity_market_sign_result = 4053;
        @LayoutRes
        public static final int activity_paticipant = 4054;
        @LayoutRes
        public static final int activity_pay = 4055;
        @LayoutRes
        public static final int activity_renew_calltime = 4056;
        @LayoutRes
        public static final int activity_search = 4057;
        @LayoutRes
        public static final int activity_servicetime = 4058;
        @LayoutRes
        public static final int activity_task_participant_access = 4059;
        @LayoutRes
        public static final int activity_team_sync = 4060;
        @LayoutRes
        public static final int activity_tenantinfo = 4061;
        @LayoutRes
        public static final int activity_tenantinfo_item = 4062;
        @LayoutRes
        public static final int activity_work_report_detail = 4063;
        /**
         * activity_work_report_tips_layout is 4064 and adapter_work_report_tips_item is 4065.
         */
        @LayoutRes
        public static final int activity_work_report_tips_layout = 4064;
        @LayoutRes
        public static final int adapter_work_report_tips_item = 4065;
        /**
         * address_pop_item and address_popupwindows are 4066 and 4067.
         */
        @LayoutRes
        public static final int address_pop_item = 4066;
        @LayoutRes
        public static final int address_popupwindows = 4067;
        /**
         * approval is 4068 and the 46 approval_ ids take 4069 to 4114. approvaloppo_list_activity,
         * approvalrelate_search_pop and approvalrelatedsearch follow at 4115 to 4117.
         */
        @LayoutRes
        public static final int approval = 4068;
        @LayoutRes
        public static final int approval_add_attach_layout = 4069;
        @LayoutRes
        public static final int approval_apply_base = 4070;
        @LayoutRes
        public static final int approval_apply_detail = 4071;
        @LayoutRes
        public static final int approval_apply_flowpath = 4072;
        @LayoutRes
        public static final int approval_choose_charac_item = 4073;
        @LayoutRes
        public static final int approval_choose_character = 4074;
        @LayoutRes
        public static final int approval_choose_flowpath = 4075;
        @LayoutRes
        public static final int approval_contact_list_activity = 4076;
        @LayoutRes
        public static final int approval_contacts = 4077;
        @LayoutRes
        public static final int approval_contacts_litem = 4078;
        @LayoutRes
        public static final int approval_customer_list_item = 4079;
        @LayoutRes
        public static final int approval_detail = 4080;
        @LayoutRes
        public static final int approval_detail_base = 4081;
        @LayoutRes
        public static final int approval_detail_base_bottom = 4082;
        @LayoutRes
        public static final int approval_edit_search_layout = 4083;
        @LayoutRes
        public static final int approval_flowpath_item_layout = 4084;
        @LayoutRes
        public static final int approval_flowpath_list_item = 4085;
        /**
         * The approval_form_ entries run from 4086 to 4092: date, label, labelarea, text,
         * textarea, type, type_item.
         */
        @LayoutRes
        public static final int approval_form_date = 4086;
        @LayoutRes
        public static final int approval_form_label = 4087;
        @LayoutRes
        public static final int approval_form_labelarea = 4088;
        @LayoutRes
        public static final int approval_form_text = 4089;
        @LayoutRes
        public static final int approval_form_textarea = 4090;
        @LayoutRes
        public static final int approval_form_type = 4091;
        @LayoutRes
        public static final int approval_form_type_item = 4092;
        @LayoutRes
        public static final int approval_fragment_state_bottom = 4093;
        @LayoutRes
        public static final int approval_fragment_state_layout = 4094;
        @LayoutRes
        public static final int approval_info = 4095;
        /**
         * The three node layouts take 4096 to 4098, and first, second, third happen to match name
         * order.
         */
        @LayoutRes
        public static final int approval_layout_item_first_node = 4096;
        @LayoutRes
        public static final int approval_layout_item_second_node = 4097;
        @LayoutRes
        public static final int approval_layout_item_third_node = 4098;
        @LayoutRes
        public static final int approval_layout_state_item = 4099;
        @LayoutRes
        public static final int approval_list_item = 4100;
        @LayoutRes
        public static final int approval_main = 4101;
        @LayoutRes
        public static final int approval_myapply = 4102;
        @LayoutRes
        public static final int approval_myapproval = 4103;
        @LayoutRes
        public static final int approval_myhandle = 4104;
        /**
         * approval_new_flowpath is 4105, followed by foot 4106, head 4107 and item 4108.
         */
        @LayoutRes
        public static final int approval_new_flowpath = 4105;
        @LayoutRes
        public static final int approval_new_flowpath_foot = 4106;
        @LayoutRes
        public static final int approval_new_flowpath_head = 4107;
        @LayoutRes
        public static final int approval_new_flowpath_item = 4108;
        @LayoutRes
        public static final int approval_operate = 4109;
        @LayoutRes
        public static final int approval_opinion = 4110;
        @LayoutRes
        public static final int approval_opinion_create = 4111;
        @LayoutRes
        public static final int approval_opinion_item = 4112;
        @LayoutRes
        public static final int approval_search_from_service = 4113;
        @LayoutRes
        public static final int approval_state = 4114;
        @LayoutRes
        public static final int approvaloppo_list_activity = 4115;
        @LayoutRes
        public static final int approvalrelate_search_pop = 4116;
        @LayoutRes
        public static final int approvalrelatedsearch = 4117;
        /**
         * area_code_list_item (4118), attach_layout (4119) and attendance (4120) close the layout
         * band. The array area_code is a separate id, 61.
         */
        @LayoutRes
        public static final int area_code_list_item = 4118;
        @LayoutRes
        public static final int attach_layout = 4119;
        @LayoutRes
        public static final int attendance = 4120;
    }


    public static final class menu {
        @MenuRes
        public static final int call_main_menu = 4663;
        @MenuRes
        public static final int market_detal_navigation_menu = 4664;
    }

    public static final class anim {
        /**
         * The abc_ anim entries take 1 to 12. abc_fade_in and abc_fade_out (1, 2) differ from
         * fade_in and fade_out (32, 33).
         */
        @AnimRes
        public static final int abc_fade_in = 1;
        @AnimRes
        public static final int abc_fade_out = 2;
        @AnimRes
        public static final int abc_grow_fade_in_from_bottom = 3;
        @AnimRes
        public static final int abc_popup_enter = 4;
        @AnimRes
        public static final int abc_popup_exit = 5;
        @AnimRes
        public static final int abc_shrink_fade_out_from_bottom = 6;
        @AnimRes
        public static final int abc_slide_in_bottom = 7;
        @AnimRes
        public static final int abc_slide_in_top = 8;
        @AnimRes
        public static final int abc_slide_out_bottom = 9;
        @AnimRes
        public static final int abc_slide_out_top = 10;
        @AnimRes
        public static final int abc_tooltip_enter = 11;
        @AnimRes
        public static final int abc_tooltip_exit = 12;
        /**
         * The act_ entries are in_lefttoright 13, in_righttoleft 14, out_lefttoright 15 and
         * out_righttoleft 16. The unprefixed in_righttoleft (38) and out_lefttoright (41) are
         * other ids.
         */
        @AnimRes
        public static final int act_in_lefttoright = 13;
        @AnimRes
        public static final int act_in_righttoleft = 14;
        @AnimRes
        public static final int act_out_lefttoright = 15;
        @AnimRes
        public static final int act_out_righttoleft = 16;
        @AnimRes
        public static final int alpha_in = 17;
        @AnimRes
        public static final int approval_anim = 18;
        /**
         * The btn_checkbox_ entries take 19 to 24. The btn_radio_ entries take 25 to 30, with the
         * to_off three at 25 to 27 and the to_on three at 28 to 30.
         */
        @AnimRes
        public static final int btn_checkbox_to_checked_box_inner_merged_animation = 19;
        @AnimRes
        public static final int btn_checkbox_to_checked_box_outer_merged_animation = 20;
        @AnimRes
        public static final int btn_checkbox_to_checked_icon_null_animation = 21;
        @AnimRes
        public static final int btn_checkbox_to_unchecked_box_inner_merged_animation = 22;
        @AnimRes
        public static final int btn_checkbox_to_unchecked_check_path_merged_animation = 23;
        @AnimRes
        public static final int btn_checkbox_to_unchecked_icon_null_animation = 24;
        @AnimRes
        public static final int btn_radio_to_off_mtrl_dot_group_animation = 25;
        @AnimRes
        public static final int btn_radio_to_off_mtrl_ring_outer_animation = 26;
        @AnimRes
        public static final int btn_radio_to_off_mtrl_ring_outer_path_animation = 27;
        @AnimRes
        public static final int btn_radio_to_on_mtrl_dot_group_animation = 28;
        @AnimRes
        public static final int btn_radio_to_on_mtrl_ring_outer_animation = 29;
        @AnimRes
        public static final int btn_radio_to_on_mtrl_ring_outer_path_animation = 30;
        @AnimRes
        public static final int call_dialing_rotate = 31;
        /**
         * fade_in and fade_out are 32 and 33, and fading_in and fading_out are 34 and 35.
         */
        @AnimRes
        public static final int fade_in = 32;
        @AnimRes
        public static final int fade_out = 33;
        @AnimRes
        public static final int fading_in = 34;
        @AnimRes
        public static final int fading_out = 35;
        @AnimRes
        public static final int fragment_fast_out_extra_slow_in = 36;
        @AnimRes
        public static final int image_pop_in = 37;
        @AnimRes
        public static final int in_righttoleft = 38;
        /**
         * The two login_fragment_ animations are 39 and 40.
         */
        @AnimRes
        public static final int login_fragment_slide_in_from_right = 39;
        @AnimRes
        public static final int login_fragment_slide_out_from_bottom = 40;
        @AnimRes
        public static final int out_lefttoright = 41;
        /**
         * The push_ entries run from 42 to 49. Each _emp variant directly follows its base, such
         * as push_bottom_in at 42 and push_bottom_in_emp at 43.
         */
        @AnimRes
        public static final int push_bottom_in = 42;
        @AnimRes
        public static final int push_bottom_in_emp = 43;
        @AnimRes
        public static final int push_bottom_out = 44;
        @AnimRes
        public static final int push_bottom_out_emp = 45;
        @AnimRes
        public static final int push_search_in = 46;
        @AnimRes
        public static final int push_search_out = 47;
        @AnimRes
        public static final int push_top_in = 48;
        @AnimRes
        public static final int push_top_out = 49;
        /**
         * scale_in and scale_out are 50 and 51, and the four slide_ entries take 52 to 55.
         */
        @AnimRes
        public static final int scale_in = 50;
        @AnimRes
        public static final int scale_out = 51;
        @AnimRes
        public static final int slide_in_from_bottom = 52;
        @AnimRes
        public static final int slide_in_from_top = 53;
        @AnimRes
        public static final int slide_out_to_bottom = 54;
        @AnimRes
        public static final int slide_out_to_top = 55;
        /**
         * top_center_scale_in/out are 56/57 and top_right_scale_in/out are 58/59. These are anim
         * ids, separate from the style ids Animation_top_center_scale (7118) and
         * Animation_top_right_scale (7119).
         */
        @AnimRes
        public static final int top_center_scale_in = 56;
        @AnimRes
        public static final int top_center_scale_out = 57;
        @AnimRes
        public static final int top_right_scale_in = 58;
        @AnimRes
        public static final int top_right_scale_out = 59;
        /**
         * welcome_anim, at 60, closes the anim band, and array's area_code takes the next value,
         * 61.
         */
        @AnimRes
        public static final int welcome_anim = 60;
    }


    public static final class array {
        @ArrayRes
        public static final int area_code = 61;
        @ArrayRes
        public static final int area_name = 62;
        /**
         * The 12 fileEnding ids run from 63 to 74. PPT (67) comes before Package (68) because
         * uppercase "P" sorts before "a", and Pdf (69) comes before PhotoShop (70).
         */
        @ArrayRes
        public static final int fileEndingApk = 63;
        @ArrayRes
        public static final int fileEndingAudio = 64;
        @ArrayRes
        public static final int fileEndingExcel = 65;
        @ArrayRes
        public static final int fileEndingImage = 66;
        @ArrayRes
        public static final int fileEndingPPT = 67;
        @ArrayRes
        public static final int fileEndingPackage = 68;
        @ArrayRes
        public static final int fileEndingPdf = 69;
        @ArrayRes
        public static final int fileEndingPhotoShop = 70;
        @ArrayRes
        public static final int fileEndingText = 71;
        @ArrayRes
        public static final int fileEndingVideo = 72;
        @ArrayRes
        public static final int fileEndingWebText = 73;
        @ArrayRes
        public static final int fileEndingWord = 74;
        /**
         * move_user_box1_ids and move_user_box1_titles are 75 and 76, and
         * operator_identify_code_sms_number is 77.
         */
        @ArrayRes
        public static final int move_user_box1_ids = 75;
        @ArrayRes
        public static final int move_user_box1_titles = 76;
        @ArrayRes
        public static final int operator_identify_code_sms_number = 77;
        /**
         * The four popmenu lists are payments 78, work 79, work_report 80 and work_report_right
         * 81, the highest array id.
         */
        @ArrayRes
        public static final int payments_popmenu_list = 78;
        @ArrayRes
        public static final int work_popmenu_list = 79;
        @ArrayRes
        public static final int work_report_popmenu_list = 80;
        @ArrayRes
        public static final int work_report_right_popmenu_list = 81;
    }

}
