/*
 * Wraps a gdx-pay PurchaseManager that may be null so the game can read store prices, buy items
 * and restore purchases, and turns store results into changes to saved preferences and to what is
 * on screen. tryToInstallPurchaseManager registers every IAP constant as an offer and every
 * StoreParam entry, then installs an observer. Each observer callback posts its work to the render
 * thread, runs this class's private handler first and then notifies every registered
 * StoreListener. Purchases and restores pick a grant method by transaction identifier, and a
 * restore can also revoke entitlements it did not see when the game enables revoking. While the
 * manager is null, each public store call only logs and returns.
 */
package com.miriro.chroma.managers;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.ItemAlreadyOwnedException;
import com.badlogic.gdx.pay.Offer;
import com.badlogic.gdx.pay.OfferType;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.ObjectSet;
import com.miriro.chroma.MyGame;
import com.miriro.chroma.enums.GDPRStatus;
import com.miriro.chroma.enums.LevelType;
import com.miriro.chroma.managers.listeners.StoreListener;

public class IAPManager {
    /**
     * Built from the runtime class's simple name, so every log line from this class carries the
     * same prefix.
     */
    private final String TAG = getClass().getSimpleName();
    private final MyGame myGame;
    private PurchaseManager purchaseManager;
    /**
     * Set to true as soon as there is no manager to install, or later inside the posted install
     * success or install error callback. It is never set while an install is still pending.
     */
    private boolean triedToInstall;
    /**
     * A set, so registering the same listener twice still gives one entry, and each event reaches
     * that listener once.
     */
    private ObjectSet<StoreListener> storeListeners = new ObjectSet<>();

    /**
     * purchaseManager may be null, for example on a platform without a store. Every public method
     * checks for null before touching it.
     */
    public IAPManager(MyGame myGame, PurchaseManager purchaseManager) {
        this.myGame = myGame;
        this.purchaseManager = purchaseManager;
    }

    /**
     * Null listeners are dropped here, so the notification loops never meet one.
     */
    public void addListener(StoreListener storeListener){
        if(storeListener == null)
            return;

        storeListeners.add(storeListener);
    }

    /**
     * Returns null when there is no manager. formatPrice accepts that null and shows "N/A".
     */
    public Information getInformation(String identifier){
        if(purchaseManager == null){
            Gdx.app.log(TAG, String.format("CANNOT FETCH INFORMATION FOR ITEM [%s], PURCHASE MANAGER IS NULL.", identifier));
            return null;
        }
        return purchaseManager.getInformation(identifier);
    }

    /**
     * Only starts the purchase. The outcome arrives later through the observer installed by
     * tryToInstallPurchaseManager, as handlePurchase, handlePurchaseError or
     * handlePurchaseCanceled.
     */
    public void purchase(String identifier) {
        if(purchaseManager == null){
            Gdx.app.log(TAG, String.format("CANNOT PURCHASE ITEM [%s], PURCHASE MANAGER IS NULL.", identifier));
            return;
        }
        purchaseManager.purchase(identifier);
    }

    /**
     * The outcome arrives later through the observer as handleRestore or handleRestoreError.
     */
    public void purchaseRestore(){
        if(purchaseManager == null){
            Gdx.app.log(TAG, "CANNOT RESTORE ITEMS, PURCHASE MANAGER IS NULL.");
            return;
        }
        purchaseManager.purchaseRestore();
    }

