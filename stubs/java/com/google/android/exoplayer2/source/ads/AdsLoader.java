/*
 * Plain stand-in for ExoPlayer 2.7 (com.google.android.exoplayer2), written for this project with
 * the classes and members the players call: the player keeps its state and tells its listeners,
 * the media sources fetch their playlist or manifest over HTTP, and the views hold the controller
 * and the ad overlay. It decodes and draws no video.
 */
package com.google.android.exoplayer2.source.ads;

import android.view.ViewGroup;

import com.google.android.exoplayer2.ExoPlayer;

import java.io.IOException;

public interface AdsLoader {

    /** Told on the main thread when the ads are over or could not be loaded. */
    interface EventListener {
        void onAdsFinished();

        void onAdLoadError(IOException error);
    }

    void setSupportedContentTypes(int... contentTypes);

    void attachPlayer(ExoPlayer player, EventListener eventListener, ViewGroup adUiViewGroup);

    void detachPlayer();

    void release();

    void handlePrepareError(int adGroupIndex, int adIndexInAdGroup, IOException exception);
}
