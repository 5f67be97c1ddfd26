/*
 * Stand-in for the AnyThink ad SDK's reward video: a load answers loaded, or an error for an empty
 * placement id; a show covers the activity with a green placeholder and reports play start, play
 * end and the reward; a tap on the placeholder closes it. Nothing is paid.
 */
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATStandIn;
import com.anythink.core.api.AdError;

public class ATRewardVideoAd {
    private final String placementId;
    private ATRewardVideoListener listener;

    public ATRewardVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    public boolean isAdReady() {
        return ATStandIn.isReady("reward", placementId);
    }

    public void load() {
        AdError error = ATStandIn.check(placementId);
        if (error == null) {
            ATStandIn.setReady("reward", placementId, true);
        }
        ATStandIn.post(() -> {
            if (error != null) {
                listener.onRewardedVideoAdFailed(error);
            } else {
                listener.onRewardedVideoAdLoaded();
            }
        });
    }

    public void show(Activity activity) {
        ATStandIn.setReady("reward", placementId, false);
        ATAdInfo info = new ATAdInfo(placementId);
        ATStandIn.post(() -> {
            TextView view = ATStandIn.placeholder(activity, "Reward ad", Color.rgb(0x2e, 0x7d, 0x32));
            view.setOnClickListener(v -> {
                ((ViewGroup) v.getParent()).removeView(v);
                listener.onRewardedVideoAdClosed(info);
            });
            activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            listener.onRewardedVideoAdPlayStart(info);
            listener.onRewardedVideoAdPlayEnd(info);
            listener.onReward(info);
        });
    }
}
