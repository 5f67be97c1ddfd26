/*
 * Callbacks a banner ad uses to report loading, failure and closing.
 */
package com.valvivio.gsdk.ad;

public interface BannerAdListener {
    void onAdLoaded(BannerAd ad);
    void onError(BannerAd ad, int errCode, String errMsg);
    void onAdClose(BannerAd ad);
}
