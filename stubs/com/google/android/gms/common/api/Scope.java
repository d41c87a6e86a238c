// Stand-in for Google Play services' Scope (play-services-base).
package com.google.android.gms.common.api;

public class Scope {

    public Scope(String scopeUri) {
    }
}
