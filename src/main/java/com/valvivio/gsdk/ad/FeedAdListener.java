/*
 * Callbacks for a feed ad's load, display, close, error and click events.
 */
package com.valvivio.gsdk.ad;

public interface FeedAdListener {


    void onAdLoaded(FeedAd ad);


    void onAdShow(FeedAd ad);

    void onAdClose(FeedAd ad);

    void onError(FeedAd ad, int errCode, String errMsg);

    void onAdClick(FeedAd ad);

}
