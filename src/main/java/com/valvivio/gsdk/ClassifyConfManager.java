/*
 * Holds the ad placement config that the server sends as "conf" with login and check_session.
 * Its "loc" object maps each placement to its ad type and, per platform, the ad id to load:
 * {"audit_status": 1, "loc": {"reward_main": {"ad_types": "reward_video",
 *   "platforms": {"top_on": {"ad_id": "b1"}}}}}
 * Each lookup gives the config of one placement on one platform, or null when either is missing.
 */
package com.valvivio.gsdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ClassifyConfManager {
    private static final ClassifyConfManager INSTANCE = new ClassifyConfManager();

    private final Map<String, JSONObject> locConfig = new HashMap<>();
    private final Random random = new Random();

    public static ClassifyConfManager getInstance() {
        return INSTANCE;
    }

    /**
     * Replaces the placements held with those of the given conf; a conf without "loc" leaves none.
     */
    public synchronized void initConf(String conf) throws JSONException {
        JSONObject loc = new JSONObject(conf).optJSONObject("loc");
        locConfig.clear();
        if (loc != null) {
            Iterator<String> keys = loc.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                locConfig.put(key, loc.getJSONObject(key));
            }
        }
    }

    public synchronized Map<String, JSONObject> getTotalLocConfig() {
        return new HashMap<>(locConfig);
    }

    public synchronized JSONObject getADConfig(String scene, String platform) {
        JSONObject platforms = platformsOf(scene);
        return platforms == null || platform == null ? null : platforms.optJSONObject(platform);
    }

    public JSONObject getBannerConfig(String scene, String platform) {
        return getADConfig(scene, platform);
    }

    public JSONObject getFeedConfig(String scene, String platform) {
        return getADConfig(scene, platform);
    }

    public JSONObject getInterstitialAdConfig(String scene, String platform) {
        return getADConfig(scene, platform);
    }

    /**
     * Picks one of the platforms that the placement lists, each as likely; null when it lists none.
     */
    public synchronized String randomLocPlatform(String location) {
        JSONObject platforms = platformsOf(location);
        if (platforms == null || platforms.length() == 0) {
            return null;
        }
        List<String> names = new ArrayList<>();
        Iterator<String> keys = platforms.keys();
        while (keys.hasNext()) {
            names.add(keys.next());
        }
        return names.get(random.nextInt(names.size()));
    }

    private JSONObject platformsOf(String location) {
        JSONObject item = location == null ? null : locConfig.get(location);
        return item == null ? null : item.optJSONObject("platforms");
    }
}
