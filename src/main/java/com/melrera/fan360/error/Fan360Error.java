package com.melrera.fan360.error;

import java.util.Collections;
import java.util.List;

/**
 * used for the various server errors
 */
public class Fan360Error {

    /**
     * type of error
     */
    public Fan360ErrorType type;

    /**
     * error message
     */
    public String message = "";

    /**
     * list of fields with errors
     */
    public List<Fan360ErrorField> fields = Collections.emptyList();
}
