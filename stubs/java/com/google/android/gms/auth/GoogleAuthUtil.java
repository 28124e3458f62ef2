// Stand-in for Play services' GoogleAuthUtil: the token of a Google account is the "access_token"
// auth token the phone's AccountManager holds for it.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

import stubs.phone.PhoneAccounts;

public final class GoogleAuthUtil {

    private GoogleAuthUtil() {
    }

    /**
     * Returns the access token of the phone's Google account named accountName. The scope is not
     * checked. Throws when there is no such account or it holds no token.
     */
    public static String getToken(Context context, String accountName, String scope)
            throws GoogleAuthException {
        Account account = accountName == null
                ? null : PhoneAccounts.named(context, PhoneAccounts.GOOGLE, accountName);
        if (account == null) {
            throw new GoogleAuthException("No Google account named " + accountName);
        }
        String token = PhoneAccounts.accessToken(context, account);
        if (token == null) {
            throw new GoogleAuthException("No access token for " + accountName);
        }
        return token;
    }
}
