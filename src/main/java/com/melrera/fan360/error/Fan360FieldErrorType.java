package com.melrera.fan360.error;

/**
 * types of errors for differnet fields that can be returned from the server
 */
public enum Fan360FieldErrorType {

    /**
     * Values carried in Fan360ErrorField.errorType. MISSING_REQUIRED and REQUIRED_FIELD_MISSING
     * are separate constants.
     */
    AUTHENTICATION_REQUIRED,

    INVALID_CONTENT_TYPE,

    INVALID_FIELD_FORMAT,

    INVALID_JSON,

    INVALID_SIGNATURE,

    INVALID_UUID,

    LIMIT_REACHED,

    MISSING_REQUIRED,

    REQUIRED_FIELD_MISSING,

    REQUIRED_HEADER_MISSING,

    SESSION_EXPIRED,

    USERNAME_CONFLICT,

    VALIDATION,

    WRONG_USERNAME_PASSWORD

}