    /**
     * Does nothing when the manager reports it is already installed, so calling this again does
     * not register the offers twice or replace the observer.
     */
    public void tryToInstallPurchaseManager(){
        if(purchaseManager == null) {
            triedToInstall = true;
            Gdx.app.log(TAG, "CANNOT INSTALL PURCHASE MANAGER, VALUE IS NULL.");
            return;
        }

        if(!purchaseManager.installed()){
            PurchaseManagerConfig purchaseManagerConfig = new PurchaseManagerConfig();

            // Each IAP constant becomes an offer with its own type and identifier. A constant
            // added to the enum is therefore registered with the store without any other change
            // here, but it is granted only if the handlers below match its identifier.
            for (IAP iap: IAP.values())
                purchaseManagerConfig.addOffer(new Offer().setType(iap.getOfferType()).setIdentifier(iap.getIdentifier()));

            // Each StoreParam adds its parameter under its store name key.
            for (StoreParam storeParam: StoreParam.values())
                purchaseManagerConfig.addStoreParam(storeParam.getStoreName(), storeParam.getParam());

            purchaseManager.install(new PurchaseObserver() {

                @Override
                public void handleInstall() {
                    // Every callback hands its work to Gdx.app.postRunnable, which runs it on the
                    // render thread. Preference writes, window changes and listener calls
                    // therefore happen there, whatever thread the store calls back on.
                    Gdx.app.postRunnable(() -> {
                        Gdx.app.log(TAG, "Store install succeeded.");
                        triedToInstall = true;
                    });
                }

                @Override
                public void handleInstallError(final Throwable t) {
                    Gdx.app.postRunnable(() -> {
                        triedToInstall = true;
                        Gdx.app.log(TAG, "Store install error: " + t.getLocalizedMessage());
                    });
                }

                @Override
                public void handleRestore(final Transaction[] transactions) {
                    Gdx.app.postRunnable(() -> {
                        Gdx.app.log(TAG, "Store restore succeeded");
                        // The private handler runs before the listeners, so listeners already see
                        // the restored entitlements in the preferences.
                        IAPManager.this.handleRestore(transactions);
                        for(StoreListener listener: storeListeners)
                            listener.handleRestore(transactions);
                    });
                }

                @Override
                public void handleRestoreError(final Throwable t) {
                    Gdx.app.postRunnable(() -> {
                        Gdx.app.log(TAG, "Store restore failed");
                        IAPManager.this.handleRestoreError(t);
                        for(StoreListener listener: storeListeners)
                            listener.handleRestoreError(t);
                    });
                }

                @Override
                public void handlePurchase(final Transaction transaction) {
                    Gdx.app.postRunnable(() -> {
                        Gdx.app.log(TAG, "Store purchase succeeded");
                        // Grants the item before the listeners are told, so a listener that
                        // refreshes the store UI reads the updated preferences.
                        IAPManager.this.handlePurchase(transaction);
                        for(StoreListener listener: storeListeners)
                            listener.handlePurchase(transaction);
                    });
                }

                @Override
                public void handlePurchaseError(final Throwable t) {{
                    Gdx.app.postRunnable(() -> {
                        Gdx.app.log(TAG, "Store purchase failed");
                        // On Android, an ItemAlreadyOwnedException also leads to a restore inside
                        // this handler.
                        IAPManager.this.handlePurchaseError(t);
                        for(StoreListener listener: storeListeners)
                            listener.handlePurchaseError(t);
                    });
                }}

                @Override
                public void handlePurchaseCanceled() {
                    Gdx.app.postRunnable(() -> {
                        Gdx.app.log(TAG, "Store purchase cancelled");
                        // The private handler has no effect, so only the listeners react to a
                        // cancel.
                        IAPManager.this.handlePurchaseCanceled();
                        for(StoreListener listener: storeListeners)
                            listener.handlePurchaseCanceled();
                    });
                }
            }, purchaseManagerConfig, true);
        }
    }

    /**
     * With a null manager this does nothing.
     */
    public void dispose(){
        if(purchaseManager != null) {
            purchaseManager.dispose();
        }
    }

