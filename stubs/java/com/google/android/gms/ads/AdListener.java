// Stand-in for Google Mobile Ads (not the real library): the ad event callbacks, all no-ops.
// The stand-in interstitial never loads, so none of them is ever called.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
