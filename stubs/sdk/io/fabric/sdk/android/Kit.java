// Stand-in for the Fabric SDK's Kit base class, which no registry serves; the app only creates
// kits and hands them to Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit {
}
