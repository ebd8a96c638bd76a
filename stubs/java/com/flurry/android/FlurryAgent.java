/*
 * Stand-in for the analytics agent (com.flurry.android.FlurryAgent), which no registry serves:
 * the three calls the app makes, each logging what it is given. Nothing is sent anywhere.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    public static void onStartSession(Context context, String apiKey) {
        Log.i(TAG, "session started by " + context.getClass().getName());
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "session ended by " + context.getClass().getName());
    }

    public static void onEvent(String eventId, Map<String, String> parameters) {
        Log.i(TAG, "event " + eventId + (parameters == null ? "" : " " + parameters));
    }
}
