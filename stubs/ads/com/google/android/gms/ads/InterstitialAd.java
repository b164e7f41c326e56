/*
 * Stand-in for Google Mobile Ads' interstitial, which no registry serves here: loadAd loads
 * nothing, so no ad is ever loaded or shown. Only a test's own call may set adReady, to see which
 * calls the app makes to show one; shows counts those calls.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public static boolean adReady = false;
    public static int shows = 0;

    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        return adReady;
    }

    public void show() {
        shows++;
    }
}
