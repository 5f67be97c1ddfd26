/*
 * Banner ad backed by an ATBannerView. load creates and sizes the view and starts the request.
 * show adds the view to the shared express container and positions it on the UI thread. destroy
 * hides the view and, once a network has served it, reports the display duration and click to the
 * server. Failures notify the listener and send an apply report followed by a result report.
 */
package com.valvivio.gsdk.topon;

import android.content.res.Configuration;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.banner.api.ATBannerListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.valvivio.gsdk.AdStatusCache;
import com.valvivio.gsdk.ad.AdManager;
import com.valvivio.gsdk.ad.BannerAd;
import com.valvivio.gsdk.api.ApiResult;
import com.valvivio.gsdk.api.RequestCallback;
import com.valvivio.gsdk.api.SdkApi;

import org.json.JSONException;
import org.json.JSONObject;

public class TopOnBannerAd extends BannerAd implements ATBannerListener {

    private ATBannerView bannerView;
    /**
     * Seconds since the epoch at the last show. destroy subtracts it from the current time; for
     * example, show at 1000 and destroy at 1030 gives 30.
     */
    private long showTime = 0;
    /**
     * Package-private so BannerReportListener can read it. It is reset on each show and set by any
     * click.
     */
    boolean clicked = false;
    /**
     * Set by a reported load failure and cleared by the next load; while it is true, destroy hides
     * the view without reporting.
     */
    private boolean failed = false;
    /**
     * Checked by the deferred UI work in show, so a destroy issued before that work runs keeps the
     * banner hidden.
     */
    private boolean visible = false;
    /**
     * Stays empty until a show or refresh callback fills it, just as networkFirmId stays -1.
     * destroy skips reporting while either is unset.
     */
    private String networkPlacementId = "";
    private int networkFirmId = -1;
    private long loadTime = 0;
    /**
     * Event ID returned by an apply report and passed into the following result report. Both this
     * class and BannerReportListener write it.
     */
    String serverEid = "";

    @Override
    public void onBannerAutoRefreshed(ATAdInfo atAdInfo) {
        networkPlacementId = atAdInfo.getNetworkPlacementId();
        networkFirmId = atAdInfo.getNetworkFirmId();
    }

    @Override
    public void onBannerAutoRefreshFail(AdError adError) {

    }

    @Override
    public void onBannerClicked(ATAdInfo atAdInfo) {
        clicked = true;
    }

    @Override
    public void onBannerClose(ATAdInfo atAdInfo) {
        // Hides the view and may start the display report before the listener is told of the
        // close.
        destroy();
        Log.i("LWSDK", "TopOn Banner 关闭, Loc: " + location);
        if (listener != null)
            listener.onAdClose(this);
        else
            Log.e("LWSDK", "TopOn Banner listener为空");
    }

    @Override
    public void onBannerFailed(AdError adError) {
        // Errors whose code contains 2005 are ignored entirely: they set no flag, call no callback
        // and send no report.
        if (adError.getCode().contains("2005")) return;
        Log.e("LWSDK", "TopOn Banner 加载失败, code:" + adError.getCode() + " desc: " + adError.getDesc());
        Log.e("LWSDK", "TopOn Banner 加载失败, platformCode:" + adError.getPlatformCode() + " platformDesc: " + adError.getPlatformMSG());
        adError.printStackTrace();
        // Marks the banner so a later destroy sends no display report.
        failed = true;
        if (listener != null) {
            // The SDK gives the code as a string; a non-numeric code is passed on as -1.
            int errCode = -1;
            try {
                errCode = Integer.parseInt(adError.getCode());
            }
            catch (NumberFormatException  e) {
                e.printStackTrace();
            }
            listener.onError(this, errCode, adError.getDesc());
        }
        else
            Log.e("LWSDK", "TopOn Banner listener为空");
        JSONObject errorData = new JSONObject();
        try {
            errorData.put("error_code", adError.getCode());
            errorData.put("error_msg", adError.getDesc());
        } catch (JSONException e) {

            e.printStackTrace();
        }
        // Failure reporting has two steps. The apply report, sent with 0 and loadTime, yields a
        // server event ID, which the nested result report then carries along with the error data.
        SdkApi.reportAdApply(location, "top_on", placementId, "banner", 0, loadTime, errorData, new RequestCallback() {
            @Override
            public void onSuccess(ApiResult result) {
                JSONObject body = result.body;
                if (body != null) {
                    serverEid = body.optString("server_eid", "");
                }
                Log.i("LWSDK", "server_eid:" + serverEid);
                SdkApi.reportAdResult(location, "top_on", placementId, "banner",1000, 0, 0, serverEid, errorData, -1f, -1f, new RequestCallback() {
                    @Override
                    public void onSuccess(ApiResult result) {

                    }

                    @Override
                    public void onFail(int errCode, String errDetail) {

                    }
                });
            }

            @Override
            public void onFail(int errCode, String errDetail) {

            }
        });
    }

