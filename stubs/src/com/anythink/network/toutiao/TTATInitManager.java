/*
 * Stand-in for the AnyThink ad SDK's Toutiao network init manager: it keeps the privacy controller
 * it is given.
 */
package com.anythink.network.toutiao;

import com.bytedance.sdk.openadsdk.TTCustomController;

public class TTATInitManager {
    private static final TTATInitManager INSTANCE = new TTATInitManager();
    private TTCustomController ttCustomController;

    public static TTATInitManager getInstance() {
        return INSTANCE;
    }

    public void setTtCustomController(TTCustomController controller) {
        this.ttCustomController = controller;
    }

    public TTCustomController getTtCustomController() {
        return ttCustomController;
    }
}
