/*
 * Defines one permission name as a string constant inside a nested permission class.
 */
package com.calranor.dance.justdance2015companion;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.calranor.dance.justdance2015companion.permission.C2D_MESSAGE";
    }
}