    /**
     * Each flag records that an entitlement was seen in this restore. The revoke step below checks
     * the flags only after every transaction has been granted. Example with only premium_chroma
     * restored and revoking enabled: handlePremiumPurchase(false) grants hints, square packs and
     * no-ads, the first three revoke checks are skipped because purchasePremium is true, and the
     * hex packs and XP multiplier are revoked.
     */
    private void handleRestore(Transaction[] transactions) {
        boolean purchaseNoAds = false,
                purchaseUnlimitedHints = false,
                purchaseAllSquareLevelPacks = false,
                purchaseAllHexLevelPacks = false,
                purchasePermanentXPMultiplier = false,
                purchasePremium = false;
        // An empty array only logs, but it still reaches the revoke block. With revoking enabled,
        // all five checked entitlements are then revoked.
        if(transactions.length == 0){
            Gdx.app.log(TAG, "nothing to restore.");
        }
        else {
            // An identifier that matches no branch, such as the SUPPORT items, is skipped with no
            // effect and sets no flag.
            for(Transaction transaction: transactions){
                Gdx.app.log(TAG, "RESTORING ID: " + transaction.getIdentifier());
                if(transaction.getIdentifier().equals(IAP.UNLOCK_NO_ADS.getIdentifier())){
                    // false is passed on to the preference setter as its third argument, marking
                    // this as a restore rather than a first purchase.
                    handleNoAdsPurchase(false);
                    purchaseNoAds = true;
                }
                else if(transaction.getIdentifier().equals(IAP.UNLOCK_UNLIMITED_HINTS.getIdentifier())){
                    handleUnlimitedHintsPurchase(false);
                    purchaseUnlimitedHints = true;
                }
                else if(transaction.getIdentifier().equals(IAP.UNLOCK_ALL_SQUARE_LEVEL_PACKS.getIdentifier())){
                    handleAllSquareLevelPacksUnlockedPurchase(false);
                    purchaseAllSquareLevelPacks = true;
                }
                else if(transaction.getIdentifier().equals(IAP.UNLOCK_HEX_LEVEL_PACKS.getIdentifier())
                        || transaction.getIdentifier().equals(IAP.UNLOCK_HEX_LEVEL_PACKS_SALE.getIdentifier())){
                    handleAllHexLevelPacksUnlockedPurchase(false);
                    purchaseAllHexLevelPacks = true;
                }
                else if(transaction.getIdentifier().equals(IAP.PERMANENT_XP_MULTIPLIER.getIdentifier())){
                    handlePermanentXPMultiplierPurchase(false);
                    purchasePermanentXPMultiplier = true;
                }
                else if (transaction.getIdentifier().equals(IAP.HINT_CONSUMABLE_1.getIdentifier())){
                    // Each restored consumable transaction adds its quantity again. For example,
                    // one HINT_CONSUMABLE_2 entry adds 30 hints per restore.
                    handleHintConsumablePurchase(IAP.HINT_CONSUMABLE_1.getConsumableQuantity());
                }
                else if (transaction.getIdentifier().equals(IAP.HINT_CONSUMABLE_2.getIdentifier())){
                    handleHintConsumablePurchase(IAP.HINT_CONSUMABLE_2.getConsumableQuantity());
                }
                else if (transaction.getIdentifier().equals(IAP.HINT_CONSUMABLE_3.getIdentifier())){
                    handleHintConsumablePurchase(IAP.HINT_CONSUMABLE_3.getConsumableQuantity());
                }
                else if(transaction.getIdentifier().equals(IAP.UNLOCK_BUNDLE.getIdentifier())
                        || transaction.getIdentifier().equals(IAP.UNLOCK_BUNDLE_SALE.getIdentifier())
                        || transaction.getIdentifier().equals(IAP.TIER_1_UNLOCK_ALL.getIdentifier())
                        || transaction.getIdentifier().equals(IAP.TIER_2_UNLOCK_ALL.getIdentifier())
                        || transaction.getIdentifier().equals(IAP.TIER_3_UNLOCK_ALL.getIdentifier())
                        || transaction.getIdentifier().equals(IAP.TIER_4_UNLOCK_ALL.getIdentifier())
                        || transaction.getIdentifier().equals(IAP.TIER_5_UNLOCK_ALL.getIdentifier())){
                    handlePremiumPurchase(false);
                    purchasePremium = true;
                }
            }
        }

        // revoke entitlements that were not found among the restored transactions
        if(myGame.isIAPRevokeEnabled()) {
            // Premium includes no-ads, so owning either one keeps ads off.
            if (!purchaseNoAds
                    && !purchasePremium) {
                Gdx.app.log(TAG, String.format("Revoking [%s] purchase.", IAP.UNLOCK_NO_ADS.getIdentifier()));
                handleNoAdsPurchaseRevoke();
            }

            if (!purchaseAllSquareLevelPacks
                    && !purchasePremium) {
                Gdx.app.log(TAG, String.format("Revoking [%s] purchase.", IAP.UNLOCK_ALL_SQUARE_LEVEL_PACKS.getIdentifier()));
                handleAllSquareLevelPacksUnlockedPurchaseRevoke();
            }

            if (!purchaseUnlimitedHints
                    && !purchasePremium) {
                Gdx.app.log(TAG, String.format("Revoking [%s] purchase.", IAP.UNLOCK_UNLIMITED_HINTS.getIdentifier()));
                handleUnlimitedHintsPurchaseRevoke();
            }

            // Premium does not include the hex packs, so only a hex transaction, regular or sale,
            // prevents this revoke.
            if (!purchaseAllHexLevelPacks) {
                Gdx.app.log(TAG, String.format("Revoking [%s] purchase.", IAP.UNLOCK_HEX_LEVEL_PACKS.getIdentifier()));
                handleAllHexLevelPacksUnlockedPurchaseRevoke();
            }

            if (!purchasePermanentXPMultiplier) {
                Gdx.app.log(TAG, String.format("Revoking [%s] purchase.", IAP.PERMANENT_XP_MULTIPLIER.getIdentifier()));
                handlePermanentXPMultiplierPurchaseRevoke();
            }
        }
    }

