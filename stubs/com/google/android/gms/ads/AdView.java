/*
 * Stand-in for Google's ad view (the ads SDK is not served here). It shows nothing, and as there
 * is no ad server, every load tells the listener that it failed.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    /** No ad server answers: the load fails as a network error does. */
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        if (adListener != null)
            adListener.onAdFailedToLoad(ERROR_CODE_NETWORK_ERROR);
    }
}
