/*
 * Stand-in for the AppLovin SDK, which no registry serves here: initialising it does nothing.
 */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    public static void initializeSdk(Context context) {
    }
}
