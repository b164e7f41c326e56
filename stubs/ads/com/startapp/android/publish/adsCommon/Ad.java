/*
 * Stand-in for the StartApp SDK's ad, which no registry serves here.
 */
package com.startapp.android.publish.adsCommon;

public class Ad {
}
