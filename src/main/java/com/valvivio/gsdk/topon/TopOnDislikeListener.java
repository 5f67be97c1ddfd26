/*
 * Closes the TopOnFeedAd that created it when the person presses the native ad's close button.
 */
package com.valvivio.gsdk.topon;

import com.anythink.core.api.ATAdInfo;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeDislikeListener;

class TopOnDislikeListener extends ATNativeDislikeListener {
    final TopOnFeedAd owner;

    TopOnDislikeListener(TopOnFeedAd owner) {
        this.owner = owner;
    }

    @Override
    public void onAdCloseButtonClick(ATNativeAdView view, ATAdInfo entity) {
        owner.destroy();
    }
}
