/*
 * Stand-in for the AnyThink ad SDK's banner view: a load answers loaded, or an error for an empty
 * placement id, and fills the view with a purple placeholder; the show is reported once the loaded
 * view is on screen. A tap on the placeholder is a click; a tap on its close mark closes it.
 */
package com.anythink.banner.api;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATStandIn;
import com.anythink.core.api.AdError;

public class ATBannerView extends FrameLayout {
    private String placementId;
    private ATBannerListener listener;
    private boolean loaded;

    public ATBannerView(Context context) {
        super(context);
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setBannerAdListener(ATBannerListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdError error = ATStandIn.check(placementId);
        ATStandIn.post(() -> {
            if (error != null) {
                listener.onBannerFailed(error);
                return;
            }
            ATAdInfo info = new ATAdInfo(placementId);
            TextView ad = ATStandIn.placeholder(getContext(), "Banner ad", Color.rgb(0x6a, 0x1b, 0x9a));
            ad.setOnClickListener(v -> listener.onBannerClicked(info));
            addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            TextView close = ATStandIn.placeholder(getContext(), "×", Color.DKGRAY);
            close.setOnClickListener(v -> listener.onBannerClose(info));
            addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP));
            loaded = true;
            listener.onBannerLoaded();
            if (isAttachedToWindow()) {
                listener.onBannerShow(info);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded) {
            listener.onBannerShow(new ATAdInfo(placementId));
        }
    }
}
