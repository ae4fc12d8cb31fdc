/*
 * Holds the C2D_MESSAGE permission name as a constant for code to reference.
 */
package com.calranor.playground.presentation;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.calranor.dance.justdance2015companion.permission.C2D_MESSAGE";
    }
}
