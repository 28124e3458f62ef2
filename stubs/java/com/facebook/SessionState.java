// Stand-in for the Facebook SDK 3 SessionState: the few states the Session stand-in passes through.
package com.facebook;

/** State of a {@link Session}. */
public enum SessionState {
    CREATED,
    OPENED,
    CLOSED;

    public boolean isOpened() {
        return this == OPENED;
    }

    public boolean isClosed() {
        return this == CLOSED;
    }
}
