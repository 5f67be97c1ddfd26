/*
 * Holds one stat event for SdkApi.reportEvent: its name in version, its time in epoch seconds in
 * expireTime and its JSON payload.
 */
package com.valvivio.gsdk.api;

import org.json.JSONObject;

public final class CachedConfig {
    public JSONObject payload;
    public String version;
    public long expireTime;
}
