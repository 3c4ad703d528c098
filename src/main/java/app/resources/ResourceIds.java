/*
 * Gives names to int identifiers as public static final constants; there are no methods, no
 * mutable state and no call order to respect. Each initializer is an int literal, so each field is
 * a compile-time constant that javac copies into the classes that reference it, and a changed
 * number reaches them only when they are recompiled. Across both groups the numbers nearly always
 * rise with the names' character-code order, uppercase before '_' before lowercase, from ALT
 * (2131296256) to zoomOutButton (2131297552). The first, camelCase group therefore does not form a
 * block of its own: its values mostly fall between neighbours from the later list.
 */
package app.resources;

/**
 * Declared final, so no subclass can declare fields that hide these names, and since each member
 * is static, callers read a value such as ResourceIds.title without an instance. Because the
 * fields are constant variables they can serve as case labels, and a switch naming two fields with
 * the same number fails to compile, so a new value should be checked against those already listed
 * in both groups.
 */
public final class ResourceIds {

  //region Control ids
  public static final int actionButtons = 2131296324;
  public static final int actionButtonsRoot = 2131296325;
  /**
   * Written here before activateContactSpinner although its value is larger: adapterView is
   * 2131296362 while activateContactSpinner is 2131296356. Line order in this group is not numeric
   * order, so the previous line's value plus one is not a reliable next value; adapterView's
   * neighbours by value are activity_chooser_view_content (2131296361) and add (2131296363) in the
   * second group.
   */
  public static final int adapterView = 2131296362;
  /**
   * activateContactSpinner (2131296356) and activateContactTitle (2131296357) sit between activate
   * (2131296355) and activate_title (2131296358); activateContactTitle and activate_title are
   * different numbers, so code comparing against one never matches the other.
   */
  public static final int activateContactSpinner = 2131296356;
  public static final int activateContactTitle = 2131296357;
  /**
   * alwaysOn (2131296424) is one above always (2131296423) and far from options_always_on
   * (2131297095); the three names look related but compare unequal, so replacing one name with
   * another changes the number a caller passes.
   */
  public static final int alwaysOn = 2131296424;
  public static final int announcementContentListView = 2131296427;
  /**
   * autoAvailableOnSendSwitch (2131296440) and autoBusyOnSilentSwitch (2131296441) are
   * consecutive, then autoStartSwitch jumps to 2131296445 because autoComplete, autoCompleteToEnd
   * and autoCompleteToStart (2131296442 to 2131296444) sort between 'autoB' and 'autoS' in the
   * second group.
   */
  public static final int autoAvailableOnSendSwitch = 2131296440;
  public static final int autoBusyOnSilentSwitch = 2131296441;
  public static final int autoStartSwitch = 2131296445;
  /**
   * The banner names from bannerButton1 (2131296450) to bannerText (2131296457) are eight
   * consecutive values; banner_text in the second group is 2131296458, one higher than bannerText,
   * so the camelCase and underscore spellings are separate constants.
   */
  public static final int bannerButton1 = 2131296450;
  public static final int bannerButton2 = 2131296451;
  public static final int bannerButtons = 2131296452;
  public static final int bannerContent = 2131296453;
  public static final int bannerIcon = 2131296454;
  public static final int bannerRoot = 2131296455;
  public static final int bannerSpacer = 2131296456;
  public static final int bannerText = 2131296457;
  /**
   * batteryOptimizationsButton, batteryOptimizationsGroup and batteryOptimizationsWarning run
   * 2131296461 to 2131296463, and battery_optimizations, battery_optimizations_desc and
   * battery_optimizations_off follow at 2131296464 to 2131296466, because 'W' sorts before '_';
   * code pairing a camelCase name with an underscore one combines two distinct numbers, not
   * aliases.
   */
  public static final int batteryOptimizationsButton = 2131296461;
  public static final int batteryOptimizationsGroup = 2131296462;
  public static final int batteryOptimizationsWarning = 2131296463;
  /**
   * button (2131296476), button1 (2131296477) and button2 (2131296478) are followed in value by
   * buttonBatteryLevelTextView (2131296479) from the second group, since a digit sorts before an
   * uppercase letter; menu_button1 (2131296927) and menu_button2 (2131296928) are unrelated
   * numbers.
   */
  public static final int button = 2131296476;
  public static final int button1 = 2131296477;
  public static final int button2 = 2131296478;
  /**
   * buttonProfileChangePicture (2131296492) sits between buttonPanel (2131296491) and
   * buttonRSSITextView (2131296493); it is not the same constant as profile_change_picture
   * (2131297170), which lies 678 higher.
   */
  public static final int buttonProfileChangePicture = 2131296492;
  /**
   * checkbox (2131296532) and checkboxContainer (2131296533) lie between check_parent (2131296531)
   * and checked (2131296534): '_' (95) sorts before 'b' (98), and 'b' before 'e', which puts
   * check_parent first and checked last.
   */
  public static final int checkbox = 2131296532;
  public static final int checkboxContainer = 2131296533;
  /**
   * clear (2131296538) is one below clear_text (2131296539); a name sorts before any longer name
   * that starts with it, as text (2131297462) before text1 (2131297463) shows too.
   */
  public static final int clear = 2131296538;
  /**
   * displayText (2131296704) falls between dispatch_banner_frame (2131296703) and divider
   * (2131296705): after 'disp', 'a' sorts before 'l', and after 'di', 's' sorts before 'v'.
   */
  public static final int displayText = 2131296704;
  /**
   * drawOverlaysButton, drawOverlaysGroup and drawOverlaysWarning (2131296713 to 2131296715) come
   * right after dragUp (2131296712) and right before draw_overlays, draw_overlays_desc and
   * draw_overlays_on (2131296716 to 2131296718); as with the battery names, camelCase and
   * underscore forms hold different values.
   */
  public static final int drawOverlaysButton = 2131296713;
  public static final int drawOverlaysGroup = 2131296714;
  public static final int drawOverlaysWarning = 2131296715;
  /**
   * editableContainer (2131296727) follows edit_query (2131296726) and precedes emergency
   * (2131296728); it is not next to edit (2131296724) because editText (2131296725) and edit_query
   * carry 'T' and '_', which both sort before 'a'.
   */
  public static final int editableContainer = 2131296727;
  /**
   * error through errorTitle take 2131296740 to 2131296743, while error_text and error_title take
   * 2131296744 and 2131296745. errorTitle and error_title therefore differ by two, and swapping
   * one spelling for the other changes the number used.
   */
  public static final int error = 2131296740;
  public static final int errorDescription = 2131296741;
  public static final int errorLink = 2131296742;
  public static final int errorTitle = 2131296743;
  /**
   * featureImage (2131296752) and featureName (2131296753) sit between fade (2131296751) and fill
   * (2131296754) with no unused number on either side, so a further name sorting in this range has
   * no free value between its neighbours.
   */
  public static final int featureImage = 2131296752;
  public static final int featureName = 2131296753;
  /**
   * fixedOrientationSwitch (2131296774) is one above fixed (2131296773), whose name is its prefix,
   * and one below flag (2131296775), since 'i' sorts before 'l'.
   */
  public static final int fixedOrientationSwitch = 2131296774;
  /**
   * fontBoostGainLabel, fontBoostSeekBar and fontBoostTitle use 2131296781 to 2131296783, between
   * floatingButtons (2131296780) and forever (2131296784); none of them equals the playback or
   * recording gain names further down.
   */
  public static final int fontBoostGainLabel = 2131296781;
  public static final int fontBoostSeekBar = 2131296782;
  public static final int fontBoostTitle = 2131296783;
  /**
   * imageSize (2131296809) and imageSizeTitle (2131296810) lie between image (2131296808) and
   * image_title (2131296811); imageSizeTitle and image_title are one apart and are separate
   * constants.
   */
  public static final int imageSize = 2131296809;
  public static final int imageSizeTitle = 2131296810;
  /**
   * infoButton (2131296826) and infoRows (2131296827) follow info (2131296825); the underscore
   * info_button is 2131296828, so it does not equal infoButton.
   */
  public static final int infoButton = 2131296826;
  public static final int infoRows = 2131296827;
  /**
   * The item names (2131296843 to 2131296846) come after italic (2131296842) and before
   * item_touch_helper_previous_elevation (2131296847): each has an uppercase letter after 'item',
   * which sorts before '_'.
   */
  public static final int itemImageView = 2131296843;
  public static final int itemSubtitle = 2131296844;
  public static final int itemTextLayout = 2131296845;
  public static final int itemTitle = 2131296846;
  /**
   * label (2131296851) and labeled (2131296852) are neighbours, then languageSpinner and
   * languageTitle take 2131296853 and 2131296854; largeLabel (2131296855) follows because 'r'
   * sorts after 'n'.
   */
  public static final int label = 2131296851;
  public static final int languageSpinner = 2131296853;
  public static final int languageTitle = 2131296854;
  /**
   * legacyBluetoothSpinner and legacyBluetoothTitle (2131296860, 2131296861) precede legacy_bt
   * (2131296862) and legacy_bt_title (2131296863); legacyBluetoothTitle and legacy_bt_title are
   * two apart and not interchangeable.
   */
  public static final int legacyBluetoothSpinner = 2131296860;
  public static final int legacyBluetoothTitle = 2131296861;
  /**
   * listImportAll (2131296870) sits between list (2131296869) and listMode (2131296871);
   * textImportAllNotFound below has an unrelated value, 2131297466, which is 596 higher.
   */
  public static final int listImportAll = 2131296870;
  /**
   * noiseSuppressionSwitch (2131297073) is between noScroll (2131297072) and none (2131297074):
   * 'S' sorts before 'i' and 'i' before 'n'. options_audio_ns in the second group is 2131297096, a
   * different number.
   */
  public static final int noiseSuppressionSwitch = 2131297073;
  /**
   * optionalPrefix (2131297094) is one below options_always_on (2131297095), since after 'option'
   * the 'a' sorts before 's'.
   */
  public static final int optionalPrefix = 2131297094;
  /**
   * The playback names take 2131297126 to 2131297129. Similarly named fields elsewhere keep their
   * own numbers: options_playback_agc is 2131297098, sbPlaybackAmplifier 2131297333 and
   * txtPlaybackAmplifier 2131297510, none equal to playbackAgcSwitch (2131297126).
   */
  public static final int playbackAgcSwitch = 2131297126;
  public static final int playbackGainLabel = 2131297127;
  public static final int playbackGainSeekBar = 2131297128;
  public static final int playbackTitle = 2131297129;
  /**
   * profileAccountPassword (2131297150) through profileToolbar (2131297162) are interleaved with
   * second-group names: profileAndStatusGroup takes 2131297152, between profileActions and
   * profileDisplayNameEdit, and profileGroup (2131297154) and the three profileInfo names
   * (2131297155 to 2131297157) come before profileJobNameEdit (2131297158).
   */
  public static final int profileAccountPassword = 2131297150;
  public static final int profileActions = 2131297151;
  public static final int profileDisplayNameEdit = 2131297153;
  public static final int profileJobNameEdit = 2131297158;
  /**
   * profilePicture (2131297159) and profile_picture (2131297232) differ by 73, and
   * profilePictureWrapper (2131297160) and profile_picture_wrapper (2131297233) by the same 73;
   * substituting one spelling for the other selects a different constant.
   */
  public static final int profilePicture = 2131297159;
  public static final int profilePictureWrapper = 2131297160;
  /**
   * profileToolbar (2131297162) and profile_toolbar (2131297237) are 75 apart; likewise
   * profileAccountPassword (2131297150) differs from profile_account_password (2131297167) by 17.
   */
  public static final int profileToolbar = 2131297162;
  /**
   * pushNotificationsGroup and pushNotificationsSwitch (2131297258, 2131297259) are followed
   * directly by push_notifications_title (2131297260) and preceded by pttImage (2131297257), since
   * 't' sorts before 'u'.
   */
  public static final int pushNotificationsGroup = 2131297258;
  public static final int pushNotificationsSwitch = 2131297259;
  /**
   * The recording names (2131297274 to 2131297277) sit 148 above their playback equivalents, for
   * example playbackAgcSwitch 2131297126 and recordingAgcSwitch 2131297274; the gap comes from the
   * names sorting between 'pl' and 're', so it is not a fixed offset to compute with.
   * options_recording_agc, sbRecordingAmplifier and txtRecordingAmplifier are each one above their
   * playback partner.
   */
  public static final int recordingAgcSwitch = 2131297274;
  public static final int recordingGainLabel = 2131297275;
  public static final int recordingGainSeekBar = 2131297276;
  public static final int recordingTitle = 2131297277;
  /**
   * recyclerView (2131297281) is one above recycler (2131297280) and one below remove_image
   * (2131297282), which with remove_text (2131297283) uses underscores inside this camelCase group
   * and still takes the value its place in name order gives.
   */
  public static final int recyclerView = 2131297281;
  public static final int remove_image = 2131297282;
  public static final int remove_text = 2131297283;
  /**
   * reportProblemCaption and reportProblemEditText (2131297289, 2131297290) precede report_buttons
   * (2131297291); about_report_problem at 2131296282 is a separate constant.
   */
  public static final int reportProblemCaption = 2131297289;
  public static final int reportProblemEditText = 2131297290;
  /**
   * retention, retentionInfo and retentionTitle use 2131297313 to 2131297315, between retakeButton
   * (2131297312) and reverse (2131297316), so no unused number lies between them and their
   * neighbours.
   */
  public static final int retention = 2131297313;
  public static final int retentionInfo = 2131297314;
  public static final int retentionTitle = 2131297315;
  /**
   * saveCameraPhotosSwitch (2131297328) and save_camera_photos (2131297329) are adjacent but
   * distinct, just as useSystemCameraSwitch (2131297520) and use_system_camera (2131297521) are
   * further down.
   */
  public static final int saveCameraPhotosSwitch = 2131297328;
  /**
   * scroll (2131297341) differs from scrollView (2131297344), appearance_scroll (2131296432) and
   * profile_scroll (2131297235); scrollIndicatorDown and scrollIndicatorUp (2131297342,
   * 2131297343) sit between scroll and scrollView.
   */
  public static final int scroll = 2131297341;
  /**
   * separator (2131297371) is followed by separator1 (2131297372), separator2 (2131297373) and
   * separator_text (2131297374); menu_separator1 and menu_separator2 (2131296997, 2131296998) are
   * unrelated values.
   */
  public static final int separator = 2131297371;
  /**
   * showOnIncomingSwitch (2131297385) sits between showOnIncomingGroup (2131297384) and showTitle
   * (2131297386); show_on_incoming_group is 2131297387, three above showOnIncomingGroup, so the
   * two group names are different constants.
   */
  public static final int showOnIncomingSwitch = 2131297385;
  /**
   * smartBluetoothSwitch (2131297402) falls between smallLabel (2131297401) and snackbar_action
   * (2131297403); options_audio_smart is 2131297097, a separate value.
   */
  public static final int smartBluetoothSwitch = 2131297402;
  /**
   * startOnIncomingAudioSwitch (2131297424) lies between startHorizontal (2131297423) and
   * startVertical (2131297425), and start_on_audio_push (2131297426) follows, since 'O' and 'V'
   * sort before '_'.
   */
  public static final int startOnIncomingAudioSwitch = 2131297424;
  /**
   * subtitle (2131297443) comes after submit_area (2131297442), as 'm' sorts before 't', and
   * differs from action_bar_subtitle (2131296331).
   */
  public static final int subtitle = 2131297443;
  /**
   * text (2131297462) precedes text1 (2131297463) and text2 (2131297464) because it is their
   * prefix; textImportAllNotFound (2131297466) follows textEnd (2131297465).
   */
  public static final int text = 2131297462;
  public static final int textImportAllNotFound = 2131297466;
  /**
   * themeSpinner and themeTitle (2131297482, 2131297483) are followed by thirdPartyInfoText
   * (2131297484), which is a different constant from about_third_party_info (2131296283).
   */
  public static final int themeSpinner = 2131297482;
  public static final int themeTitle = 2131297483;
  public static final int thirdPartyInfoText = 2131297484;
  /**
   * title (2131297489) and titleLayout (2131297491) are split by titleDividerNoCustom
   * (2131297490), because 'D' sorts before 'L'; title_template (2131297492) follows.
   */
  public static final int title = 2131297489;
  public static final int titleLayout = 2131297491;
  public static final int useSystemCameraSwitch = 2131297520;
  /**
   * voiceSize and voiceSizeTitle (2131297533, 2131297534) precede the voiceTailoring names
   * (2131297535 to 2131297537), as 'S' sorts before 'T'; visual_alerts_title (2131297532) is just
   * below.
   */
  public static final int voiceSize = 2131297533;
  public static final int voiceSizeTitle = 2131297534;
  /**
   * wakeOnIncomingSwitch (2131297542) is followed by wide (2131297543), and
   * workingInBackgroundGroup (2131297546) follows withText (2131297545), so this group ends
   * interleaved with the last names of the second group.
   */
  public static final int wakeOnIncomingSwitch = 2131297542;
  public static final int workingInBackgroundGroup = 2131297546;

