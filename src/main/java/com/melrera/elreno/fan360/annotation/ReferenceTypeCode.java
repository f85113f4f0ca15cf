package com.melrera.elreno.fan360.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Specifies key class should be extracted from a non-static field cast as a ReferenceTerm.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ReferenceTypeCode {

    String name() default "";
    /**
     * Name of the ReferenceTerm field holding the key. It defaults to "key".
     */
    String keyName() default "key";
}
