package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric, which starts kits such as Crashlytics. It reports nothing; it only knows
 * whether it was started.
 */
public class Fabric {
    public static boolean initialized;

    /**
     * The kits are ignored here, whereas Fabric starts each one.
     */
    public static void with(Context context, Kit... kits) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
