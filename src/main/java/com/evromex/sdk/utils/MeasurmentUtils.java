/*
 * Converts between density-independent pixels and physical pixels using the display density.
 */
package com.evromex.sdk.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

public class MeasurmentUtils {

    public static int dip2pixel(int dip, Context context) {
        Resources r = context.getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dip, r.getDisplayMetrics());
        // Rounds to the nearest pixel: 10 dp at density 1.5 gives 15 px.
        return Math.round(px);
    }

    public static int pixel2dip(int pixels, Context context) {
        final float logicalDensity = context.getResources()
                .getDisplayMetrics().density;
        // Rounds up: 15 px at density 2.0 is 7.5, giving 8 dp, so a round trip through dip2pixel
        // can differ from the starting value.
        return (int) Math.ceil(pixels / logicalDensity);
    }

}
