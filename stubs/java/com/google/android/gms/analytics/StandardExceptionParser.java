// Stand-in for Play services' StandardExceptionParser: describes an exception in one short line
// for an exception hit.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.Collection;

public final class StandardExceptionParser {

    /** The context and package names are not needed for the short description. */
    public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
    }

    /** Returns "ExceptionClass: message {threadName}". */
    public String getDescription(String threadName, Throwable throwable) {
        return throwable.getClass().getSimpleName() + ": " + throwable.getMessage()
                + " {" + threadName + "}";
    }
}
