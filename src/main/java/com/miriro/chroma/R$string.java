/*
 * Maps named string entries to integer identifiers held in public static int fields; the names
 * cover ad units, a notification channel name and a sign-in error.
 */
package com.miriro.chroma;

public final class R$string {

    /**
     * The fields are not final, so any code can reassign them; the ints are used by name, not by
     * their values.
     */
    public static int banner_ad_unit_id = 2131623952;
    public static int default_notification_channel_name = 2131623979;
    public static int interstitial_high_ad_unit_id = 2131624014;
    public static int interstitial_hints_ad_low_unit_id = 2131624015;
    public static int interstitial_low_ad_unit_id = 2131624016;
    public static int interstitial_medium_ad_unit_id = 2131624017;
    /**
     * Reward and interstitial entries come in low, medium or high variants that differ only by
     * field name.
     */
    public static int reward_experience_high_ad_unit_id = 2131624088;
    public static int reward_experience_low_ad_unit_id = 2131624089;
    public static int reward_hints_ad_high_unit_id = 2131624090;
    public static int reward_hints_ad_low_unit_id = 2131624091;
    public static int reward_packs_ad_low_unit_id = 2131624092;
    public static int reward_packs_high_ad_unit_id = 2131624093;
    public static int signin_other_error = 2131624102;
}
