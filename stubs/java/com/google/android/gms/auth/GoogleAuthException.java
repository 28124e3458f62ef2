// Stand-in for Play services' GoogleAuthException: thrown when no token can be had for an account.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

    public GoogleAuthException(String message) {
        super(message);
    }
}
