/*
 * Stand-in for Google Mobile Ads' native express view, which no registry serves here: like the
 * banner's stand-in, an empty view that keeps the unit it was given and never loads or shows an ad.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class NativeExpressAdView extends AdView {

    public NativeExpressAdView(Context context) {
        super(context);
    }
}
