/*
 * Base for splash ads. Unlike most other bases it keeps the extra string and exposes getters for
 * location and extra, and its load and show take no size.
 */
package com.valvivio.gsdk.ad;

public abstract class SplashAd {
    protected String placementId;
    protected SplashAdListener listener;
    protected String extra;
    protected String location;

    public String getLocation() { return location; }
    public void setLocation(String loc) { location = loc; }
    public void setExtra(String extra) { this.extra = extra; }
    public String getExtra() { return extra; }
    public void setListener(SplashAdListener listener) { this.listener = listener; }
    public abstract void load();
    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public abstract void show();

    protected String platformName;

    public void setPlatformName(String platformName) { this.platformName = platformName; }
}
