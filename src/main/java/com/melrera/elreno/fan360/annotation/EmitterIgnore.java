/*
 * Runtime-retained marker annotation with no members and no target restriction.
 */
package com.melrera.elreno.fan360.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface EmitterIgnore {

}
