// Stand-in for the ad SDK's interstitial, which no registry serves: it never has an ad ready,
// so isLoaded() answers false and show() shows nothing.
package com.google.android.gms.ads;

/**
 * The real class needs a Context to construct.
 */
public class InterstitialAd {

    /** Whether an ad is loaded and ready to show. */
    public boolean isLoaded() {
        return false;
    }

    /** Shows the loaded ad. */
    public void show() {
    }
}
