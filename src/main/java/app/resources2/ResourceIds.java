/*
 * Holds one int identifier for each string resource, all declared as static final fields on a
 * final class.
 */
package app.resources2;

/**
 * Identifiers of the string resources.
 */
public final class ResourceIds {

	/**
	 * Each initializer is a compile-time constant, so Java copies the value into the code that
	 * reads it, and a changed value only reaches those callers once they are recompiled.
	 */
	public static final int abc_action_bar_home_description = 2131820544;
	public static final int abc_action_bar_up_description = 2131820545;
	public static final int abc_action_menu_overflow_description = 2131820546;
	public static final int abc_action_mode_done = 2131820547;
	public static final int abc_activity_chooser_view_see_all = 2131820548;
	public static final int abc_activitychooserview_choose_application = 2131820549;
	public static final int abc_capital_off = 2131820550;
	public static final int abc_capital_on = 2131820551;
	/**
	 * Values rise by one for each entry except at gaps: abc_capital_on is 2131820551, and this
	 * constant is 11 higher.
	 */
	public static final int abc_search_hint = 2131820562;
	public static final int abc_searchview_description_clear = 2131820563;
	public static final int abc_searchview_description_query = 2131820564;
	public static final int abc_searchview_description_search = 2131820565;
	public static final int abc_searchview_description_submit = 2131820566;
	public static final int abc_searchview_description_voice = 2131820567;
	public static final int abc_shareactionprovider_share_with = 2131820568;
	public static final int abc_shareactionprovider_share_with_application = 2131820569;
	public static final int abc_toolbar_collapse_description = 2131820570;
	public static final int app_name = 2131820572;
	/**
	 * Another gap: app_name is 2131820572, and this constant is 160 higher; from here each value
	 * is one above the last.
	 */
	public static final int parrott_button_caption_launch_an_application = 2131820732;
	public static final int parrott_button_caption_mute = 2131820733;
	public static final int parrott_button_caption_speed_dial = 2131820734;
	public static final int parrott_button_caption_third_party_application = 2131820735;
	public static final int parrott_menu_option_apps = 2131820736;
	public static final int parrott_menu_option_rennotia_app = 2131820737;
	public static final int parrott_menu_option_rennotia_more_features = 2131820738;
	public static final int parrott_menu_option_description_apps = 2131820739;
	public static final int parrott_menu_option_description_rennotia_app = 2131820740;
	public static final int parrott_menu_option_description_more_features = 2131820741;
	public static final int parrott_menu_option_description_mute = 2131820742;
	public static final int parrott_menu_option_description_speed_dial = 2131820743;
	public static final int parrott_menu_option_mute = 2131820744;
	public static final int parrott_menu_option_selected_app = 2131820745;
	public static final int parrott_menu_option_selected_rennotia_app = 2131820746;
	public static final int parrott_menu_option_selected_more_features = 2131820747;
	public static final int parrott_menu_option_selected_mute = 2131820748;
	public static final int parrott_menu_option_selected_speed_dial = 2131820749;
	public static final int parrott_menu_option_speed_dial = 2131820750;
	/**
	 * The sequence skips 7 after parrott_menu_option_speed_dial's 2131820750 and is consecutive
	 * again for the last two.
	 */
	public static final int search_menu_title = 2131820757;
	public static final int status_bar_notification_info_overflow = 2131820758;
}
