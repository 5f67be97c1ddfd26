/*
 * Base for interaction ads, with placement, location and listener set before the subclass's load
 * and show. setExtra discards its argument.
 */
package com.valvivio.gsdk.ad;

public abstract class InteractionAd {
    protected InteractionAdListener listener;
    protected String location;
    protected String placementId;

    public void setExtra(String extra) {}

    public void setListener(InteractionAdListener listener) {
        this.listener = listener;
    }
    public void setLocation(String location) { this.location = location; }
    public void setPlacementId(String placementId) { this.placementId = placementId; }

    public abstract void show();
    public abstract void load();

    protected String platformName;

    public void setPlatformName(String platformName) { this.platformName = platformName; }
}
