/*
 * Stand-in for the AnyThink ad SDK's splash ad: a load answers loaded, or an error for an empty
 * placement id; a show puts an orange placeholder into the given container and reports the show; a
 * tap on the placeholder skips it and reports the dismiss.
 */
package com.anythink.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATStandIn;
import com.anythink.core.api.AdError;

import java.util.Map;

public class ATSplashAd {
    private final String placementId;
    private final ATSplashAdListener listener;
    private Map<String, Object> localExtra;

    public ATSplashAd(Context context, String placementId, ATSplashAdListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
        this.localExtra = localExtra;
    }

    public boolean isAdReady() {
        return ATStandIn.isReady("splash", placementId);
    }

    public void loadAd() {
        AdError error = ATStandIn.check(placementId);
        if (error == null) {
            ATStandIn.setReady("splash", placementId, true);
        }
        ATStandIn.post(() -> {
            if (error != null) {
                listener.onNoAdError(error);
            } else {
                listener.onAdLoaded(false);
            }
        });
    }

    public void show(Activity activity, ViewGroup container) {
        ATStandIn.setReady("splash", placementId, false);
        ATAdInfo info = new ATAdInfo(placementId);
        TextView view = ATStandIn.placeholder(activity, "Splash ad", Color.rgb(0xe6, 0x51, 0x00));
        view.setOnClickListener(v -> {
            container.removeView(v);
            listener.onAdDismiss(info, new ATSplashAdExtraInfo());
        });
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ATStandIn.post(() -> listener.onAdShow(info));
    }
}
