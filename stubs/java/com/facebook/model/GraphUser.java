// Stand-in for the Facebook SDK 3 GraphUser: the user LoginButton reports after logging in.
package com.facebook.model;

public interface GraphUser {

    String getName();

    /** Returns the named property (for example "email"), or null. */
    Object getProperty(String propertyName);
}
