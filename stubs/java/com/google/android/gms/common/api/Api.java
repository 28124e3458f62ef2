// Stand-in for Play services' Api: names an API a GoogleApiClient adds, and whether connecting
// for it needs the phone's Google account.
package com.google.android.gms.common.api;

public final class Api {

    private final String name;
    private final boolean needsGoogleAccount;

    public Api(String name, boolean needsGoogleAccount) {
        this.name = name;
        this.needsGoogleAccount = needsGoogleAccount;
    }

    /** True if a client with this API connects only when the phone holds a Google account. */
    public boolean needsGoogleAccount() {
        return needsGoogleAccount;
    }

    @Override
    public String toString() {
        return name;
    }
}
