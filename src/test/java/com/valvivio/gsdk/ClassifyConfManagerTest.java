/*
 * Checks ClassifyConfManager's lookups against one conf with two placements: "reward" on two
 * platforms and "banner" with an empty platforms object. Before each test, initConf replaces
 * whatever the shared singleton held. That keeps the tests independent of their order, even though
 * one of them empties the config.
 */
package com.valvivio.gsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

public class ClassifyConfManagerTest {
    private final ClassifyConfManager conf = ClassifyConfManager.getInstance();

    @Before
    public void load() throws Exception {
        conf.initConf("{\"audit_status\":1,\"loc\":{"
                + "\"reward\":{\"ad_types\":\"reward_video\",\"platforms\":{\"top_on\":{\"ad_id\":\"r1\"},\"other\":{\"ad_id\":\"r2\"}}},"
                + "\"banner\":{\"ad_types\":\"banner\",\"platforms\":{}}}}");
    }

    @Test
    public void lookupsFindOnlyAListedPlacementOnAListedPlatform() throws Exception {
        // The typed getters all go through getADConfig, so one placement answers both.
        assertEquals("r2", conf.getADConfig("reward", "other").getString("ad_id"));
        assertEquals("r1", conf.getInterstitialAdConfig("reward", "top_on").getString("ad_id"));
        // An empty platforms object, an unknown placement and a null platform all give null.
        assertNull(conf.getBannerConfig("banner", "top_on"));
        assertNull(conf.getFeedConfig("feed", "top_on"));
        assertNull(conf.getADConfig("reward", null));
    }

    @Test
    public void randomPlatformIsOneThePlacementLists() {
        Set<String> picked = new HashSet<>();
        // With each platform picked half the time, 100 draws miss one with chance about 2 to the
        // power -99, so the set check is practically certain.
        for (int i = 0; i < 100; i++) {
            picked.add(conf.randomLocPlatform("reward"));
        }
        assertEquals(Set.of("top_on", "other"), picked);
        assertNull(conf.randomLocPlatform("banner"));
        assertNull(conf.randomLocPlatform("feed"));
    }

    @Test
    public void confWithoutPlacementsDropsTheOldOnes() throws Exception {
        // A conf without "loc" clears the placements loaded in load.
        conf.initConf("{\"audit_status\":1}");
        assertTrue(conf.getTotalLocConfig().isEmpty());
        assertNull(conf.getADConfig("reward", "top_on"));
    }
}
