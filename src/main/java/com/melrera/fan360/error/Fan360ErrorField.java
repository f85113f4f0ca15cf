package com.melrera.fan360.error;

/**
 * used for the various server error fields
 */
public class Fan360ErrorField {

    /**
     * name of the field
     */
    public String name = "";

    /**
     * message
     */
    public String message = "";

    /**
     * the type of error for a given field
     */
    public Fan360FieldErrorType errorType;
}
