/*
 * Maps each constant to a fixed string key, which the constructor stores in the public value
 * field. The key can be reached only through value, because name() returns the constant's own
 * identifier, and that identifier often differs from the key. Keys follow no single spelling rule.
 * Most are camelCase, but some contain hyphens, such as "tutorial1-1" and "iap-tier-1-title", and
 * others reword the constant name. A new key therefore can't be derived from its constant name and
 * has to be written out exactly. Constants are grouped with blank lines, but nothing in the code
 * ties a group together.
 */
package com.miriro.chroma.enums;

public enum MyBundle {

    /**
     * FONT is ordinal 0, so adding a constant above it shifts the ordinal of every constant in
     * this enum.
     */
    FONT("font"),
    FONT_ITALIC("fontItalic"),
    MIRIRO("miriro"),
    MIRIRO_STUDIO("miriroStudio"),
    GAME_TITLE_UPPERCASE("gameTitleUppercase"),
    GAME_TITLE("gameTitle"),

    /**
     * The first four tutorial keys keep hyphens ("tutorial1-1" to "tutorial1-3", "tutorial0-1"),
     * while the others are camelCase.
     */
    TUTORIAL_1_1("tutorial1-1"),
    TUTORIAL_1_2("tutorial1-2"),
    TUTORIAL_1_3("tutorial1-3"),
    TUTORIAL_SHUFFLED("tutorialShuffled"),
    TUTORIAL_DECOY("tutorialDecoy"),
    TUTORIAL_CLONE("tutorialClone"),
    TUTORIAL_KEYLESS("tutorialKeyless"),
    TUTORIAL_0_1("tutorial0-1"),
    INVENTORY_LABEL("inventoryLabel"),
    GRID_LABEL("gridLabel"),
    /**
     * Ten numbered keys, "levelCompleteWord1" to "levelCompleteWord10"; the digit in each key
     * matches the one in its constant name.
     */
    LEVEL_COMPLETE_WORD_1("levelCompleteWord1"),
    LEVEL_COMPLETE_WORD_2("levelCompleteWord2"),
    LEVEL_COMPLETE_WORD_3("levelCompleteWord3"),
    LEVEL_COMPLETE_WORD_4("levelCompleteWord4"),
    LEVEL_COMPLETE_WORD_5("levelCompleteWord5"),
    LEVEL_COMPLETE_WORD_6("levelCompleteWord6"),
    LEVEL_COMPLETE_WORD_7("levelCompleteWord7"),
    LEVEL_COMPLETE_WORD_8("levelCompleteWord8"),
    LEVEL_COMPLETE_WORD_9("levelCompleteWord9"),
    LEVEL_COMPLETE_WORD_10("levelCompleteWord10"),
    TAP_TO_CONTINUE("tapToContinue"),

    /**
     * In this group each key is the constant name in camelCase, except SYSTEM_DEFAULT_LANGUAGE,
     * whose key is just "systemDefault".
     */
    LEVEL("level"),
    PLAY("play"),
    PRESENTS("presents"),
    CONTINUE("continue"),
    LEVELS("levels"),
    SETTINGS("settings"),
    STORE("store"),
    SHUFFLED("shuffled"),
    CLONES("clones"),
    DECOYS("decoys"),
    KEYLESS("keyless"),
    SIGN_IN("signIn"),
    SIGN_OUT("signOut"),
    ACHIEVEMENTS("achievements"),
    PRIVACY("privacy"),
    RESET_PROGRESS("resetProgress"),
    MORE_GAMES("moreGames"),
    SYSTEM_DEFAULT_LANGUAGE("systemDefault"),
    WEBSITE("website"),
    CONTACT_US("contactUs"),
    MUSIC_TRACKS_INFO("musicTracksInfo"),

