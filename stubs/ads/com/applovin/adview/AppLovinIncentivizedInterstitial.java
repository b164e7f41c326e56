/*
 * Stand-in for the AppLovin SDK's rewarded interstitial, which no registry serves here: preload
 * loads nothing, so an ad is never ready and show is never reached.
 */
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinAdDisplayListener;

public class AppLovinIncentivizedInterstitial {

    public static AppLovinIncentivizedInterstitial create(Context context) {
        return new AppLovinIncentivizedInterstitial();
    }

    public void preload(Object adLoadListener) {
    }

    public boolean isAdReadyToDisplay() {
        return false;
    }

    public void show(Context context, Object rewardListener, Object playbackListener, AppLovinAdDisplayListener displayListener) {
    }
}
