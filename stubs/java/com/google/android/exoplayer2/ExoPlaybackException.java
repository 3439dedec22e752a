/*
 * Plain stand-in for ExoPlayer 2.7 (com.google.android.exoplayer2), written for this project with
 * the classes and members the players call: the player keeps its state and tells its listeners,
 * the media sources fetch their playlist or manifest over HTTP, and the views hold the controller
 * and the ad overlay. It decodes and draws no video.
 */
package com.google.android.exoplayer2;

import java.io.IOException;

public final class ExoPlaybackException extends Exception {

    public static final int TYPE_SOURCE = 0;
    public static final int TYPE_RENDERER = 1;
    public static final int TYPE_UNEXPECTED = 2;

    public final int type;

    private ExoPlaybackException(int type, Throwable cause) {
        super(cause);
        this.type = type;
    }

    public static ExoPlaybackException createForSource(IOException cause) {
        return new ExoPlaybackException(TYPE_SOURCE, cause);
    }

    public IOException getSourceException() {
        return type == TYPE_SOURCE ? (IOException) getCause() : null;
    }

    public Exception getRendererException() {
        return type == TYPE_RENDERER ? (Exception) getCause() : null;
    }
}
