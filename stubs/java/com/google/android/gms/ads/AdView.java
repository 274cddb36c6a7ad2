// Ad SDK stand-in (no real ads): a banner view usable in a layout that stays blank.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Asks for a banner; the stand-in has none to show, so the view stays blank. */
    public void loadAd(AdRequest request) {
        invalidate();
    }
}
