package com.sytalin.saas.icrm;

import androidx.annotation.StyleRes;
import androidx.annotation.StyleableRes;

/**
 * Every field here is static final with a literal initializer, so each one is a compile-time
 * constant. That lets it appear in annotation arguments and switch case labels, where an ordinary
 * field read would not compile. javac copies such constants into every class that reads them, so a
 * changed value reaches already-compiled callers only after those callers are rebuilt.
 */
public final class R2 {
  public static final class styleable {
    @StyleableRes
    public static final int Spinner_android_popupBackground = 8093;
    @StyleableRes
    public static final int Spinner_android_prompt = 8094;
    @StyleableRes
    public static final int Spinner_popupTheme = 8096;
    @StyleableRes
    public static final int SquareLayout_oscAccordTo = 8097;
    /**
     * Declaration order does not follow numeric order. The StateListDrawable entries cover 8098 to
     * 8104 but are listed by name, so the item drawable at 8104 comes before the list's own
     * attributes. Refer to these by name only, and never assume a neighbouring line holds the next
     * or previous number.
     */
    @StyleableRes
    public static final int StateListDrawableItem_android_drawable = 8104;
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
     * The ViewStubCompat values are listed in descending order: inflatedId is 8188, layout 8187
     * and id 8186. They sit far from the surrounding entries. Moving these lines changes nothing,
     * since only each name and its number matter.
     */
    @StyleableRes
    public static final int ViewStubCompat_android_inflatedId = 8188;
    @StyleableRes
    public static final int ViewStubCompat_android_layout = 8187;
    @StyleableRes
    public static final int ViewStubCompat_android_id = 8186;
    /**
     * At 8099, this entry falls between dither (8098) and variablePadding (8100), even though it
     * is declared after the ViewStubCompat block.
     */
    @StyleableRes
    public static final int StateListDrawable_android_visible = 8099;
    /**
     * The SwipeMenuLayout ids (8105 to 8107) continue directly from the StateListDrawable block,
     * which ends at 8104.
     */
    @StyleableRes
    public static final int SwipeMenuLayout_contentViewId=8105;
    @StyleableRes
    public static final int SwipeMenuLayout_leftViewId=8106;
    @StyleableRes
    public static final int SwipeMenuLayout_rightViewId=8107;
    /**
     * textOn is 8108 and textOff is 8109, so their numbers run opposite to their listing order.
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
     * The android-prefixed TextAppearance attributes occupy 8129 to 8140 in an order unrelated to
     * their listing: textSize is lowest and textFontWeight highest. The non-prefixed ones follow
     * at 8141 to 8144.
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
    @StyleableRes
    public static final int TextAppearance_fontFamily = 8141;
    @StyleableRes
    public static final int TextAppearance_fontVariationSettings = 8142;
    @StyleableRes
    public static final int TextAppearance_textAllCaps = 8143;
    @StyleableRes
    public static final int TextAppearance_textLocale = 8144;
    @StyleableRes
    public static final int Themes_numberProgressBarStyle=8145;
    @StyleableRes
    public static final int Themes_waveViewStyle=8146;
    /**
     * The Toolbar entries form an unbroken run from 8147 to 8176, declared in value order. The
     * next number, 8177, already belongs to View_android_theme, so an added Toolbar attribute
     * cannot simply take the following value.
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
    @StyleableRes
    public static final int ViewBackgroundHelper_android_background = 8182;
    @StyleableRes
    public static final int ViewBackgroundHelper_backgroundTint = 8183;
    @StyleableRes
    public static final int ViewBackgroundHelper_backgroundTintMode = 8184;
    @StyleableRes
    public static final int ViewFlow_sidebuffer = 8185;
    /**
     * View_android_theme (8177) is declared after View_android_focusable (8178), so the listing
     * again differs from the numbering.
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
     * The voiceView group is not in numeric order: rectWidth (8194) is declared before
     * middleLineHeight (8191). The group ends at 8197, the highest value in this class.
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
     * The single-line annotation form behaves exactly like the split form used on the other
     * fields.
     */
    @StyleRes public static final int ActivityTheme = 7109;
    @StyleRes
    public static final int AlertDialog_AppCompat = 7110;
    @StyleRes
    public static final int AlertDialog_AppCompat_Light = 7111;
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
    @StyleRes
    public static final int AppBaseTheme = 7120;
    @StyleRes
    public static final int AppTheme = 7121;
    /**
     * AppThemeLoad (7123) is declared before AppTheme_NoActionBar (7122). The listing follows
     * names, and the numbers differ from that order.
     */
    @StyleRes
    public static final int AppThemeLoad = 7123;
    @StyleRes
    public static final int AppTheme_NoActionBar = 7122;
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
    @StyleRes
    public static final int Base_CardView = 7130;
    /**
     * Base_DialogWindowTitleBackground_AppCompat (7132) precedes Base_DialogWindowTitle_AppCompat
     * (7131) in the listing.
     */
    @StyleRes
    public static final int Base_DialogWindowTitleBackground_AppCompat = 7132;
    @StyleRes
    public static final int Base_DialogWindowTitle_AppCompat = 7131;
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
     * The Base_ThemeOverlay entries (7195 to 7201) are listed before Base_Theme_AppCompat (7181),
     * although their numbers are higher.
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
    @StyleRes
    public static final int Base_Theme_AppCompat = 7181;
    @StyleRes
    public static final int Base_Theme_AppCompat_CompactMenu = 7182;
    @StyleRes
    public static final int Base_Theme_AppCompat_Dialog = 7183;
    /**
     * Base_Theme_AppCompat_DialogWhenLarge (7187) is declared before Dialog_Alert,
     * Dialog_FixedSize and Dialog_MinWidth (7184 to 7186).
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
     * At 7282, Base_Translucent lies far above every other style value, which otherwise end at
     * 7252. A new style must avoid this number as well as the contiguous block.
     */
    @StyleRes
    public static final int Base_Translucent = 7282;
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
     * Base_Widget_AppCompat_ButtonBar and its AlertDialog variant (7241, 7242) appear before the
     * Button variants numbered 7236 to 7240.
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
}
