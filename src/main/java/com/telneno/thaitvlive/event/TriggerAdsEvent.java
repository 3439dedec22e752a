/*
 * Holds an Android Intent reference, set only in the constructor and returned unchanged by
 * getIntent.
 */
package com.telneno.thaitvlive.event;

import android.content.Intent;

public class TriggerAdsEvent {

    private Intent intent;

    public TriggerAdsEvent(Intent intent) {
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }
}
