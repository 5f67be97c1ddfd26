/*
 * Adapts an ATSplashAd to the InteractionAd lifecycle. load creates the ad with this object as its
 * listener and records the request time. show attaches a full-screen container to the AdManager
 * express container and displays the ad into it. The callbacks update clicked, failed and showTime
 * and forward events to listener. On a dismiss after a successful load, and on a load failure, the
 * code reports an ad apply through SdkApi and then, once the server returns server_eid, reports
 * the ad result. load must run before show, because show uses splashAd.
 */
package com.valvivio.gsdk.topon;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdExtraInfo;
import com.anythink.splashad.api.ATSplashAdListener;
import com.valvivio.gsdk.AdStatusCache;
import com.valvivio.gsdk.ad.AdManager;
import com.valvivio.gsdk.ad.InteractionAd;
import com.valvivio.gsdk.api.ApiResult;
import com.valvivio.gsdk.api.RequestCallback;
import com.valvivio.gsdk.api.SdkApi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开屏广告相关
 *
 */
public class TopOnSplashAd
extends InteractionAd
implements ATSplashAdListener {

    /**
     * Created in load; show dereferences it, so calling show first throws NullPointerException.
     */
    private ATSplashAd splashAd;
    /**
     * Created anew on each show and detached by removeAdView on dismiss or on a load failure.
     */
    public FrameLayout adContainer;

    /**
     * Unix seconds at onAdShow; onAdDismiss subtracts it to get the viewing time.
     */
    private long showTime = 0L; //开屏广告展示时间(s)

    /**
     * Reset on each impression in onAdShow, set by onAdClick, and reported as 1 or 0 in the ad
     * result.
     */
    private boolean clicked = false;
    /**
     * Set by onNoAdError and cleared by onAdLoaded; while it is set, onAdDismiss skips all
     * reporting.
     */
    private boolean failed = false;

    private long requestTime = 0L;  //广告请求时间(s)
    /**
     * Overwritten by every apply callback and passed on to the following reportAdResult.
     */
    private String serverEid = "";  //服务端成功生成的事件流水ID


    @Override
    public void onAdClick(ATAdInfo atAdInfo) {
        clicked = true;
    }

    @Override
    public void onAdDismiss(ATAdInfo atAdInfo, ATSplashAdExtraInfo atSplashAdExtraInfo) {
        // The container is detached before the listener hears of the close.
        removeAdView();
        Log.i("LWSDK",  "TopOn开屏关闭, Loc: " + location);
        if (listener != null) {
            listener.onAdClose(this);
        } else {
            Log.e("LWSDK", "TopOn开屏listener为空");
        }

        if(!failed){
            // In seconds; e.g. a show at 100 and a dismiss at 107 give 7, which is sent as both
            // duration arguments.
            long tempEndTime = System.currentTimeMillis() / 1000;
            long duration = tempEndTime - showTime;
            JSONObject data = new JSONObject();
            try {
                data.put("real_ad_id", atAdInfo.getNetworkPlacementId());
                data.put("topon_network_firm_id", atAdInfo.getNetworkFirmId());
                data.put("ecpm", atAdInfo.getEcpm());
                data.put("ecpm_precision", atAdInfo.getEcpmPrecision());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Status 1 marks a successful apply. The result report is nested in onSuccess because
            // it needs server_eid, so a failed apply means no result is reported.
            SdkApi.reportAdApply(location, "top_on",placementId, "splash", 1,requestTime,data, new RequestCallback() {
                @Override
                public void onSuccess(ApiResult result) {
                    // 1. 获取服务端成功生成的事件流水ID
                    if(result.body!=null){
                        // A reply without server_eid leaves "", and that empty value is still sent
                        // with the result.
                        serverEid = result.body.optString("server_eid", "");
                    }
                    Log.i("LWSDK", "server_eid:" + serverEid);
                    // 2. 上报广告结果
                    //参数：event_id，ltv ecpm各自值-1
                    SdkApi.reportAdResult(location, "top_on", placementId, "splash",
                            clicked ? 1 : 0,duration, duration, serverEid, data, -1, -1,
                            new RequestCallback() {
                                @Override
                                public void onSuccess(ApiResult result) {
                                    Log.i("LWSDK", "广告结果上报成功");
                                }
                                @Override
                                public void onFail(int errCode, String errMsg) {
                                }
                            });
                }
                @Override
                public void onFail(int errCode, String errMsg) {
                }
            });
        }

    }

    @Override
    public void onAdLoaded(boolean b) {
        // Clearing the flag lets a later dismiss report even after an earlier load failure.
        failed = false;
        if (listener != null) {
            listener.onAdLoaded(this);
        }
    }

    @Override
    public void onAdLoadTimeout() {

    }

    @Override
    public void onAdShow(ATAdInfo atAdInfo) {
        showTime = System.currentTimeMillis() / 1000;
        clicked = false;
    }

    @Override
    public void onNoAdError(AdError adError) {
        removeAdView();
        Log.e("LWSDK", "TopOn开屏加载失败, code:" + adError.getCode() + " desc: " + adError.getDesc());
        Log.e("LWSDK", "TopOn开屏加载失败, platformCode:" + adError.getPlatformCode() + " platformDesc: " + adError.getPlatformMSG());
        adError.printStackTrace();

        failed = true;
        if (listener != null) {
            // The library gives the code as a string; a non-numeric value leaves -1 for the
            // listener.
            int code = -1;
            try {
                code = Integer.parseInt(adError.getCode());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            listener.onError(this, code,adError.getDesc());
        } else {
            Log.e("LWSDK", "TopOn开屏listener为空");
        }

        JSONObject data = new JSONObject();
        try {
            data.put("error_code", adError.getCode());
            data.put("error_msg", adError.getDesc());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //广告申请失败 ad申请失败
        SdkApi.reportAdApply(location, "top_on", placementId, "splash", 0, requestTime, data, new RequestCallback() {
            @Override
            public void onSuccess(ApiResult result) {
                // 1. 获取服务端成功生成的事件流水ID
                if(result.body!=null){
                    serverEid = result.body.optString("server_eid", "");
                }
                Log.i("LWSDK", "server_eid:" + serverEid);
                // 2. 上报广告结果
                SdkApi.reportAdResult(location,"top_on",placementId,"splash",1000,0,0,serverEid,data,-1,-1,new RequestCallback() {
                    @Override
                    public void onSuccess(ApiResult result) {
                    }
                    @Override
                    public void onFail(int errCode, String errMsg) {
                    }
                });
            }
            @Override
            public void onFail(int errCode, String errMsg) {

            }
        });

    }

    @Override
    public void show() {
        Activity activity = AdManager.getInstance().getActivity();
        // A new full-size container on each call, added to the express container before the ad is
        // shown into it.
        adContainer = new FrameLayout(activity.getApplicationContext());
        AdManager.getInstance().getExpressContainer()
                .addView(adContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        adContainer.setId(View.generateViewId());
        splashAd.show(activity, adContainer);
    }

    public void removeAdView() {
        if(adContainer!=null){
            AdManager.getInstance().getExpressContainer().removeView(adContainer);
            // AdStatusCache is notified only when a container exists.
            AdStatusCache.onSplashViewRemoved();
        }
    }

    @Override
    public void load() {
        // In seconds; sent as requestTime in both apply reports.
        requestTime = System.currentTimeMillis() / 1000;
        Activity activity = AdManager.getInstance().getActivity();
        // A new ad object on each load, with this instance as listener, so the callbacks above
        // fire for it.
        splashAd = new ATSplashAd(activity, placementId,this);
        Map<String, Object> localExtra = new HashMap<>();
        // MATCH_PARENT for both size extras asks for an ad that fills the container.
        localExtra.put("key_width", ViewGroup.LayoutParams.MATCH_PARENT);
        localExtra.put("key_height", ViewGroup.LayoutParams.MATCH_PARENT);
        splashAd.setLocalExtra(localExtra);
        // When an ad is already ready, the listener is told at once and loadAd is skipped, so
        // onAdLoaded and its reset of failed do not run.
        if (splashAd.isAdReady()) {
            if (listener != null) {
                listener.onAdLoaded(this);
            }
        } else {
            splashAd.loadAd();
        }
    }
}
