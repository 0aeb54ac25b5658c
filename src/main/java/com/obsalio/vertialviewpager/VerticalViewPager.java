/*
 * Makes the horizontal ViewPager page vertically while leaving its paging logic unchanged. Every
 * touch passes through swapXY before the superclass sees it. During interception the event is
 * swapped back afterwards, so children still receive real coordinates. canScroll undoes the swap
 * before asking children whether they can scroll vertically.
 */
package com.obsalio.vertialviewpager;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * 竖直翻页的ViewPager：触摸的横竖坐标对调后交给ViewPager，
 * 再用页面变换把横排的页面摆成竖排。
 */
public class VerticalViewPager extends ViewPager {

	public VerticalViewPager(Context context) {
		super(context);
		init();
	}

	public VerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setPageTransformer(true, new VerticalPageTransformer());
		setOverScrollMode(OVER_SCROLL_NEVER);
	}

	private static class VerticalPageTransformer implements ViewPager.PageTransformer {

		@Override
		public void transformPage(View view, float position) {
			// Pages more than one slot away are made transparent and left untranslated.
			if (position < -1 || position > 1) {
				// 屏幕外
				view.setAlpha(0);
			} else {
				view.setAlpha(1);
				// 抵消横向滑动，改为竖向
				view.setTranslationX(view.getWidth() * -position);
				view.setTranslationY(position * view.getHeight());
			}
		}
	}

	/**
	 * 把触摸点的横竖坐标对调（按宽高比例换算）
	 */
	private MotionEvent swapXY(MotionEvent ev) {
		float width = getWidth();
		float height = getHeight();
		// Before layout the size is zero, so the event is passed on unchanged rather than dividing
		// by zero.
		if (width == 0 || height == 0) {
			return ev;
		}
		// With width 1080 and height 1920, a touch at (108, 1536) becomes (864, 192). Applying the
		// swap again gives back (108, 1536).
		float newX = (ev.getY() / height) * width;
		float newY = (ev.getX() / width) * height;
		ev.setLocation(newX, newY);
		return ev;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
		// Swapping a second time restores the original point, so children dispatched after
		// interception see real coordinates.
		swapXY(ev); // 还原给子视图
		return intercepted;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Here the event is handed on still swapped and is not restored afterwards.
		return super.onTouchEvent(swapXY(ev));
	}

	/**
	 * ViewPager用它判断子视图能否先滚动；这里的坐标和dx是对调过的，
	 * 换回真实坐标后判断子视图能否竖向滚动。
	 */
	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		float width = getWidth();
		float height = getHeight();
		if (width == 0 || height == 0) {
			return false;
		}
		// The x, y and dx values come in swapped space. Mapping the point back uses the same
		// ratios as swapXY, and the swapped horizontal delta is the real vertical delta.
		return canScrollVertically(v, checkV, dx, (int) (y / height * width), (int) (x / width * height));
	}

	private boolean canScrollVertically(View v, boolean checkV, int dy, int x, int y) {
		// The search walks children from the last drawn to the first, shifting the point by the
		// group's scroll offset and the child's position. It returns true as soon as a descendant
		// under the finger can scroll.
		if (v instanceof ViewGroup) {
			final ViewGroup group = (ViewGroup) v;
			final int scrollX = v.getScrollX();
			final int scrollY = v.getScrollY();
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				final View child = group.getChildAt(i);
				if (x + scrollX >= child.getLeft() && x + scrollX < child.getRight()
						&& y + scrollY >= child.getTop() && y + scrollY < child.getBottom()
						&& canScrollVertically(child, true, dy, x + scrollX - child.getLeft(),
								y + scrollY - child.getTop())) {
					return true;
				}
			}
		}
		// The view itself counts only when checkV is true. The negative delta asks whether content
		// can move against the drag direction.
		return checkV && ViewCompat.canScrollVertically(v, -dy);
	}
}
