/*
 * Preloads, caches and shows reward and full-screen video ads, and creates splash, banner, feed
 * and interaction ads on request, all through one shared AdLoader. Preload listeners queue each
 * loaded ad in rewardCache or fullScreenCache, keyed by platform and then by the ad's placementId.
 * The show methods pick a platform and show the oldest ad queued under the config's ad_id; if
 * there is none, they load one on demand, and its retry listener shows it or, on error, moves to
 * the next supporting platform that has not yet failed. Closes and preload errors schedule reloads
 * on Timer threads after 100 or 5000 ms. With SDK type 1 the show methods skip loading entirely.
 */
package com.valvivio.gsdk.ad;

import android.app.Activity;
import android.util.Log;

import com.valvivio.gsdk.ClassifyConfManager;
import com.valvivio.gsdk.GameSdk;
import com.valvivio.gsdk.SdkConfig;
import com.valvivio.gsdk.utils.CommonUtils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 广告加载器 - 统一管理广告加载、缓存、展示流程
 */
public class AdLoader {
    /**
     * Created eagerly when the class loads. Every listener and timer task below reaches the same
     * caches and flags, either through the outer reference it holds or through getInstance.
     */
    private static final AdLoader INSTANCE = new AdLoader();

    /**
     * Both start at 0 and change only through setLastRewardTime and setLastFullScreenTime; no load
     * or show path in this class writes them.
     */
    private long lastRewardTime = 0;
    private long lastFullScreenTime = 0;
    /**
     * This class only clears these maps, never fills them. Each successful reward preload empties
     * rewardPending and each successful full-screen preload empties fullScreenPending, whatever
     * platform or placement the loaded ad belongs to.
     */
    public HashMap<String, Boolean> rewardPending = new HashMap<>();
    public HashMap<String, Boolean> fullScreenPending = new HashMap<>();

    /**
     * Hold only the ad most recently created by loadRewardVideo and preloadFullScreenVideo, and
     * each call overwrites the previous reference. Loaded ads live on in the caches, not in these
     * fields.
     */
    private RewardVideoAd rewardAd;
    private SplashAd fullScreenAd;
    /**
     * Set by getFeedAd and showInteractionAd to the last ad they created, replacing any earlier
     * one.
     */
    private FullscreenAd feedAd;
    private FeedAd interactionAd;
    /**
     * Set true by a preload listener when a load finishes, and set false by every close or error
     * callback of the preload, close and retry listeners.
     */
    boolean fullScreenLoaded;
    boolean rewardLoaded;
    /**
     * Maps platform name to ad id to a FIFO queue of loaded ads. Preload listeners add under
     * ad.placementId, and the show paths remove from the queue found under the config's ad_id, so
     * a cached ad is reused only when those two strings match. Example: two successful preloads on
     * platform A landing under "x" give a queue of two, and two shows on A with ad_id "x" take
     * them oldest first.
     */
    final HashMap<String, HashMap<String, Queue<RewardVideoAd>>> rewardCache = new HashMap<>();
    final HashMap<String, HashMap<String, Queue<SplashAd>>> fullScreenCache = new HashMap<>();
    public HashMap<String,Long> rewardTimes = new HashMap<>();
    public HashMap<String,Long> fullScreenTimes = new HashMap<>();
    public static AdLoader getInstance() {
        return INSTANCE;
    }

    public void requestToponPermissions()
    {
        AdManager.getInstance().getToponPermissions();
    }
    public void preloadAllPlatforms()
    {

        // Platform order matters here: an ad_id already loaded for an earlier platform in this
        // array is skipped for every later one.
        this.preloadAds(AdManager.getSupportAdPlatforms());

    }
    public long getLastRewardTime()
    {
        return this.lastRewardTime;
    }
    public void setLastRewardTime(long time)
    {
         this.lastRewardTime= time;
    }
    public static void init2(SdkConfig sdkConfig, Activity context)
    {
        AdManager.getInstance().init(sdkConfig, context);
    }

    /**
     * Creates one reward ad for the platform and placement and starts loading it. The result
     * arrives only through RewardPreloadListener, which either queues the ad in rewardCache or
     * schedules another attempt after 5000 ms. If AdManager returns null, nothing loads and no
     * retry is scheduled.
     */
    final void loadRewardVideo(String platform, String location) {
        // Clean up previous
        this.rewardAd = null;

        RewardVideoAd ad = AdManager.getInstance().createRewardVideoAd(platform, location);
        this.rewardAd = ad;
        if (ad == null) {
            return;
        }

        RewardPreloadListener listener = new RewardPreloadListener(this, platform, location);
        ad.setListener(listener);
        // load comes last so the listener is already attached before any load callback can fire.
        ad.load();
    }

