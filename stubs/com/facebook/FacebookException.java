// Stand-in for the Facebook Android SDK: not the real SDK, only what this app calls.
package com.facebook;

/**
 * An error reported by the Facebook stand-in.
 */
public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
