/*
 * Stand-in for io.fabric.sdk.android.Kit (Fabric, not served by any registry): the type of the
 * kits that Fabric.with starts.
 */
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {

    /** Starts the kit; Fabric calls it once per process. */
    protected abstract void onInit(Context context);
}
