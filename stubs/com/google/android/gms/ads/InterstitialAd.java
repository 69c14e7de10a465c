// Stand-in for the ad SDK's interstitial, which no registry serves: it never has an ad ready,
// so a() answers false and b() shows nothing.
package com.google.android.gms.ads;

public class InterstitialAd {

    /** Whether an ad is loaded and ready to show. */
    public boolean a() {
        return false;
    }

    /** Shows the loaded ad. */
    public void b() {
    }
}