    /**
     * Uses the same identifier dispatch as handleRestore but has no revoke step. Identifiers that
     * match no branch, such as the SUPPORT items, change nothing here, and only the listeners see
     * them.
     */
    private void handlePurchase(Transaction transaction) {
        if(transaction.getIdentifier().equals(IAP.UNLOCK_NO_ADS.getIdentifier())){
            handleNoAdsPurchase(true);
        }
        else if(transaction.getIdentifier().equals(IAP.UNLOCK_UNLIMITED_HINTS.getIdentifier())){
            handleUnlimitedHintsPurchase(true);
        }
        else if(transaction.getIdentifier().equals(IAP.UNLOCK_ALL_SQUARE_LEVEL_PACKS.getIdentifier())){
            handleAllSquareLevelPacksUnlockedPurchase(true);
        }
        else if(transaction.getIdentifier().equals(IAP.UNLOCK_HEX_LEVEL_PACKS.getIdentifier())
                || transaction.getIdentifier().equals(IAP.UNLOCK_HEX_LEVEL_PACKS_SALE.getIdentifier())){
            handleAllHexLevelPacksUnlockedPurchase(false);
        }
        else if(transaction.getIdentifier().equals(IAP.PERMANENT_XP_MULTIPLIER.getIdentifier())){
            handlePermanentXPMultiplierPurchase(true);
        }
        else if (transaction.getIdentifier().equals(IAP.HINT_CONSUMABLE_1.getIdentifier())){
            handleHintConsumablePurchase(IAP.HINT_CONSUMABLE_1.getConsumableQuantity());
        }
        else if (transaction.getIdentifier().equals(IAP.HINT_CONSUMABLE_2.getIdentifier())){
            handleHintConsumablePurchase(IAP.HINT_CONSUMABLE_2.getConsumableQuantity());
        }
        else if (transaction.getIdentifier().equals(IAP.HINT_CONSUMABLE_3.getIdentifier())){
            handleHintConsumablePurchase(IAP.HINT_CONSUMABLE_3.getConsumableQuantity());
        }
        else if(transaction.getIdentifier().equals(IAP.UNLOCK_BUNDLE.getIdentifier())
                || transaction.getIdentifier().equals(IAP.UNLOCK_BUNDLE_SALE.getIdentifier())
                || transaction.getIdentifier().equals(IAP.TIER_1_UNLOCK_ALL.getIdentifier())
                || transaction.getIdentifier().equals(IAP.TIER_2_UNLOCK_ALL.getIdentifier())
                || transaction.getIdentifier().equals(IAP.TIER_3_UNLOCK_ALL.getIdentifier())
                || transaction.getIdentifier().equals(IAP.TIER_4_UNLOCK_ALL.getIdentifier())
                || transaction.getIdentifier().equals(IAP.TIER_5_UNLOCK_ALL.getIdentifier())){
            handlePremiumPurchase(true);
        }
    }

    /**
     * Runs before the listeners and has no effect of its own.
     */
    private void handlePurchaseCanceled(){

    }

    /**
     * Runs before the listeners and has no effect of its own.
     */
    private void handleRestoreError(Throwable e){

    }

    /**
     * purchaseManager is not null here, because this observer is only installed on a non-null
     * manager. The restore it starts reaches handleRestore, which grants the already-owned item.
     */
    private void handlePurchaseError(Throwable e){
        if(Gdx.app.getType() == Application.ApplicationType.Android && e instanceof ItemAlreadyOwnedException)
            purchaseManager.purchaseRestore();
    }

