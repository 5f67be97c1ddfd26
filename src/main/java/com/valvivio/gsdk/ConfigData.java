/*
 * Mutable holder for one SDK's name, enabled flag, app credentials and channel id.
 */
package com.valvivio.gsdk;

public final class ConfigData {
    public String  sdkName   = null;
    public boolean enabled   = false;
    public String  appId     = null;
    public String  appKey    = null;
    public String  channelId = null;
}