    /**
     * The key "storeBundlesSection" is plural although the constant name is singular.
     */
    STORE_BUNDLE_SECTION("storeBundlesSection"),
    SPECIAL_BUNDLE_TITLE("specialBundleTitle"),
    HEX_BUNDLE_TITLE("hexBundleTitle"),
    SPECIAL_BUNDLE_LIMITED_TIME_OFFER_LABEL("limitedTimeOfferLabel"),
    SPECIAL_BUNDLE_LIMITED_TIME_OFFERS_LABEL("limitedTimeOffersLabel"),
    /**
     * This key is "limitedTimeOfferTimer", and the two welcome DEAL_WINDOW_ keys say "Bundle"
     * where their names say OFFER.
     */
    SPECIAL_BUNDLE_LIMITED_TIME_TIMER("limitedTimeOfferTimer"),
    DEAL_WINDOW_WELCOME_OFFER_TITLE("dealWindowWelcomeBundleTitle"),
    DEAL_WINDOW_WELCOME_OFFERS_TITLE("dealWindowWelcomePluralBundleTitle"),
    DEAL_WINDOW_LAST_CHANCE_TITLE("dealWindowLastChanceTitle"),
    DEAL_WINDOW_ENDING_SOON_TITLE("dealWindowEndingSoonTitle"),
    DEAL_WINDOW_HEX_EXPANSION_TITLE("dealWindowHexExpansionTitle"),
    SPECIAL_BUNDLE_PERCENTAGE_OFF("percentageOff"),

    HEX_EXPANSION_WINDOW_TITLE("hexExpansionWindowTitle"),
    HEX_EXPANSION_WINDOW_MESSAGE("hexExpansionWindowMessage"),


    /**
     * EASY, MEDIUM and HARD belong to this enum only; MEDIUM here is a different constant from
     * GenLevelSize.MEDIUM.
     */
    EASY("easy"),
    MEDIUM("medium"),
    HARD("hard"),


    INFINITE_PUZZLES_WINDOW_TITLE("infinitePuzzlesWindowTitle"),
    INFINITE_PUZZLES_WINDOW_LOCKED_MESSAGE("infinitePuzzlesWindowLockedMessage"),
    /**
     * The key is "infinitePuzzlesWindowUnlockMessage", without the "ed" that appears in the
     * constant name.
     */
    INFINITE_PUZZLES_WINDOW_UNLOCKED_MESSAGE("infinitePuzzlesWindowUnlockMessage"),

    /**
     * Several STORE_ keys drop the "store" prefix, for example "noAdsLabel", while
     * STORE_BEST_VALUE_LABEL keeps it as "storeBestValue".
     */
    STORE_PERKS_SECTION("storePerksSection"),
    STORE_HINTS_SECTION("storeHintsSection"),
    STORE_SUPPORT_SECTION("storeSupportSection"),
    STORE_SUPPORT_SECTION_MESSAGE("storeSupportSectionMessage"),
    STORE_NO_ADS_LABEL("noAdsLabel"),
    STORE_UNLIMITED_HINTS_LABEL("unlimitedHintsLabel"),
    STORE_UNLOCK_ALL_SQUARE_PACKS_LABEL("unlockAllSquarePacksLabel"),
    STORE_UNLOCK_ALL_HEX_PACKS_LABEL("unlockAllHexPacksLabel"),
    STORE_UNLOCK_LEVELS_SQUARE_PACKS_LABEL("unlockLevelsSquarePacksLabel"),
    STORE_UNLOCK_LEVELS_HEX_PACKS_LABEL("unlockLevelsHexPacksLabel"),
    STORE_BEST_VALUE_LABEL("storeBestValue"),
    STORE_POPULAR_LABEL("storePopular"),
    DONATION_MESSAGE("donationMessage"),
    /**
     * The X in STORE_WATCH_AD_X does not appear in its key "watchAdsHint"; the 1 variant's key is
     * "watchAdsHint1".
     */
    STORE_WATCH_AD_X("watchAdsHint"),
    STORE_WATCH_AD_1("watchAdsHint1"),
    /**
     * These three use hyphenated "iap-N-title" keys, with N from 1 to 3, unlike the camelCase keys
     * around them.
     */
    STORE_NO_ADS_IAP_TITLE("iap-1-title"),
    STORE_UNLIMITED_HINTS_IAP_TITLE("iap-2-title"),
    STORE_ALL_LEVELS_IAP_TITLE("iap-3-title"),

