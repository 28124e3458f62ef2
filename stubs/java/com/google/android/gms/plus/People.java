// Stand-in for Play services' Plus People API: the current person is the owner of the phone's
// Google account.
package com.google.android.gms.plus;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

import stubs.phone.PhoneAccounts;

public final class People {

    People() {
    }

    /** Returns the owner of the phone's Google account, or null without an account or name. */
    public Person getCurrentPerson(GoogleApiClient client) {
        Context context = client.getContext();
        android.accounts.Account account = PhoneAccounts.first(context, PhoneAccounts.GOOGLE);
        if (account == null) {
            return null;
        }
        String displayName = PhoneAccounts.displayName(context, account);
        return displayName == null ? null : new AccountOwner(displayName);
    }

    private static final class AccountOwner implements Person {
        private final String displayName;

        AccountOwner(String displayName) {
            this.displayName = displayName;
        }

        @Override
        public String getDisplayName() {
            return displayName;
        }
    }
}
