// Stand-in for Play services' Scope: an OAuth scope a GoogleApiClient asks for; it is only named,
// never granted.
package com.google.android.gms.common.api;

public final class Scope {

    private final String scopeUri;

    public Scope(String scopeUri) {
        this.scopeUri = scopeUri;
    }

    @Override
    public String toString() {
        return scopeUri;
    }
}
