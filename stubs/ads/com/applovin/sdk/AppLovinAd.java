/*
 * Stand-in for the AppLovin SDK's ad, which no registry serves here.
 */
package com.applovin.sdk;

public interface AppLovinAd {
}