    @Override
    public void onBannerLoaded() {
        Log.i("LWSDK", "TopOn Banner 加载完成");
        // Overwrites the load start time with the finish time, so later reports use the moment
        // loading ended.
        loadTime = System.currentTimeMillis() / 1000;
        failed = false;
        if (listener != null)
            listener.onAdLoaded(this);
        else
            Log.e("LWSDK", "TopOn Banner listener为空");
    }

    @Override
    public void onBannerShow(ATAdInfo atAdInfo) {
        // Records which network served the shown ad; destroy needs both values to report.
        networkPlacementId = atAdInfo.getNetworkPlacementId();
        networkFirmId = atAdInfo.getNetworkFirmId();
    }

    @Override
    public void show(float x, float y) {
        if (bannerView == null) return;

        // Adds the view only once, so repeated shows reuse the existing parent.
        if (bannerView.getParent() == null) {
            AdManager.getInstance().getExpressContainer().addView(bannerView);
        }

        // Set on the calling thread before the UI work is posted, which lets a destroy in between
        // cancel it.
        visible = true;
        clicked = false;
        showTime = System.currentTimeMillis() / 1000;
        AdManager.getInstance().getActivity().runOnUiThread(() -> {
            if (!visible) return;
            int orientation = AdManager.getInstance().getActivity().getResources().getConfiguration().orientation;
            // In landscape the position arguments are ignored, and the gravity set in load keeps
            // the banner at the bottom center.
            if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
                bannerView.setX(x);
                bannerView.setY(y);
            }
            bannerView.setVisibility(View.VISIBLE);
        });
    }
    @Override
    public void load(float w, float h) {
        loadTime = System.currentTimeMillis() / 1000;
        if (bannerView != null && bannerView.getParent() != null) {
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
        }
        bannerView = new ATBannerView(AdManager.getInstance().getActivity());
        bannerView.setPlacementId(placementId);
        int ori = AdManager.getInstance().getActivity().getResources().getConfiguration().orientation;
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            // Width and height are rounded to whole pixels; for example, 320.6 by 50.2 becomes 321
            // by 50.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(Math.round(w), Math.round(h));
            layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            bannerView.setLayoutParams(layoutParams);
        }
        else {
            bannerView.setLayoutParams(new FrameLayout.LayoutParams(Math.round(w), Math.round(h)));
        }

        bannerView.setBannerAdListener(this);
        bannerView.loadAd();

    }

    @Override
    public void destroy() {
        if (bannerView == null) return;
        // Cleared at once, so a pending show task does not make the banner visible again.
        visible = false;
        AdManager.getInstance().getActivity().runOnUiThread(() -> {
            if (bannerView != null) {
                bannerView.setVisibility(View.INVISIBLE);
                if (!failed) {
                    if (networkPlacementId.isEmpty()) return;
                    if (networkFirmId == -1) return;
                    long now = System.currentTimeMillis() / 1000;
                    // Display time in whole seconds, later sent as both duration values of the
                    // result report.
                    long duration = now - showTime;
                    JSONObject ext = new JSONObject();
                    AdStatusCache.getInstance();
                    try {
                        ext.put("real_ad_id", networkPlacementId);
                        ext.put("topon_network_firm_id", networkFirmId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Cleared so that a repeated destroy does not report this display again.
                    networkPlacementId = "";
                    networkFirmId = -1;
                    JSONObject extra = new JSONObject();
                    // Sends 1 and an empty extra object. BannerReportListener sends the result
                    // report once this apply report succeeds.
                    SdkApi.reportAdApply(location, "top_on", placementId,"banner", 1, loadTime, extra, new BannerReportListener(this, duration, ext));


                }
            }
        });
    }
}
