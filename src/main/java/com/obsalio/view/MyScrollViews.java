/*
 * ScrollView for a page with two sections. On first measure it finds the first section as child1
 * and the second as child2. On each touch it works out the content offset of the visible bottom
 * edge. An upward swipe that brings that edge just past the end of child1 counts as a crossing.
 * The ShowToast callback fires on every touch down. The first crossing is reported on release, and
 * later crossings are reported during the move. Release snaps the scroll to the boundary between
 * the sections. setShowToastListener must be called before any touch arrives.
 */
package com.obsalio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.obsalio.activity.R;
import com.obsalio.util.DensityUtils;
import com.obsalio.util.ScreenUtils;

public class MyScrollViews extends ScrollView {

    private float screenHeight, screenWidth;
    /**
     * Vertical travel in pixels from the touch-down point that a move must exceed to count as a
     * swipe down or up.
     */
    private int distance = 50;
    /**
     * Set during a move when a crossing is seen, and cleared on each touch down.
     */
    private boolean downAndUp = false;
    /**
     * Becomes true once the first crossing has been reported on release.
     */
    private boolean isfirst = false;

    /* 滑动的距离 */
    private int scroll;

    private View child1;
    private View child2;

    /* 确定滑动的方向 */
    private final int DOWN = 1;
    private final int UP = 2;
    private int direction = DOWN;

    private boolean isOnce = true;

    private float lastY;

    public MyScrollViews(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public MyScrollViews(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyScrollViews(Context context) {
        super(context);
        init();
    }

    private void init() {

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {


        super.onLayout(changed, l, t, r, b);

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                downAndUp = false;
                showToast.showToasts(1);
                break;
            case MotionEvent.ACTION_MOVE:
                // Y grows downward, so a difference above 50 means the finger moved down. Travel
                // within ±50 keeps the previous direction.
                if (ev.getY() - lastY > distance) {
                    Log.i("details", "下滑动了");
                    direction = DOWN;
                } else if (ev.getY() - lastY < -distance) {
                    Log.i("details", "上滑动了");
                    direction = UP;
                }
                // Visible content height: the screen height minus the status bar, the title bar
                // and a 55 dp strip.
                screenHeight = ScreenUtils.getScreenHeight(getContext()) - ScreenUtils.getStatusHeight(getContext())
                        - ScreenUtils.getTilteHeight(getContext()) - DensityUtils.dp2px(getContext(), 55);

                // Example: scrollY 1200 with screenHeight 900 gives 2100.
                scroll = (int) (getScrollY() + screenHeight);

                Log.i("wds", "scroll:\t\t" + scroll);
                Log.i("wds", "child1+child2:\t\t" + (child1.getMeasuredHeight() + child2.getMeasuredHeight()));

                // The crossing window is 20 px wide. With child1 at 2000, scroll values from 2000
                // to 2019 qualify while moving up. direction is then set to DOWN so that the
                // release counts the crossing.
                if (scroll >= child1.getMeasuredHeight() && scroll < child1.getMeasuredHeight() + 20 && direction == UP) {

                    downAndUp = true;
                    direction = DOWN;

                    if (isfirst) {
                        showToast.showToasts(1);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (downAndUp && direction == DOWN) {
                    if (!isfirst) {
                        showToast.showToasts(1);
                        isfirst = true;
                    }
                }
                // Snap target, from where the visible bottom edge is now, and only once it is past
                // the first section. With child1 at 2000 and screenHeight at 1000, a scroll of 2500
                // or more snaps to 2000, one above 2000 and below 2500 snaps to 1000.
                scroll = (int) (getScrollY() + screenHeight);
                // Snapping happens only while the second section is visible.
                if (child2.getVisibility() == View.VISIBLE && scroll > child1.getMeasuredHeight()) {
                    if (scroll >= child1.getMeasuredHeight() + screenHeight / 2) {
                        scrollTo(0, child1.getMeasuredHeight());
                    } else {
                        scrollTo(0, (int) (child1.getMeasuredHeight() - screenHeight));
                    }
                }
            // ACTION_UP falls through into default, which only breaks.
            default:
                break;

        }
        // Every event still reaches ScrollView's own handling, so the switch above only observes
        // touches and adds snapping.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs once, on the first measure, when the inflated children can be looked up.
        // screenHeight read here is the height before super.onMeasure, and each move replaces it
        // with the screen-based value.
        if (isOnce) {
            screenHeight = getMeasuredHeight();
            screenWidth = getMeasuredWidth();
            child1 = getChildAt(0).findViewById(R.id.goods_details_scrollview);
            child2 = getChildAt(0).findViewById(R.id.goods_img_detail_scrollview);
            isOnce = false;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public ShowToast showToast;

    public interface ShowToast {
        public void showToasts(int x);
    }

    public void setShowToastListener(ShowToast t) {
        this.showToast = t;
    }
}
