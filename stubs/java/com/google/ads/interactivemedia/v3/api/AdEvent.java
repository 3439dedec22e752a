/*
 * Plain stand-in for the IMA SDK's AdEvent, which is not rebuilt here (no ad server).
 */
package com.google.ads.interactivemedia.v3.api;

public interface AdEvent {

    interface AdEventListener {
        void onAdEvent(AdEvent event);
    }
}
