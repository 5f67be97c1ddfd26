package com.valvivio.gsdk;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SmokeTest extends SdkTestBase {
    @Test
    public void queryConfig() {
        serverOptions.put("antiAddiction", "0");
        assertEquals(0, call(GameSdk::queryConfig).code);
    }
}
