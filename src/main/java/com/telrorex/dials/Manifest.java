package com.telrorex.dials;

/**
 * Top level Manifest used for permission.
 */
public final class Manifest {

    /** Manifest.permission */
    public static final class permission {

        /**
         * String value is the package name followed by the C2D_MESSAGE suffix.
         */
        public static final String C2D_MESSAGE = "com.telrorex.dials.permission.C2D_MESSAGE";
    }
}
