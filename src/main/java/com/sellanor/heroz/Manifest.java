/*
 * Holds this app package's C2D_MESSAGE permission name as a constant.
 */
package com.sellanor.heroz;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.sellanor.heroz.permission.C2D_MESSAGE";
    }
}
