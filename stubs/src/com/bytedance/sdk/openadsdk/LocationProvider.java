/*
 * Stand-in for the Toutiao (Pangle) ad SDK's location provider type; nothing here supplies one.
 */
package com.bytedance.sdk.openadsdk;

public interface LocationProvider {
}
