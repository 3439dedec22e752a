/*
 * Plain stand-in for Google Mobile Ads' PublisherAdRequest (see ../AdListener.java).
 */
package com.google.android.gms.ads.doubleclick;

public final class PublisherAdRequest {

    private PublisherAdRequest() {
    }

    public static final class Builder {
        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
