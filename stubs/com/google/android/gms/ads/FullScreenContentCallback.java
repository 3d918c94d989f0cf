/*
 * Stand-in for the Google Mobile Ads SDK, which is not available here: only the members that
 * MainActivity calls. It serves no real ads and makes no network calls.
 */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
