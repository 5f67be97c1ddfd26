/*
 * Stand-in for the AnyThink ad SDK's loaded native ad: rendering fills the given view with a teal
 * placeholder and a close mark, and prepare reports the impression. A tap on the placeholder is a
 * click; a tap on the close mark goes to the dislike listener.
 */
package com.anythink.nativead.api;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATStandIn;

public class NativeAd {
    private final ATAdInfo info;
    private ATNativeEventListener eventListener;
    private ATNativeDislikeListener dislikeListener;

    NativeAd(String placementId) {
        this.info = new ATAdInfo(placementId);
    }

    public void setNativeEventListener(ATNativeEventListener listener) {
        this.eventListener = listener;
    }

    public void setDislikeCallbackListener(ATNativeDislikeListener listener) {
        this.dislikeListener = listener;
    }

    public void renderAdContainer(ATNativeAdView view, View selfRenderView) {
        TextView ad = ATStandIn.placeholder(view.getContext(), "Feed ad", Color.rgb(0x00, 0x69, 0x5c));
        ad.setOnClickListener(v -> eventListener.onAdClicked(view, info));
        view.addView(ad, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        TextView close = ATStandIn.placeholder(view.getContext(), "×", Color.DKGRAY);
        close.setOnClickListener(v -> dislikeListener.onAdCloseButtonClick(view, info));
        view.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.TOP));
    }

    public void prepare(ATNativeAdView view, View prepareInfo) {
        ATStandIn.post(() -> eventListener.onAdImpressed(view, info));
    }
}
