/*
 * Consent callbacks: subclasses must handle an obtained answer, and the UMP dismissal hook does
 * nothing by default.
 */
package com.miriro.chroma.managers.listeners;

// Folder: managers/listeners
public abstract class ConsentEventListener {

    public abstract void onConsentAnswerObtained();

    public void onUMPDismissed() {

    }

}
