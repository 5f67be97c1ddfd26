/*
 * Stand-in for the AnyThink ad SDK's native ad loader: a request answers loaded, or an error for an
 * empty placement id, and getNativeAd hands the loaded ad out once.
 */
package com.anythink.nativead.api;

import android.content.Context;

import com.anythink.core.api.ATStandIn;
import com.anythink.core.api.AdError;

import java.util.Map;

public class ATNative {
    private final String placementId;
    private final ATNativeNetworkListener listener;
    private Map<String, Object> localExtra;
    private NativeAd nativeAd;

    public ATNative(Context context, String placementId, ATNativeNetworkListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
        this.localExtra = localExtra;
    }

    public void makeAdRequest() {
        AdError error = ATStandIn.check(placementId);
        ATStandIn.post(() -> {
            if (error != null) {
                listener.onNativeAdLoadFail(error);
            } else {
                nativeAd = new NativeAd(placementId);
                listener.onNativeAdLoaded();
            }
        });
    }

    public NativeAd getNativeAd() {
        NativeAd ad = nativeAd;
        nativeAd = null;
        return ad;
    }
}
