/*
 * Plain stand-in for ExoPlayer 2.7 (com.google.android.exoplayer2), written for this project with
 * the classes and members the players call: the player keeps its state and tells its listeners,
 * the media sources fetch their playlist or manifest over HTTP, and the views hold the controller
 * and the ad overlay. It decodes and draws no video.
 */
package com.google.android.exoplayer2;

public interface Player {

    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    interface EventListener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPositionDiscontinuity(int reason);

        void onPlayerError(ExoPlaybackException error);
    }

    abstract class DefaultEventListener implements EventListener {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
        }
    }

    void addListener(EventListener listener);

    void removeListener(EventListener listener);

    int getPlaybackState();

    void setPlayWhenReady(boolean playWhenReady);

    int getCurrentWindowIndex();

    long getContentPosition();

    void stop();

    void release();
}
