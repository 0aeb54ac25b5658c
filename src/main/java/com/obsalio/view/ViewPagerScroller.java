/*
 * Replaces a ViewPager's internal scroller with one that always uses its own duration and easing
 * curve. Create it, optionally set the duration, then call initViewPagerScroll with the pager. The
 * override only takes effect once the pager holds this instance.
 */
package com.obsalio.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * 改变ViewPager翻页速度的Scroller，通过反射替换ViewPager的mScroller
 */
public class ViewPagerScroller extends Scroller {

	private static final Interpolator sInterpolator = new Interpolator() {
		public float getInterpolation(float t) {
			t -= 1.0f;
			// This is a quintic ease-out: f(0) = 0 and f(1) = 1. At t = 0.5 it gives (−0.5)⁵ + 1 =
			// 0.96875, so most of the movement happens early.
			return t * t * t * t * t + 1.0f;
		}
	};

	private int mScrollDuration = 1500; // 翻页时间（毫秒）

	public ViewPagerScroller(Context context) {
		super(context, sInterpolator);
	}

	public void setScrollDuration(int duration) {
		this.mScrollDuration = duration;
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// The duration the pager asks for is ignored, and the configured duration is used instead.
		super.startScroll(startX, startY, dx, dy, mScrollDuration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, mScrollDuration);
	}

	public void initViewPagerScroll(ViewPager viewPager) {
		try {
			// This looks up the private field by name. If the lookup or assignment fails, the
			// exception is printed and the pager keeps its original scroller.
			Field mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			mScroller.set(viewPager, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
