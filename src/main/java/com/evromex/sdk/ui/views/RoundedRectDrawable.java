/*
 * Draws a filled rounded rectangle with a 2-pixel outline over the drawable's bounds. The
 * constructor fixes both paints and the corner radius. onBoundsChange rebuilds the float rectangle
 * whenever the host resizes the drawable. draw paints the fill and then the stroke on that same
 * rectangle, so the outline sits on top of the fill. Calls to setAlpha and setColorFilter have no
 * effect, and opacity is always reported as translucent.
 */
package com.evromex.sdk.ui.views;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class RoundedRectDrawable extends Drawable {
    private final Paint paint;
    private final Paint strokePaint;
    private final float radius;

    private RectF rectf;

    public RoundedRectDrawable(int strokeColor, int fillColor, float radius) {
        this.paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);

        this.strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2.0f);
        strokePaint.setAntiAlias(true);

        // The white color set earlier is replaced just below by fillColor, so only fillColor takes
        // effect.
        this.rectf = new RectF();

        paint.setColor(fillColor);
        strokePaint.setColor(strokeColor);
        this.radius = radius;
    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Until the host first sets bounds, rectf stays the empty rectangle from the constructor,
        // so draw shows nothing.
        rectf = new RectF(bounds);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRoundRect(rectf, this.radius, this.radius, paint);
        canvas.drawRoundRect(rectf, this.radius, this.radius, strokePaint);
    }
}
