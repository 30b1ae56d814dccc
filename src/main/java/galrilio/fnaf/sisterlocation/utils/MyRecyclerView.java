/*
 * All scrolling and touch handling depend on one flag. When the flag is off, canScrollVertically,
 * onInterceptTouchEvent and onTouchEvent all return false, and nested scrolling is switched off,
 * so gestures pass to the parent.
 */
package galrilio.fnaf.sisterlocation.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * RecyclerView whose own vertical scrolling can be turned off, so that the scroll container
 * around it scrolls instead.
 */
public class MyRecyclerView extends RecyclerView {

    private boolean verticalScrollEnabled = true;

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the flag and nested scrolling together so the two stay in step.
     */
    public void enableVerticalScroll(boolean enabled) {
        verticalScrollEnabled = enabled;
        setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return verticalScrollEnabled && super.canScrollVertically(direction);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Refusing interception still lets child views receive touches, so row clicks keep working
        // while scrolling is off.
        return verticalScrollEnabled && super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return verticalScrollEnabled && super.onTouchEvent(e);
    }
}
