/*
 * Plain stand-in for Google Mobile Ads, which is not rebuilt here: the ad views of this folder
 * serve a blank ad and report to this listener.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
