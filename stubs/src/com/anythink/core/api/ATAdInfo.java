/*
 * Stand-in for the AnyThink ad SDK's ad info: the stand-in ads serve themselves, so the network
 * placement is the placement that was loaded, under network firm 0 at no price.
 */
package com.anythink.core.api;

public class ATAdInfo {
    private final String networkPlacementId;

    public ATAdInfo(String networkPlacementId) {
        this.networkPlacementId = networkPlacementId;
    }

    public String getNetworkPlacementId() { return networkPlacementId; }
    public int getNetworkFirmId() { return 0; }
    public double getEcpm() { return 0; }
    public String getEcpmPrecision() { return "exact"; }
}
