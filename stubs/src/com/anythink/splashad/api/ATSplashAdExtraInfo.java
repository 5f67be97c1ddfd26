/*
 * Stand-in for the AnyThink ad SDK's splash dismiss details; the stand-in has none to give.
 */
package com.anythink.splashad.api;

public class ATSplashAdExtraInfo {
}
