/*
 * Exposes the app's one custom permission name as a string constant for code.
 */
package com.ixnetra.gift_planet;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "jp.co.hicsoft.gifttest.permission.C2D_MESSAGE";
    }
}
