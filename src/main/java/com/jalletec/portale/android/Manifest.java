/*
 * Declares the app's C2D_MESSAGE permission name as a constant.
 */
package com.jalletec.portale.android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.jalletec.portale.android.permission.C2D_MESSAGE";
    }
}
