/*
 * Plain holder for one ad event's type, placement, value, platform and timestamp.
 */
package com.valvivio.gsdk.api;

public class AdEvent {
    public String adType;
    public String placement;
    public float value;
    public String platform;
    public long timestamp;
}
