/*
 * Plain stand-in for the OneSignal push service, which is not rebuilt here: it keeps the
 * subscription flag the app sets and sends nothing.
 */
package com.onesignal;

import android.util.Log;

public final class OneSignal {

    private static boolean subscribed;

    private OneSignal() {
    }

    public static void setSubscription(boolean enable) {
        subscribed = enable;
        Log.d("OneSignal", "subscription " + subscribed);
    }
}
