/*
 * Three constants, each passing a string to the constructor, which stores it in the public value
 * field.
 */
package com.miriro.chroma.enums;

public enum GDPRStatus {

    PERSONALIZED("consentTargeted"),
    NON_PERSONALIZED("consentUntargeted"),
    UNKNOWN("unknown");

    public String value;

    GDPRStatus(String value) {
        this.value = value;
    }
}
