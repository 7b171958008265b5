/*
 * Stand-in for the Google Mobile Ads SDK's AdListener: no ad network can be had here. It keeps
 * only the callbacks the app overrides.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
