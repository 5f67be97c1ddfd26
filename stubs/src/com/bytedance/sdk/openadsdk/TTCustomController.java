/*
 * Stand-in for the Toutiao (Pangle) ad SDK's privacy controller: each answer defaults to allowing
 * the access, with no device data handed over.
 */
package com.bytedance.sdk.openadsdk;

public abstract class TTCustomController {
    public boolean isCanUseLocation() { return true; }
    public LocationProvider getTTLocation() { return null; }
    public boolean isCanUsePhoneState() { return true; }
    public String getDevImei() { return null; }
    public boolean isCanUseWifiState() { return true; }
    public String getMacAddress() { return null; }
    public boolean isCanUseWriteExternal() { return true; }
    public String getDevOaid() { return null; }
    public boolean alist() { return true; }
    public boolean isCanUseAndroidId() { return true; }
}
