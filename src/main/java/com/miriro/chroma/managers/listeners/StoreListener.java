/*
 * Store callbacks for purchase and restore outcomes, using gdx-pay Transaction objects. Every hook
 * is an empty default, so subclasses override only the outcomes they react to.
 */
package com.miriro.chroma.managers.listeners;

import com.badlogic.gdx.pay.Transaction;

// Folder: managers/listeners
public abstract class StoreListener {

    public void handleRestore(Transaction[] transactions) {

    }

    public void handleRestoreError(Throwable error) {

    }

    public void handlePurchase(Transaction transaction) {

    }

    public void handlePurchaseError(Throwable error) {

    }

    public void handlePurchaseCanceled() {

    }

}
