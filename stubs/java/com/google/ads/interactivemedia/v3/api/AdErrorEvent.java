/*
 * Plain stand-in for the IMA SDK's AdErrorEvent, which is not rebuilt here (no ad server).
 */
package com.google.ads.interactivemedia.v3.api;

public interface AdErrorEvent {

    interface AdErrorListener {
        void onAdError(AdErrorEvent event);
    }
}
