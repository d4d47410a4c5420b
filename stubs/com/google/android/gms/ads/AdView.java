// Stand-in for the Google Mobile Ads SDK, which no registry here serves: a banner view that
// layouts hold and that never shows an ad, since there is no ad server.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private final AdListener[] listener = new AdListener[1];

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        request.failLater(listener);
    }

    public void setAdListener(AdListener adListener) {
        listener[0] = adListener;
    }
}