    STORE_SUPPORT_US("supportUs"),
    NO_ADS_UNLOCKED_MESSAGE("noAdsUnlockedMessage"),
    HINTS_ADDED_TO_YOUR_BALANCE_MESSAGE("hintsAddedToYourBalanceMessage"),
    UNLIMITED_HINTS_UNLOCKED_MESSAGE("unlimitedHintsUnlockedMessage"),
    SQUARE_LEVEL_PACKS_UNLOCKED_MESSAGE("squareLevelPacksUnlockedMessage"),
    HEX_LEVEL_PACKS_UNLOCKED_MESSAGE("hexLevelPacksUnlockedMessage"),
    PREMIUM_UNLOCKED_MESSAGE("premiumUnlockedMessage"),
    SUPPORT_PURCHASE_MESSAGE("supportPurchaseMessage"),
    /**
     * The tier keys follow "iap-tier-N-title", where N from 1 to 5 matches the digit in
     * TIER_N_LABEL.
     */
    TIER_1_LABEL("iap-tier-1-title"),
    TIER_2_LABEL("iap-tier-2-title"),
    TIER_3_LABEL("iap-tier-3-title"),
    TIER_4_LABEL("iap-tier-4-title"),
    TIER_5_LABEL("iap-tier-5-title"),
    /**
     * RESTORE_PURCHASE is singular, but its key "restorePurchases" is plural.
     */
    RESTORE_PURCHASE("restorePurchases"),
    NOTHING_TO_RESTORE("nothingToRestore"),
    RESTORE_SUCCESSFUL("restoreSuccessful"),
    TRANSACTION_FAILED("transactionFailed"),
    TRANSACTION_CANCELED("transactionCanceled"),
    TRANSACTION_SUCCESSFUL("transactionSuccessful"),
    NOTHING_ELSE_TO_PURCHASE("nothingElseToPurchase"),
    NO_INTERNET_CONNECTION("noInternetConnection"),
    FAILED_TO_LOAD_ITEMS_INFORMATION("failedToLoadItemsInformation"),
    PROCESSING("processing"),
    COMMUNITY_MESSAGE("communityMessage"),
    COMMUNITY_MESSAGE_REWARD("communityMessageReward"),

    DESIGNED_BY_LABEL("designedByLabel"),
    SOUND_TRACK_LABEL("soundTrackLabel"),
    SOUND_TRACK_NAME("soundTrackName"),
    SOUND_TRACK_AUTHOR_PREPOSITION("soundTrackAuthorPreposition"),
    SOUND_TRACK_AUTHOR("soundTrackAuthor"),

    NOTIFICATION_TITLE("notificationTitle"),
    NOTIFICATION_MESSAGE("notificationMessage"),
    /**
     * The 30-minute keys come in title/message pairs numbered 1 to 3, and each pair shares its
     * trailing digit.
     */
    NOTIFICATION_30_MIN_TITLE_1("notification30MinTitle1"),
    NOTIFICATION_30_MIN_MESSAGE_1("notification30MinMessage1"),
    NOTIFICATION_30_MIN_TITLE_2("notification30MinTitle2"),
    NOTIFICATION_30_MIN_MESSAGE_2("notification30MinMessage2"),
    NOTIFICATION_30_MIN_TITLE_3("notification30MinTitle3"),
    NOTIFICATION_30_MIN_MESSAGE_3("notification30MinMessage3"),


    NOTIFICATION_LABEL("notificationLabel"),
    NOTIFICATION_DISABLED_WARNING("notificationDisabledWarning"),
    DARK_MODE_LABEL("darkModeLabel"),
    HAPTIC_LABEL("hapticLabel"),

    WELCOME_REWARD_WINDOW_TITLE("welcomeRewardWindowTitle"),
    WELCOME_REWARD_WINDOW_PREPARATION_MESSAGE("welcomeRewardWindowPreparationMessage"),
    WELCOME_REWARD_WINDOW_READY_MESSAGE("welcomeRewardWindowReadyMessage"),
    /**
     * The key "welcomeRewardWindowNotifyMeButton" contains a "Me" that the constant name lacks.
     */
    WELCOME_REWARD_WINDOW_NOTIFY_BUTTON("welcomeRewardWindowNotifyMeButton"),
    WELCOME_REWARD_WINDOW_SPIN_BUTTON("welcomeRewardWindowSpinButton"),
    WELCOME_REWARD_NOTIFICATION_TITLE("welcomeRewardNotificationTitle"),
    WELCOME_REWARD_NOTIFICATION_MESSAGE("welcomeRewardNotificationMessage"),


    /**
     * REWARD_AD_ names map to "rewarded..." keys, and REWARD_AD_HINT_MESSAGE becomes
     * "rewardedHintMessage", dropping "Ad".
     */
    REWARD_AD_IS_LOADING("rewardedAdIsLoading"),
    REWARD_AD_FAILED_TO_LOAD("rewardedAdFailedToLoad"),
    REWARD_AD_HINT_MESSAGE("rewardedHintMessage"),

