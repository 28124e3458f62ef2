// Stand-in helper, not part of any library: reads the sign-in accounts (Google, Facebook) the
// phone's AccountManager holds, for the Facebook SDK and Play services stand-ins.
package stubs.phone;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

/**
 * The signed-in account is the one the phone holds. Its name is the email, its user data
 * {@link #KEY_NAME} is the display name and its {@link #TOKEN_TYPE} auth token is the access token.
 */
public final class PhoneAccounts {

    /** Account type of a Google account. */
    public static final String GOOGLE = "com.google";
    /** Account type of a Facebook account. */
    public static final String FACEBOOK = "com.facebook.auth.login";
    /** User data key holding the display name. */
    public static final String KEY_NAME = "name";
    /** Auth token type holding the access token. */
    public static final String TOKEN_TYPE = "access_token";

    private PhoneAccounts() {
    }

    /** Returns the first account of the given type, or null when the phone holds none. */
    public static Account first(Context context, String type) {
        Account[] accounts = AccountManager.get(context).getAccountsByType(type);
        return accounts.length > 0 ? accounts[0] : null;
    }

    /** Returns the account of the given type and name, or null when the phone holds none. */
    public static Account named(Context context, String type, String name) {
        for (Account account : AccountManager.get(context).getAccountsByType(type)) {
            if (account.name.equals(name)) {
                return account;
            }
        }
        return null;
    }

    /** Returns the display name stored with the account, or null. */
    public static String displayName(Context context, Account account) {
        return AccountManager.get(context).getUserData(account, KEY_NAME);
    }

    /** Returns the access token stored with the account, or null. */
    public static String accessToken(Context context, Account account) {
        return AccountManager.get(context).peekAuthToken(account, TOKEN_TYPE);
    }
}
