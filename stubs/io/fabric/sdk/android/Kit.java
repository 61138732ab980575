/*
 * Stand-in for Fabric's Kit (crash reporting SDK, served only by Fabric's own repository): the base
 * of the SDK parts handed to Fabric.with.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