    RESET_PROGRESS_WINDOW_TITLE("resetProgressWindowTitle"),
    RESET_PROGRESS_WINDOW_MESSAGE("resetProgressWindowMessage"),

    LEVEL_PACK_LOCKED_WINDOW_TITLE("levelPackLockedWindowTitle"),
    LEVEL_PACK_LOCKED_WINDOW_MESSAGE("levelPackLockedWindowMessage"),


    /**
     * In this group the constant suffix doesn't predict the key: LOCKED_TOAST is
     * "challengeWindowLockedMessage", and ACTIVATE, ACTIVE and DISABLED use "challengeMode..."
     * keys.
     */
    CHALLENGE_WINDOW_TITLE("challengeWindowTitle"),
    CHALLENGE_WINDOW_UNLOCK_MESSAGE("challengeWindowUnlockMessage"),
    CHALLENGE_WINDOW_INSTRUCTION_MESSAGE("challengeWindowInstructionMessage"),
    CHALLENGE_WINDOW_SKULL_MESSAGE("challengeWindowSkullMessage"),
    CHALLENGE_WINDOW_ACTIVATE_BUTTON("challengeModeActivateButton"),
    CHALLENGE_WINDOW_LOCKED_TOAST("challengeWindowLockedMessage"),
    CHALLENGE_WINDOW_ACTIVE_TOAST("challengeModeActive"),
    CHALLENGE_WINDOW_DISABLED_TOAST("challengeModeDisabled"),


    DAILY_PUZZLES_WINDOW_TITLE("dailyPuzzlesWindowTitle"),
    DAILY_PUZZLES_WINDOW_LOCKED_MESSAGE("dailyPuzzlesWindowLockedMessage"),
    DAILY_PUZZLES_WINDOW_UNLOCK_MESSAGE("dailyPuzzlesWindowUnlockMessage"),

    /**
     * The twelve months are declared consecutively in calendar order, so DECEMBER.ordinal() equals
     * JANUARY.ordinal() + 11.
     */
    JANUARY("january"),
    FEBRUARY("february"),
    MARCH("march"),
    APRIL("april"),
    MAY("may"),
    JUNE("june"),
    JULY("july"),
    AUGUST("august"),
    SEPTEMBER("september"),
    OCTOBER("october"),
    NOVEMBER("november"),
    DECEMBER("december"),

    /**
     * The two title constants map to plural keys, "levelsWindowPacksTitle" and
     * "levelsWindowLevelsTitle", and UNLOCK_ALL_BUTTON maps to just "unlockAll".
     */
    LEVELS_WINDOW_PACK_TITLE("levelsWindowPacksTitle"),
    LEVELS_WINDOW_LEVEL_TITLE("levelsWindowLevelsTitle"),
    SQUARE_LABEL("squareLabel"),
    HEXAGON_LABEL("hexagonLabel"),
    UNLOCK_ALL_BUTTON("unlockAll"),
    CLASSIC_LEVELS_LABEL("classicLevelsLabel"),
    EXTRA_LEVELS_LABEL("extraLevelsLabel"),
    LEVEL_PACK_LABEL("levelPackLabel"),
    EXTRA_SQUARE_LEVEL_PACK_LABEL("extraSquareLevelPackLabel"),
    HEXAGON_LEVEL_PACK_LABEL("hexagonLevelPackLabel"),

    /**
     * Six rank labels declared consecutively, so their ordinals rise by one from NOVICE to
     * LEGENDARY.
     */
    NOVICE("novice"),
    BEGINNER("beginner"),
    INTERMEDIATE("intermediate"),
    ADVANCED("advanced"),
    EXPERT("expert"),
    LEGENDARY("legendary"),

    /**
     * PACK_NAME_HEX_SAMPLE comes first, then PACK_NAME_1 to PACK_NAME_7 with keys "packName1" to
     * "packName7".
     */
    PACK_NAME_HEX_SAMPLE("packNameHexSample"),
    PACK_NAME_1("packName1"),
    PACK_NAME_2("packName2"),
    PACK_NAME_3("packName3"),
    PACK_NAME_4("packName4"),
    PACK_NAME_5("packName5"),
    PACK_NAME_6("packName6"),
    PACK_NAME_7("packName7"),

