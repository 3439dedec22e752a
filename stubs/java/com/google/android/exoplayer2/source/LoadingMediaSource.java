/*
 * Plain stand-in for ExoPlayer 2.7 (com.google.android.exoplayer2), written for this project with
 * the classes and members the players call: the player keeps its state and tells its listeners,
 * the media sources fetch their playlist or manifest over HTTP, and the views hold the controller
 * and the ad overlay. It decodes and draws no video.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * A source that fetches its URI off the main thread and is ready once what it read checks out.
 */
public abstract class LoadingMediaSource implements MediaSource {

    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;
    private volatile boolean released;

    protected LoadingMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    /** Throws when the fetched text is not what this kind of source plays. */
    protected abstract void check(String content) throws IOException;

    @Override
    public void prepareSource(ExoPlayer player, boolean isTopLevelSource, final Listener listener) {
        released = false;
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                IOException error = null;
                try {
                    check(new String(dataSourceFactory.createDataSource().read(uri), StandardCharsets.UTF_8));
                } catch (IOException e) {
                    error = e;
                }
                final IOException result = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (released) {
                            return;
                        }
                        if (result == null) {
                            listener.onSourceInfoRefreshed(LoadingMediaSource.this);
                        } else {
                            listener.onSourceError(result);
                        }
                    }
                });
            }
        }, "MediaSource:" + uri).start();
    }

    @Override
    public void releaseSource() {
        released = true;
    }
}
