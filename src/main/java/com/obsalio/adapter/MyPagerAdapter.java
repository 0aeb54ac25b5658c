/*
 * Uses the same paging as MyViewPagerAdapter with a supplied context; each view in the given list
 * is one page.
 */
package com.obsalio.adapter;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

/**
 * View pager over the pages it is given (the two halves of the goods detail screen);
 * MyViewPagerAdapter does the paging.
 */
public class MyPagerAdapter extends MyViewPagerAdapter {

	public MyPagerAdapter(Context context, ArrayList<View> views) {
		super(context, views);
	}
}
