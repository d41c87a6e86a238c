/*
 * Replaces the private purchaseManager of a started game's IAPManager with a Mockito spy and
 * returns that spy. Every getInformation call then reports a 2.99 USD price. Every purchase call
 * hands a transaction for the requested identifier straight to the purchase observer, so the
 * purchase completes inside the call. The observer is read from the spy before the stubs are set
 * up, and the spy is written back into IAPManager last. Only calls made after open returns go
 * through the spy.
 */
package com.miriro.chroma.managers;

import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.spy;

import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;
import com.miriro.chroma.android.GameRunner;

import java.lang.reflect.Field;

/**
 * Test code alone: makes the billing stand-in of a started game answer as a store that sells, with
 * a price for every item and every purchase paid.
 */
public class PayingStore {

    /**
     * Needs a started game, because it reads the purchase manager that game's IAPManager already
     * holds.
     */
    public static PurchaseManager open(GameRunner runner) {
        try {
            // The field is private, so reflection with setAccessible is used both to read it here
            // and to write it back below.
            Field field = IAPManager.class.getDeclaredField("purchaseManager");
            field.setAccessible(true);
            PurchaseManager store = spy((PurchaseManager) field.get(runner.game.iapManager));
            PurchaseObserver observer = GameRunner.field(store, "observer");
            doReturn(Information.newBuilder().localPricing("2.99").priceCurrencyCode("USD").priceAsDouble(2.99).build())
                    .when(store).getInformation(anyString());
            // The stubbed purchase calls handlePurchase synchronously and returns null, matching
            // purchase's void result.
            doAnswer(call -> {
                observer.handlePurchase(transaction(call.getArgument(0)));
                return null;
            }).when(store).purchase(anyString());
            // Until this write, IAPManager still calls the unwrapped manager, and the stubs above
            // would have no effect on the game.
            field.set(runner.game.iapManager, store);
            return store;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A transaction with only its identifier set, enough for the observer to know which item to
     * grant. Tests also pass it to handleRestore.
     */
    public static Transaction transaction(String identifier) {
        Transaction transaction = new Transaction();
        transaction.setIdentifier(identifier);
        return transaction;
    }
}
