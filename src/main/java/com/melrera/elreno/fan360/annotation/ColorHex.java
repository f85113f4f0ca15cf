package com.melrera.elreno.fan360.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Specifies name of key to output to create substitution collection.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ColorHex {

    /**
     * Key under which the hex value is output; it defaults to "color".
     */
    String name() default "color";

}
