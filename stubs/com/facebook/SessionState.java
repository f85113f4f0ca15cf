// Stand-in for the Facebook Android SDK: not the real SDK, only what this app calls.
package com.facebook;

/**
 * The states a {@link Session} passes through: created, opening while the login runs, then opened
 * or closed.
 */
public enum SessionState {
    CREATED,
    OPENING,
    OPENED,
    CLOSED_LOGIN_FAILED,
    CLOSED
}
