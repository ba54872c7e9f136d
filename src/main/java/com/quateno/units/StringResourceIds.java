/*
 * Integer resource ids that UnitPreferences passes to Context.getString to obtain preference keys,
 * default values and the option strings that stored settings are compared with. The constants hold
 * only ids; the text they lead to comes from the app's resources, so a changed option string
 * changes which branch a stored value selects.
 */
package com.quateno.units;

public final class StringResourceIds {
    /**
     * Fuel-economy options: the strings behind the ids without a suffix are matched against the
     * stored fuel-economy setting in UnitPreferences.updatePreference and computeFuelEconomy.
     */
    public static final int Economy_KML = 2131165616;
    public static final int Economy_KML_title = 2131165617;
    /**
     * L/100 km is also the fallback when the stored fuel-economy string is empty.
     */
    public static final int Economy_L100KM = 2131165236;
    public static final int Economy_L100KM_title = 2131165618;
    public static final int Economy_LMIL = 2131165619;
    public static final int Economy_LMIL_title = 2131165620;
    public static final int Economy_MPG = 2131165621;
    public static final int Economy_MPGI = 2131165622;
    public static final int Economy_MPGI_title = 2131165623;
    public static final int Economy_MPG_title = 2131165624;
    public static final int abc_action_bar_home_description = 2131165184;
    public static final int abc_action_bar_home_description_format = 2131165185;
    public static final int abc_action_bar_home_subtitle_description_format = 2131165186;
    public static final int abc_action_bar_up_description = 2131165187;
    public static final int abc_action_menu_overflow_description = 2131165188;
    public static final int abc_action_mode_done = 2131165189;
    public static final int abc_activity_chooser_view_see_all = 2131165190;
    public static final int abc_activitychooserview_choose_application = 2131165191;
    public static final int abc_capital_off = 2131165192;
    public static final int abc_capital_on = 2131165193;
    public static final int abc_search_hint = 2131165194;
    public static final int abc_searchview_description_clear = 2131165195;
    public static final int abc_searchview_description_query = 2131165196;
    public static final int abc_searchview_description_search = 2131165197;
    public static final int abc_searchview_description_submit = 2131165198;
    public static final int abc_searchview_description_voice = 2131165199;
    public static final int abc_shareactionprovider_share_with = 2131165200;
    public static final int abc_shareactionprovider_share_with_application = 2131165201;
    public static final int abc_toolbar_collapse_description = 2131165202;
    public static final int app_name = 2131165645;
    public static final int appbar_scrolling_view_behavior = 2131165648;
    public static final int character_counter_pattern = 2131165651;
    /**
     * Volume options matched against the fuel setting; an empty stored string selects litres
     * rather than either gallon.
     */
    public static final int gallon_uk = 2131165656;
    public static final int gallon_uk_title = 2131165657;
    public static final int gallon_us = 2131165658;
    public static final int gallon_us_title = 2131165659;
    /**
     * Distance options matched against the distance setting; an empty stored string selects
     * kilometres.
     */
    public static final int kilometers = 2131165522;
    public static final int liter = 2131165523;
    public static final int liter_title = 2131165672;
    public static final int mil = 2131165676;
    public static final int mil_title = 2131165677;
    public static final int mile = 2131165678;
    /**
     * Each setting has a key, used both as the SharedPreferences key and as the Dataset key, and a
     * default value read when nothing is stored.
     */
    public static final int pref_currency_default_value = 2131165552;
    public static final int pref_currency_dialog_title = 2131165679;
    public static final int pref_currency_key = 2131165680;
    public static final int pref_currency_summary = 2131165681;
    public static final int pref_currency_title = 2131165682;
    /**
     * The distance key also decides which branch of updatePreference runs, because keys are
     * compared by their resolved strings.
     */
    public static final int pref_distance_default_value = 2131165683;
    public static final int pref_distance_dialog_title = 2131165684;
    public static final int pref_distance_key = 2131165685;
    public static final int pref_distance_summary = 2131165686;
    public static final int pref_distance_title = 2131165687;
    public static final int pref_fragment_title = 2131165553;
    public static final int pref_fuel_default_value = 2131165688;
    public static final int pref_fuel_dialog_title = 2131165689;
    /**
     * Fuel-economy key: its branch is the only one that fills the reference and economy units that
     * computeFuelEconomy needs.
     */
    public static final int pref_fuel_economy_default_value = 2131165690;
    public static final int pref_fuel_economy_dialog_title = 2131165691;
    public static final int pref_fuel_economy_key = 2131165692;
    public static final int pref_fuel_economy_summary = 2131165693;
    public static final int pref_fuel_economy_title = 2131165694;
    /**
     * Fuel (volume) key; its instance converts between litres and the chosen volume unit.
     */
    public static final int pref_fuel_key = 2131165695;
    public static final int pref_fuel_summary = 2131165696;
    public static final int pref_fuel_title = 2131165697;
    public static final int status_bar_notification_info_overflow = 2131165235;
    public static final int v7_preference_off = 2131165707;
    public static final int v7_preference_on = 2131165708;
}