    public long getLastFullScreenTime()
    {
        return this.lastFullScreenTime;
    }
    public void setLastFullScreenTime(long time)
    {
        this.lastFullScreenTime = time;
    }

    /**
     * Preloads every reward and full-screen placement for the given platforms, loading each
     * distinct ad_id at most once across all platforms and placements.
     */
    public void preloadAds(String[] platform)
    {
        // 已预加载过的 ad_id，避免重复加载
        HashMap<String, Boolean> loadedAdIds = new HashMap<>();
        // First pass: maps placement key to ad type. Only placements whose ad_types string is
        // non-empty and converts to a known type are kept, so placements without a usable type are
        // never preloaded.
        HashMap<String, AdType> AdPlacementIDs = new HashMap<>();
        for (Map.Entry<String, JSONObject> entry : ClassifyConfManager.getInstance().getTotalLocConfig().entrySet())
        {
            String key = entry.getKey();
            JSONObject item = entry.getValue();
            String type_str = item.optString("ad_types");
            if (type_str!=null&&!type_str.isEmpty())
            {
                AdType type =  AdManager.transformAdType(type_str);
                if (type!=AdType.UNKNOWN)
                {
                    AdPlacementIDs.put(key,type);
                }
            }
        }
        // Second pass: every platform is checked against every typed placement, and a placement
        // with no config for that platform is skipped. Example: if placements P1 and P2 both use
        // ad_id "x" on platform A, only one load happens, for whichever entry the HashMap yields
        // first; if platform B also uses "x", B gets no load at all.
        for (String p : platform)
        {
            for (Map.Entry<String, AdType> item:AdPlacementIDs.entrySet())
            {
                String key = item.getKey();
                AdType type = item.getValue();
                JSONObject  cur_config = ClassifyConfManager.getInstance().getADConfig(key,p);
                if (cur_config!=null)
                {
                    String adId = cur_config.optString("ad_id");
                    // The ad_id is marked before the type switch, so a placement of a type that is
                    // not preloaded still blocks later placements sharing its ad_id.
                    if (adId!=null&&!loadedAdIds.containsKey(adId))
                    {
                        loadedAdIds.put(adId,true);
                        // Only full-screen and reward placements are preloaded; every other type
                        // falls to default and is created only when requested.
                        switch (type) {
                            case FULLSCREEN_VIDEO:
                                this.preloadFullScreenVideo(p, key);
                                break;
                            case REWARD_VIDEO:
                                this.loadRewardVideo(p, key);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }
    /**
     * Returns without ever calling the listener when AdManager reports no platforms. Otherwise it
     * picks a platform for the location through ClassifyConfManager.randomLocPlatform and
     * delegates to the three-argument overload.
     */
    public void showSplashAd(String location,final InteractionAdListener listener) {
        if (AdManager.getSupportAdPlatforms() == null)
            return;
        String platformName = ClassifyConfManager.getInstance().randomLocPlatform(location);
        this.showSplashAd(platformName, location, listener);
    }

    /**
     * Only creates the banner and attaches the listener; loading and showing are left to the
     * caller. Returns null when no platforms are reported or AdManager cannot create the ad.
     */
    public BannerAd getBannerAd(String location,final BannerAdListener listener) {
        if (AdManager.getSupportAdPlatforms() == null)
            return null;
        String platformName = ClassifyConfManager.getInstance().randomLocPlatform(location);
        BannerAd ad = AdManager.getInstance().createBannerAd(platformName, location);
        if (ad==null){
            return null;
        }
        ad.setListener(listener);
        return ad;
    }
    /**
     * Creates a FullscreenAd for the location, remembers it in feedAd and returns it with the
     * listener attached, or returns null under the same conditions as getBannerAd. The caller
     * loads and shows it.
     */
    public FullscreenAd getFeedAd(String location,final FullscreenAdListener listener) {
        if (AdManager.getSupportAdPlatforms() == null)
            return null;
        String platformName = ClassifyConfManager.getInstance().randomLocPlatform(location);
        this.feedAd = AdManager.getInstance().createFeedAd(platformName, location);
        if (this.feedAd == null){
            return null;
        }
        this.feedAd.setListener(listener);

        return this.feedAd;
    }
    /**
     * Uses the same platform choice as the splash path; the actual work happens in the
     * three-argument overload.
     */
    public void showInteractionAd(String location,final FeedAdListener listener) {
        if (AdManager.getSupportAdPlatforms() == null)
            return;
        String platformName = ClassifyConfManager.getInstance().randomLocPlatform(location);
        this.showInteractionAd(platformName, location, listener);
    }
    /**
     * Creates the splash ad through AdManager and forwards its close, show and error callbacks to
     * the caller. With SDK type 1, nothing is shown and the caller only gets onAdShow, possibly
     * with a null ad. With any other type, a null ad means no callback at all.
     */
    public void showSplashAd(String platformName,String location,final InteractionAdListener listener) {

        InteractionAd ad = AdManager.getInstance().createSplashAd(  platformName, location);
        if(GameSdk.getSdkType() == 1){
            if(listener != null){
                listener.onAdShow(ad);
            }
        }else{
            if (ad!=null) {
                // Wrapper listener that tolerates a null caller listener, because every forward
                // checks it first.
                ad.setListener(new InteractionAdListener() {
                    @Override
                    public void onAdClose(InteractionAd ad) {
                        if (listener!=null){
                            listener.onAdClose(ad);
                        }
                    }

                    @Override
                    public void onAdLoaded(InteractionAd ad) {

                        ad.show();
                    }

                    @Override
                    public void onAdShow(InteractionAd ad) {

                        if (listener != null) {
                            listener.onAdShow(ad);
                        }
                    }

                    @Override
                    public void onError(InteractionAd ad, int error, String message) {

                        if (listener != null) {
                            listener.onError(ad, error, message);
                        }
                    }
                });

                // The load starts once the listener is set; the wrapper above shows the ad once it
                // reports loaded.
                ad.load();
            }
        }
    }

    /**
     * Creates an interaction ad, keeps it in interactionAd, and shows it only after loading
     * finishes.
     */
    public void showInteractionAd(String platformName,String location,final FeedAdListener listener) {
        this.interactionAd = AdManager.getInstance().createInteractionAd(  platformName, location);
        // SDK type 1 reports onAdShow immediately without loading, passing whatever AdManager
        // returned, null included.
        if(GameSdk.getSdkType() == 1){
            if(listener != null){
                listener.onAdShow(this.interactionAd);
            }
        }else{
            if (this.interactionAd != null) {
                this.interactionAd.setListener(new FeedAdListener() {
                    @Override
                    public void onAdClick(FeedAd ad) {
                        if (listener != null) {
                            listener.onAdClick(ad);
                        }
                    }

                    @Override
                    public void onAdClose(FeedAd ad) {
                        if (listener!=null){
                            listener.onAdClose(ad);
                        }
                    }

                    @Override
                    public void onAdLoaded(FeedAd ad) {
                        // Showing waits for this callback, so show runs only after the load
                        // started below succeeds.
                        ad.show();
                    }

                    @Override
                    public void onAdShow(FeedAd ad) {

                        if (listener != null) {
                            listener.onAdShow(ad);
                        }
                    }

                    @Override
                    public void onError(FeedAd ad, int error, String message) {

                        if (listener != null) {
                            listener.onError(ad, error, message);
                        }
                    }
                });
                // Starts the load with the fixed float arguments 200 and 100; the wrapper above
                // shows the ad once it reports loaded.
                this.interactionAd.load(200.0f,100.0f);
            }
        }
    }
    // =============== 全屏视频 ===============

    public void showFullScreenVideo(String location,final SplashAdListener listener) {
        // If no platforms are reported, this returns without any callback.
        if (AdManager.getSupportAdPlatforms() == null)
            return;
        String platformName = ClassifyConfManager.getInstance().randomLocPlatform(location);
        this.showFullScreenVideo(platformName, location, listener);
    }
    public void showFullScreenVideo(String platformName, String location, final SplashAdListener listener) {


        // With SDK type 1, the ad is created only to be passed to onAdShow; it is never loaded or
        // shown.
        if(GameSdk.getSdkType() == 1){
            SplashAd fullScreenAd = AdManager.getInstance().createFullScreenVideoAd(platformName, location);
            if (listener != null) {
                listener.onAdShow(fullScreenAd);
            }
        }else{
            // 调用带失败列表的方法，确保开始加载时 failedPlatforms 是空的
            loadFullScreenWithRetry(platformName, location, listener, new ArrayList<>());
        }

    }

    // 核心重试方法：利用 List 引用传递，自动维护失败列表
    private void loadFullScreenWithRetry(String platform, String placementId,
                                         final SplashAdListener listener,
                                         final List<String> failedPlatforms) {
        // Looks up this placement's config for this platform. Without one, the chain ends silently
        // with no callback to the listener, even partway through a retry chain.
        JSONObject adConfig = ClassifyConfManager.getInstance().getADConfig(placementId, platform);
        if (adConfig == null) return;
        
        String adId = adConfig.optString("ad_id");
        if (adId == null) return;

        // 1. 尝试从缓存获取
        Queue<SplashAd> queue = null;
        // requireNonNull only guards lookups that containsKey has just checked. A queue that
        // exists but is empty falls through to a fresh load.
        if (this.fullScreenCache.containsKey(platform) && 
            Objects.requireNonNull(this.fullScreenCache.get(platform)).containsKey(adId)) {
            queue = Objects.requireNonNull(Objects.requireNonNull(this.fullScreenCache.get(platform)).get(adId));
        }

        if (queue != null && !queue.isEmpty()) {
            // Takes the oldest cached ad and replaces its preload listener with a close listener,
            // which preloads a replacement for the same platform and placement once the ad closes.
            SplashAd fullScreenAd = queue.remove();
            fullScreenAd.setListener(new FullScreenCloseListener(this, listener, platform, placementId));
            fullScreenAd.setLocation(placementId);
            fullScreenAd.show();
        } else {
            // Nothing is cached, so an ad is created and loaded on demand. The retry listener
            // shows it as soon as it loads, or tries another platform if it fails.
            SplashAd fullScreenAd = AdManager.getInstance().createFullScreenVideoAd(platform, placementId);

            fullScreenAd.setListener(new FullScreenRetryListener(this,
                    listener, platform, adId, placementId, failedPlatforms));
            fullScreenAd.load();
        }
    }

    // =============== 激励视频 ===============

    public void showRewardVideo(String location,final RewardVideoAdListener listener) {
        if (AdManager.getSupportAdPlatforms() == null)
            return;
        String platformName = ClassifyConfManager.getInstance().randomLocPlatform(location);
        this.showRewardVideo(platformName, location, listener);
    }
    /**
     * SDK type 1 grants the reward without loading or showing, calling onAdVerify with true right
     * away. Other types follow the full-screen flow, using rewardCache and the reward listeners.
     */
    public void showRewardVideo(String platformName, String location, final RewardVideoAdListener listener) {
        if(GameSdk.getSdkType() == 1){
            // 不加载广告，直接视为已发放奖励
            RewardVideoAd rewardAd = AdManager.getInstance().createRewardVideoAd(platformName, location);
            if (listener != null) {
                listener.onAdVerify(rewardAd, true);
            }
        }else{
            loadRewardWithRetry(platformName, location, listener, new ArrayList<>());
        }
    }

    // 与全屏视频相同的重试流程，失败平台记录在 failedPlatforms 中
    private void loadRewardWithRetry(String platform, String placementId,
                                     final RewardVideoAdListener listener,
                                     final List<String> failedPlatforms) {
        // Same config lookup as the full-screen path, and the same silent stop when this platform
        // has no config for the placement.
        JSONObject adConfig = ClassifyConfManager.getInstance().getADConfig(placementId, platform);
        if (adConfig == null) return;

        String adId = adConfig.optString("ad_id");
        if (adId == null) return;

        // 1. 尝试从缓存获取
        Queue<RewardVideoAd> queue = null;
        if (this.rewardCache.containsKey(platform) &&
            Objects.requireNonNull(this.rewardCache.get(platform)).containsKey(adId)) {
            queue = Objects.requireNonNull(Objects.requireNonNull(this.rewardCache.get(platform)).get(adId));
        }

        if (queue != null && !queue.isEmpty()) {
            // The oldest cached reward ad gets the requested placement as its location before the
            // close listener is attached and it is shown.
            RewardVideoAd rewardAd = queue.remove();
            rewardAd.setLocation(placementId);
            rewardAd.setListener(new RewardCloseListener(this, listener, platform, placementId));
            rewardAd.show();
        } else {
            // On a cache miss the ad is loaded fresh. RewardRetryListener shows it once loaded, so
            // the caller waits for the whole load here.
            RewardVideoAd rewardAd = AdManager.getInstance().createRewardVideoAd(platform, placementId);

            rewardAd.setListener(new RewardRetryListener(this,
                    listener, platform, adId, placementId, failedPlatforms));
            rewardAd.load();
        }
    }

    /**
     * Listener for a full-screen ad taken from the cache. It forwards the caller's callbacks and,
     * once the ad closes, preloads a replacement for the same platform and placement so the queue
     * refills.
     */
    static class FullScreenCloseListener implements SplashAdListener {
        final AdLoader outer;
        final SplashAdListener listener;
        final String platform;
        final String location;

        FullScreenCloseListener(AdLoader outer, SplashAdListener listener, String platform, String location) {
            this.outer = outer;
            this.listener = listener;
            this.platform = platform;
            this.location = location;
        }

        @Override
        public void onAdClose(SplashAd ad) {
            // The flag is cleared before forwarding, so it is already false when the caller's
            // onAdClose runs.
            outer.fullScreenLoaded = false;
            if (this.listener != null) {
                this.listener.onAdClose(ad);
            }

            // 延迟加载下一个广告
            Timer timer = new Timer();
            ReloadTask task = new ReloadTask(this);
            // Each close starts a new Timer. Its task runs 100 ms later on that Timer's own
            // thread, not on the thread that delivered onAdClose.
            timer.schedule(task, 100);
        }

        @Override
        public void onAdShow(SplashAd ad) {
            if (this.listener != null) {
                this.listener.onAdShow(ad);
            }
        }

        @Override
        public void onAdClick(SplashAd ad) {
            if (this.listener != null) {
                this.listener.onAdClick(ad);
            }
        }

        /**
         * Left empty because this listener is attached only to ads taken from the cache, which are
         * already loaded.
         */
        @Override
        public void onAdLoaded(SplashAd ad) {

        }

        @Override
        public void onError(SplashAd ad, int error, String message) {
            // An error while showing is forwarded but, unlike a close, schedules no replacement
            // preload.
            outer.fullScreenLoaded = false;
            if (this.listener != null) {
                this.listener.onError(ad, error, message);
            }
        }

        @Override
        public void onAdComplete(SplashAd ad) {
            if (this.listener != null) {

                this.listener.onAdComplete(ad);
            }
        }

        /**
         * Holds its listener so the delayed task knows which platform and placement to preload
         * again.
         */
        static class ReloadTask extends TimerTask {
            final FullScreenCloseListener owner;

            ReloadTask(FullScreenCloseListener owner) {
                this.owner = owner;
            }

            @Override
            public void run() {
                owner.outer.preloadFullScreenVideo(owner.platform, owner.location);
            }
        }
    }

    /**
     * Reward version of FullScreenCloseListener. It also forwards onAdVerify, and it reloads
     * through loadRewardVideo 100 ms after the ad closes.
     */
    static class RewardCloseListener implements RewardVideoAdListener {
        final AdLoader outer;
        final RewardVideoAdListener listener;
        final String platform;
        final String location;

        RewardCloseListener(AdLoader outer, RewardVideoAdListener listener, String platform, String location) {
            this.outer = outer;
            this.listener = listener;
            this.platform = platform;
            this.location = location;
        }

        @Override
        public void onAdComplete(RewardVideoAd ad) {
            if (this.listener != null) {

                this.listener.onAdComplete(ad);
            }
        }

        @Override
        public void onAdClose(RewardVideoAd ad) {
            outer.rewardLoaded = false;
            if (this.listener != null) {
                this.listener.onAdClose(ad);
            }

            // 延迟加载下一个广告
            Timer timer = new Timer();
            ReloadTask task = new ReloadTask(this);
            // Same 100 ms delay as the full-screen case. The task calls loadRewardVideo, whose
            // preload listener puts the new ad back into rewardCache.
            timer.schedule(task, 100);
        }

        @Override
        public void onAdShow(RewardVideoAd ad) {
            if (this.listener != null) {
                this.listener.onAdShow(ad);
            }
        }

        @Override
        public void onAdVerify(RewardVideoAd ad, boolean verify) {
            if (this.listener != null) {
                this.listener.onAdVerify(ad, verify);
            }
        }

        @Override
        public void onAdClick(RewardVideoAd ad) {
            if (this.listener != null) {
                this.listener.onAdClick(ad);
            }
        }

        /**
         * Left empty because only cached, already loaded ads get this listener.
         */
        @Override
        public void onAdLoaded(RewardVideoAd ad) {

        }

        @Override
        public void onError(RewardVideoAd ad, int error, String message) {
            // The error is only forwarded; no reload is scheduled from here.
            outer.rewardLoaded = false;
            if (this.listener != null) {
                this.listener.onError(ad, error, message);
            }
        }

        static class ReloadTask extends TimerTask {
            final RewardCloseListener owner;

            ReloadTask(RewardCloseListener owner) {
                this.owner = owner;
            }

            @Override
            public void run() {
                owner.outer.loadRewardVideo(owner.platform, owner.location);
            }
        }
    }

    /**
     * Receives the result of a background preload: it queues the loaded ad, or retries after 5000
     * ms. It never calls a caller's listener, so show, click and close callbacks are ignored.
     */
    static class RewardPreloadListener implements RewardVideoAdListener {
        final AdLoader outer;
        final String platform;
        final String location;

        RewardPreloadListener(AdLoader outer, String platform, String location) {
            this.outer = outer;
            this.platform = platform;
            this.location = location;
        }

        @Override
        public void onAdLoaded(RewardVideoAd ad) {
            // Any successful reward preload clears every pending entry, not only those for this
            // platform or placement.
            outer.rewardLoaded = true;
            if (AdLoader.getInstance().rewardPending!=null) {

                AdLoader.getInstance().rewardPending.clear();
            }

            // The inner map and queue are created on first use and the ad is then appended, so
            // repeated preloads for one placement build up a queue. Example: three successful
            // loads on platform A under placementId "x" leave three ads there until they are
            // shown.
            if (!outer.rewardCache.containsKey(platform)) {
                outer.rewardCache.put(platform, new HashMap<>());
            }
            if (!Objects.requireNonNull(outer.rewardCache.get(platform)).containsKey(ad.placementId)) {
                Objects.requireNonNull(outer.rewardCache.get(platform)).put(ad.placementId, new ArrayDeque<>());

            }
            Objects.requireNonNull(Objects.requireNonNull(outer.rewardCache.get(platform)).get(ad.placementId)).add(ad);

            Log.d("LWSDK", "激励视频缓冲完成: " + platform + " adId: " + ad.placementId);
        }

        @Override
        public void onError(RewardVideoAd ad, int error, String message) {
            // Failed loads retry the same platform and placement every 5000 ms, each attempt on a
            // new Timer, for as long as loads keep failing; there is no attempt limit.
            outer.rewardLoaded = false;
            Log.e("LWSDK", message);

            // 简单延迟重连
            Timer timer = new Timer();
            ReloadTask task = new ReloadTask(this);
            timer.schedule(task, 5000);
        }

        @Override
        public void onAdShow(RewardVideoAd ad) {

        }

        @Override
        public void onAdVerify(RewardVideoAd ad, boolean verify) {

        }

        @Override
        public void onAdComplete(RewardVideoAd ad) {

        }

        @Override
        public void onAdClick(RewardVideoAd ad) {

        }

        @Override
        public void onAdClose(RewardVideoAd ad) {

        }

        /**
         * Repeats the original preload request with the stored platform and placement.
         */
        static class ReloadTask extends TimerTask {
            final RewardPreloadListener owner;

            ReloadTask(RewardPreloadListener owner) {
                this.owner = owner;
            }

            @Override
            public void run() {
                owner.outer.loadRewardVideo(owner.platform, owner.location);
            }
        }
    }

    /**
     * Full-screen version of loadRewardVideo: it creates the ad, keeps it in fullScreenAd and
     * loads it with FullScreenPreloadListener. A null ad from AdManager ends the call with no
     * retry.
     */
    private void preloadFullScreenVideo(String platform, String location) {
        Log.i("LWSDK:","全屏视频缓冲开始"+location);

        // Clean up previous
        this.fullScreenAd = null;

        SplashAd ad = AdManager.getInstance().createFullScreenVideoAd(platform, location);
        this.fullScreenAd = ad;
        if (ad == null) {
            return;
        }

        FullScreenPreloadListener listener = new FullScreenPreloadListener(this, platform, location);
        ad.setListener(listener);
        ad.load();
    }
    /**
     * Full-screen version of RewardPreloadListener: it fills fullScreenCache and clears
     * fullScreenPending on every successful load.
     */
    static class FullScreenPreloadListener implements SplashAdListener{
        final AdLoader outer;
        final String platform;
        final String location;

        FullScreenPreloadListener(AdLoader outer, String platform, String location) {
            this.outer = outer;
            this.platform = platform;
            this.location = location;
        }
        @Override
        public void onAdLoaded(SplashAd ad) {
            outer.fullScreenLoaded = true;
            if (AdLoader.getInstance().fullScreenPending!=null) {
                AdLoader.getInstance().fullScreenPending.clear();
            }
            if(!outer.fullScreenCache.containsKey(platform))
            {
                outer.fullScreenCache.put(platform,new HashMap<>());
            }
            if(!Objects.requireNonNull(outer.fullScreenCache.get(platform)).containsKey(ad.placementId))
            {
                Objects.requireNonNull(outer.fullScreenCache.get(platform)).put(ad.placementId,new ArrayDeque<>());
            }
            // The ad is queued under its own placementId, and a later show reuses it only if its
            // config ad_id matches that key.
            Objects.requireNonNull(Objects.requireNonNull(outer.fullScreenCache.get(platform)).get(ad.placementId)).add(ad);
            Log.d("LWSDK", "全屏视频缓冲完成: " + platform+" adId: " + ad.placementId);
        }

        @Override
        public void onError(SplashAd ad, int error, String message) {
            // Retries the same platform and location after 5000 ms, again on every failure.
            outer.fullScreenLoaded = false;
            Log.e("LWSDK",message);

            // 简单延迟重连
            Timer timer = new Timer();
            ReloadTask task = new ReloadTask(this);
            timer.schedule(task, 5000);
        }

        @Override
        public void onAdShow(SplashAd ad) {

        }

        @Override
        public void onAdClick(SplashAd ad) {

        }

        @Override
        public void onAdClose(SplashAd ad) {

        }

        @Override
        public void onAdComplete(SplashAd ad) {

        }

        static class ReloadTask extends TimerTask {
            final FullScreenPreloadListener owner;

            ReloadTask(FullScreenPreloadListener owner) {
                this.owner = owner;
            }

            @Override
            public void run() {
                // Calls preloadFullScreenVideo again, which replaces fullScreenAd with a new ad
                // and a new preload listener.
                owner.outer.preloadFullScreenVideo(owner.platform, owner.location);
            }
        }
    }
    // =============== 静态内部类监听器（使用 ArrayList 引用传递存储状态） ===============

    static class FullScreenRetryListener implements SplashAdListener {
        final AdLoader outer;
        final SplashAdListener listener;
        final String platform;
        final String adId;
        final String location;
        /**
         * The same list instance is passed from attempt to attempt, so every listener in one show
         * call adds to, and reads, the full set of platforms that have failed so far.
         */
        final List<String> failedPlatforms;

        FullScreenRetryListener(AdLoader outer, SplashAdListener listener, String platform,
                                String adId, String location, List<String> failedPlatforms) {
            this.outer = outer;
            this.listener = listener;
            this.platform = platform;
            this.adId = adId;
            this.location = location;
            this.failedPlatforms = failedPlatforms;
        }

        @Override
        public void onAdClose(SplashAd ad) {
            outer.fullScreenLoaded = false;
            if (this.listener != null) {
                this.listener.onAdClose(ad);
            }
            // A reload is scheduled only if no ad is cached for this platform and adId, whether
            // the inner map or queue is missing or the queue is empty.
            try {
                // 延迟加载下一个广告
                HashMap<String, Queue<SplashAd>> cached = outer.fullScreenCache.get(this.platform);
                if(cached == null || cached.get(this.adId) == null || cached.get(this.adId).isEmpty()){
                    RetryTask task = new RetryTask(this);
                    Timer timer = new Timer();
                    timer.schedule(task, 100);
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }

        @Override
        public void onAdShow(SplashAd ad) {
            if (this.listener != null) {
                this.listener.onAdShow(ad);
            }
        }

        @Override
        public void onAdClick(SplashAd ad) {
            if (this.listener != null) {
                this.listener.onAdClick(ad);
            }
        }

        @Override
        public void onAdLoaded(SplashAd ad) {
            // This ad was loaded on demand for this request, so it is shown as soon as loading
            // finishes.
            ad.show();
        }

        @Override
        public void onError(SplashAd ad, int error, String message) {
            // The caller's onError fires once for every failed platform, so one show call can
            // report several errors before an ad appears or the chain stops.
            outer.fullScreenLoaded = false;
            if (this.listener != null) {
                this.listener.onError(ad, error, message);
            }

            // 将当前平台加入失败列表
            failedPlatforms.add(platform);

            // 获取所有全屏视频支持的平台
            List<String> supportedPlatforms = new ArrayList<>();
            // The candidates are all platforms whose backend lists FULLSCREEN_VIDEO, minus every
            // platform in failedPlatforms, and the first one left is tried next. Example:
            // supported A, B and C, starting on B. B fails, so failed is [B] and A is tried; A
            // fails, so failed is [B, A] and C is tried; C fails, nothing is left and the chain
            // ends.
            for (String p : AdManager.getSupportAdPlatforms()) {
                if (CommonUtils.contains(
                        AdManager.getInstance().getAdBackend(p).getAdTypes(),
                        AdType.FULLSCREEN_VIDEO)) {
                    supportedPlatforms.add(p);
                }
            }

            // 排除已经失败过的平台
            for (String failedPlatform : failedPlatforms) {
                supportedPlatforms.remove(failedPlatform);
            }

            // 尝试下一个可用平台
            if (!supportedPlatforms.isEmpty()) {
                // The next platform follows the order of getSupportAdPlatforms. The retry keeps
                // the location and listener but looks up config afresh, so a platform with no
                // config for this location ends the chain.
                String nextPlatform = supportedPlatforms.get(0);
                outer.loadFullScreenWithRetry(nextPlatform, location, listener, failedPlatforms);
            }
        }

        @Override
        public void onAdComplete(SplashAd ad) {
            if (this.listener != null) {
                this.listener.onAdComplete(ad);
            }
        }

        static class RetryTask extends TimerTask {
            final FullScreenRetryListener owner;

            RetryTask(FullScreenRetryListener owner) {
                this.owner = owner;
            }

            @Override
            public void run() {
                // Refills through the normal preload path for the platform that served this ad,
                // passing the placement, not the adId.
                owner.outer.preloadFullScreenVideo(owner.platform, owner.location);
            }
        }
    }

    /**
     * Reward version of FullScreenRetryListener, with the same shared failure list and fallback
     * order. It filters on REWARD_VIDEO and refills through loadRewardVideo.
     */
    static class RewardRetryListener implements RewardVideoAdListener {
        final AdLoader outer;
        final RewardVideoAdListener listener;
        final String platform;
        final String adId;
        final String location;
        final List<String> failedPlatforms;

        RewardRetryListener(AdLoader outer, RewardVideoAdListener listener, String platform,
                            String adId, String location, List<String> failedPlatforms) {
            this.outer = outer;
            this.listener = listener;
            this.platform = platform;
            this.adId = adId;
            this.location = location;
            this.failedPlatforms = failedPlatforms;
        }

        @Override
        public void onAdComplete(RewardVideoAd ad) {
            if (this.listener != null) {
                this.listener.onAdComplete(ad);
            }
        }

        @Override
        public void onAdClose(RewardVideoAd ad) {
            outer.rewardLoaded = false;
            if (this.listener != null) {
                this.listener.onAdClose(ad);
            }
            // Same check as the full-screen close: a reload is scheduled only when no ad is cached
            // for this platform and adId.
            try {
                // 延迟加载下一个广告
                HashMap<String, Queue<RewardVideoAd>> cached = outer.rewardCache.get(this.platform);
                if(cached == null || cached.get(this.adId) == null || cached.get(this.adId).isEmpty()){
                    RetryTask task = new RetryTask(this);
                    Timer timer = new Timer();
                    timer.schedule(task, 100);
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }

        @Override
        public void onAdShow(RewardVideoAd ad) {
            if (this.listener != null) {
                this.listener.onAdShow(ad);
            }
        }

        @Override
        public void onAdVerify(RewardVideoAd ad, boolean verify) {
            if (this.listener != null) {
                this.listener.onAdVerify(ad, verify);
            }
        }

        @Override
        public void onAdClick(RewardVideoAd ad) {
            if (this.listener != null) {
                this.listener.onAdClick(ad);
            }
        }

        @Override
        public void onAdLoaded(RewardVideoAd ad) {
            // Shown immediately because this ad was loaded for this request rather than taken from
            // the cache.
            ad.show();
        }

        @Override
        public void onError(RewardVideoAd ad, int error, String message) {
            outer.rewardLoaded = false;
            if (this.listener != null) {
                this.listener.onError(ad, error, message);
            }

            // 将当前平台加入失败列表
            failedPlatforms.add(platform);

            // 获取所有激励视频支持的平台
            List<String> supportedPlatforms = new ArrayList<>();
            // Example with reward platforms A and B, starting on A: A fails, failed is [A] and B
            // is tried; if B also fails, no candidates remain and the caller has received two
            // onError calls.
            for (String p : AdManager.getSupportAdPlatforms()) {
                if (CommonUtils.contains(
                        AdManager.getInstance().getAdBackend(p).getAdTypes(),
                        AdType.REWARD_VIDEO)) {
                    supportedPlatforms.add(p);
                }
            }

            // 排除已经失败过的平台
            for (String failedPlatform : failedPlatforms) {
                supportedPlatforms.remove(failedPlatform);
            }

            // 尝试下一个可用平台
            if (!supportedPlatforms.isEmpty()) {
                String nextPlatform = supportedPlatforms.get(0);
                outer.loadRewardWithRetry(nextPlatform, location, listener, failedPlatforms);
            }
        }

        /**
         * Refill is delayed and goes through loadRewardVideo, so the new ad lands in rewardCache
         * via RewardPreloadListener.
         */
        static class RetryTask extends TimerTask {
            final RewardRetryListener owner;

            RetryTask(RewardRetryListener owner) {
                this.owner = owner;
            }

            @Override
            public void run() {
                owner.outer.loadRewardVideo(owner.platform, owner.location);
            }
        }
    }

}
