/*
 * Base for reward video ads. It keeps the listener, location, placement and extra, exposes getters
 * for location and extra, and leaves load and show, neither taking a size, to subclasses.
 */
package com.valvivio.gsdk.ad;

public abstract class RewardVideoAd  {
     protected RewardVideoAdListener listener;
     protected String location;
     protected String placementId;
     protected String extra;

    public void setListener(RewardVideoAdListener listener) {
         this.listener = listener;
    }

    public void setLocation(String location) {
         this.location = location;
    }


    public void setExtra(String extra) {
         this.extra = extra;
    }

    public String getLocation() { return location; }
    public String getExtra() { return extra; }
    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }
    public abstract void load();
    public abstract void show();

    protected String platformName;

    public void setPlatformName(String platformName) { this.platformName = platformName; }
}
