/*
 * Pages the given fragments through ViewPageAdapter2 unchanged: page i is fragment i, and a null
 * list gives no pages.
 */
package com.obsalio.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

/**
 * 订单页面的ViewPager适配器，每页一个给定的Fragment
 */
public class OrderViewPagerAdapter extends ViewPageAdapter2 {

	public OrderViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> list) {
		super(fm, list);
	}
}
