// Stand-in for the Facebook SDK 3 Session: holds the access token of the phone's Facebook account
// once LoginButton opens it, and tells the UiLifecycleHelper callbacks about state changes.
package com.facebook;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Session {

    /** Called when the active session changes state. */
    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static Session activeSession;

    /** Callbacks registered by UiLifecycleHelper; they follow whichever session is active. */
    private static final List<StatusCallback> activeSessionCallbacks = new CopyOnWriteArrayList<>();

    private SessionState state = SessionState.CREATED;
    private String accessToken;

    public Session(Context context) {
        // The context is not needed: the token comes from the account LoginButton finds.
    }

    public static synchronized Session getActiveSession() {
        return activeSession;
    }

    public static synchronized void setActiveSession(Session session) {
        activeSession = session;
    }

    static void addActiveSessionCallback(StatusCallback callback) {
        activeSessionCallbacks.add(callback);
    }

    static void removeActiveSessionCallback(StatusCallback callback) {
        activeSessionCallbacks.remove(callback);
    }

    public synchronized boolean isOpened() {
        return state.isOpened();
    }

    public synchronized boolean isClosed() {
        return state.isClosed();
    }

    public synchronized String getAccessToken() {
        return accessToken;
    }

    /**
     * Opens the session with the given access token. Used by the LoginButton stand-in in place of
     * the SDK's login flow.
     */
    public void openWithAccessToken(String token) {
        synchronized (this) {
            accessToken = token;
            state = SessionState.OPENED;
        }
        notifyCallbacks(SessionState.OPENED);
    }

    /** Closes the session and forgets its access token. */
    public void closeAndClearTokenInformation() {
        synchronized (this) {
            accessToken = null;
            state = SessionState.CLOSED;
        }
        notifyCallbacks(SessionState.CLOSED);
    }

    private void notifyCallbacks(SessionState newState) {
        if (this != getActiveSession()) {
            return;
        }
        for (StatusCallback callback : activeSessionCallbacks) {
            callback.call(this, newState, null);
        }
    }
}
