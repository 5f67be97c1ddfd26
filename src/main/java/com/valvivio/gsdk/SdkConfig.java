/*
 * Settings for the ad module that AdLoader.init2 hands to AdManager: the debug flag and the ad
 * SDK's app id and key. Without both credentials no ad platform is registered.
 */
package com.valvivio.gsdk;

public final class SdkConfig {
    public boolean debug  = false;
    public String  appId  = null;
    public String  appKey = null;
}
