/*
 * Holds a JSON config payload together with its version and expiry time.
 */
package com.valvivio.gsdk.api;

import org.json.JSONObject;

public final class CachedConfig {
    public JSONObject payload;
    public String version;
    public long expireTime;
}
