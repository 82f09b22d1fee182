/*
 * Stand-in for Google Mobile Ads (play-services-ads is not served here). It shows no real ad and
 * uses no network: a load answers through the main looper after LOAD_DELAY_MILLIS, as a network
 * fill would, and a shown ad runs its callbacks through to its close. A test's own call to
 * setLoads makes later loads slower, or leaves them unfilled, as a poor network would.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    /** How long a load takes before it answers. */
    public static final long LOAD_DELAY_MILLIS = 1000;

    private static long loadDelayMillis = LOAD_DELAY_MILLIS;
    private static boolean fills = true;

    /** How later loads answer: after this delay, and filled or not. */
    public static void setLoads(long delayMillis, boolean fill) {
        loadDelayMillis = delayMillis;
        fills = fill;
    }

    /** Whether a load that answers now is filled. */
    public static boolean fills() {
        return fills;
    }

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationComplete(new InitializationStatus() { });
            }
        });
    }

    /** Runs the answer of a load on the main looper after the load delay. */
    public static void answerLoad(Runnable answer) {
        new Handler(Looper.getMainLooper()).postDelayed(answer, loadDelayMillis);
    }
}
