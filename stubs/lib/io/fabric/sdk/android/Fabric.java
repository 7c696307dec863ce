/*
 * Stand-in for io.fabric.sdk.android.Fabric (Fabric, not served by any registry): with() starts
 * the given kits once per process.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static Fabric singleton;

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
            for (Kit kit : kits) {
                kit.onInit(context.getApplicationContext());
            }
        }
        return singleton;
    }
}
