/*
 * Holds the custom permission name for this package's push messages.
 */
package com.solledex.QuoteNOW_GOURMETHALL;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.solledex.QuoteNOW_GOURMETHALL.permission.C2D_MESSAGE";
    }
}
