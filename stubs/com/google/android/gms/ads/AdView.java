// Stand-in for the Google Mobile Ads banner AdView: an empty view; loading an ad uses no network
// and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No network: the stand-in banner stays empty. */
    public void loadAd(AdRequest request) {
    }
}
