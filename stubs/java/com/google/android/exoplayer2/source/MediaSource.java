/*
 * Plain stand-in for ExoPlayer 2.7 (com.google.android.exoplayer2), written for this project with
 * the classes and members the players call: the player keeps its state and tells its listeners,
 * the media sources fetch their playlist or manifest over HTTP, and the views hold the controller
 * and the ad overlay. It decodes and draws no video.
 */
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.ExoPlayer;

import java.io.IOException;

public interface MediaSource {

    /** Told on the main thread when the source is ready to play, or can't be had. */
    interface Listener {
        void onSourceInfoRefreshed(MediaSource source);

        void onSourceError(IOException error);
    }

    void prepareSource(ExoPlayer player, boolean isTopLevelSource, Listener listener);

    void releaseSource();
}