    ART_GALLERY_TITLE("artGalleryTitle"),
    UNLOCKED_GIFT_TITLE("unlockedGiftTitle"),
    /**
     * Here the key reorders the words as "unlockedGiftMusicMessage", and the gallery key
     * "unlockedGiftGalleryLevel" has no "Message" at all.
     */
    UNLOCKED_GIFT_MESSAGE_MUSIC("unlockedGiftMusicMessage"),
    UNLOCKED_GIFT_MESSAGE_GALLERY_LEVEL("unlockedGiftGalleryLevel"),
    UNLOCKED_GIFT_MESSAGE_HINT("unlockedGiftHintMessage"),

    CATEGORY_COMPLETE_MESSAGE_STARTER("categoryCompleteMessageStarter"),
    CATEGORY_COMPLETE_MESSAGE_DEFAULT("categoryCompleteMessageDefault"),

    /**
     * The GAME_COMPLETE_ keys add "Window", as in "gameCompleteWindowTitle".
     */
    GAME_COMPLETE_TITLE("gameCompleteWindowTitle"),
    GAME_COMPLETE_MESSAGE_1("gameCompleteWindowMessage1"),
    GAME_COMPLETE_MESSAGE_2("gameCompleteWindowMessage2"),

    RATE_ME_TITLE("rateMeTitle"),
    RATE_ME_MESSAGE("rateMeMessage"),
    RATE_NOW_OPTION("rateNowOption"),
    RATE_LATER_OPTION("rateLaterOption"),
    RATE_NEVER_OPTION("rateNeverOption"),

    RATE_ME_FLOW_TITLE("rateMeFlowTitle"),
    RATE_ME_FLOW_MESSAGE_ENJOYING("rateMeFlowMessageEnjoying"),
    RATE_ME_FLOW_MESSAGE_FEEDBACK("rateMeFlowMessageFeedback"),
    RATE_ME_FLOW_MESSAGE_RATING("rateMeFlowMessageRating"),
    RATE_ME_FLOW_BUTTON_YES("rateMeFlowButtonYes"),
    RATE_ME_FLOW_BUTTON_NOT_REALLY("rateMeFlowButtonNotReally"),
    RATE_ME_FLOW_BUTTON_SURE("rateMeFlowButtonSure"),
    RATE_ME_FLOW_BUTTON_MAYBE_LATER("rateMeFlowButtonMaybeLater"),
    RATE_ME_FLOW_BUTTON_NO_THANKS("rateMeFlowButtonNoThanks"),

    RATE_ME_FLOW_SIMPLE_TITLE("rateMeFlowSimpleTitle"),
    /**
     * The question and feedback keys reverse the word order of their names:
     * "rateMeFlowSimpleMessageQuestion" and "rateMeFlowSimpleMessageFeedback".
     */
    RATE_ME_FLOW_SIMPLE_QUESTION_MESSAGE("rateMeFlowSimpleMessageQuestion"),
    RATE_ME_FLOW_SIMPLE_FEEDBACK_MESSAGE("rateMeFlowSimpleMessageFeedback"),
    RATE_ME_FLOW_SIMPLE_SUBMIT("rateMeFlowSimpleSubmit"),

    REMOVE_ADS_WINDOW_TITLE("removeAdsWindowTitle"),
    REMOVE_ADS_WINDOW_MESSAGE("removeAdsWindowMessage"),
    REMOVE_ADS_BUTTON("removeAdsButton"),

    WATCH_ADS_WINDOW_TITLE("removeAdsWindowTitle"),
    WATCH_ADS_WINDOW_MESSAGE("removeAdsWindowMessage"),
    WATCH_ADS_WINDOW_GET_("removeAdsButton"),

    HINT_WINDOW_TITLE("hintWindowTitle"),
    HINT_WINDOW_MESSAGE("hintWindowMessage"),
    /**
     * HINT_WINDOW_UNLIMITED_HINTS carries "hintWindowUnlimitedButton", not a key built from its
     * name.
     */
    HINT_WINDOW_UNLIMITED_HINTS("hintWindowUnlimitedButton"),


    /**
     * The X and 1 forms have separate keys, "getXHints" versus "get1Hint" and "plusXHints" versus
     * "plus1Hint".
     */
    HINT_SHORT_AD("hintShortAd"),
    HINT_LONG_AD("hintLongAd"),
    GET_X_HINTS("getXHints"),
    PLUS_X_HINTS("plusXHints"),
    GET_1_HINT("get1Hint"),
    PLUS_1_HINT("plus1Hint"),

