/*
 * Holds the app-specific C2D_MESSAGE permission name as a constant.
 */
package com.rennonor.schooldiarytracker;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.rennonor.schooldiarytracker.permission.C2D_MESSAGE";
    }
}
