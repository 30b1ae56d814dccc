/*
 * Stand-in for the outside ad network SDK (com.inappertising.ads), which no registry serves.
 * RectangleView: the 300x250 BannerView, filled from the "rectangle" format.
 */
package com.inappertising.ads.views;

import android.content.Context;
import android.util.AttributeSet;

public class RectangleView extends BannerView {

    public RectangleView(Context context) {
        super(context);
    }

    public RectangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String format() {
        return "rectangle";
    }
}
