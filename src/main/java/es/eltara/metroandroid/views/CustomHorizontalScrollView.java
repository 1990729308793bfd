/*
 * A horizontal scroll view that takes over a touch gesture only after deciding the gesture is
 * horizontal. onInterceptTouchEvent sums the movement on each axis since the last ACTION_DOWN, and
 * allowsHorizontalScroll fixes the direction once either sum passes the system touch slop. That
 * choice then holds until the next ACTION_DOWN, so a gesture judged vertical stays with the child
 * views.
 */
package es.eltara.metroandroid.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.HorizontalScrollView;

public class CustomHorizontalScrollView extends HorizontalScrollView {

    private boolean scrollingEnabled;

    private float lastX;
    private float lastY;
    /**
     * Distance travelled on each axis since ACTION_DOWN, summed as absolute steps so
     * back-and-forth motion still adds up; moving from (0,0) to (3,4) to (0,8) gives totalDx 6 and
     * totalDy 8.
     */
    private float totalDy;
    private float totalDx;

    private int gestureDirection;
    private final int DIRECTION_VERTICAL = 0;
    private final int DIRECTION_HORIZONTAL = 1;
    private final int DIRECTION_UNDETERMINED = -1;

    private final int touchSlop;

    public CustomHorizontalScrollView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                totalDy = 0;
                totalDx = 0;

                lastX = event.getX();
                lastY = event.getY();
                // Each new gesture starts undetermined, so a direction fixed during an earlier
                // gesture never carries over.
                gestureDirection = DIRECTION_UNDETERMINED;
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float y = event.getY();
                totalDx += Math.abs(x - lastX);
                totalDy += Math.abs(y - lastY);
                lastX = x;
                lastY = y;
                break;
        }
        // Intercepts only when the base class would intercept and the gesture has been fixed as
        // horizontal; before the slop is passed this is always false.
        return super.onInterceptTouchEvent(event) && allowsHorizontalScroll();
    }

    // Fixes the gesture direction once movement exceeds the touch slop; true while it is horizontal
    private boolean allowsHorizontalScroll() {
        // Reached only on calls where the base class already chose to intercept, because of the
        // short-circuit in the caller. With a slop of 8, totals of dx 10 and dy 6 fix the gesture
        // as horizontal; a tie also counts as horizontal.
        if ((totalDy > touchSlop || totalDx > touchSlop) && gestureDirection == DIRECTION_UNDETERMINED) {
            if (Math.abs(totalDy) > Math.abs(totalDx)) {
                gestureDirection = DIRECTION_VERTICAL;
            } else {
                gestureDirection = DIRECTION_HORIZONTAL;
            }
        }
        return gestureDirection == DIRECTION_HORIZONTAL;
    }

    public void setScrollingEnabled(boolean scrollingEnabled) {
        this.scrollingEnabled = scrollingEnabled;
    }
}
