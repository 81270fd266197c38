/*
 * Stand-in for Google Play services' Api (play-services is not served here): names an API that a
 * GoogleApiClient is built with (Drive.API).
 */
package com.google.android.gms.common.api;

public final class Api {

    private final String mName;

    /** An API with the given name. */
    public Api(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
