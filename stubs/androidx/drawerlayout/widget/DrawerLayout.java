// Stand-in for the androidx DrawerLayout widget, over the framework android.widget.FrameLayout.
// The first child is the screen; the child with layout_gravity start (or left) is the drawer,
// hidden until opened by openDrawer or by a swipe from the start edge.
package androidx.drawerlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {

    private static final int EDGE_SIZE_DP = 20;

    private final int edgeSize;
    private final int touchSlop;
    private boolean trackingSwipe;
    private float downX;

    public DrawerLayout(Context context) {
        this(context, null);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        edgeSize = (int) (EDGE_SIZE_DP * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View drawer = findDrawer();
        if (drawer != null) {
            drawer.setVisibility(GONE);
        }
    }

    /**
     * The gravity argument is ignored and a missing drawer is a no-op, whereas the androidx class
     * opens the drawer with that gravity and throws IllegalArgumentException when none exists;
     * here the drawer just turns visible, with no slide.
     */
    public void openDrawer(int gravity) {
        View drawer = findDrawer();
        if (drawer != null) {
            drawer.setVisibility(VISIBLE);
            drawer.bringToFront();
        }
    }

    /**
     * Also ignores gravity and does nothing without a drawer, where androidx throws.
     */
    public void closeDrawer(int gravity) {
        View drawer = findDrawer();
        if (drawer != null) {
            drawer.setVisibility(GONE);
        }
    }

    public boolean isDrawerOpen(int gravity) {
        View drawer = findDrawer();
        return drawer != null && drawer.getVisibility() == VISIBLE;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return handleEdgeSwipe(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean opened = handleEdgeSwipe(event);
        return opened || trackingSwipe || super.onTouchEvent(event);
    }

    /** Tracks a touch that starts at the start edge; returns true once it has moved far enough to open. */
    private boolean handleEdgeSwipe(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                trackingSwipe = downX < edgeSize && !isDrawerOpen(Gravity.START);
                return false;
            case MotionEvent.ACTION_MOVE:
                if (trackingSwipe && event.getX() - downX > touchSlop) {
                    trackingSwipe = false;
                    openDrawer(Gravity.START);
                    return true;
                }
                return false;
            default:
                trackingSwipe = false;
                return false;
        }
    }

    private View findDrawer() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
            if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT) {
                return child;
            }
        }
        return null;
    }
}
