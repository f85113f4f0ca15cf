package com.melrera.fan360;

/**
 * None of the three fields has a default value, so each may be null.
 */
public class ResponseError {
    public ErrorType errorType;
    public String message;
    public String field;
}
