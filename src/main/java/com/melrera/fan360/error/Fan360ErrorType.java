package com.melrera.fan360.error;

/**
 * types of errors that can be return from the server
 */
public enum Fan360ErrorType {

    /**
     * Values carried in Fan360Error.type; type stays null when none is set.
     */
    CONSTRAINT_VIOLATION,

    EXISTING_SOCIAL_CONNECTION,

    UNKNOWN,

    VALIDATION,

    AUTHORIZATION,

    NOT_FOUND,

    UUID,

    VERIFICATION_NOT_VALID,

    INVALID_FACEBOOK_TOKEN,

    INVALID_TWITTER_TOKEN,

    SESSION_EXPIRED,

    FORBIDDEN
}
