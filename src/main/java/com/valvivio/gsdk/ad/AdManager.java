/*
 * Central singleton that turns a platform name and scene into a loaded ad. Each create method
 * finds the registered AdBackend for the platform, asks ClassifyConfManager for that scene's JSON
 * config, passes its "ad_id" to the backend's matching load method and tags the result with the
 * platform name. init must run first: it stores the main Activity and debug flag, installs the
 * Toutiao privacy controller and registers the TopOn backend under "top_on" when credentials
 * exist. Backends live in an instance map, while their names also go into a static list. The
 * layout helpers and the permission request also depend on the stored Activity.
 */
package com.valvivio.gsdk.ad;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.china.api.ATChinaSDKHandler;
import com.anythink.network.toutiao.TTATInitManager;
import com.bytedance.sdk.openadsdk.LocationProvider;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.valvivio.gsdk.ClassifyConfManager;
import com.valvivio.gsdk.GameSdk;
import com.valvivio.gsdk.SdkConfig;
import com.valvivio.gsdk.topon.TopOnAdPlatform;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class AdManager {
    public static final String version = "4.0.1";

    /**
     * Static, so one list is shared across the process; it is filled only through addAdBackend, in
     * registration order.
     */
    private static ArrayList<String> supportAdPlatforms = new ArrayList<>();

    private Activity activity;  //主Activity

    private FrameLayout expressContainer = null;
    /**
     * Keyed by platform name, such as "top_on" from init; every create method and getAdBackend
     * read it.
     */
    private HashMap<String, AdBackend> backendHashMap = new HashMap<>();

    private boolean adDebug;

    /**
     * Created eagerly when the class loads; the private constructor means getInstance always
     * returns this one object.
     */
    private final static AdManager ourInstance = new AdManager();

    public static AdManager getInstance() {
        return ourInstance;
    }

    private AdManager() {
    }

    /**
     * 广告平台支持列表
     *
     * @return Names list
     */
    public static String[] getSupportAdPlatforms() {
        // Returns a new array copy of the list, so callers cannot change the list through it; the
        // array is empty before any backend is registered.
        return supportAdPlatforms.toArray(new String[0]);
    }

    /**
     * Maps a config type string to AdType by exact, case-sensitive match; for example
     * "interstitial" gives INTERACTION and "video" gives FULLSCREEN_VIDEO, while null or any other
     * string such as "Banner" gives UNKNOWN.
     */
    public static AdType transformAdType(String t) {
        AdType type = AdType.UNKNOWN;
        if (t != null) {
            if (t.equals("banner")) {
                type = AdType.BANNER;
            } else if (t.equals("video")) {
                type = AdType.FULLSCREEN_VIDEO;
            } else if (t.equals("reward_video")) {
                type = AdType.REWARD_VIDEO;
            } else if (t.equals("splash")) {
                type = AdType.SPLASH;
            } else if (t.equals("feed")) {
                type = AdType.FEED;
            } else if (t.equals("interstitial")) {
                type = AdType.INTERACTION;
            }
        }

        return type;
    }

    public void addAdBackend(String platform, AdBackend backend) {
        // A name registered twice replaces the earlier backend in the map but appears twice in the
        // static list.
        backendHashMap.put(platform, backend);
        supportAdPlatforms.add(platform);
    }

    /**
     * Returns null when no backend is registered for platformName, when the scene has no banner
     * config, or when any exception is thrown while loading; exceptions are printed, not rethrown.
     */
    public BannerAd createBannerAd(String platformName, String scene) {
        // 先检查平台是否支持
        AdBackend backend = backendHashMap.get(platformName);
        if (backend == null) {
            Log.e("LWSDK", "Banner平台支持不存在: " + platformName);
            return null;
        }

        try {
            // 先检查是否存在配置
            JSONObject banner = ClassifyConfManager.getInstance().getBannerConfig(scene, platformName);
            if (banner != null) {
                // getString throws if the config lacks "ad_id", and a null return from the backend
                // makes setPlatformName throw; both end in the catch below with a null result.
                BannerAd ad = backend.loadBanner(banner.getString("ad_id"), scene);
                ad.setPlatformName(platformName);
                return ad;
            } else {
                Log.e("LWSDK", "Banner Loc配置不存在: " + scene);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same lookup-then-load flow as createBannerAd, using the feed config and the backend's
     * loadFeed.
     */
    public FullscreenAd createFeedAd(String platformName, String scene) {
        // 先检查平台是否支持
        AdBackend backend = backendHashMap.get(platformName);
        if (backend == null) {
            Log.e("LWSDK", "信息流平台支持不存在: " + platformName);
            return null;
        }

        try {
            // 先检查是否存在配置
            JSONObject feed = ClassifyConfManager.getInstance().getFeedConfig(scene, platformName);
            if (feed != null) {
                FullscreenAd ad = backend.loadFeed(feed.getString("ad_id"), scene);
                ad.setPlatformName(platformName);
                return ad;
            } else {
                Log.e("LWSDK", "信息流Loc配置不存在: " + scene);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Uses the generic getADConfig lookup for the scene, the same one createRewardVideoAd uses,
     * and hands the id to loadFullScreenVideo.
     */
    public SplashAd createFullScreenVideoAd(String platformName, String scene) {
        AdBackend backend = backendHashMap.get(platformName);
        if (backend == null) {
            Log.e("LWSDK", "全屏视频平台支持不存在: " + platformName);
            return null;
        }
        try {
            JSONObject ad = ClassifyConfManager.getInstance().getADConfig(scene, platformName);
            if (ad != null) {
                SplashAd simpleAd = backend.loadFullScreenVideo(ad.getString("ad_id"), scene);
                simpleAd.setPlatformName(platformName);
                return simpleAd;
            } else {
                Log.e("LWSDK", "全屏视频配置不存在: " + scene);
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Unlike most create methods this one logs nothing: a missing backend or config returns null
     * silently, and an exception only prints its stack trace.
     */
    public FeedAd createInteractionAd(String platformName, String scene) {
        AdBackend backend = backendHashMap.get(platformName);
        if (backend != null) {
            try {
                JSONObject interaction = ClassifyConfManager.getInstance().getInterstitialAdConfig(scene, platformName);
                if (interaction != null) {
                    FeedAd ad = backend.loadInteraction(interaction.getString("ad_id"), scene);
                    ad.setPlatformName(platformName);
                    return ad;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Follows the same null-returning flow as createBannerAd, logging which step failed.
     */
    public RewardVideoAd createRewardVideoAd(String platformName, String scene) {
        // 先检查平台是否支持
        AdBackend backend = backendHashMap.get(platformName);
        if (backend == null) {
            Log.e("LWSDK", "激励视频平台支持不存在: " + platformName);
            return null;
        }

        try {
            // 先检查是否存在配置
            JSONObject reward = ClassifyConfManager.getInstance().getADConfig(scene, platformName);
            if (reward != null) {
                RewardVideoAd ad = backend.loadRewardVideo(reward.getString("ad_id"), scene);
                ad.setPlatformName(platformName);
                return ad;
            } else {
                Log.e("LWSDK", "激励视频配置不存在: " + scene);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Reads its config through getInterstitialAdConfig, the same lookup createInteractionAd uses,
     * and returns null without logging when the backend or config is missing.
     */
    public InteractionAd createSplashAd(String platformName, String scene) {
        AdBackend backend = backendHashMap.get(platformName);
        if (backend != null) {
            try {
                JSONObject splash = ClassifyConfManager.getInstance().getInterstitialAdConfig(scene, platformName);
                if (splash != null) {
                    InteractionAd ad = backend.loadSplash(splash.getString("ad_id"), scene);
                    ad.setPlatformName(platformName);
                    return ad;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Converts density-independent pixels to pixels, rounding to nearest for positive values: with
     * density 2.75, 10 dp gives 27.5 + 0.5 = 28.0, cast to 28. It throws NullPointerException if
     * init has not set the activity.
     */
    public int dip2px(float dpValue) {
        final float scale = activity.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public Activity getActivity() {
        return activity;
    }

    public AdBackend getAdBackend(String platform) {
        return backendHashMap.get(platform);
    }

    public boolean getAdDebug() {
        return adDebug;
    }

    /**
     * Lazily creates one full-screen FrameLayout laid over the Activity's content with
     * addContentView; later calls return the same view, so it is added only once. Requires init to
     * have run.
     */
    public FrameLayout getExpressContainer() {
        if (expressContainer == null) {
            expressContainer = new FrameLayout(activity.getApplicationContext());
            activity.addContentView(expressContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return expressContainer;
    }

    /**
     * Asks TopOn's China SDK handler to request runtime permissions, only on API 23 or later, with
     * an Activity set and real-name mode off.
     */
    public void getToponPermissions() {
        // Android 6.0 以上的设备需要手动申请权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Activity activity = AdManager.getInstance().getActivity();
            if (activity != null) {
                /**
                 * 支持wlsdk实名不弹权限请求
                 */
                if (!GameSdk.isEnableRealName()) {
                    /**
                     * 客户端在进入主界面后，单独进行权限申请的调用方法
                     */
                    Log.i("LWSDK", "客户端在进入主界面后单独进行权限申请调用方法");
                    // With analytics enabled the request is made on every call; otherwise the
                    // "isShowRequestPermission" flag in the private "data_cache" preferences
                    // limits it to the first call, since the flag is set to true right after
                    // requesting and is never cleared here.
                    if (GameSdk.isEnableAnalytics()) {
                        // 请求权限
                        ATChinaSDKHandler sdkHandler = new ATChinaSDKHandler();
                        sdkHandler.requestPermissionIfNecessary(getInstance().getActivity().getApplicationContext());
                    } else {
                        SharedPreferences preferences = activity.getSharedPreferences("data_cache", Context.MODE_PRIVATE);
                        boolean isShowRequestPermission = preferences.getBoolean("isShowRequestPermission", false);
                        if (!isShowRequestPermission) {
                            // 请求toponSDK权限
                            ATChinaSDKHandler sdkHandler = new ATChinaSDKHandler();
                            sdkHandler.requestPermissionIfNecessary(getInstance().getActivity().getApplicationContext());

                            SharedPreferences.Editor edit = preferences.edit();
                            edit.putBoolean("isShowRequestPermission", true);
                            // apply writes to disk asynchronously, but the in-memory preferences
                            // see true at once, so a second call in the same process also skips
                            // the request.
                            edit.apply();
                        }
                    }
                }
            }
        }
    }

    /**
     * Must be called before any create method or view helper, since they read activity and
     * backendHashMap.
     */
    public void init(SdkConfig config, Activity mainActivity) {
        adDebug = config.debug;
        activity = mainActivity;

        setTTCustomController();

        // Init TopOn
        if (config.appId != null && !config.appId.isEmpty() && config.appKey != null && !config.appKey.isEmpty()) {
            TopOnAdPlatform topOn = new TopOnAdPlatform();
            topOn.initSdk(config.appId, config.appKey);
            addAdBackend("top_on", topOn);
        }

        Log.i("LWSDK", "AdModule 初始化成功, 版本: " + version);
    }

    public void onApplicationInit(Context context, String scene) {
    }

    /**
     * Gives Toutiao's init manager a TTCustomController that keeps the base class's answer for
     * every privacy query except phone-state access, which is allowed only while
     * GameSdk.isInGame() is true.
     */
    public void setTTCustomController() {
        TTATInitManager ttInitManager = TTATInitManager.getInstance();
        ttInitManager.setTtCustomController(new TTCustomController() {
            @Override
            public boolean isCanUseWifiState() {
                return super.isCanUseWifiState();
            }

            @Override
            public boolean alist() {
                return super.alist();
            }

            @Override
            public String getMacAddress() {
                return super.getMacAddress();
            }

            @Override
            public boolean isCanUseWriteExternal() {
                return super.isCanUseWriteExternal();
            }

            @Override
            public String getDevOaid() {
                return super.getDevOaid();
            }

            @Override
            public boolean isCanUseAndroidId() {
                return super.isCanUseAndroidId();
            }

            @Override
            public LocationProvider getTTLocation() {
                return super.getTTLocation();
            }

            @Override
            public boolean isCanUsePhoneState() {
                // Evaluated each time the SDK asks, so the answer follows the current in-game
                // state rather than the state at init.
                return GameSdk.isInGame();
            }

            @Override
            public boolean isCanUseLocation() {
                return super.isCanUseLocation();
            }

            @Override
            public String getDevImei() {
                return super.getDevImei();
            }
        });
    }
}
