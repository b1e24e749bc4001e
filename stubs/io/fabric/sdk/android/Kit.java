/*
 * Stand-in for Fabric's Kit (io.fabric.sdk.android), which no registry serves: the base type of
 * the kits handed to Fabric.with. Crash reporting is a service that is not rebuilt.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
