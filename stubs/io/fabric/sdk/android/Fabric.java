// Stand-in for Fabric (crash reporting service, not served by the registry): starts no kit, reports nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static void with(Context context, Kit... kits) {
    }
}
