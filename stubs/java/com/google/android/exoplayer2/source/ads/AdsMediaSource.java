/*
 * Plain stand-in for ExoPlayer 2.7 (com.google.android.exoplayer2), written for this project with
 * the classes and members the players call: the player keeps its state and tells its listeners,
 * the media sources fetch their playlist or manifest over HTTP, and the views hold the controller
 * and the ad overlay. It decodes and draws no video.
 */
package com.google.android.exoplayer2.source.ads;

import android.net.Uri;
import android.os.Handler;
import android.view.ViewGroup;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;

import java.io.IOException;

/**
 * Hands the player to the ads loader, then plays the content once the ads are over.
 */
public final class AdsMediaSource implements MediaSource {

    public interface MediaSourceFactory {
        MediaSource createMediaSource(Uri uri, Handler handler, MediaSourceEventListener listener);

        int[] getSupportedTypes();
    }

    public interface EventListener {
    }

    private final MediaSource contentMediaSource;
    private final MediaSourceFactory adMediaSourceFactory;
    private final AdsLoader adsLoader;
    private final ViewGroup adUiViewGroup;
    private boolean released;

    public AdsMediaSource(MediaSource contentMediaSource, MediaSourceFactory adMediaSourceFactory, AdsLoader adsLoader,
                          ViewGroup adUiViewGroup, Handler eventHandler, EventListener eventListener) {
        this.contentMediaSource = contentMediaSource;
        this.adMediaSourceFactory = adMediaSourceFactory;
        this.adsLoader = adsLoader;
        this.adUiViewGroup = adUiViewGroup;
    }

    @Override
    public void prepareSource(final ExoPlayer player, boolean isTopLevelSource, final Listener listener) {
        released = false;
        adsLoader.setSupportedContentTypes(adMediaSourceFactory.getSupportedTypes());
        adsLoader.attachPlayer(player, new AdsLoader.EventListener() {
            @Override
            public void onAdsFinished() {
                if (!released) {
                    contentMediaSource.prepareSource(player, false, listener);
                }
            }

            @Override
            public void onAdLoadError(IOException error) {
                onAdsFinished();
            }
        }, adUiViewGroup);
    }

    @Override
    public void releaseSource() {
        released = true;
        adsLoader.detachPlayer();
        contentMediaSource.releaseSource();
    }
}
