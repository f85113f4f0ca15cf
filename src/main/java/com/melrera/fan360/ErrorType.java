package com.melrera.fan360;

/**
 * Type of a ResponseError, the "errorType" of the older error body, which Fan360ErrorUtil compares
 * with String.valueOf. That body pairs it with a field, as Fan360ErrorField does, so the values are
 * those of error.Fan360FieldErrorType.
 */
public enum ErrorType {
    AUTHENTICATION_REQUIRED, INVALID_CONTENT_TYPE, INVALID_FIELD_FORMAT, INVALID_JSON,
    INVALID_SIGNATURE, INVALID_UUID, LIMIT_REACHED, MISSING_REQUIRED, REQUIRED_FIELD_MISSING,
    REQUIRED_HEADER_MISSING, SESSION_EXPIRED, USERNAME_CONFLICT, VALIDATION, WRONG_USERNAME_PASSWORD
}
