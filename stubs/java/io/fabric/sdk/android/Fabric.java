/*
 * Stand-in for Fabric (io.fabric.sdk.android), which no registry serves.
 * It takes the kits the app starts and does nothing visible.
 */
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

    private Fabric() {
    }

    public static void with(Context context, Object... kits) {
    }
}
