/*
 * Plain stand-in for ExoPlayer 2.7 (com.google.android.exoplayer2), written for this project with
 * the classes and members the players call: the player keeps its state and tells its listeners,
 * the media sources fetch their playlist or manifest over HTTP, and the views hold the controller
 * and the ad overlay. It decodes and draws no video.
 */
package com.google.android.exoplayer2;

public final class C {

    public static final int INDEX_UNSET = -1;
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    public static final int TYPE_DASH = 0;
    public static final int TYPE_SS = 1;
    public static final int TYPE_HLS = 2;
    public static final int TYPE_OTHER = 3;

    /** Marks an int that holds one of the TYPE_ constants. */
    public @interface ContentType {
    }

    private C() {
    }
}
