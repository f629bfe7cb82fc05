/*
 * Holds the C2D_MESSAGE permission name suffix as a constant.
 */
package com.weldaza.fma;

public final class Manifest {
   public static final class permission {
        public static final String C2D_MESSAGE=".permission.C2D_MESSAGE";
    }
}
