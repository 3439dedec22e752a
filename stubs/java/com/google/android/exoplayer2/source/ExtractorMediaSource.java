/*
 * Plain stand-in for ExoPlayer 2.7 (com.google.android.exoplayer2), written for this project with
 * the classes and members the players call: the player keeps its state and tells its listeners,
 * the media sources fetch their playlist or manifest over HTTP, and the views hold the controller
 * and the ad overlay. It decodes and draws no video.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.upstream.DataSource;

public final class ExtractorMediaSource extends LoadingMediaSource {

    private ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        super(uri, dataSourceFactory);
    }

    @Override
    protected void check(String content) {
    }

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public ExtractorMediaSource createMediaSource(Uri uri, Handler eventHandler, MediaSourceEventListener eventListener) {
            return new ExtractorMediaSource(uri, dataSourceFactory);
        }
    }
}
