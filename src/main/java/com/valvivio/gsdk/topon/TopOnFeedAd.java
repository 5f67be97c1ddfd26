/*
 * Shows a TopOn native feed ad inside the shared express container and reports its outcome to the
 * SDK server. load starts the request and stores the size. The network callbacks either notify the
 * game listener or report a failure. show builds or repositions the ad view on the UI thread, and
 * destroy removes the view and reports the result. Impression data and the click flag are written
 * into this object by TopOnNativeEventListener, and destroy reports a result only once those
 * impression fields are set. show must follow load, because it reads the ad from the same ATNative
 * instance.
 */
package com.valvivio.gsdk.topon;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.anythink.core.api.AdError;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.nativead.api.NativeAd;
import com.syvavik.lw.gsdk_admodule.R;
import com.valvivio.gsdk.AdStatusCache;
import com.valvivio.gsdk.GameSdk;
import com.valvivio.gsdk.api.ApiResult;
import com.valvivio.gsdk.api.RequestCallback;
import com.valvivio.gsdk.api.SdkApi;
import com.valvivio.gsdk.ad.AdManager;
import com.valvivio.gsdk.ad.FullscreenAd;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TopOnFeedAd extends FullscreenAd implements ATNativeNetworkListener {

    private ATNativeAdView adView;
    private ATNative atNative;
    /**
     * Show start in whole seconds since the epoch, set by show and subtracted in destroy to get
     * the time on screen.
     */
    private long showTime = 0;
    /**
     * Package-private so TopOnNativeEventListener can set it on a click; show resets it to false
     * for each display, and destroy reports it as 1 or 0.
     */
    boolean clicked = false;

    /**
     * 请求广告时的时间戳
     */
    private long requestTime;
    /**
     * Event id taken from the reply to an apply report and passed to the matching result report;
     * empty until that reply arrives.
     */
    private String serverEid = "";

    /**
     * 加载失败, 关闭时不再上报展示结果
     */
    private boolean loadFailed = false;
    /**
     * Filled in on impression by TopOnNativeEventListener; the empty string here and the -1 below
     * mean no impression yet, which makes destroy skip its report.
     */
    String realPlacementId = "";
    int firmId = -1;
    /**
     * Only decides whether show overlays the close image; it is not passed to the ad request.
     */
    private boolean muted;
    /**
     * Set by show and cleared by destroy, so a show runnable that reaches the UI thread after
     * destroy does nothing.
     */
    private boolean showing;

    @Override
    public void load(float width, float height) {
        // Stored in seconds, like showTime, and later sent as the request time in both apply
        // reports.
        this.requestTime = System.currentTimeMillis() / 1000;
        atNative = new ATNative(AdManager.getInstance().getActivity(), this.placementId, this);

        Map<String, Object> localParams = new HashMap<>();
        // The float size is truncated to int for the network extras, e.g. 320.7 becomes 320; the
        // float values are kept below for the layout in show.
        localParams.put("key_height", (int) height);
        localParams.put("key_width", (int) width);
        localParams.put("tt_image_height", 0);
        localParams.put("gdtad_height", -2);
        atNative.setLocalExtra(localParams);
        atNative.makeAdRequest();

        // Stored after the request starts; show reads these when it sizes the ad view.
        this.width = width;
        this.height = height;
    }

    @Override
    public void destroy() {
        showing = false;
        if (adView != null) {
            // Only an attached view is removed, and only then does the game listener get
            // onAdClose; the removal and the nulling of adView run later on the UI thread.
            if (adView.getParent() != null) {
                Activity activity = AdManager.getInstance().getActivity();
                if (activity != null) {
                    activity.runOnUiThread(() -> {
                        if (this.adView == null) return;
                        ((ViewGroup) this.adView.getParent()).removeView(this.adView);
                        if (listener != null) {
                            listener.onAdClose(this);
                        }
                        this.adView = null;
                    });
                }
            }

            // The result is reported only when loading did not fail and an impression has filled
            // realPlacementId and firmId; this runs on the calling thread without waiting for the
            // view removal above.
            if (!loadFailed && !realPlacementId.isEmpty() && firmId != -1) {
                // Both times are in seconds, so a show at 1000 and a destroy at 1015 gives 15.
                long showSeconds = System.currentTimeMillis() / 1000 - showTime;
                JSONObject request = new JSONObject();
                AdStatusCache.getInstance();
                try {
                    request.put("real_ad_id", realPlacementId);
                    request.put("topon_network_firm_id", firmId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Cleared so that a repeated destroy does not report this impression again.
                realPlacementId = "";
                firmId = -1;
                JSONObject data = new JSONObject();
                // Reports the apply with status 1 and an empty body first; the result report is
                // sent only from its success callback, so it can carry the server_eid from that
                // reply.
                SdkApi.reportAdApply(location, "top_on", placementId, "feed", 1, requestTime, data, new RequestCallback() {
                    @Override
                    public void onSuccess(ApiResult result) {
                        JSONObject retData = result.body;
                        if (retData != null) {
                            serverEid = retData.optString("server_eid", "");
                        }

                        Log.i("LWSDK", "server_eid:" + serverEid);
                        // The click flag becomes 1 or 0, the duration fills both time slots, and
                        // request carries the network placement id and firm id.
                        SdkApi.reportAdResult(
                                location,
                                "top_on",
                                placementId,
                                "feed",
                                clicked ? 1 : 0,
                                showSeconds,
                                showSeconds,
                                serverEid,
                                request,
                                -1f,
                                -1f,
                                new RequestCallback() {
                                    @Override
                                    public void onSuccess(ApiResult result) {
                                        Log.i("LWSDK", "广告结果上报成功");
                                    }

                                    @Override
                                    public void onFail(int errorCode, String errorMessage) {
                                    }
                                }

                        );
                    }

                    @Override
                    public void onFail(int errorCode, String errorMessage) {
                    }
                });

            }
        }
    }

    @Override
    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    @Override
    public void onNativeAdLoaded() {
        Log.i("LWSDK", "TopOn信息流加载完成");
        loadFailed = false;
        if (listener != null) {
            listener.onAdLoaded(this);
        } else {
            Log.e("LWSDK", "TopOn信息流listener为空");
        }
    }

    @Override
    public void onNativeAdLoadFail(AdError adError) {
        // Any error whose code contains 2005 returns here: the listener is not told, loadFailed
        // stays false and nothing is reported.
        if(adError.getCode().contains("2005")){
            return;
        }
        Log.e("LWSDK", "TopOn信息流加载失败, code:" + adError.getCode() + " desc: " + adError.getDesc());
        adError.printStackTrace();
        loadFailed = true;
        if (listener != null) {
            int code = -1;
            try {
                // A non-numeric code leaves -1 for the listener.
                code = Integer.parseInt(adError.getCode());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            listener.onError(this, code, adError.getDesc());
        } else {
            Log.e("LWSDK", "TopOn信息流listener为空");
        }
        {
            JSONObject data = new JSONObject();
            try {
                data.put("error_code", adError.getCode());
                data.put("error_msg", adError.getDesc());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Failure path: apply with status 0 and the error text, then a result with code 1000
            // and zero durations once the server_eid is known.
            SdkApi.reportAdApply(location, "top_on", placementId, "feed", 0, requestTime, data, new RequestCallback() {
                @Override
                public void onSuccess(ApiResult result) {
                    JSONObject retData = result.body;
                    if (retData != null) {
                        serverEid = retData.optString("server_eid", "");
                    }

                    Log.i("LWSDK", "server_eid:" + serverEid);
                    SdkApi.reportAdResult(
                            location,
                            "top_on",
                            placementId,
                            "feed",
                            1000,
                            0f,
                            0f,
                            serverEid,
                            data,
                            -1f,
                            -1f,
                            new RequestCallback() {
                                @Override
                                public void onSuccess(ApiResult result) {
                                }

                                @Override
                                public void onFail(int errorCode, String errorMessage) {
                                }
                            }

                    );
                }

                @Override
                public void onFail(int errorCode, String errorMessage) {
                }
            });
        }
    }

    @Override
    public void show(float x, float y) {
        // Without a prior load there is no ad to show.
        if (atNative == null) {
            return;
        }
        showing = true;
        // showing, showTime and clicked are reset on the calling thread before the UI work is
        // posted.
        showTime = System.currentTimeMillis() / 1000;
        clicked = false;
        AdManager.getInstance().getActivity().runOnUiThread(() -> {
            // destroy may have cleared showing while this runnable waited.
            if (!showing) {
                return;
            }
            // A view built by an earlier show is reused: it is only made visible and moved, with
            // no new onAdShow.
            if (adView != null) {
                adView.setVisibility(View.VISIBLE);
                adView.setX(x);
                adView.setY(y);
                return;
            }
            NativeAd nativeAd = atNative.getNativeAd();
            // If no ad is available yet nothing is added and onAdShow is not sent.
            if (nativeAd != null) {
                ATNativeAdView tmpAdView = new ATNativeAdView(AdManager.getInstance().getActivity());
                nativeAd.setNativeEventListener(new TopOnNativeEventListener(this));
                nativeAd.setDislikeCallbackListener(new TopOnDislikeListener(this));
                FrameLayout expressContainer = AdManager.getInstance().getExpressContainer();
                tmpAdView.removeAllViews();
                if (tmpAdView.getParent() == null) {
                    // The view is sized by the width and height stored in load.
                    expressContainer.addView(tmpAdView, new FrameLayout.LayoutParams((int) (width), (int) (height)));
                }

                nativeAd.renderAdContainer(tmpAdView, null);
                nativeAd.prepare(tmpAdView, null);

                tmpAdView.setX(x);
                tmpAdView.setY(y);
                tmpAdView.setBackgroundColor(Color.rgb(0xff, 0xff, 0xff));
                // When muted is set, a 20dp image from R.drawable.close is added at the top-right
                // corner of the ad view.
                if(muted){
                    ImageView closeBtn = new ImageView(AdManager.getInstance().getActivity());
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(GameSdk.dpToPx(AdManager.getInstance().getActivity(),20),GameSdk.dpToPx(AdManager.getInstance().getActivity(),20));
                    layoutParams.gravity = Gravity.RIGHT|Gravity.TOP;
                    closeBtn.setLayoutParams(layoutParams);
                    closeBtn.setImageResource(R.drawable.close);
                    tmpAdView.addView(closeBtn);
                }
                // adView is set only after setup, so a later show takes the reuse branch above.
                this.adView = tmpAdView;
                if (listener != null) {
                    listener.onAdShow(this);
                }
            }
        });

    }
}
