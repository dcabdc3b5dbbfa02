/*
 * Holds the C2D_MESSAGE permission name as a string constant.
 */
package com.elmetia.run2you;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.elmetia.run2you.permission.C2D_MESSAGE";
    }
}
