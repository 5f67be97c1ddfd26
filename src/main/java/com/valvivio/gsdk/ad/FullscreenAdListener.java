/*
 * Callbacks reporting a full-screen ad's load, display, error and close, each passing the ad.
 */
package com.valvivio.gsdk.ad;

public interface FullscreenAdListener {
    void onAdLoaded(FullscreenAd ad);
    void onAdShow(FullscreenAd ad);
    void onError(FullscreenAd ad, int errCode, String errMsg);
    void onAdClose(FullscreenAd ad);
}
