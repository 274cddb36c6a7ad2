// Ad SDK stand-in (no real ads): a banner view usable in a layout that stays blank.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        // The stand-in has no banner to show: the view stays blank.
    }
}
