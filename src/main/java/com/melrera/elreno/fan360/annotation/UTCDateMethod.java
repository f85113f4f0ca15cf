package com.melrera.elreno.fan360.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Field annotated with this appropriately encodes a string UTC with a factory method that has been injected via a
 * copy of this model hierarchy.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface UTCDateMethod {

    /**
     * Objective-C method that builds a date from a UTC string. It is empty by default.
     */
    String objCDateFromUTCStringMethodName() default "";

}
