// Stand-in for Google Mobile Ads (not the real library): a banner view that can sit in a layout
// XML but stays empty, so it takes no space when wrapped. loadAd does nothing.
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

    public void loadAd(AdRequest adRequest) {
        // No ads here: the banner stays empty.
    }
}
