/*
 * Enumerates the ad formats that backends report supporting through getAdTypes.
 */
package com.valvivio.gsdk.ad;

public enum AdType {
    UNKNOWN,
    REWARD_VIDEO,
    FULLSCREEN_VIDEO,
    BANNER,
    SPLASH,
    FEED,
    INTERACTION
}
