/*
 * Stand-in for Google Play services' Scope (play-services is not served here): an OAuth scope a
 * GoogleApiClient asks for (Drive.SCOPE_APPFOLDER).
 */
package com.google.android.gms.common.api;

public final class Scope {

    private final String mScopeUri;

    /** A scope with the given URI. */
    public Scope(String scopeUri) {
        mScopeUri = scopeUri;
    }

    @Override
    public String toString() {
        return mScopeUri;
    }
}
