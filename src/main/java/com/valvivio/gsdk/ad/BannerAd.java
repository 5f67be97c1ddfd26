/*
 * Base for banner ads. Callers set the placement, location and listener, then call load with a
 * size and show at a position. Subclasses report results through the listener.
 */
package com.valvivio.gsdk.ad;

public abstract class BannerAd {
    public String placementId;
    public String location;
    protected BannerAdListener listener;

    /**
     * Accepts the extra string and discards it; a subclass may override this.
     */
    public void setExtra(String extra) {}
    public void setListener(BannerAdListener listener) { this.listener = listener; }
    public void setLocation(String location) {
        this.location = location;
    }
    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }
    public abstract void load(float w, float h);
    public abstract void destroy();
    public abstract void show(float x, float y);

    protected String platformName;

    public void setPlatformName(String platformName) { this.platformName = platformName; }
}