  /**
   * The names from here to SHOW_ALL use 2131296256 through 2131296273, eighteen consecutive
   * values, because they begin with uppercase letters, which sort before lowercase ones, and so
   * open the sequence. Their lines are not in value order: NO_DEBUG (2131296264) appears after
   * Tabs, and SHOW_ALL (2131296267) after SHOW_PROGRESS (2131296269).
   */
  public static final int ALT = 2131296256;
  public static final int BOTTOM_END = 2131296257;
  public static final int BOTTOM_START = 2131296258;
  public static final int CTRL = 2131296259;
  /**
   * CropOverlayView (2131296260) and cropOverlayView (2131296586) differ only in the case of their
   * first letter and are 326 apart; Java names are case-sensitive, so both can exist and a caller
   * must name the intended one.
   */
  public static final int CropOverlayView = 2131296260;
  public static final int FUNCTION = 2131296261;
  /**
   * ImageView_image (2131296262) sits between FUNCTION (2131296261) and META (2131296263) because
   * 'I' sorts between 'F' and 'M'; the lowercase letters later in the name do not move it.
   */
  public static final int ImageView_image = 2131296262;
  public static final int META = 2131296263;
  /**
   * Pager (2131296265) differs from pager (2131297110), and Tabs (2131296273) from tab
   * (2131297446) and tabMode (2131297447); these are separate constants despite their matching
   * letters.
   */
  public static final int Pager = 2131296265;
  public static final int SHIFT = 2131296266;
  public static final int SYM = 2131296270;
  public static final int TOP_END = 2131296271;
  public static final int TOP_START = 2131296272;
  public static final int Tabs = 2131296273;
  /**
   * NO_DEBUG, SHOW_PATH, SHOW_PROGRESS and SHOW_ALL are declared last in the block but hold
   * 2131296264, 2131296268, 2131296269 and 2131296267, so their neighbours by value are META
   * (2131296263), Pager (2131296265), SHIFT (2131296266) and SYM (2131296270), not the lines
   * written around them.
   */
  public static final int NO_DEBUG = 2131296264;
  public static final int SHOW_PATH = 2131296268;
  public static final int SHOW_PROGRESS = 2131296269;
  public static final int SHOW_ALL = 2131296267;