    HINT_INSTRUCTION_WINDOW_TITLE("hintInstructionWindowTitle"),
    HINT_INSTRUCTION_WINDOW_CELL_MESSAGE("hintInstructionWindowCellMessage"),
    HINT_INSTRUCTION_WINDOW_COLOR_MESSAGE("hintInstructionWindowColorMessage"),

    COLOR_SWITCH_WINDOW_TITLE("colorSwitchWindowTitle"),
    COLOR_SWITCH_WINDOW_MESSAGE("colorSwitchWindowMessage"),

    /**
     * Several stats keys add or change words: STATS_LEVEL_LABEL is "statsUserLevelLabel" and
     * STATS_RESTART_LABEL is "statsRestartsLabel".
     */
    STATS_WINDOW_TITLE("statsWindowTitle"),
    STATS_WINDOW_MESSAGE("statsWindowMessage"),
    STATS_USER_SECTION("statsUserSection"),
    STATS_LEVEL_LABEL("statsUserLevelLabel"),
    STATS_EXPERIENCE_LABEL("statsUserExperiencePointsLabel"),
    STATS_PLAYTIME_LABEL("statsUserPlaytimeLabel"),
    STATS_LEVEL_SECTION("statsLevelsSection"),
    STATS_NORMAL_LEVEL_LABEL("statsNormalLevelLabel"),
    STATS_HEX_LEVEL_LABEL("statsHexLevelLabel"),
    STATS_CHALLENGE_LEVEL_LABEL("statsChallengeLevelLabel"),
    STATS_DAILY_PUZZLE_LEVEL_LABEL("statsDailyPuzzlesLevelLabel"),
    STATS_GALLERY_LEVEL_LABEL("statsGalleryLevelLabel"),
    STATS_ACTIONS_SECTION("statsUserActionsSection"),
    STATS_HINTS_LABEL("statsHintsLabel"),
    STATS_RESTART_LABEL("statsRestartsLabel"),
    STATS_TILES_PLACED_LABEL("statsTilesPlacedLabel"),

    EXIT_WINDOW_TITLE("exitWindowTitle"),
    EXIT_WINDOW_MESSAGE("exitWindowMessage"),

    /**
     * These are text keys only and are a separate type from GDPRStatus, whose values are strings
     * such as "consentTargeted".
     */
    GDPR_TITLE("gdprTitle"),
    GDPR_INTRO_MESSAGE_A("gdprIntroMessageA"),
    GDPR_INTRO_MESSAGE_B("gdprIntroMessageB"),
    GDPR_INTRO_MESSAGE_C("gdprIntroMessageC"),
    GDPR_PRIVACY_POLICY_LINK("gdprPrivacyPolicyLink"),
    GDPR_CONSENT_TARGETED_ADS("gdprConsentTargetedAds"),
    GDPR_CONSENT_NON_TARGETED_ADS("gdprConsentNonTargetedAds"),
    GDPR_PAY_FOR_APP("gdprPayForApp"),
    GDPR_DECISION_MESSAGE_TARGETED("gdprDecisionMessageTargeted"),
    GDPR_DECISION_MESSAGE_NON_TARGETED("gdprDecisionMessageNonTargeted"),

    /**
     * In this group each key is the camelCase form of its name, for example OPEN_SETTINGS becomes
     * "openSettings".
     */
    EXIT("exit"),
    OPEN("open"),
    CLOSE("close"),
    CANCEL("cancel"),
    CONFIRM("confirm"),
    UNLOCK("unlock"),
    LOCKED("locked"),
    OWNED("owned"),
    INFORMATION("information"),
    CONGRATULATIONS("congratulations"),
    TRY_NOW("tryNow"),
    RESET("reset"),
    OPEN_SETTINGS("openSettings"),
    COLLECT("collect"),
    NEW("new"),
    HOME("home"),
    OR("or"),
    LOADING_FROM_CLOUD("loadingFromCloud"),
    /**
     * This semicolon closes the constant list and is required because a field and a constructor
     * follow; the comma before it is legal.
     */
    ;

    /**
     * Set by the constructor to that constant's key; each constant is one shared instance, so
     * every reader sees the same value.
     */
    public String value;

    /**
     * Enum constructors are implicitly private, so only the constant list above calls this, once
     * per constant when the enum class initializes.
     */
    MyBundle(String value) {
        this.value = value;
    }

}
