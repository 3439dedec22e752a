package com.telneno.thaitvlive.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.source.ads.AdsLoader;

import java.io.IOException;

/**
 * The pre-roll step of the players. No ad server can be reached here, so once the player is
 * attached it reports that no ad could be loaded: the content then plays, and the complete
 * listener is told with isError true.
 */
public class ImaAdsLoader implements AdsLoader {

    public interface iOnEventComplete {
        void iOnEventComplete(boolean isError);
    }

    private final Uri adTagUri;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private iOnEventComplete completeListener;
    private boolean released;

    public ImaAdsLoader(Context context, Uri adTagUri) {
        this.adTagUri = adTagUri;
    }

    public void setCompleteListener(iOnEventComplete completeListener) {
        this.completeListener = completeListener;
    }

    /** Asks for the ads of the tag ahead of playback; with no ad server there is nothing to ask. */
    public void requestAds(ViewGroup adUiViewGroup) {
    }

    @Override
    public void setSupportedContentTypes(int... contentTypes) {
    }

    @Override
    public void attachPlayer(ExoPlayer player, final EventListener eventListener, ViewGroup adUiViewGroup) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (released) {
                    return;
                }
                eventListener.onAdLoadError(new IOException("No ad server for " + adTagUri));
                if (completeListener != null) {
                    completeListener.iOnEventComplete(true);
                }
            }
        });
    }

    @Override
    public void detachPlayer() {
    }

    @Override
    public void release() {
        released = true;
    }

    @Override
    public void handlePrepareError(int adGroupIndex, int adIndexInAdGroup, IOException exception) {
    }
}