  /**
   * The about_ names take ten consecutive values from 2131296274 to 2131296283, continuing
   * straight after Tabs (2131296273).
   */
  public static final int about_adjust_permissions = 2131296274;
  public static final int about_advanced_network_settings = 2131296275;
  public static final int about_app_name = 2131296276;
  public static final int about_buttons_root = 2131296277;
  public static final int about_copyright = 2131296278;
  public static final int about_help = 2131296279;
  public static final int about_licensee = 2131296280;
  public static final int about_link = 2131296281;
  public static final int about_report_problem = 2131296282;
  public static final int about_third_party_info = 2131296283;
  public static final int accelerate = 2131296284;
  /**
   * accessibility_action_clickable_span (2131296285) precedes the custom action names because 'a'
   * in action sorts before 'c' in custom.
   */
  public static final int accessibility_action_clickable_span = 2131296285;
  /**
   * The 32 accessibility_custom_action names run from 2131296286 to 2131296317 in string order,
   * not numeric order: _0 is 2131296286, _1 is 2131296287, _10 is 2131296288 and _2 is 2131296298.
   * Code needing the value for action N cannot add N to the value of _0; for N = 2 that gives
   * 2131296288, which belongs to _10.
   */
  public static final int accessibility_custom_action_0 = 2131296286;
  public static final int accessibility_custom_action_1 = 2131296287;
  public static final int accessibility_custom_action_10 = 2131296288;
  public static final int accessibility_custom_action_11 = 2131296289;
  public static final int accessibility_custom_action_12 = 2131296290;
  public static final int accessibility_custom_action_13 = 2131296291;
  public static final int accessibility_custom_action_14 = 2131296292;
  public static final int accessibility_custom_action_15 = 2131296293;
  public static final int accessibility_custom_action_16 = 2131296294;
  public static final int accessibility_custom_action_17 = 2131296295;
  public static final int accessibility_custom_action_18 = 2131296296;
  public static final int accessibility_custom_action_19 = 2131296297;
  /**
   * _2 lands at 2131296298, right after _19 (2131296297), because each name from _10 to _19
   * continues with '1' after the final underscore and '1' sorts before '2'; _3 likewise follows
   * _29 at 2131296309.
   */
  public static final int accessibility_custom_action_2 = 2131296298;
  public static final int accessibility_custom_action_20 = 2131296299;
  public static final int accessibility_custom_action_21 = 2131296300;
  public static final int accessibility_custom_action_22 = 2131296301;
  public static final int accessibility_custom_action_23 = 2131296302;
  public static final int accessibility_custom_action_24 = 2131296303;
  public static final int accessibility_custom_action_25 = 2131296304;
  public static final int accessibility_custom_action_26 = 2131296305;
  public static final int accessibility_custom_action_27 = 2131296306;
  public static final int accessibility_custom_action_28 = 2131296307;
  public static final int accessibility_custom_action_29 = 2131296308;
  public static final int accessibility_custom_action_3 = 2131296309;
  /**
   * _30 (2131296310) and _31 (2131296311) come right after _3 (2131296309), and _4 follows them at
   * 2131296312; the last, _9, is 2131296317, one below accounts_add (2131296318).
   */
  public static final int accessibility_custom_action_30 = 2131296310;
  public static final int accessibility_custom_action_31 = 2131296311;
  public static final int accessibility_custom_action_4 = 2131296312;
  public static final int accessibility_custom_action_5 = 2131296313;
  public static final int accessibility_custom_action_6 = 2131296314;
  public static final int accessibility_custom_action_7 = 2131296315;
  public static final int accessibility_custom_action_8 = 2131296316;
  public static final int accessibility_custom_action_9 = 2131296317;
  /**
   * accounts_add to accounts_qr take 2131296318 to 2131296322; action0 (2131296323) then leads
   * into the action names, which actionButtons and actionButtonsRoot from the first group
   * interrupt at 2131296324 and 2131296325.
   */
  public static final int accounts_add = 2131296318;
  public static final int accounts_buttons = 2131296319;
  public static final int accounts_empty = 2131296320;
  public static final int accounts_list = 2131296321;
  public static final int accounts_qr = 2131296322;
  public static final int action0 = 2131296323;
  /**
   * The action_bar and other action_ names (2131296326 to 2131296342) have '_' after 'action', so
   * they follow actionButtonsRoot and precede actionbar_button_icon (2131296343), whose lowercase
   * 'b' sorts after '_'.
   */
  public static final int action_bar = 2131296326;
  public static final int action_bar_activity_content = 2131296327;
  public static final int action_bar_container = 2131296328;
  public static final int action_bar_root = 2131296329;
  public static final int action_bar_spinner = 2131296330;
  public static final int action_bar_subtitle = 2131296331;
  public static final int action_bar_title = 2131296332;
  public static final int action_container = 2131296333;
  public static final int action_context_bar = 2131296334;
  public static final int action_divider = 2131296335;
  public static final int action_image = 2131296336;
  public static final int action_menu_divider = 2131296337;
  public static final int action_menu_presenter = 2131296338;
  public static final int action_mode_bar = 2131296339;
  public static final int action_mode_bar_stub = 2131296340;
  public static final int action_mode_close_button = 2131296341;
  public static final int action_text = 2131296342;
  public static final int actionbar_button_icon = 2131296343;
  public static final int actionbar_button_text = 2131296344;
  public static final int actionbar_flipper = 2131296345;
  public static final int actionbar_home = 2131296346;
  public static final int actionbar_incoming_image = 2131296347;
  public static final int actionbar_incoming_info = 2131296348;
  public static final int actionbar_incoming_name = 2131296349;
  public static final int actionbar_progress = 2131296350;
  public static final int actionbar_search = 2131296351;
  public static final int actionbar_title_space = 2131296352;
  public static final int actionbar_title_text = 2131296353;
  public static final int actions = 2131296354;
  public static final int activate = 2131296355;
  public static final int activate_title = 2131296358;
  /**
   * activationTimeSpinner and activationTimeTextView (2131296359, 2131296360) follow
   * activate_title (2131296358), since 'i' in activation sorts after 'e' in activate.
   * deactivationTimeSpinner and deactivationTimeTextView (2131296596, 2131296597) are separate
   * values.
   */
  public static final int activationTimeSpinner = 2131296359;
  public static final int activationTimeTextView = 2131296360;
  public static final int activity_chooser_view_content = 2131296361;
  /**
   * add (2131296363) opens the add_ names, which run to add_user_buttons (2131296382); the
   * add_contact_ names alone take nine values, 2131296373 to 2131296381, so the range from
   * add_channel_scan (2131296372) to add_user_buttons is fully used.
   */
  public static final int add = 2131296363;
  public static final int add_account_buttons = 2131296364;
  public static final int add_account_consumer_upsell = 2131296365;
  public static final int add_account_existing = 2131296366;
  public static final int add_account_new = 2131296367;
  public static final int add_account_zellowork = 2131296368;
  public static final int add_channel_buttons = 2131296369;
  public static final int add_channel_create = 2131296370;
  public static final int add_channel_find = 2131296371;
  public static final int add_channel_scan = 2131296372;
  public static final int add_contact_flipper = 2131296373;
  public static final int add_contact_import_contacts = 2131296374;
  public static final int add_contact_import_title = 2131296375;
  public static final int add_contact_name = 2131296376;
  public static final int add_contact_scan_contact = 2131296377;
  public static final int add_contact_search = 2131296378;
  public static final int add_contact_search_invite = 2131296379;
  public static final int add_contact_search_list = 2131296380;
  public static final int add_contact_search_not_found = 2131296381;
  public static final int add_user_buttons = 2131296382;
  public static final int additional_instructions = 2131296383;
  public static final int adhoc = 2131296384;
  public static final int adhoc_add_parent = 2131296385;
  public static final int adhoc_title = 2131296386;
  public static final int adjust_height = 2131296387;
  public static final int adjust_width = 2131296388;
  public static final int admin = 2131296389;
  /**
   * The advanced_ names take sixteen consecutive values, 2131296390 to 2131296405.
   * advanced_audio_playback_amplifier (2131296390) is not the same constant as sbPlaybackAmplifier
   * (2131297333) or txtPlaybackAmplifier (2131297510).
   */
  public static final int advanced_audio_playback_amplifier = 2131296390;
  public static final int advanced_audio_record_amplifier = 2131296391;
  public static final int advanced_audio_record_high_quality_bluetooth = 2131296392;
  public static final int advanced_audio_record_workaround = 2131296393;
  public static final int advanced_disable_analytics = 2131296394;
  public static final int advanced_keep_alive_mobile = 2131296395;
  public static final int advanced_keep_alive_mobile_title = 2131296396;
  public static final int advanced_keep_alive_wifi = 2131296397;
  public static final int advanced_keep_alive_wifi_title = 2131296398;
  public static final int advanced_networking_mobile_title = 2131296399;
  public static final int advanced_networking_wifi_title = 2131296400;
  public static final int advanced_privacy_title = 2131296401;
  public static final int advanced_security_title = 2131296402;
  public static final int advanced_tcp_only_mobile = 2131296403;
  public static final int advanced_tcp_only_wifi = 2131296404;
  public static final int advanced_tls = 2131296405;
  /**
   * ainaSppSwitch (2131296406) sits between advanced_tls (2131296405) and alertTitle (2131296407):
   * 'd' sorts before 'i', and 'i' before 'l'.
   */
  public static final int ainaSppSwitch = 2131296406;
  /**
   * alertTitle (2131296407) and alert_title (2131296411) are four apart: the camelCase form sorts
   * first because 'T' precedes '_', and alert_channel, alert_channel_title and alert_info take the
   * three values between.
   */
  public static final int alertTitle = 2131296407;
  public static final int alert_channel = 2131296408;
  public static final int alert_channel_title = 2131296409;
  public static final int alert_info = 2131296410;
  public static final int alert_title = 2131296411;
  public static final int alerts = 2131296412;
  /**
   * alertsVolumeLabel, alertsVolumeSeekBar and alertsVolumeTitle (2131296413 to 2131296415)
   * precede alerts_volume (2131296418), alerts_volume_title (2131296419) and alerts_volume_value
   * (2131296420); alertsVolumeTitle and alerts_volume_title differ by four.
   */
  public static final int alertsVolumeLabel = 2131296413;
  public static final int alertsVolumeSeekBar = 2131296414;
  public static final int alertsVolumeTitle = 2131296415;
  public static final int alerts_label = 2131296416;
  public static final int alerts_spin = 2131296417;
  public static final int alerts_volume = 2131296418;
  public static final int alerts_volume_title = 2131296419;
  public static final int alerts_volume_value = 2131296420;
  public static final int aligned = 2131296421;
  public static final int all = 2131296422;
  public static final int always = 2131296423;
  public static final int animateToEnd = 2131296425;
  public static final int animateToStart = 2131296426;
  /**
   * The appearance_ names take 2131296428 to 2131296434. appearance_auto_available (2131296428)
   * and appearance_auto_busy (2131296429) differ from autoAvailableOnSendSwitch (2131296440) and
   * autoBusyOnSilentSwitch (2131296441), and appearance_show_on_incoming (2131296433) from
   * showOnIncomingSwitch (2131297385).
   */
  public static final int appearance_auto_available = 2131296428;
  public static final int appearance_auto_busy = 2131296429;
  public static final int appearance_disable_lock_screen = 2131296430;
  public static final int appearance_run_on_startup = 2131296431;
  public static final int appearance_scroll = 2131296432;
  public static final int appearance_show_on_incoming = 2131296433;
  public static final int appearance_show_on_incoming_display_on = 2131296434;
  public static final int applogo = 2131296435;
  public static final int approve = 2131296436;
  public static final int asConfigured = 2131296437;
  public static final int async = 2131296438;
  public static final int auto = 2131296439;
  public static final int autoComplete = 2131296442;
  public static final int autoCompleteToEnd = 2131296443;
  public static final int autoCompleteToStart = 2131296444;
  public static final int auto_focus_mode = 2131296446;
  public static final int automatic = 2131296447;
  public static final int background = 2131296448;
  public static final int backgroundRemoteControlCheckBox = 2131296449;
  public static final int banner_text = 2131296458;
  public static final int barrier = 2131296459;
  public static final int baseline = 2131296460;
  public static final int battery_optimizations = 2131296464;
  public static final int battery_optimizations_desc = 2131296465;
  public static final int battery_optimizations_off = 2131296466;
  public static final int beginning = 2131296467;
  public static final int blackImageView = 2131296468;
  public static final int blocking = 2131296469;
  public static final int bonus = 2131296470;
  public static final int borderless_button_icon = 2131296471;
  public static final int borderless_button_text = 2131296472;
  public static final int bottom = 2131296473;
  public static final int bounce = 2131296474;
  public static final int boundary = 2131296475;
  /**
   * buttonBatteryLevelTextView through buttonTypeTitle (2131296479 to 2131296498) are interleaved
   * with buttonProfileChangePicture (2131296492) from the first group; button_delete (2131296499)
   * follows them and is a different constant from buttonDelete (2131296487), twelve lower.
   */
  public static final int buttonBatteryLevelTextView = 2131296479;
  public static final int buttonConnectionTextView = 2131296480;
  /**
   * buttonContact1 to buttonContact3 take 2131296481 to 2131296483, and buttonContactSpinner,
   * buttonContactSpinner2 and buttonContactSpinner3 take 2131296484 to 2131296486. With
   * single-digit suffixes string order and numeric order agree, unlike the accessibility actions
   * above.
   */
  public static final int buttonContact1 = 2131296481;
  public static final int buttonContact2 = 2131296482;
  public static final int buttonContact3 = 2131296483;
  public static final int buttonContactSpinner = 2131296484;
  public static final int buttonContactSpinner2 = 2131296485;
  public static final int buttonContactSpinner3 = 2131296486;
  public static final int buttonDelete = 2131296487;
  public static final int buttonImage = 2131296488;
  public static final int buttonMode = 2131296489;
  public static final int buttonName = 2131296490;
  public static final int buttonPanel = 2131296491;
  public static final int buttonRSSITextView = 2131296493;
  public static final int buttonSecondaryImage = 2131296494;
  public static final int buttonType1 = 2131296495;
  public static final int buttonType2 = 2131296496;
  public static final int buttonTypeOptions = 2131296497;
  public static final int buttonTypeTitle = 2131296498;
  public static final int button_delete = 2131296499;
  public static final int button_play_stop = 2131296500;
  public static final int button_record = 2131296501;
  public static final int buttons = 2131296502;
  /**
   * call_setup_asynchronous, call_setup_desc, call_setup_presetup and call_setup_title (2131296503
   * to 2131296506) are ordered by the first letter of their suffixes: 'a', 'd', 'p', 't'.
   */
  public static final int call_setup_asynchronous = 2131296503;
  public static final int call_setup_desc = 2131296504;
  public static final int call_setup_presetup = 2131296505;
  public static final int call_setup_title = 2131296506;
  public static final int cameraButton = 2131296507;
  public static final int cameraCaptureLayout = 2131296508;
  public static final int cameraCloseButton = 2131296509;
  public static final int cameraGalleryButton = 2131296510;
  /**
   * cancel (2131296511), cancelButton (2131296512), cancel_action (2131296513) and cancel_button
   * (2131296514) are four separate constants; cancelButton and cancel_button differ by two.
   */
  public static final int cancel = 2131296511;
  public static final int cancelButton = 2131296512;
  public static final int cancel_action = 2131296513;
  public static final int cancel_button = 2131296514;
  public static final int captionButton = 2131296515;
  public static final int captionLayout = 2131296516;
  public static final int captionView = 2131296517;
  /**
   * center_horizontal (2131296521) and center_vertical (2131296522) come after centerCrop and
   * centerInside (2131296519, 2131296520) because the uppercase 'C' and 'I' sort before '_'.
   */
  public static final int center = 2131296518;
  public static final int centerCrop = 2131296519;
  public static final int centerInside = 2131296520;
  public static final int center_horizontal = 2131296521;
  public static final int center_vertical = 2131296522;
  public static final int chain = 2131296523;
  public static final int chains = 2131296524;
  public static final int change_audio = 2131296525;
  public static final int channel_add_parent = 2131296526;
  public static final int channel_text_message = 2131296527;
  public static final int channel_text_message_title = 2131296528;
  public static final int channel_voice_intro = 2131296529;
  public static final int check = 2131296530;
  public static final int check_parent = 2131296531;
  public static final int checked = 2131296534;
  public static final int chip = 2131296535;
  public static final int chip_group = 2131296536;
  public static final int chronometer = 2131296537;
  public static final int clear_text = 2131296539;
  public static final int clip_horizontal = 2131296540;
  public static final int clip_vertical = 2131296541;
  public static final int collapseActionView = 2131296542;
  public static final int configureModeSpinner = 2131296543;
  public static final int configureModeTitle = 2131296544;
  /**
   * confirmButton (2131296545), confirmCropButton (2131296546) and confirm_button (2131296547) are
   * consecutive but distinct, and cropButton (2131296583) is a fourth, unrelated value.
   */
  public static final int confirmButton = 2131296545;
  public static final int confirmCropButton = 2131296546;
  public static final int confirm_button = 2131296547;
  public static final int connection_lost = 2131296548;
  public static final int connection_lost_title = 2131296549;
  public static final int connection_restored = 2131296550;
  public static final int connection_restored_title = 2131296551;
  public static final int contactIcon = 2131296552;
  /**
   * contactLockedTextView (2131296553) and its 2 and 3 variants run to 2131296555, and
   * contactTextView with its variants takes 2131296559 to 2131296561; in both sets the unnumbered
   * name sorts before the numbered ones.
   */
  public static final int contactLockedTextView = 2131296553;
  public static final int contactLockedTextView2 = 2131296554;
  public static final int contactLockedTextView3 = 2131296555;
  public static final int contactName = 2131296556;
  public static final int contactStatus = 2131296557;
  public static final int contactText = 2131296558;
  public static final int contactTextView = 2131296559;
  public static final int contactTextView2 = 2131296560;
  public static final int contactTextView3 = 2131296561;
  public static final int contact_parent = 2131296562;
  public static final int contact_pin = 2131296563;
  public static final int contact_rank = 2131296564;
  public static final int contact_rate = 2131296565;
  public static final int contact_wrapper = 2131296566;
  public static final int contacts_banner = 2131296567;
  public static final int contacts_empty = 2131296568;
  public static final int contacts_list = 2131296569;
  public static final int container = 2131296570;
  public static final int content = 2131296571;
  public static final int contentPanel = 2131296572;
  public static final int coordinator = 2131296573;
  public static final int cos = 2131296574;
  /**
   * count_down (2131296575) and countdown (2131296576) differ by one: '_' sorts before 'd', so the
   * underscore form comes first, and the countdown names that follow run to countdownView
   * (2131296580).
   */
  public static final int count_down = 2131296575;
  public static final int countdown = 2131296576;
  public static final int countdownIcon = 2131296577;
  public static final int countdownReverseTextView = 2131296578;
  public static final int countdownTextView = 2131296579;
  public static final int countdownView = 2131296580;
  public static final int counter = 2131296581;
  public static final int counter_text = 2131296582;
  /**
   * cropButton through cropOverlayView take 2131296583 to 2131296586; cropOverlayView here shares
   * only its letters with CropOverlayView (2131296260).
   */
  public static final int cropButton = 2131296583;
  public static final int cropCloseButton = 2131296584;
  public static final int cropImageView = 2131296585;
  public static final int cropOverlayView = 2131296586;
  public static final int crosslink_profile = 2131296587;
  public static final int custom = 2131296588;
  public static final int customPanel = 2131296589;
  public static final int custom_sound_text = 2131296590;
  public static final int cut = 2131296591;
  public static final int dark = 2131296592;
  public static final int data = 2131296593;
  public static final int dataBinding = 2131296594;
  public static final int date_picker_actions = 2131296595;
  public static final int deactivationTimeSpinner = 2131296596;
  public static final int deactivationTimeTextView = 2131296597;
  public static final int decelerate = 2131296598;
  public static final int decelerateAndComplete = 2131296599;
  public static final int decline = 2131296600;
  public static final int decor_content_parent = 2131296601;
  public static final int default_activity_button = 2131296602;
  public static final int default_contact = 2131296603;
  public static final int default_contact_title = 2131296604;
  public static final int deltaRelative = 2131296605;
  public static final int desc = 2131296606;
  public static final int description = 2131296607;
  public static final int design_bottom_sheet = 2131296608;
  public static final int design_menu_item_action_area = 2131296609;
  public static final int design_menu_item_action_area_stub = 2131296610;
  public static final int design_menu_item_text = 2131296611;
  public static final int design_navigation_view = 2131296612;
  /**
   * details (2131296613) heads the details_ names, which reach details_warning_wrapper
   * (2131296697), 85 consecutive values.
   */
  public static final int details = 2131296613;
  public static final int details_button = 2131296614;
  public static final int details_button_actions = 2131296615;
  public static final int details_button_alert = 2131296616;
  /**
   * details_button (2131296614) precedes details_button_actions (2131296615) and the rest up to
   * details_button_xolo (2131296627), ordered by the letters of their suffixes.
   */
  public static final int details_button_audio = 2131296617;
  public static final int details_button_connect = 2131296618;
  public static final int details_button_disconnect = 2131296619;
  public static final int details_button_image = 2131296620;
  public static final int details_button_options = 2131296621;
  public static final int details_button_progress = 2131296622;
  public static final int details_button_qos = 2131296623;
  public static final int details_button_replay = 2131296624;
  public static final int details_button_vox = 2131296625;
  public static final int details_button_wrapper = 2131296626;
  public static final int details_button_xolo = 2131296627;
  public static final int details_contact = 2131296628;
  public static final int details_contact_active = 2131296629;
  public static final int details_contact_wrapper = 2131296630;
  public static final int details_emergencies_pager = 2131296631;
  public static final int details_emergency = 2131296632;
  public static final int details_exit_emergency_button = 2131296633;
  public static final int details_flipper = 2131296634;
  /**
   * details_history (2131296635) is followed by nineteen names with that prefix, up to
   * details_history_toolbar (2131296654); details_history_button_delete (2131296636) and
   * details_history_button_delete_cancel (2131296637) are adjacent because the first is a prefix
   * of the second.
   */
  public static final int details_history = 2131296635;
  public static final int details_history_button_delete = 2131296636;
  public static final int details_history_button_delete_cancel = 2131296637;
  public static final int details_history_button_share = 2131296638;
  public static final int details_history_button_share_cancel = 2131296639;
  public static final int details_history_edit = 2131296640;
  public static final int details_history_empty = 2131296641;
  public static final int details_history_empty_description = 2131296642;
  public static final int details_history_empty_layout = 2131296643;
  public static final int details_history_empty_link = 2131296644;
  public static final int details_history_list = 2131296645;
  public static final int details_history_loading = 2131296646;
  public static final int details_history_next = 2131296647;
  public static final int details_history_pause = 2131296648;
  public static final int details_history_play = 2131296649;
  public static final int details_history_previous = 2131296650;
  public static final int details_history_share = 2131296651;
  public static final int details_history_speed = 2131296652;
  public static final int details_history_stop = 2131296653;
  public static final int details_history_toolbar = 2131296654;
  /**
   * The details_menu_ names take 2131296655 to 2131296686, thirty-two values. Several have menu_
   * names with matching endings but separate numbers, such as details_menu_set_default_contact
   * (2131296681) and menu_set_default_contact (2131296999).
   */
  public static final int details_menu_add_trust = 2131296655;
  public static final int details_menu_admins = 2131296656;
  public static final int details_menu_alerts = 2131296657;
  public static final int details_menu_block = 2131296658;
  /**
   * details_menu_block (2131296658), details_menu_block_last, details_menu_block_time and
   * details_menu_block_time_last (up to 2131296661) precede details_menu_blocked (2131296662),
   * since '_' sorts before 'e'.
   */
  public static final int details_menu_block_last = 2131296659;
  public static final int details_menu_block_time = 2131296660;
  public static final int details_menu_block_time_last = 2131296661;
  public static final int details_menu_blocked = 2131296662;
  public static final int details_menu_clear_default_contact = 2131296663;
  public static final int details_menu_disconnect = 2131296664;
  public static final int details_menu_favorite = 2131296665;
  public static final int details_menu_gag = 2131296666;
  public static final int details_menu_gag_last = 2131296667;
  public static final int details_menu_gag_time = 2131296668;
  public static final int details_menu_gag_time_last = 2131296669;
  public static final int details_menu_gagged = 2131296670;
  public static final int details_menu_invite = 2131296671;
  public static final int details_menu_kick = 2131296672;
  public static final int details_menu_kick_last = 2131296673;
  public static final int details_menu_leave = 2131296674;
  public static final int details_menu_moders = 2131296675;
  public static final int details_menu_mute = 2131296676;
  public static final int details_menu_mute_channel_sender = 2131296677;
  public static final int details_menu_rename = 2131296678;
  public static final int details_menu_send_alert = 2131296679;
  public static final int details_menu_send_location = 2131296680;
  public static final int details_menu_set_default_contact = 2131296681;
  public static final int details_menu_trust_last = 2131296682;
  public static final int details_menu_trusts = 2131296683;
  public static final int details_menu_unfavorite = 2131296684;
  public static final int details_menu_ungag = 2131296685;
  public static final int details_menu_ungag_last = 2131296686;
  public static final int details_primary_profile = 2131296687;
  public static final int details_secondary_contact = 2131296688;
  public static final int details_secondary_profile = 2131296689;
  public static final int details_sending_emergency_text = 2131296690;
  public static final int details_tab = 2131296691;
  public static final int details_tab_margin = 2131296692;
  public static final int details_tab_strip = 2131296693;
  public static final int details_users_empty = 2131296694;
  public static final int details_users_list = 2131296695;
  public static final int details_warning = 2131296696;
  public static final int details_warning_wrapper = 2131296697;
  public static final int dialog_button = 2131296698;
  public static final int dimensions = 2131296699;
  public static final int direct = 2131296700;
  public static final int disableHome = 2131296701;
  public static final int disablePostScroll = 2131296702;
  public static final int dispatch_banner_frame = 2131296703;
  public static final int divider = 2131296705;
  public static final int downButton = 2131296706;
  /**
   * The drag names run 2131296707 to 2131296712 in the order Down, End, Left, Right, Start, Up,
   * alphabetical by suffix; dragUp is directly below drawOverlaysButton (2131296713) from the
   * first group.
   */
  public static final int dragDown = 2131296707;
  public static final int dragEnd = 2131296708;
  public static final int dragLeft = 2131296709;
  public static final int dragRight = 2131296710;
  public static final int dragStart = 2131296711;
  public static final int dragUp = 2131296712;
  public static final int draw_overlays = 2131296716;
  public static final int draw_overlays_desc = 2131296717;
  public static final int draw_overlays_on = 2131296718;
  public static final int dropdown_menu = 2131296719;
  public static final int dynamic_edit = 2131296720;
  /**
   * easeIn (2131296721) precedes easeInOut (2131296722) because it is its prefix, and easeOut
   * (2131296723) follows since 'O' sorts after 'I'.
   */
  public static final int easeIn = 2131296721;
  public static final int easeInOut = 2131296722;
  public static final int easeOut = 2131296723;
  public static final int edit = 2131296724;
  public static final int editText = 2131296725;
  public static final int edit_query = 2131296726;
  public static final int emergency = 2131296728;
  public static final int emergency_space = 2131296729;
  public static final int emojiButton = 2131296730;
  public static final int emoji_image = 2131296731;
  public static final int emojis_pager = 2131296732;
  public static final int emojis_tab = 2131296733;
  public static final int empty = 2131296734;
  public static final int enable_push = 2131296735;
  public static final int end = 2131296736;
  public static final int end_padder = 2131296737;
  public static final int enterAlways = 2131296738;
  public static final int enterAlwaysCollapsed = 2131296739;
  public static final int error_text = 2131296744;
  public static final int error_title = 2131296745;
  public static final int exitButton = 2131296746;
  public static final int exitUntilCollapsed = 2131296747;
  public static final int expand_activities_button = 2131296748;
  public static final int expanded_menu = 2131296749;
  public static final int fab = 2131296750;
  public static final int fade = 2131296751;
  public static final int fill = 2131296754;
  public static final int fill_horizontal = 2131296755;
  public static final int fill_vertical = 2131296756;
  public static final int filled = 2131296757;
  public static final int filter_chip = 2131296758;
  /**
   * The find_channel_ names take 2131296759 to 2131296770. find_channel_no_channels_found and its
   * _description, _layout and _link names (2131296765 to 2131296768) end the same way as
   * details_history_empty and its three names (2131296641 to 2131296644) but hold separate values.
   */
  public static final int find_channel_filter_active = 2131296759;
  public static final int find_channel_filter_language = 2131296760;
  public static final int find_channel_filter_type = 2131296761;
  public static final int find_channel_flipper = 2131296762;
  public static final int find_channel_list = 2131296763;
  public static final int find_channel_name = 2131296764;
  public static final int find_channel_no_channels_found = 2131296765;
  public static final int find_channel_no_channels_found_description = 2131296766;
  public static final int find_channel_no_channels_found_layout = 2131296767;
  public static final int find_channel_no_channels_found_link = 2131296768;
  public static final int find_channel_search = 2131296769;
  public static final int find_channel_suggestions_list = 2131296770;
  public static final int fitCenter = 2131296771;
  public static final int fitToContents = 2131296772;
  public static final int fixed = 2131296773;
  public static final int flag = 2131296775;
  public static final int flashToggleButton = 2131296776;
  public static final int flip = 2131296777;
  public static final int flipButton = 2131296778;
  public static final int flipper = 2131296779;
  public static final int floatingButtons = 2131296780;
  public static final int forever = 2131296784;
  public static final int ghost_view = 2131296785;
  public static final int ghost_view_holder = 2131296786;
  public static final int gone = 2131296787;
  public static final int googlePlayServicesLink = 2131296788;
  public static final int graph = 2131296789;
  public static final int graph_wrap = 2131296790;
  public static final int group_divider = 2131296791;
  public static final int groups = 2131296792;
  public static final int guideline = 2131296793;
  public static final int hardware = 2131296794;
  public static final int hideable = 2131296795;
  public static final int history_download = 2131296796;
  /**
   * home (2131296797) and homeAsUp (2131296798) follow history_download (2131296796), since 'i'
   * sorts before 'o', and precede honorRequest (2131296799), since 'm' sorts before 'n'.
   */
  public static final int home = 2131296797;
  public static final int homeAsUp = 2131296798;
  public static final int honorRequest = 2131296799;
  public static final int hybrid = 2131296800;
  public static final int icon = 2131296801;
  public static final int iconGroup = 2131296802;
  public static final int icon_group = 2131296803;
  public static final int icon_only = 2131296804;
  public static final int ifRoom = 2131296805;
  public static final int ignore = 2131296806;
  public static final int ignoreRequest = 2131296807;
  public static final int image = 2131296808;
  public static final int image_title = 2131296811;
  public static final int image_view = 2131296812;
  public static final int images = 2131296813;
  public static final int images_alerts = 2131296814;
  public static final int images_label = 2131296815;
  public static final int images_spin = 2131296816;
  /**
   * The incoming_ names take 2131296817 to 2131296824 and the outgoing_ names 2131297100 to
   * 2131297106; incoming_start_vibrate (2131296824) and outgoing_start_vibrate (2131297106) are
   * 282 apart.
   */
  public static final int incoming_busy = 2131296817;
  public static final int incoming_busy_title = 2131296818;
  public static final int incoming_busy_vibrate = 2131296819;
  public static final int incoming_end = 2131296820;
  public static final int incoming_end_title = 2131296821;
  public static final int incoming_start = 2131296822;
  public static final int incoming_start_title = 2131296823;
  public static final int incoming_start_vibrate = 2131296824;
  public static final int info = 2131296825;
  public static final int info_button = 2131296828;
  public static final int info_extra = 2131296829;
  public static final int info_icon = 2131296830;
  public static final int info_more = 2131296831;
  public static final int info_parent = 2131296832;
  public static final int info_text = 2131296833;
  public static final int initial_setup_label = 2131296834;
  public static final int initial_setup_qr_button = 2131296835;
  public static final int initial_setup_url = 2131296836;
  public static final int initial_setup_url_wrapper = 2131296837;
  public static final int invisible = 2131296838;
  public static final int invisibleCaptionView = 2131296839;
  public static final int invite_btn = 2131296840;
  public static final int invite_btn_parent = 2131296841;
  public static final int italic = 2131296842;
  /**
   * item_touch_helper_previous_elevation (2131296847) comes straight after itemTitle (2131296846)
   * from the first group, and jumpToEnd (2131296848) follows it.
   */
  public static final int item_touch_helper_previous_elevation = 2131296847;
  public static final int jumpToEnd = 2131296848;
  public static final int jumpToStart = 2131296849;
  public static final int keepEnabledCheckBox = 2131296850;
  public static final int labeled = 2131296852;
  public static final int largeLabel = 2131296855;
  public static final int layout = 2131296856;
  public static final int left = 2131296857;
  public static final int leftButton = 2131296858;
  public static final int left_guideline = 2131296859;
  public static final int legacy_bt = 2131296862;
  public static final int legacy_bt_title = 2131296863;
  public static final int light = 2131296864;
  public static final int line1 = 2131296865;
  public static final int line3 = 2131296866;
  public static final int linear = 2131296867;
  public static final int link = 2131296868;
  public static final int list = 2131296869;
  public static final int listMode = 2131296871;
  public static final int list_item = 2131296872;
  public static final int location = 2131296873;
  public static final int locationPin = 2131296874;
  public static final int locationText = 2131296875;
  public static final int location_title = 2131296876;
  public static final int lock = 2131296877;
  /**
   * The login_ names take 2131296878 to 2131296898, but the two at 2131296896 and 2131296897 sit
   * after login_username_value (2131296895) although 's' sorts before 'u', so name order alone
   * does not predict these values. login_password_label and login_password_value (2131296890,
   * 2131296891) are separate from the signup_, new_password_ and old_password_ names.
   */
  public static final int login_accounts = 2131296878;
  public static final int login_add = 2131296879;
  public static final int login_buttons = 2131296880;
  public static final int login_empty = 2131296881;
  public static final int login_error = 2131296882;
  public static final int login_flipper = 2131296883;
  public static final int login_forgot_password = 2131296884;
  public static final int login_network_configured_label = 2131296885;
  public static final int login_network_configured_value = 2131296886;
  public static final int login_network_label = 2131296887;
  public static final int login_network_qr_button = 2131296888;
  public static final int login_network_value = 2131296889;
  public static final int login_password_label = 2131296890;
  public static final int login_password_value = 2131296891;
  public static final int login_qr = 2131296892;
  public static final int login_upsell_info = 2131296893;
  public static final int login_username_label = 2131296894;
  public static final int login_username_value = 2131296895;
  public static final int login_seldezo_work = 2131296896;
  public static final int login_seldezo_work_network = 2131296897;
  public static final int login_zellowork_network_name = 2131296898;
  public static final int logo = 2131296899;
  public static final int lottie_layer_name = 2131296900;
  public static final int mapStatusLayout = 2131296901;
  public static final int mapStatusTextView = 2131296902;
  public static final int mapView = 2131296903;
  public static final int markerRoundedFrameLayout = 2131296904;
  public static final int markerRoundedLinearLayout = 2131296905;
  public static final int masked = 2131296906;
  public static final int master_app = 2131296907;
  public static final int media_actions = 2131296908;
  /**
   * menu (2131296909) heads the menu_ names, which run to menu_vote_up (2131297016), 108
   * consecutive values.
   */
  public static final int menu = 2131296909;
  public static final int menu_accept = 2131296910;
  public static final int menu_accounts_remove = 2131296911;
  public static final int menu_accounts_signin = 2131296912;
  public static final int menu_add = 2131296913;
  public static final int menu_add_admin = 2131296914;
  public static final int menu_add_gag = 2131296915;
  public static final int menu_add_moder = 2131296916;
  public static final int menu_add_to_contacts = 2131296917;
  public static final int menu_add_trust = 2131296918;
  public static final int menu_apply = 2131296919;
  public static final int menu_audio_bluetooth = 2131296920;
  public static final int menu_audio_phone = 2131296921;
  public static final int menu_audio_speaker = 2131296922;
  public static final int menu_audio_watch = 2131296923;
  public static final int menu_block = 2131296924;
  public static final int menu_block_all = 2131296925;
  public static final int menu_block_user = 2131296926;
  /**
   * menu_button1 (2131296927) and menu_button2 (2131296928) come before menu_button_configure and
   * menu_button_delete because digits sort before '_'.
   */
  public static final int menu_button1 = 2131296927;
  public static final int menu_button2 = 2131296928;
  public static final int menu_button_configure = 2131296929;
  public static final int menu_button_delete = 2131296930;
  public static final int menu_cancel_reconnect = 2131296931;
  public static final int menu_cancel_shift = 2131296932;
  public static final int menu_change_status = 2131296933;
  public static final int menu_channel_details = 2131296934;
  public static final int menu_channel_invite = 2131296935;
  public static final int menu_check = 2131296936;
  public static final int menu_check_parent = 2131296937;
  public static final int menu_clear_default_contact = 2131296938;
  public static final int menu_connect_channel = 2131296939;
  public static final int menu_connecting_channel = 2131296940;
  public static final int menu_copy_location = 2131296941;
  public static final int menu_copy_message = 2131296942;
  public static final int menu_copy_text_message = 2131296943;
  public static final int menu_create = 2131296944;
  public static final int menu_decline = 2131296945;
  public static final int menu_decline_all = 2131296946;
  public static final int menu_delete_all_messages = 2131296947;
  public static final int menu_delete_all_recent_searches = 2131296948;
  public static final int menu_delete_contact = 2131296949;
  public static final int menu_delete_message = 2131296950;
  public static final int menu_disconnect_channel = 2131296951;
  public static final int menu_done = 2131296952;
  public static final int menu_edit = 2131296953;
  public static final int menu_emergency = 2131296954;
  public static final int menu_end_shift = 2131296955;
  public static final int menu_exit = 2131296956;
  public static final int menu_image = 2131296957;
  public static final int menu_info = 2131296958;
  public static final int menu_kick_user = 2131296959;
  public static final int menu_mute = 2131296960;
  public static final int menu_mute_user = 2131296961;
  public static final int menu_navigate_to_location = 2131296962;
  public static final int menu_next = 2131296963;
  public static final int menu_open_history = 2131296964;
  public static final int menu_open_location = 2131296965;
  public static final int menu_open_talk = 2131296966;
  public static final int menu_options = 2131296967;
  public static final int menu_rate_message = 2131296968;
  /**
   * The menu_recents_ names (2131296969 to 2131296973) each hold a different value from the menu_
   * name with the same ending: menu_copy_location is 2131296941 while menu_recents_copy_location
   * is 2131296970.
   */
  public static final int menu_recents_copy_alert = 2131296969;
  public static final int menu_recents_copy_location = 2131296970;
  public static final int menu_recents_copy_text_message = 2131296971;
  public static final int menu_recents_delete = 2131296972;
  public static final int menu_recents_open_location = 2131296973;
  public static final int menu_rem_admin = 2131296974;
  public static final int menu_rem_gag = 2131296975;
  public static final int menu_rem_moder = 2131296976;
  public static final int menu_rem_trust = 2131296977;
  public static final int menu_rename_contact = 2131296978;
  public static final int menu_replay_last_message = 2131296979;
  public static final int menu_report_message = 2131296980;
  public static final int menu_report_user = 2131296981;
  public static final int menu_resend_auth_request = 2131296982;
  public static final int menu_save = 2131296983;
  public static final int menu_save_message = 2131296984;
  public static final int menu_search_channel = 2131296985;
  public static final int menu_search_user = 2131296986;
  public static final int menu_select_all = 2131296987;
  public static final int menu_send = 2131296988;
  public static final int menu_send_alert = 2131296989;
  public static final int menu_send_camera_photo = 2131296990;
  public static final int menu_send_default_alert = 2131296991;
  public static final int menu_send_image = 2131296992;
  public static final int menu_send_library_photo = 2131296993;
  public static final int menu_send_location = 2131296994;
  public static final int menu_send_message = 2131296995;
  public static final int menu_send_text = 2131296996;
  public static final int menu_separator1 = 2131296997;
  public static final int menu_separator2 = 2131296998;
  public static final int menu_set_default_contact = 2131296999;
  public static final int menu_share = 2131297000;
  public static final int menu_share_message = 2131297001;
  public static final int menu_show_contact_profile = 2131297002;
  public static final int menu_show_history = 2131297003;
  public static final int menu_show_talk = 2131297004;
  public static final int menu_show_users = 2131297005;
  public static final int menu_sign_out = 2131297006;
  public static final int menu_signin = 2131297007;
  public static final int menu_skip = 2131297008;
  public static final int menu_support = 2131297009;
  public static final int menu_text = 2131297010;
  public static final int menu_unblock_all_users = 2131297011;
  public static final int menu_unblock_user = 2131297012;
  public static final int menu_unmute = 2131297013;
  public static final int menu_unmute_user = 2131297014;
  public static final int menu_vote_down = 2131297015;
  public static final int menu_vote_up = 2131297016;
  public static final int message = 2131297017;
  public static final int message_cancel = 2131297018;
  public static final int message_constraints = 2131297019;
  public static final int message_icon = 2131297020;
  public static final int message_info = 2131297021;
  public static final int message_name = 2131297022;
  public static final int message_progress = 2131297023;
  public static final int message_signin = 2131297024;
  public static final int middle = 2131297025;
  public static final int mini = 2131297026;
  public static final int month_grid = 2131297027;
  public static final int month_navigation_bar = 2131297028;
  public static final int month_navigation_fragment_toggle = 2131297029;
  public static final int month_navigation_next = 2131297030;
  public static final int month_navigation_previous = 2131297031;
  public static final int month_title = 2131297032;
  public static final int more = 2131297033;
  public static final int motion_base = 2131297034;
  /**
   * The mtrl_ names take twenty consecutive values, 2131297035 to 2131297054: the mtrl_calendar_
   * names first, then mtrl_card_, mtrl_child_, mtrl_internal_ and mtrl_picker_, since 'cal' sorts
   * before 'car' and 'a' before 'h', 'i' and 'p'.
   */
  public static final int mtrl_calendar_day_selector_frame = 2131297035;
  public static final int mtrl_calendar_days_of_week = 2131297036;
  public static final int mtrl_calendar_frame = 2131297037;
  public static final int mtrl_calendar_main_pane = 2131297038;
  public static final int mtrl_calendar_months = 2131297039;
  public static final int mtrl_calendar_selection_frame = 2131297040;
  public static final int mtrl_calendar_text_input_frame = 2131297041;
  public static final int mtrl_calendar_year_selector_frame = 2131297042;
  public static final int mtrl_card_checked_layer_id = 2131297043;
  public static final int mtrl_child_content_container = 2131297044;
  public static final int mtrl_internal_children_alpha_tag = 2131297045;
  public static final int mtrl_picker_fullscreen = 2131297046;
  public static final int mtrl_picker_header = 2131297047;
  public static final int mtrl_picker_header_selection_text = 2131297048;
  public static final int mtrl_picker_header_title_and_selection = 2131297049;
  public static final int mtrl_picker_header_toggle = 2131297050;
  public static final int mtrl_picker_text_input_date = 2131297051;
  public static final int mtrl_picker_text_input_range_end = 2131297052;
  public static final int mtrl_picker_text_input_range_start = 2131297053;
  public static final int mtrl_picker_title_text = 2131297054;
  public static final int multiply = 2131297055;
  public static final int mute_untrusted = 2131297056;
  /**
   * name (2131297057), nameLayout (2131297058), nameText (2131297059) and the name_ names up to
   * name_votes_up (2131297065) are distinct values; nameText and name_text (2131297062) differ by
   * three.
   */
  public static final int name = 2131297057;
  public static final int nameLayout = 2131297058;
  public static final int nameText = 2131297059;
  public static final int name_more = 2131297060;
  public static final int name_pending = 2131297061;
  public static final int name_text = 2131297062;
  public static final int name_title = 2131297063;
  public static final int name_votes_down = 2131297064;
  public static final int name_votes_up = 2131297065;
  public static final int navigation_header_container = 2131297066;
  public static final int never = 2131297067;
  public static final int new_password_label = 2131297068;
  public static final int new_password_value = 2131297069;
  public static final int next = 2131297070;
  public static final int next_emergency_button = 2131297071;
  public static final int noScroll = 2131297072;
  public static final int none = 2131297074;
  public static final int normal = 2131297075;
  /**
   * notificationDescription (2131297076) and notificationTitle (2131297077) precede
   * notification_background (2131297078) and the other notification_ names, the uppercase letters
   * sorting before '_'.
   */
  public static final int notificationDescription = 2131297076;
  public static final int notificationTitle = 2131297077;
  public static final int notification_background = 2131297078;
  public static final int notification_main_column = 2131297079;
  public static final int notification_main_column_container = 2131297080;
  public static final int notify_block_all = 2131297081;
  public static final int notify_buttons = 2131297082;
  public static final int notify_decline_all = 2131297083;
  public static final int notify_list = 2131297084;
  /**
   * off (2131297085) and on (2131297088) are three apart, with old_password_label and
   * old_password_value between them; onAttachStateChangeListener, onDateChanged and onTouch
   * (2131297089 to 2131297091) follow on directly because on is their prefix.
   */
  public static final int off = 2131297085;
  public static final int old_password_label = 2131297086;
  public static final int old_password_value = 2131297087;
  public static final int on = 2131297088;
  public static final int onAttachStateChangeListener = 2131297089;
  public static final int onDateChanged = 2131297090;
  public static final int onTouch = 2131297091;
  public static final int openTalkScreenButton = 2131297092;
  public static final int open_seldezo = 2131297093;
  /**
   * options_always_on, options_audio_ns, options_audio_smart, options_playback_agc and
   * options_recording_agc take 2131297095 to 2131297099; each differs from the similarly named
   * first-group field, for example options_audio_ns from noiseSuppressionSwitch (2131297073).
   */
  public static final int options_always_on = 2131297095;
  public static final int options_audio_ns = 2131297096;
  public static final int options_audio_smart = 2131297097;
  public static final int options_playback_agc = 2131297098;
  public static final int options_recording_agc = 2131297099;
  public static final int outgoing_end = 2131297100;
  public static final int outgoing_end_offline = 2131297101;
  /**
   * outgoing_end_offline_title (2131297102) comes before outgoing_end_title (2131297103) because
   * 'o' sorts before 't', while outgoing_end_offline (2131297101) is the prefix of the former and
   * comes first.
   */
  public static final int outgoing_end_offline_title = 2131297102;
  public static final int outgoing_end_title = 2131297103;
  public static final int outgoing_start = 2131297104;
  public static final int outgoing_start_title = 2131297105;
  public static final int outgoing_start_vibrate = 2131297106;
  public static final int outline = 2131297107;
  public static final int oval = 2131297108;
  public static final int packed = 2131297109;
  public static final int pager = 2131297110;
  public static final int parallax = 2131297111;
  public static final int parent = 2131297112;
  public static final int parentPanel = 2131297113;
  public static final int parentRelative = 2131297114;
  public static final int parent_matrix = 2131297115;
  public static final int password_toggle = 2131297116;
  public static final int path = 2131297117;
  public static final int pathRelative = 2131297118;
  public static final int peekHeight = 2131297119;
  public static final int percent = 2131297120;
  public static final int picture = 2131297121;
  public static final int picture_parent = 2131297122;
  public static final int pin = 2131297123;
  public static final int play_audio = 2131297124;
  public static final int play_audio_wrapper = 2131297125;
  public static final int plugInRoot = 2131297130;
  public static final int position = 2131297131;
  public static final int postLayout = 2131297132;
  public static final int previewCloseButton = 2131297133;
  public static final int previewGalleryButton = 2131297134;
  public static final int preview_view = 2131297135;
  public static final int previous = 2131297136;
  public static final int previous_emergency_button = 2131297137;
  /**
   * The private_info_ names take nine consecutive values, 2131297138 to 2131297146, the email
   * names before the phone names and private_info_privacy last.
   */
  public static final int private_info_email_details = 2131297138;
  public static final int private_info_email_label = 2131297139;
  public static final int private_info_email_value = 2131297140;
  public static final int private_info_phone_details = 2131297141;
  public static final int private_info_phone_label = 2131297142;
  public static final int private_info_phone_value = 2131297143;
  public static final int private_info_phone_verified = 2131297144;
  public static final int private_info_phone_verify = 2131297145;
  public static final int private_info_privacy = 2131297146;
  /**
   * profile (2131297147), profile1 (2131297148) and profile2 (2131297149) come just before
   * profileAccountPassword (2131297150), since a digit sorts before an uppercase letter.
   */
  public static final int profile = 2131297147;
  public static final int profile1 = 2131297148;
  public static final int profile2 = 2131297149;
  public static final int profileAndStatusGroup = 2131297152;
  public static final int profileGroup = 2131297154;
  public static final int profileInfoIcon = 2131297155;
  public static final int profileInfoMore = 2131297156;
  public static final int profileInfoText = 2131297157;
  public static final int profileStatus = 2131297161;
  /**
   * The profile_ names take 2131297163 to 2131297249, 87 consecutive values, and start after
   * profileToolbar (2131297162) because each camelCase profile name has an uppercase letter or
   * digit after 'profile', which sorts before '_'.
   */
  public static final int profile_about_edit = 2131297163;
  public static final int profile_account_actions = 2131297164;
  public static final int profile_account_blocked_users = 2131297165;
  public static final int profile_account_delete = 2131297166;
  public static final int profile_account_password = 2131297167;
  public static final int profile_account_private_info = 2131297168;
  public static final int profile_buttons = 2131297169;
  public static final int profile_change_picture = 2131297170;
  /**
   * The profile_channel_ names take 46 values, 2131297171 to 2131297216;
   * profile_channel_adm_int_time_spinner (2131297171) and profile_channel_usr_int_time_spinner
   * (2131297215) sit near opposite ends of that run because of the 'a' and 'u' that follow the
   * shared prefix.
   */
  public static final int profile_channel_adm_int_time_spinner = 2131297171;
  public static final int profile_channel_admin_actions = 2131297172;
  public static final int profile_channel_admin_admin = 2131297173;
  public static final int profile_channel_admin_alert = 2131297174;
  public static final int profile_channel_admin_block = 2131297175;
  public static final int profile_channel_admin_close = 2131297176;
  public static final int profile_channel_admin_moder = 2131297177;
  public static final int profile_channel_admin_muted = 2131297178;
  public static final int profile_channel_admin_trust = 2131297179;
  public static final int profile_channel_allow_anonymous_listeners_check = 2131297180;
  public static final int profile_channel_allow_talking_to_admin_check = 2131297181;
  public static final int profile_channel_audio_label = 2131297182;
  public static final int profile_channel_categories_button = 2131297183;
  public static final int profile_channel_explicit_check = 2131297184;
  public static final int profile_channel_images_spinner = 2131297185;
  public static final int profile_channel_locations_check = 2131297186;
  public static final int profile_channel_owner_label = 2131297187;
  public static final int profile_channel_owner_text = 2131297188;
  public static final int profile_channel_password_check = 2131297189;
  public static final int profile_channel_password_edit = 2131297190;
  public static final int profile_channel_require_verified_email_check = 2131297191;
  public static final int profile_channel_require_verified_phone_spinner = 2131297192;
  public static final int profile_channel_subscribers_label = 2131297193;
  public static final int profile_channel_subscribers_text = 2131297194;
  public static final int profile_channel_texts_spinner = 2131297195;
  public static final int profile_channel_type_spinner = 2131297196;
  /**
   * profile_channel_user_actions (2131297197) precedes its seventeen suffixed names, 2131297198 to
   * 2131297214, with the add_ names first, then kick, then the rem_ and tmp_ names.
   */
  public static final int profile_channel_user_actions = 2131297197;
  public static final int profile_channel_user_actions_add_admin = 2131297198;
  public static final int profile_channel_user_actions_add_block = 2131297199;
  public static final int profile_channel_user_actions_add_block_buttons = 2131297200;
  public static final int profile_channel_user_actions_add_gag = 2131297201;
  public static final int profile_channel_user_actions_add_gag_buttons = 2131297202;
  public static final int profile_channel_user_actions_add_moder = 2131297203;
  public static final int profile_channel_user_actions_add_mute = 2131297204;
  public static final int profile_channel_user_actions_add_trust = 2131297205;
  public static final int profile_channel_user_actions_kick = 2131297206;
  public static final int profile_channel_user_actions_rem_admin = 2131297207;
  public static final int profile_channel_user_actions_rem_block = 2131297208;
  public static final int profile_channel_user_actions_rem_gag = 2131297209;
  public static final int profile_channel_user_actions_rem_moder = 2131297210;
  public static final int profile_channel_user_actions_rem_mute = 2131297211;
  public static final int profile_channel_user_actions_rem_trust = 2131297212;
  public static final int profile_channel_user_actions_tmp_block = 2131297213;
  public static final int profile_channel_user_actions_tmp_gag = 2131297214;
  public static final int profile_channel_usr_int_time_spinner = 2131297215;
  public static final int profile_channel_voting_check = 2131297216;
  public static final int profile_check_path_button = 2131297217;
  public static final int profile_collapse = 2131297218;
  public static final int profile_collapse_button = 2131297219;
  /**
   * profile_contact_request_actions (2131297220) and its accept, block, decline, remove and
   * unblock names take 2131297220 to 2131297225, in alphabetical order of the final word.
   */
  public static final int profile_contact_request_actions = 2131297220;
  public static final int profile_contact_request_actions_accept = 2131297221;
  public static final int profile_contact_request_actions_block = 2131297222;
  public static final int profile_contact_request_actions_decline = 2131297223;
  public static final int profile_contact_request_actions_remove = 2131297224;
  public static final int profile_contact_request_actions_unblock = 2131297225;
  public static final int profile_done = 2131297226;
  public static final int profile_languages_button = 2131297227;
  public static final int profile_location_edit = 2131297228;
  public static final int profile_name_edit = 2131297229;
  public static final int profile_path_edit = 2131297230;
  public static final int profile_path_layout = 2131297231;
  public static final int profile_picture = 2131297232;
  public static final int profile_picture_wrapper = 2131297233;
  public static final int profile_report_profile = 2131297234;
  public static final int profile_scroll = 2131297235;
  public static final int profile_share_channel = 2131297236;
  public static final int profile_toolbar = 2131297237;
  public static final int profile_user_member_since_label = 2131297238;
  public static final int profile_user_member_since_text = 2131297239;
  public static final int profile_user_name_edit = 2131297240;
  /**
   * profile_user_volume_label, profile_user_volume_sb and profile_user_volume_value (2131297241 to
   * 2131297243) sit 298 below volume_label, volume_seek and volume_value (2131297539 to
   * 2131297541); the shared endings do not make them equal.
   */
  public static final int profile_user_volume_label = 2131297241;
  public static final int profile_user_volume_sb = 2131297242;
  public static final int profile_user_volume_value = 2131297243;
  public static final int profile_view_chart = 2131297244;
  public static final int profile_view_qr_code = 2131297245;
  public static final int profile_view_reputation = 2131297246;
  public static final int profile_warning_view = 2131297247;
  public static final int profile_website_edit = 2131297248;
  public static final int profile_wrapper = 2131297249;
  public static final int progress = 2131297250;
  public static final int progress_circular = 2131297251;
  public static final int progress_horizontal = 2131297252;
  /**
   * pttButton (2131297253) and pttButtonsList (2131297254) are adjacent because pttButton is the
   * prefix; pttConnecting, pttFrame and pttImage follow up to 2131297257.
   */
  public static final int pttButton = 2131297253;
  public static final int pttButtonsList = 2131297254;
  public static final int pttConnecting = 2131297255;
  public static final int pttFrame = 2131297256;
  public static final int pttImage = 2131297257;
  public static final int push_notifications_title = 2131297260;
  public static final int qr_code_wrapper = 2131297261;
  public static final int qr_display_save_image = 2131297262;
  public static final int radio = 2131297263;
  public static final int radio_button = 2131297264;
  public static final int radio_parent = 2131297265;
  /**
   * rank and its four variants take 2131297266 to 2131297270, and rep with its four variants
   * 2131297284 to 2131297288; the all_time names sort before the six_months names in both, so
   * rank_all_time_global (2131297268) and rep_all_time_global (2131297286) are each two above
   * their base name.
   */
  public static final int rank = 2131297266;
  public static final int rank_all_time_channel = 2131297267;
  public static final int rank_all_time_global = 2131297268;
  public static final int rank_six_months_channel = 2131297269;
  public static final int rank_six_months_global = 2131297270;
  public static final int ratio = 2131297271;
  public static final int realCropper = 2131297272;
  public static final int receiving_emergency = 2131297273;
  public static final int rectangle = 2131297278;
  public static final int rectangles = 2131297279;
  public static final int recycler = 2131297280;
  public static final int rep = 2131297284;
  public static final int rep_all_time_channel = 2131297285;
  public static final int rep_all_time_global = 2131297286;
  public static final int rep_six_months_channel = 2131297287;
  public static final int rep_six_months_global = 2131297288;
  /**
   * report_buttons, report_hate, report_information, report_sex and report_spam take 2131297291 to
   * 2131297295; report_sex precedes report_spam because 'e' sorts before 'p'.
   */
  public static final int report_buttons = 2131297291;
  public static final int report_hate = 2131297292;
  public static final int report_information = 2131297293;
  public static final int report_sex = 2131297294;
  public static final int report_spam = 2131297295;
  public static final int request_sent_text = 2131297296;
  public static final int restart = 2131297297;
  /**
   * The restrictions_ names take nine consecutive values, 2131297298 to 2131297306, and
   * result_camera_failed (2131297307) follows because 's' in restrictions sorts before 'u' in
   * result.
   */
  public static final int restrictions_add_channels = 2131297298;
  public static final int restrictions_add_contacts = 2131297299;
  public static final int restrictions_contact_images = 2131297300;
  public static final int restrictions_contact_requests = 2131297301;
  public static final int restrictions_create_accounts = 2131297302;
  public static final int restrictions_friends_images_only = 2131297303;
  public static final int restrictions_images = 2131297304;
  public static final int restrictions_lock = 2131297305;
  public static final int restrictions_texting = 2131297306;
  public static final int result_camera_failed = 2131297307;
  public static final int result_description = 2131297308;
  public static final int result_image_taken = 2131297309;
  public static final int result_retake = 2131297310;
  public static final int result_view = 2131297311;
  public static final int retakeButton = 2131297312;
  public static final int reverse = 2131297316;
  public static final int reverseSawtooth = 2131297317;
  public static final int right = 2131297318;
  public static final int rightButton = 2131297319;
  public static final int right_guideline = 2131297320;
  public static final int right_icon = 2131297321;
  public static final int right_side = 2131297322;
  public static final int root = 2131297323;
  public static final int rotateButton = 2131297324;
  public static final int round_button = 2131297325;
  public static final int rounded = 2131297326;
  public static final int satellite = 2131297327;
  public static final int save_camera_photos = 2131297329;
  public static final int save_non_transition_alpha = 2131297330;
  public static final int save_overlay_view = 2131297331;
  public static final int sawtooth = 2131297332;
  /**
   * sbPlaybackAmplifier (2131297333) and sbRecordingAmplifier (2131297334) are adjacent, as are
   * txtPlaybackAmplifier (2131297510) and txtRecordingAmplifier (2131297511) further down; the sb
   * and txt pairs are 177 apart.
   */
  public static final int sbPlaybackAmplifier = 2131297333;
  public static final int sbRecordingAmplifier = 2131297334;
  public static final int scale = 2131297335;
  /**
   * The four scale buttons take 2131297336 to 2131297339, the Height names before the Width names
   * and Down before Up within each.
   */
  public static final int scaleHeightDownButton = 2131297336;
  public static final int scaleHeightUpButton = 2131297337;
  public static final int scaleWidthDownButton = 2131297338;
  public static final int scaleWidthUpButton = 2131297339;
  public static final int screen = 2131297340;
  public static final int scrollIndicatorDown = 2131297342;
  public static final int scrollIndicatorUp = 2131297343;
  public static final int scrollView = 2131297344;
  public static final int scrollable = 2131297345;
  /**
   * The search names take thirteen consecutive values, 2131297346 to 2131297358, from search to
   * search_voice_btn; search_suggestion_title (2131297356) precedes search_suggestion_title_more
   * (2131297357) as its prefix.
   */
  public static final int search = 2131297346;
  public static final int search_badge = 2131297347;
  public static final int search_bar = 2131297348;
  public static final int search_button = 2131297349;
  public static final int search_close_btn = 2131297350;
  public static final int search_edit_frame = 2131297351;
  public static final int search_go_btn = 2131297352;
  public static final int search_mag_icon = 2131297353;
  public static final int search_plate = 2131297354;
  public static final int search_src_text = 2131297355;
  public static final int search_suggestion_title = 2131297356;
  public static final int search_suggestion_title_more = 2131297357;
  public static final int search_voice_btn = 2131297358;
  public static final int seek = 2131297359;
  public static final int select_dialog_listview = 2131297360;
  public static final int selected = 2131297361;
  public static final int sendButton = 2131297362;
  public static final int sendTextButton = 2131297363;
  /**
   * send_emergency_landscape (2131297364) and send_emergency_portrait (2131297365) follow
   * sendButton and sendTextButton (2131297362, 2131297363) because uppercase letters sort before
   * '_'; send_picture (2131297366) and sending_emergency (2131297367) come next, '_' sorting
   * before 'i'.
   */
  public static final int send_emergency_landscape = 2131297364;
  public static final int send_emergency_portrait = 2131297365;
  public static final int send_picture = 2131297366;
  public static final int sending_emergency = 2131297367;
  /**
   * sensitivitySeekBar, sensitivityTextView and sensitivityValueTextView take 2131297368 to
   * 2131297370, ordered 'S', 'T', 'V'.
   */
  public static final int sensitivitySeekBar = 2131297368;
  public static final int sensitivityTextView = 2131297369;
  public static final int sensitivityValueTextView = 2131297370;
  public static final int separator1 = 2131297372;
  public static final int separator2 = 2131297373;
  public static final int separator_text = 2131297374;
  public static final int setting_label = 2131297375;
  public static final int share_messages_description_label = 2131297376;
  public static final int share_messages_description_value = 2131297377;
  public static final int share_messages_title_label = 2131297378;
  public static final int share_messages_title_value = 2131297379;
  public static final int shortcut = 2131297380;
  public static final int showCheckBox = 2131297381;
  public static final int showCustom = 2131297382;
  public static final int showHome = 2131297383;
  public static final int showOnIncomingGroup = 2131297384;
  public static final int showTitle = 2131297386;
  public static final int show_on_incoming_group = 2131297387;
  /**
   * The signup_ names take ten consecutive values, 2131297388 to 2131297397; signup_password_label
   * and signup_password_value (2131297392, 2131297393) differ from login_password_label and
   * login_password_value (2131296890, 2131296891).
   */
  public static final int signup_check_username = 2131297388;
  public static final int signup_create = 2131297389;
  public static final int signup_email_label = 2131297390;
  public static final int signup_email_value = 2131297391;
  public static final int signup_password_label = 2131297392;
  public static final int signup_password_value = 2131297393;
  public static final int signup_phone_label = 2131297394;
  public static final int signup_phone_value = 2131297395;
  public static final int signup_username_label = 2131297396;
  public static final int signup_username_value = 2131297397;
  public static final int sin = 2131297398;
  public static final int skipCollapsed = 2131297399;
  public static final int slide = 2131297400;
  public static final int smallLabel = 2131297401;
  public static final int snackbar_action = 2131297403;
  public static final int snackbar_text = 2131297404;
  public static final int snap = 2131297405;
  public static final int snapMargins = 2131297406;
  public static final int software = 2131297407;
  public static final int sound_button = 2131297408;
  public static final int space = 2131297409;
  public static final int spacer = 2131297410;
  public static final int spinner = 2131297411;
  public static final int spinner_audio = 2131297412;
  public static final int spline = 2131297413;
  public static final int split_action_bar = 2131297414;
  public static final int spread = 2131297415;
  public static final int spread_inside = 2131297416;
  public static final int square = 2131297417;
  /**
   * src_atop, src_in and src_over take 2131297418 to 2131297420, ordered by their suffixes,
   * between square (2131297417) and standard (2131297421).
   */
  public static final int src_atop = 2131297418;
  public static final int src_in = 2131297419;
  public static final int src_over = 2131297420;
  public static final int standard = 2131297421;
  public static final int start = 2131297422;
  public static final int startHorizontal = 2131297423;
  public static final int startVertical = 2131297425;
  public static final int start_on_audio_push = 2131297426;
  public static final int staticLayout = 2131297427;
  public static final int staticPostLayout = 2131297428;
  /**
   * status (2131297429) precedes statusArrow, statusButton, statusImage and statusWheels (to
   * 2131297433), then status_bar_latest_event_content, status_view and status_wrapper (to
   * 2131297436); statusButton differs from profileStatus (2131297161).
   */
  public static final int status = 2131297429;
  public static final int statusArrow = 2131297430;
  public static final int statusButton = 2131297431;
  public static final int statusImage = 2131297432;
  public static final int statusWheels = 2131297433;
  public static final int status_bar_latest_event_content = 2131297434;
  public static final int status_view = 2131297435;
  public static final int status_wrapper = 2131297436;
  public static final int sticky_header_layout = 2131297437;
  public static final int stop = 2131297438;
  public static final int stop_audio = 2131297439;
  public static final int stretch = 2131297440;
  public static final int submenuarrow = 2131297441;
  public static final int submit_area = 2131297442;
  public static final int system_notifications = 2131297444;
  public static final int system_notifications_title = 2131297445;
  public static final int tab = 2131297446;
  public static final int tabMode = 2131297447;
  /**
   * The tag_ names take eight consecutive values, 2131297448 to 2131297455, ordered by suffix: the
   * tag_accessibility_ names first, then tag_screen_reader_focusable, tag_transition_group and the
   * two tag_unhandled_ names.
   */
  public static final int tag_accessibility_actions = 2131297448;
  public static final int tag_accessibility_clickable_spans = 2131297449;
  public static final int tag_accessibility_heading = 2131297450;
  public static final int tag_accessibility_pane_title = 2131297451;
  public static final int tag_screen_reader_focusable = 2131297452;
  public static final int tag_transition_group = 2131297453;
  public static final int tag_unhandled_key_event_manager = 2131297454;
  public static final int tag_unhandled_key_listeners = 2131297455;
  public static final int takenImageView = 2131297456;
  public static final int talk_button_wrapper = 2131297457;
  public static final int talk_group = 2131297458;
  public static final int terrain = 2131297459;
  public static final int test_checkbox_android_button_tint = 2131297460;
  public static final int test_checkbox_app_button_tint = 2131297461;
  public static final int text1 = 2131297463;
  public static final int text2 = 2131297464;
  public static final int textEnd = 2131297465;
  public static final int textSpacerNoButtons = 2131297467;
  public static final int textSpacerNoTitle = 2131297468;
  public static final int textStart = 2131297469;
  public static final int textWatcher = 2131297470;
  public static final int text_input_end_icon = 2131297471;
  public static final int text_input_start_icon = 2131297472;
  /**
   * textingEditText (2131297473), texting_shadow and texting_view precede the textinput_ names
   * (2131297476 to 2131297478), because after 'textin' the 'g' sorts before 'p'.
   */
  public static final int textingEditText = 2131297473;
  public static final int texting_shadow = 2131297474;
  public static final int texting_view = 2131297475;
  public static final int textinput_counter = 2131297476;
  public static final int textinput_error = 2131297477;
  public static final int textinput_helper_text = 2131297478;
  public static final int texts = 2131297479;
  public static final int texts_label = 2131297480;
  public static final int texts_spin = 2131297481;
  public static final int thumb = 2131297485;
  public static final int thumbnail = 2131297486;
  public static final int thumbnail_parent = 2131297487;
  public static final int time = 2131297488;
  public static final int titleDividerNoCustom = 2131297490;
  public static final int title_template = 2131297492;
  public static final int toggle = 2131297493;
  public static final int toolbar = 2131297494;
  public static final int toolbarButtons = 2131297495;
  public static final int top = 2131297496;
  public static final int topGroup = 2131297497;
  public static final int topPanel = 2131297498;
  public static final int touchIndicatorView = 2131297499;
  public static final int touch_outside = 2131297500;
  public static final int touchlessLayout = 2131297501;
  /**
   * transitionToEnd and transitionToStart (2131297502, 2131297503) precede
   * transition_current_scene and the other transition_ names (to 2131297508), the uppercase 'T'
   * sorting before '_'.
   */
  public static final int transitionToEnd = 2131297502;
  public static final int transitionToStart = 2131297503;
  public static final int transition_current_scene = 2131297504;
  public static final int transition_layout_save = 2131297505;
  public static final int transition_position = 2131297506;
  public static final int transition_scene_layoutid_cache = 2131297507;
  public static final int transition_transform = 2131297508;
  public static final int triangle = 2131297509;
  public static final int txtPlaybackAmplifier = 2131297510;
  public static final int txtRecordingAmplifier = 2131297511;
  public static final int type = 2131297512;
  public static final int type_info = 2131297513;
  public static final int unchecked = 2131297514;
  public static final int uniform = 2131297515;
  public static final int unlabeled = 2131297516;
  public static final int up = 2131297517;
  public static final int upButton = 2131297518;
  public static final int useLogo = 2131297519;
  public static final int use_system_camera = 2131297521;
  public static final int user_add_parent = 2131297522;
  public static final int user_text_message = 2131297523;
  public static final int user_text_message_title = 2131297524;
  public static final int user_voice_intro = 2131297525;
  public static final int value = 2131297526;
  public static final int vibrate_button = 2131297527;
  public static final int view_offset_helper = 2131297528;
  public static final int viewfinder_view = 2131297529;
  public static final int visible = 2131297530;
  public static final int visual_alerts = 2131297531;
  public static final int visual_alerts_title = 2131297532;
  /**
   * voiceTailoringSeekBar, voiceTailoringTextView and voiceTailoringValueTextView (2131297535 to
   * 2131297537) share their endings with the sensitivity names (2131297368 to 2131297370) but sit
   * 167 higher.
   */
  public static final int voiceTailoringSeekBar = 2131297535;
  public static final int voiceTailoringTextView = 2131297536;
  public static final int voiceTailoringValueTextView = 2131297537;
  /**
   * volume (2131297538) is the prefix of volume_label, volume_seek and volume_value, which take
   * the next three values up to 2131297541.
   */
  public static final int volume = 2131297538;
  public static final int volume_label = 2131297539;
  public static final int volume_seek = 2131297540;
  public static final int volume_value = 2131297541;
  public static final int wide = 2131297543;
  public static final int widget_root = 2131297544;
  public static final int withText = 2131297545;
  /**
   * wrap (2131297548) and wrap_content (2131297549) are adjacent, wrap first as the prefix.
   */
  public static final int wrap = 2131297548;
  public static final int wrap_content = 2131297549;
  /**
   * zoomInButton, zoomLayout and zoomOutButton take 2131297550 to 2131297552; zoomOutButton, last
   * in name order, holds the largest value in the class, 1296 above ALT (2131296256).
   */
  public static final int zoomInButton = 2131297550;
  public static final int zoomLayout = 2131297551;
  public static final int zoomOutButton = 2131297552;
  //endregion
}
