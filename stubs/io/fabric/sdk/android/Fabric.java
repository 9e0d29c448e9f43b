// Stand-in for the crash-report service's Fabric entry point (does nothing).
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static void with(Context context, Object... kits) {
    }
}
