/*
 * Contract for Firebase analytics, crash logging and remote config. The nested enums name the
 * events, user properties, parameters and config keys, while the methods take plain strings, so
 * callers pass each constant's value string. A FirebaseEventsListener registered here is told when
 * remote config has been fetched and activated.
 */
package com.miriro.chroma.managers.services;

import com.miriro.chroma.managers.listeners.FirebaseEventsListener;

// Folder: managers/services
public interface FirebaseServices {

    /**
     * The constant name is only a Java handle; the value string is what gets logged. For example,
     * COMMUNITY_EVENT sends "community_button" and HEX_WINDOW_EVENT sends "hex_window_event", so
     * the two names don't always match.
     */
    enum AnalyticsEvents {
        CHALLENGE_MODE("challenge_mode"),

        GDPR_POPUP_EVENT("gdpr_popup"),

        RATE_ME_FLOW_SIMPLE_WINDOW_EVENT("rate_me_flow_simple"),
        RATE_ME_FLOW_WINDOW_EVENT("rate_me_flow"),
        LEGACY_RATE_ME_WINDOW_EVENT("legacy_rate_me"),

        REMOVE_ADS_POPUP_EVENT("remove_ads_popup"),
        REMOVE_ADS_TOP_MENU("remove_ads_top_menu"),
        ADD_MORE_HINTS_POPUP_EVENT("add_more_hints_popup"),
        MULTIPLY_XP_EVENT("multiply_xp"),
        SOCIAL_FOLLOW_REWARD_EVENT("social_reward"),
        MY_BANNER_EVENT("my_banner"),
        ADVERTISE_POPUP_EVENT("advertise_popup"),
        COMMUNITY_EVENT("community_button"),
        MORE_GAMES_EVENT("more_games"),
        GEN_SQUARE_START("gen_square_start"),
        GEN_HEX_START("gen_hex_start"),
        GEN_SQUARE_END("gen_square_end"),
        GEN_HEX_END("gen_hex_end"),

        /**
         * Milestone events in steps of five completed levels, from 5 up to 30.
         */
        LEVELS_COMPLETED_5("levels_completed_5"),
        LEVELS_COMPLETED_10("levels_completed_10"),
        LEVELS_COMPLETED_15("levels_completed_15"),
        LEVELS_COMPLETED_20("levels_completed_20"),
        LEVELS_COMPLETED_25("levels_completed_25"),
        LEVELS_COMPLETED_30("levels_completed_30"),

        LEVEL_RESTART_EVENT("level_restart"),
        LEVEL_HINT_EVENT("level_hint"),
        LOADING_STARTED_EVENT("loading_started"),
        LOADING_FINISHED_EVENT("loading_finished"),
        TUTORIAL_STARTED_EVENT("tutorial_started"),
        TUTORIAL_FINISHED_EVENT("tutorial_finished"),
        PLAY_BUTTON_PRESSED_EVENT("play_button_pressed"),
        WELCOME_GIFT_EVENT("welcome_gift"),
        WELCOME_STORE_DEAL_EVENT("welcome_store_deal"),
        HEX_WINDOW_EVENT("hex_window_event"),
        STORE_WINDOW_EVENT("store_window"),
        STATS_WINDOW_EVENT("stats_window"),
        DAILY_PUZZLE_EVENT("daily_puzzles"),
        INFINITE_PUZZLE_EVENT("infinite_puzzles"),
        UNLOCK_LEVEL_PACK_ADS_EVENT("unlock_pack_ads");

        /**
         * This string is what gets passed to logEvent or logSingleStringParamEvent as the eventID.
         */
        public String value;

        AnalyticsEvents(String value) {
            this.value = value;
        }
    }

    /**
     * User property names, meant for the propertyID argument of setProperty.
     */
    enum AnalyticsProperties {
        NOTIFICATION_SETTING_PREFERENCE("notifications_active"),
        LANGUAGE_SETTING_PREFERENCE("language"),
        EXPLICIT_SIGN_OUT_PREFERENCE("explicit_sign_out");

        public String value;

        AnalyticsProperties(String value) {
            this.value = value;
        }
    }

    /**
     * Event parameter key names. No method here takes them directly; they are exposed only as
     * value strings.
     */
    enum AnalyticsParams {
        GENERIC_VALUE("generic_value"),
        IS_CHALLENGE("is_challenge"),
        PR_TIME_TO_COMPLETE("pr_time_to_complete");

        public String value;

        AnalyticsParams(String value) {
            this.value = value;
        }
    }

    /**
     * Remote config keys, looked up by passing their value to remoteConfigGetString.
     */
    enum RemoteConfigKeys {
        GENERAL_SETTINGS("general_settings"),
        MY_BANNER("my_banner_config"),
        MY_ADVERTISE_POPUP("my_advertise_popup_config");

        public String value;

        RemoteConfigKeys(String value) {
            this.value = value;
        }
    }

    void logEvent(String eventID);

    /**
     * Logs an event carrying one string; the parameter key that holds the string is left to the
     * implementation.
     */
    void logSingleStringParamEvent(String eventID,
                                   String value);

    /**
     * Level start and complete both take a challenge flag. Complete also takes a float time to
     * complete whose unit is set by the implementation.
     */
    void logLevelStart(String levelID, boolean isChallenge);

    void logLevelRestart(String levelID);

    void logLevelHintUsage(String levelID);

    void logLevelComplete(String levelID, boolean isChallenge, float timeToComplete);

    void setProperty(String propertyID, String value);

    /**
     * Sends free-form text to crash reporting.
     */
    void crashLog(String data);

    /**
     * Returns the remote config string for a key, usually a RemoteConfigKeys value.
     */
    String remoteConfigGetString(String key);

    void setFirebaseEventsListener(FirebaseEventsListener listener);

}
