/*
 * Base for full-screen ads holding placement, location, listener and a size. Callers configure it
 * through the setters, then use the subclass's load, setMuted, show and destroy.
 */
package com.valvivio.gsdk.ad;

public abstract class FullscreenAd {
    protected String placementId;
    public FullscreenAdListener listener;
    protected String location;
    protected float height;
    protected float width;

    /**
     * The extra string is accepted and dropped.
     */
    public void setExtra(String extra) {}

    public void setListener(FullscreenAdListener listener) {
        this.listener = listener;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public abstract void load(float w, float h);
    public abstract void setMuted(boolean muted);
    public abstract void show(float w, float h);
    public abstract void destroy();

    protected String platformName;

    public void setPlatformName(String platformName) { this.platformName = platformName; }
}
