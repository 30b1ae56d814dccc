/*
 * Draws an orange square whose side is the view's shorter dimension and moves it back and forth
 * across the width. Each onDraw advances step by 4 and schedules another draw 30 ms later, so the
 * animation keeps going for as long as the view is drawn.
 */
package com.evromex.sdk.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Loading placeholder: a plain square that slides across the view and back.
 */
public class BoxLoaderView extends View {
    private final Paint paint = new Paint();
    private int step;

    public BoxLoaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#f39c12"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int side = Math.min(getWidth(), getHeight());
        // The position cycles over 2 × range and folds back on the way home. For example, width
        // 100 and height 40 give side 40 and range 60; step 80 gives pos 80 and left 40, moving
        // left. max(1, …) keeps the modulus non-zero when the view is square or taller than wide.
        int range = Math.max(1, getWidth() - side);
        int pos = step % (2 * range);
        int left = pos < range ? pos : 2 * range - pos;
        canvas.drawRect(left, 0, left + side, side, paint);
        step += 4;
        postInvalidateDelayed(30);
    }
}
