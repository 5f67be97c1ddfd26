/*
 * Base for feed ads holding placement, location and listener. load takes a width and height, while
 * show takes none.
 */
package com.valvivio.gsdk.ad;

public abstract class FeedAd {

    protected String placementId;
     protected FeedAdListener listener;
     protected String location;

     /**
      * The extra string is accepted and not stored.
      */
     public void setExtra(String extra) {}

    public void setListener(FeedAdListener listener) {
        this.listener = listener;
    }
    public void setLocation(String location) { this.location = location; }
    public void setPlacementId(String placementId) { this.placementId = placementId; }

    public abstract void show();

    public abstract void load(float w, float h);

    protected String platformName;

    public void setPlatformName(String platformName) { this.platformName = platformName; }
}
