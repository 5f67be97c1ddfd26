/*
 * Ad backend that creates ad objects for each format and initializes ATSDK. Each load method only
 * builds an ad, gives it the placement ID and location, and returns it without starting a request.
 * initSdk reads the application context from AdManager's activity, so it needs that activity to be
 * set. When ad debugging is on, initSdk also enables network logging and integration checks, and
 * it may request runtime permissions.
 */
package com.valvivio.gsdk.topon;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.anythink.china.api.ATChinaSDKHandler;
import com.anythink.core.api.ATSDK;
import com.valvivio.gsdk.GameSdk;
import com.valvivio.gsdk.ad.AdBackend;
import com.valvivio.gsdk.ad.AdManager;
import com.valvivio.gsdk.ad.AdType;
import com.valvivio.gsdk.ad.BannerAd;
import com.valvivio.gsdk.ad.FeedAd;
import com.valvivio.gsdk.ad.FullscreenAd;
import com.valvivio.gsdk.ad.InteractionAd;
import com.valvivio.gsdk.ad.RewardVideoAd;
import com.valvivio.gsdk.ad.SplashAd;

import java.util.HashMap;

public class TopOnAdPlatform extends AdBackend {

    /**
     * Maps numeric network firm IDs to short network labels. It stays null until initNetworkNames
     * runs.
     */
    private static HashMap<Integer, String> networkNames;
    public static void initNetworkNames() {
        // Fills the map only once; later calls find it non-null and return.
        if (networkNames == null) {
            networkNames = new HashMap<>();
            networkNames.put(6, "min");
            networkNames.put(8, "gdt");
            networkNames.put(15, "tt_csj");
            networkNames.put(29, "sigmob");
            networkNames.put(100096, "ow");
        }
    }

    @Override
    public AdType[] getAdTypes() {
            // All six formats other than UNKNOWN are reported.
            return new AdType[]{AdType.BANNER, AdType.FEED, AdType.FULLSCREEN_VIDEO, AdType.INTERACTION, AdType.REWARD_VIDEO, AdType.SPLASH};
    }

    @Override
    public SplashAd loadFullScreenVideo(String id, String location) {
        TopOnInterstitialAd ad = new TopOnInterstitialAd();
        ad.setPlacementId(id);
        ad.setLocation(location);
        return ad;
    }

    @Override
    public FeedAd loadInteraction(String id, String location) {

        Log.i("LWSDK", "loc:" + location);
        TopOnInterstitial ad = new TopOnInterstitial();
        ad.setLocation(location);
        ad.setPlacementId(id);

        return ad;
    }

    @Override
    public RewardVideoAd loadRewardVideo(String id, String location) {
        TopOnRewardVideo rewardVideo = new TopOnRewardVideo();
        rewardVideo.setPlacementId(id);
        rewardVideo.setLocation(location);
        return rewardVideo;
    }

    @Override
    public InteractionAd loadSplash(String id, String location) {
        TopOnSplashAd ad = new TopOnSplashAd();
        ad.setLocation(location);
        ad.setPlacementId(id);

        return ad;
    }

    public void initSdk(String appId, String appKey) {
        // Uses the application context, so the SDK is not tied to the activity's lifetime.
        ATSDK.init(AdManager.getInstance().getActivity().getApplicationContext(), appId, appKey);
        initNetworkNames();
        // In debug mode the code turns on network logging and runs the integration check;
        // otherwise logging is explicitly turned off.
        if (AdManager.getInstance().getAdDebug()) {
            ATSDK.setNetworkLogDebug(true);
            ATSDK.integrationChecking(AdManager.getInstance().getActivity().getApplicationContext());
        }
        else
            ATSDK.setNetworkLogDebug(false);

        // Runtime permissions exist only from API 23, so older devices skip the request entirely,
        // and a null activity skips it too.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Activity act = AdManager.getInstance().getActivity();

            if (act != null) {
                // Permissions are requested here only when real-name is enabled; otherwise nothing
                // is requested and a message is logged.
                if (GameSdk.isEnableRealName()) {
                    // With analytics enabled, the request is made on every init. Without it, a
                    // data_cache flag limits the request to the first init; the flag is set after
                    // the request, so later inits skip it.
                    if (GameSdk.isEnableAnalytics()) {
                        ATChinaSDKHandler handler = new ATChinaSDKHandler();
                        handler.requestPermissionIfNecessary(AdManager.getInstance().getActivity().getApplicationContext());
                    }
                    else {
                        SharedPreferences preferences = act.getSharedPreferences("data_cache", Context.MODE_PRIVATE);
                        boolean ifShowRequestPermission = preferences.getBoolean("isShowRequestPermission", false);
                        if (!ifShowRequestPermission) {
                            ATChinaSDKHandler handler = new ATChinaSDKHandler();
                            handler.requestPermissionIfNecessary(AdManager.getInstance().getActivity().getApplicationContext());
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean("isShowRequestPermission", true);
                            editor.apply();
                        }
                    }
                }
                else {
                    Log.i("LWSDK", "不允许权限在隐私结束后立刻申请，请在客户端在进入主界面后单独进行权限申请调用");
                }
            }
        }

        Log.i("LWSDK", "TopOn SDK init, version: " + ATSDK.getSDKVersionName());

    }

    @Override
    public BannerAd loadBanner(String id, String location) {
        TopOnBannerAd bannerAd = new TopOnBannerAd();
        bannerAd.setPlacementId(id);
        bannerAd.setLocation(location);
        return bannerAd;
    }

    @Override
    public FullscreenAd loadFeed(String id, String location) {

        TopOnFeedAd ad = new TopOnFeedAd();
        ad.setLocation(location);
        ad.setPlacementId(id);

        return ad;
    }
}
