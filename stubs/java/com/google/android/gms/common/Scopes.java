// Stand-in for Play services' Scopes: the OAuth scope string the app asks a token for.
package com.google.android.gms.common;

public final class Scopes {

    public static final String PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";

    private Scopes() {
    }
}
