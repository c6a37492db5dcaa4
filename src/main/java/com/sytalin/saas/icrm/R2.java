package com.sytalin.saas.icrm;

import androidx.annotation.StyleableRes;

/**
 * Constants for styleable attributes, one per attribute of each styleable group, named
 * Group_attribute. Every field is a static final int set to a literal, so it is a compile-time
 * constant. That lets callers use it as an annotation argument or a switch label. It also means
 * the value is copied into every class that reads it. If a number here changes, those classes keep
 * the old number until they are recompiled too.
 */
public final class R2 {

    /**
     * The 246 fields below take every value from 7593 to 7838 exactly once, so no two attributes
     * share a number. Groups are ordered by styleable name: "ActionBar" sorts before
     * "ActionBarLayout", and "AppCompatTextHelper" before "AppCompatTextView". Each group holds
     * one unbroken run of numbers, and no group's range overlaps another's. Any field added or
     * renumbered by hand must keep both rules.
     */
    public static final class styleable {
        @StyleableRes
        public static final int ActionBar_background = 7593;
        @StyleableRes
        public static final int ActionBar_backgroundSplit = 7594;
        @StyleableRes
        public static final int ActionBar_backgroundStacked = 7595;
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
         * A group with a single attribute takes a single number. This one is 7622, directly after
         * ActionBar_titleTextStyle at 7621.
         */
        @StyleableRes
        public static final int ActionBarLayout_android_layout_gravity = 7622;
        @StyleableRes
        public static final int ActionMenuItemView_android_minWidth = 7623;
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
        @StyleableRes
        public static final int ActivityChooserView_expandActivityOverflowButtonDrawable = 7630;
        @StyleableRes
        public static final int ActivityChooserView_initialActivityCount = 7631;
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
         * Within this group, numeric order differs from declaration order. The numbers run dither
         * 7640, visible 7641, variablePadding 7642, constantSize 7643, enterFadeDuration 7644,
         * exitFadeDuration 7645. Only the name-to-number pairs matter, so reordering the lines
         * changes nothing. Swapping two numbers would silently bind each name to the other
         * attribute.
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
         * Here id is 7646 and drawable is 7647, the reverse of their declaration order.
         */
        @StyleableRes
        public static final int AnimatedStateListDrawableItem_android_drawable = 7647;
        @StyleableRes
        public static final int AnimatedStateListDrawableItem_android_id = 7646;
        /**
         * The transition group takes 7648 to 7651 in the order drawable, toId, fromId, reversible.
         * That does not match the alphabetical order in which the lines are written.
         */
        @StyleableRes
        public static final int AnimatedStateListDrawableTransition_android_drawable = 7648;
        @StyleableRes
        public static final int AnimatedStateListDrawableTransition_android_fromId = 7650;
        @StyleableRes
        public static final int AnimatedStateListDrawableTransition_android_reversible = 7651;
        @StyleableRes
        public static final int AnimatedStateListDrawableTransition_android_toId = 7649;
        @StyleableRes
        public static final int AppCompatImageView_android_src = 7652;
        @StyleableRes
        public static final int AppCompatImageView_srcCompat = 7653;
        @StyleableRes
        public static final int AppCompatImageView_tint = 7654;
        @StyleableRes
        public static final int AppCompatImageView_tintMode = 7655;
        @StyleableRes
        public static final int AppCompatSeekBar_android_thumb = 7656;
        @StyleableRes
        public static final int AppCompatSeekBar_tickMark = 7657;
        @StyleableRes
        public static final int AppCompatSeekBar_tickMarkTint = 7658;
        @StyleableRes
        public static final int AppCompatSeekBar_tickMarkTintMode = 7659;
        /**
         * AppCompatTextHelper spans 7660 to 7666. textAppearance takes the first number, 7660, and
         * then come drawableTop 7661, Bottom 7662, Left 7663, Right 7664, Start 7665 and End 7666.
         * Look a name up here rather than assuming its number from the alphabetical listing.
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
         * AppCompatTextView runs 7667 to 7687, which is 21 attributes. Its one android_ attribute
         * takes the lowest number, 7667, just above the end of AppCompatTextHelper at 7666.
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
         * This group's first listed field, actionBarDivider at 7690, is not its lowest number. The
         * two android_ attributes below hold 7688 and 7689. The whole group spans 7688 to 7814,
         * which is 7814 - 7688 + 1 = 127 attributes.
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
         * These two android_ entries sit in alphabetical position in the listing but carry the
         * group's two lowest numbers. windowIsFloating is 7688 and windowAnimationStyle is 7689,
         * the reverse of how they appear here.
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
         * The one-attribute group at 7815 lies between AppCompatTheme, which ends at 7814, and
         * ButtonBarLayout at 7816. Adding an attribute to any of these three groups would force
         * every following number to shift.
         */
        @StyleableRes
        public static final int AutoLayout_Layout_auto_aspectRatio = 7815;
        @StyleableRes
        public static final int ButtonBarLayout_allowStacking = 7816;
        /**
         * minWidth is 7817 and minHeight is 7818, the reverse of their declaration order. Both
         * android_ attributes come before the card attributes, which start at 7819.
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
         * CircleFlowIndicator is the last group and ends the whole range. Its nine attributes run
         * 7830 to 7838, and 7838 is the highest value in the class.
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
    }
}
