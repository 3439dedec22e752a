/*
 * Plain stand-in for ExoPlayer 2.7 (com.google.android.exoplayer2), written for this project with
 * the classes and members the players call: the player keeps its state and tells its listeners,
 * the media sources fetch their playlist or manifest over HTTP, and the views hold the controller
 * and the ad overlay. It decodes and draws no video.
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements ExoPlayer {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private MediaSource source;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private int windowIndex;
    private long positionMs;
    private long readySince;

    SimpleExoPlayer() {
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        positionMs = getContentPosition();
        readySince = SystemClock.elapsedRealtime();
        this.playWhenReady = playWhenReady;
    }

    @Override
    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    /** The position reached: it moves on while the player is ready and playing. */
    @Override
    public long getContentPosition() {
        if (state == STATE_READY && playWhenReady) {
            return positionMs + SystemClock.elapsedRealtime() - readySince;
        }
        return positionMs;
    }

    @Override
    public void seekTo(int windowIndex, long positionMs) {
        this.windowIndex = windowIndex;
        this.positionMs = Math.max(0, positionMs);
        readySince = SystemClock.elapsedRealtime();
    }

    @Override
    public void prepare(final MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        if (resetPosition) {
            seekTo(0, 0);
        }
        releaseSource();
        source = mediaSource;
        setState(STATE_BUFFERING);
        mediaSource.prepareSource(this, true, new MediaSource.Listener() {
            @Override
            public void onSourceInfoRefreshed(MediaSource prepared) {
                if (source == mediaSource) {
                    readySince = SystemClock.elapsedRealtime();
                    setState(STATE_READY);
                }
            }

            @Override
            public void onSourceError(IOException error) {
                if (source == mediaSource) {
                    releaseSource();
                    final ExoPlaybackException exception = ExoPlaybackException.createForSource(error);
                    for (EventListener listener : listeners) {
                        listener.onPlayerError(exception);
                    }
                    setState(STATE_IDLE);
                }
            }
        });
    }

    @Override
    public void stop() {
        positionMs = getContentPosition();
        releaseSource();
        setState(STATE_IDLE);
    }

    @Override
    public void release() {
        releaseSource();
        listeners.clear();
        state = STATE_IDLE;
    }

    private void releaseSource() {
        if (source != null) {
            source.releaseSource();
            source = null;
        }
    }

    /** Listeners hear of a new state on the main thread, after the call that changed it. */
    private void setState(final int newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state != newState) {
                    return;
                }
                for (EventListener listener : listeners) {
                    listener.onPlayerStateChanged(playWhenReady, newState);
                }
            }
        });
    }
}
