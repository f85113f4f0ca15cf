package com.melrera.elreno.fan360.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Used to override the iOS equivalent object of an annotated field.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface OverrideType {

    /**
     * Name of the iOS type used in place of the field's Java type.
     */
    String objCType();
}
