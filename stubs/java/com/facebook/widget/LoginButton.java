// Stand-in for the Facebook SDK 3 LoginButton: a plain Button whose click logs in with the phone's
// Facebook account (AccountManager) instead of the Facebook app or web dialog.
package com.facebook.widget;

import android.accounts.Account;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.model.GraphUser;

import java.util.List;

import stubs.phone.PhoneAccounts;

/**
 * On click, if the phone holds a Facebook account: opens the active Session with its token,
 * then reports the user (name from user data "name", property "email" = account name).
 * Otherwise reports a {@link FacebookException} to the OnErrorListener. All on the click's thread.
 */
public class LoginButton extends Button {

    /** Receives the logged-in user. */
    public interface UserInfoChangedCallback {
        void onUserInfoFetched(GraphUser user);
    }

    /** Receives login errors. */
    public interface OnErrorListener {
        void onError(FacebookException error);
    }

    private UserInfoChangedCallback userInfoChangedCallback;
    private OnErrorListener onErrorListener;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (TextUtils.isEmpty(getText())) {
            setText("Log in with Facebook");
        }
        setOnClickListener(view -> logIn());
    }

    /** Accepted and ignored: the phone's account gives the name and email without permissions. */
    public void setReadPermissions(List<String> permissions) {
    }

    public void setUserInfoChangedCallback(UserInfoChangedCallback callback) {
        userInfoChangedCallback = callback;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    private void logIn() {
        Context context = getContext();
        Account account = PhoneAccounts.first(context, PhoneAccounts.FACEBOOK);
        if (account == null) {
            if (onErrorListener != null) {
                onErrorListener.onError(new FacebookException("No Facebook account on this phone"));
            }
            return;
        }

        Session session = Session.getActiveSession();
        if (session == null) {
            session = new Session(context);
            Session.setActiveSession(session);
        }
        session.openWithAccessToken(PhoneAccounts.accessToken(context, account));

        if (userInfoChangedCallback != null) {
            String name = PhoneAccounts.displayName(context, account);
            userInfoChangedCallback.onUserInfoFetched(new User(name, account.name));
        }
    }

    /** The user built from the phone's Facebook account. */
    private static final class User implements GraphUser {
        private final String name;
        private final String email;

        User(String name, String email) {
            this.name = name;
            this.email = email;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public Object getProperty(String propertyName) {
            return "email".equals(propertyName) ? email : null;
        }

        @Override
        public String toString() {
            return "GraphUser{name=" + name + ", email=" + email + "}";
        }
    }
}
