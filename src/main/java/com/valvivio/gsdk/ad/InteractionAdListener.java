/*
 * Callbacks for an interaction ad's load, display, close and error events.
 */
package com.valvivio.gsdk.ad;

public interface InteractionAdListener {
    void onAdLoaded(InteractionAd ad);

    void onAdShow(InteractionAd ad);

    void onAdClose(InteractionAd ad);

    void onError(InteractionAd ad, int errCode, String errMsg);

}
