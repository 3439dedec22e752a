/*
 * Plain stand-in for Google Mobile Ads' banner view (see ../AdListener.java): a plain box 50dp
 * high; loadAd reports onAdLoaded on the main thread.
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;

public class PublisherAdView extends TextView {

    private AdListener adListener;

    public PublisherAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(224, 224, 224));
        setTextColor(Color.rgb(97, 97, 97));
        setGravity(Gravity.CENTER);
        setText("Ad");
        setMinHeight(Math.round(50 * getResources().getDisplayMetrics().density));
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Ignores the request and always posts onAdLoaded, where the real banner fetches an ad and may
     * report onAdFailedToLoad instead.
     */
    public void loadAd(PublisherAdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }
}
