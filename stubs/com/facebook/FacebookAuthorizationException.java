// Stand-in for the Facebook Android SDK: not the real SDK, only what this app calls.
package com.facebook;

/**
 * Reported when a login ends without the user authorizing the application.
 */
public class FacebookAuthorizationException extends FacebookException {

    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
