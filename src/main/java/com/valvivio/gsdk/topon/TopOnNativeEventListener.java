/*
 * Forwards TopOn native ad events to the TopOnFeedAd that created it by writing that object's
 * fields directly.
 */
package com.valvivio.gsdk.topon;

import com.anythink.core.api.ATAdInfo;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeEventListener;

class TopOnNativeEventListener implements ATNativeEventListener {
    final TopOnFeedAd owner;

    TopOnNativeEventListener(TopOnFeedAd owner) {
        this.owner = owner;
    }

    @Override
    public void onAdImpressed(ATNativeAdView view, ATAdInfo entity) {
        // These two fields let TopOnFeedAd.destroy send its result report; before an impression
        // they stay empty and -1.
        owner.realPlacementId = entity.getNetworkPlacementId();
        owner.firmId = entity.getNetworkFirmId();
    }

    @Override
    public void onAdClicked(ATNativeAdView view, ATAdInfo entity) {
        // Read by destroy as the 1 or 0 click value.
        owner.clicked = true;
    }

    @Override
    public void onAdVideoStart(ATNativeAdView view) {
    }

    @Override
    public void onAdVideoEnd(ATNativeAdView view) {
    }

    @Override
    public void onAdVideoProgress(ATNativeAdView view, int i) {
    }
}