    /**
     * Besides the flag, this sets the GDPR consent status to non-personalized and removes banner
     * ads. It refreshes the splash screen's more-games button only when that screen exists.
     */
    private void handleNoAdsPurchase(boolean firstTime){
        myGame.preferences.setNoAdsActivated(true, true, firstTime);
        myGame.preferences.setGdprConsentStatus(GDPRStatus.NON_PERSONALIZED.value);
        myGame.tryToRemoveBannerAds();
        if(myGame.animatedSplashScreen != null)
            myGame.animatedSplashScreen.updateMoreGamesButton();
    }

    private void handleUnlimitedHintsPurchase(boolean firstTime){
        myGame.preferences.setUnlimitedHintsActivated(true, true, firstTime);
    }

    /**
     * Adds to the stored count rather than replacing it. For example, 10 stored hints plus
     * HINT_CONSUMABLE_1 gives 25.
     */
    private void handleHintConsumablePurchase(int numberOfHints){
        myGame.preferences.setNumberOfHints(myGame.preferences.getNumberOfHints() + numberOfHints);
    }

    private void handlePermanentXPMultiplierPurchase(boolean firstTime){
        myGame.preferences.setPermanentXPMultiplierActivated(true, true, firstTime);
    }

    /**
     * The locked-pack window is closed and touch is re-enabled only when the game screen is
     * showing a NORMAL level. On any other screen, only the preference changes.
     */
    private void handleAllSquareLevelPacksUnlockedPurchase(boolean firstTime){
        myGame.preferences.setAllSquareLevelPacksUnlockedActivated(true, true, firstTime);
        if(myGame.getScreen().equals(myGame.gameScreen)
                && myGame.gameScreen.getLevelController().getLevelInfo() != null
                && myGame.gameScreen.getLevelController().getLevelInfo().getLevelType() == LevelType.NORMAL){
            myGame.windowsManager.closeWindow(myGame.windowsManager.getLevelPackLockedWindow());
            myGame.gameScreen.getLevelController().setTouchable(Touchable.enabled);
        }
    }

    /**
     * Same as the square-pack grant, but it reacts only when the current level's type is HEX.
     */
    private void handleAllHexLevelPacksUnlockedPurchase(boolean firstTime){
        myGame.preferences.setAllHexLevelPacksUnlockedActivated(true, true, firstTime);
        if(myGame.getScreen().equals(myGame.gameScreen)
                && myGame.gameScreen.getLevelController().getLevelInfo() != null
                && myGame.gameScreen.getLevelController().getLevelInfo().getLevelType() == LevelType.HEX){
            myGame.windowsManager.closeWindow(myGame.windowsManager.getLevelPackLockedWindow());
            myGame.gameScreen.getLevelController().setTouchable(Touchable.enabled);
        }
    }

    /**
     * Applies hints, square packs and then no-ads with the same firstTime value. The hex packs and
     * the XP multiplier are not part of premium.
     */
    private void handlePremiumPurchase(boolean firstTime){
        handleUnlimitedHintsPurchase(firstTime);
        handleAllSquareLevelPacksUnlockedPurchase(firstTime);
        handleNoAdsPurchase(firstTime);
    }

    /**
     * Reverses the no-ads grant by loading interstitial, rewarded and banner ads and showing the
     * banner. The GDPR status set by handleNoAdsPurchase is left as it is.
     */
    private void handleNoAdsPurchaseRevoke(){
        myGame.preferences.setNoAdsActivated(false, true, false);
        myGame.tryToLoadInterstitialAds();
        myGame.tryToLoadRewardedAds();
        myGame.tryToLoadBannerAds();
        myGame.tryToShowBannerAds(true);
        if(myGame.animatedSplashScreen != null)
            myGame.animatedSplashScreen.updateMoreGamesButton();
    }

    private void handleUnlimitedHintsPurchaseRevoke(){
        myGame.preferences.setUnlimitedHintsActivated(false, true, false);
    }

    private void handlePermanentXPMultiplierPurchaseRevoke(){
        myGame.preferences.setPermanentXPMultiplierActivated(false, true, false);
    }

    private void handleAllSquareLevelPacksUnlockedPurchaseRevoke(){
        myGame.preferences.setAllSquareLevelPacksUnlockedActivated(false, true, false);
    }

    private void handleAllHexLevelPacksUnlockedPurchaseRevoke(){
        myGame.preferences.setAllHexLevelPacksUnlockedActivated(false, true, false);
    }

