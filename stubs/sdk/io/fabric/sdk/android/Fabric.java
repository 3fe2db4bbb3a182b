// Stand-in for the Fabric SDK's Kit registry, which no registry serves; Fabric.with keeps the kits
// the application starts so the kits' static calls (Twitter.logOut) can find their instance.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class Fabric {

    private static Fabric singleton;

    private final Map<Class<? extends Kit>, Kit> kits = new HashMap<Class<? extends Kit>, Kit>();

    private Fabric(Kit... kits) {
        for (Kit kit : kits) {
            this.kits.put(kit.getClass(), kit);
        }
    }

    /**
     * Starts the given kits. A later call (a new Application in the same process) replaces the
     * kits of the earlier one.
     */
    public static synchronized Fabric with(Context context, Kit... kits) {
        singleton = new Fabric(kits);
        return singleton;
    }

    /**
     * Returns the started kit of this class, or null when Fabric.with did not start one.
     */
    public static synchronized <T extends Kit> T getKit(Class<T> cls) {
        if (singleton == null) {
            return null;
        }
        return cls.cast(singleton.kits.get(cls));
    }
}
