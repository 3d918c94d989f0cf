/*
 * Stand-in for the Google Mobile Ads SDK, which is not available here: only the members that
 * MainActivity calls. It serves no real ads and makes no network calls.
 */
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
