// Stand-in for the Facebook SDK 3 FacebookException: the error LoginButton reports when the phone
// holds no Facebook account.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
