/*
 * Stand-in for the Google Mobile Ads SDK, which is not available here: only the members that
 * MainActivity calls. It serves no real ads and makes no network calls.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialAd {
    private FullScreenContentCallback callback;

    /** Every request "loads": a new ad is handed back at once through onAdLoaded. */
    public static void load(Context context, String adUnitId, AdRequest request,
                            InterstitialAdLoadCallback loadCallback) {
        loadCallback.onAdLoaded(new InterstitialAd());
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /** Shows nothing; reports the ad as shown, as the real one does once it is on screen. */
    public void show(Activity activity) {
        if (callback != null)
            callback.onAdShowedFullScreenContent();
    }
}
