/*
 * Holds one permission-name string as a constant in a nested holder class.
 */
package com.obdelia;

public final class AdManifest {
    public static final class PangolinPermission {
        public static final String PANGOLIN_PERMISSION = "com.obdelia.openadsdk.permission.TT_PANGOLIN";
    }
}