    /**
     * Returns "N/A" for a null Information, for Information.UNAVAILABLE, or when the local pricing
     * is the literal text "null". Otherwise it joins the pricing and the currency code with a
     * space, for example "$0.99" and "USD" give "$0.99 USD".
     */
    public static String formatPrice(Information information){
        return (information != null
                && !information.equals(Information.UNAVAILABLE)
                && !information.getLocalPricing().equals("null"))
                ? information.getLocalPricing() + " " + information.getPriceCurrencyCode() : "N/A";
    }

    /**
     * Each constant pairs a store identifier with an offer type. The identifier is what
     * handlePurchase and handleRestore compare against transaction identifiers.
     */
    public enum IAP{
        //ITEMS
        UNLOCK_NO_ADS("no_ads_chroma", OfferType.ENTITLEMENT),
        UNLOCK_UNLIMITED_HINTS("unlimited_hints_chroma", OfferType.ENTITLEMENT),
        UNLOCK_ALL_SQUARE_LEVEL_PACKS("unlock_level_packs_chroma", OfferType.ENTITLEMENT),
        UNLOCK_BUNDLE("premium_chroma", OfferType.ENTITLEMENT),
        UNLOCK_BUNDLE_SALE("premium_sale_chroma", OfferType.ENTITLEMENT),
        UNLOCK_HEX_LEVEL_PACKS("unlock_hex_level_packs_chroma", OfferType.ENTITLEMENT),
        UNLOCK_HEX_LEVEL_PACKS_SALE("unlock_hex_level_packs_sale_chroma", OfferType.ENTITLEMENT),
        PERMANENT_XP_MULTIPLIER("permanent_xp_mult_chroma", OfferType.ENTITLEMENT),
        TIER_1_UNLOCK_ALL("tier_1_unlock_all_chroma", OfferType.ENTITLEMENT),
        TIER_2_UNLOCK_ALL("tier_2_unlock_all_chroma", OfferType.ENTITLEMENT),
        TIER_3_UNLOCK_ALL("tier_3_unlock_all_chroma", OfferType.ENTITLEMENT),
        TIER_4_UNLOCK_ALL("tier_4_unlock_all_chroma", OfferType.ENTITLEMENT),
        TIER_5_UNLOCK_ALL("tier_5_unlock_all_chroma", OfferType.ENTITLEMENT),
        /**
         * The third argument is the number of hints a single purchase adds.
         */
        HINT_CONSUMABLE_1("hints_consumable_1_chroma", OfferType.CONSUMABLE, 15),
        HINT_CONSUMABLE_2("hints_consumable_2_chroma", OfferType.CONSUMABLE, 30),
        HINT_CONSUMABLE_3("hints_consumable_3_chroma", OfferType.CONSUMABLE, 60),
        /**
         * Registered as consumable offers, but no handler branch matches them, so buying one only
         * logs and notifies the listeners.
         */
        SUPPORT_1("support_1_chroma", OfferType.CONSUMABLE),
        SUPPORT_2("support_2_chroma", OfferType.CONSUMABLE),
        SUPPORT_3("support_3_chroma", OfferType.CONSUMABLE),;

        private String identifier;
        private OfferType offerType;
        //for consumable
        private int consumableQuantity;

        /**
         * Leaves consumableQuantity at 0, so getConsumableQuantity returns 0 for these constants.
         */
        IAP(String identifier, OfferType offerType){
            this.identifier = identifier;
            this.offerType = offerType;
        }

        IAP(String identifier, OfferType offerType, int consumableQuantity){
            this.identifier = identifier;
            this.offerType = offerType;
            this.consumableQuantity = consumableQuantity;
        }

        public String getIdentifier() {
            return identifier;
        }

        public OfferType getOfferType() {
            return offerType;
        }

        public int getConsumableQuantity() {
            return consumableQuantity;
        }
    }

    /**
     * Each constant supplies the store name key and the parameter that tryToInstallPurchaseManager
     * passes to addStoreParam.
     */
    public enum StoreParam{
        ANDROID("GooglePlay", "YOUR_GOOGLE_PLAY_PUBLIC_KEY"),
        IOS("AppleiOS", "canBeAnything");

        private String storeName;
        private Object param;

        StoreParam(String storeName, Object param) {
            this.storeName = storeName;
            this.param = param;
        }

        public String getStoreName() {
            return storeName;
        }

        public Object getParam() {
            return param;
        }
    }
}
