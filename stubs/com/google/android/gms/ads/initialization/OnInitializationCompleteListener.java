/*
 * Stand-in for the Google Mobile Ads SDK, which is not available here: only the members that
 * MainActivity calls. It serves no real ads and makes no network calls.
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
