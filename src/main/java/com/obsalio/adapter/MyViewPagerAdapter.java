/*
 * Pages a fixed list of views that are already built. Each page object is the view itself; it is
 * added to the container when instantiated and removed when destroyed. A null list gives zero
 * pages.
 */
package com.obsalio.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * View pager over the pages it is given (the city grids of the select city popup). MyPagerAdapter
 * and HomeDescPageAdapter page the same way.
 */
public class MyViewPagerAdapter extends PagerAdapter {

	private Context context;
	private ArrayList<? extends View> views;

	public MyViewPagerAdapter(Context context, ArrayList<? extends View> views) {
		this.context = context;
		this.views = views;
	}

	@Override
	public int getCount() {
		return views == null ? 0 : views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This works because instantiateItem returns the view itself as the page key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		// A view can have only one parent, so a page's view must not already be attached elsewhere
		// when the page is created.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
