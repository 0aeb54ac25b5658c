/*
 * Serves fragments from a list: getItem returns the fragment at the position, and getCount is the
 * list size, or zero for a null list.
 */
package com.obsalio.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Fragment pager: page i is the i-th fragment of the list it is given.
 */
public class ViewPageAdapter2 extends FragmentPagerAdapter {

	private ArrayList<Fragment> list;

	public ViewPageAdapter2(FragmentManager fm, ArrayList<Fragment> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		// Returns the stored instance, not a new one; FragmentPagerAdapter calls this only when it
		// has no fragment for that position yet.
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}
}
