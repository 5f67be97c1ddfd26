/*
 * Stand-in for the AnyThink ad SDK's error: a code and description, as the stand-in ads report them.
 */
package com.anythink.core.api;

public class AdError {
    private final String code;
    private final String desc;

    public AdError(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() { return code; }
    public String getDesc() { return desc; }
    public String getPlatformCode() { return code; }
    public String getPlatformMSG() { return desc; }

    public void printStackTrace() {
        System.err.println("AdError " + code + ": " + desc);
    }
}
