/*
 * Reports whether a pull gesture may start: down only when scrolled to the very top, up only when
 * scrolled to the bottom. Each direction can be switched off separately with setcanPull.
 */
package com.obsalio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可下拉、上拉的ScrollView：到顶可下拉，到底可上拉，由setcanPull开关
 */
public class PullableScrollView extends ScrollView implements Pullable {

	private boolean canPullDown = true;
	private boolean canPullUp = true;

	public PullableScrollView(Context context) {
		super(context);
	}

	public PullableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setcanPull(boolean canPullDown, boolean canPullUp) {
		this.canPullDown = canPullDown;
		this.canPullUp = canPullUp;
	}

	@Override
	public boolean canPullDown() {
		return canPullDown && getScrollY() == 0;
	}

	@Override
	public boolean canPullUp() {
		if (!canPullUp) {
			return false;
		}
		// With no child there is nothing to scroll, so a pull up is allowed.
		if (getChildCount() == 0) {
			return true;
		}
		// The view is at the bottom once the scroll offset reaches the child's height minus the
		// view's height. For example, a 3000-pixel child in a 1000-pixel view is at the bottom at
		// 2000.
		return getScrollY() >= getChildAt(0).getHeight() - getMeasuredHeight();
	}
}
