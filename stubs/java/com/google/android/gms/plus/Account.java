// Stand-in for Play services' Plus Account API: the account name is the name (email) of the
// phone's Google account.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

import stubs.phone.PhoneAccounts;

public final class Account {

    Account() {
    }

    /** Returns the name of the phone's Google account, or null when it holds none. */
    public String getAccountName(GoogleApiClient client) {
        android.accounts.Account account =
                PhoneAccounts.first(client.getContext(), PhoneAccounts.GOOGLE);
        return account == null ? null : account.name;
    }
}
