// Stand-in for the Google Mobile Ads AdListener: the ad event that the app handles, empty by default.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
