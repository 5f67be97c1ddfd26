/*
 * Stand-in for the AnyThink ad SDK's interstitial: a load answers loaded, or an error for an empty
 * placement id; a show covers the activity with a blue placeholder and reports show, video start
 * and video end; a tap on the placeholder closes it.
 */
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATStandIn;
import com.anythink.core.api.AdError;

public class ATInterstitial {
    private final String placementId;
    private ATInterstitialListener listener;

    public ATInterstitial(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATInterstitialListener listener) {
        this.listener = listener;
    }

    public boolean isAdReady() {
        return ATStandIn.isReady("interstitial", placementId);
    }

    public void load() {
        AdError error = ATStandIn.check(placementId);
        if (error == null) {
            ATStandIn.setReady("interstitial", placementId, true);
        }
        ATStandIn.post(() -> {
            if (error != null) {
                listener.onInterstitialAdLoadFail(error);
            } else {
                listener.onInterstitialAdLoaded();
            }
        });
    }

    public void show(Activity activity) {
        ATStandIn.setReady("interstitial", placementId, false);
        ATAdInfo info = new ATAdInfo(placementId);
        ATStandIn.post(() -> {
            TextView view = ATStandIn.placeholder(activity, "Ad", Color.rgb(0x1e, 0x5a, 0xa8));
            view.setOnClickListener(v -> {
                ((ViewGroup) v.getParent()).removeView(v);
                listener.onInterstitialAdClose(info);
            });
            activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            listener.onInterstitialAdShow(info);
            listener.onInterstitialAdVideoStart(info);
            listener.onInterstitialAdVideoEnd(info);
        });
    }
}
