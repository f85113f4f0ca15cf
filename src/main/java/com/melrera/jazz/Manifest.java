/*
 * Exposes a permission name as a compile-time String constant.
 */
package com.melrera.jazz;

public final class Manifest {

    public static final class permission {

        public static final String MAPS_RECEIVE = "com.melrera.elreno.jazz.permission.MAPS_RECEIVE";

    }
}
