/*
 * Holds the package's map-receive permission name as a string constant for code.
 */
package com.dorvalia.expertseeker;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String MAPS_RECEIVE="com.dorvalia.expertseeker.permission.MAPS_RECEIVE";
    }
}
