/*
 * Pages a fixed list of views and passes a null context to MyViewPagerAdapter, which never reads
 * it.
 */
package com.obsalio.adapter;

import android.view.View;

import java.util.ArrayList;

/**
 * 主题详情的分页：第一页是主题文字，其余每页一个商品（分页由MyViewPagerAdapter完成，不需要context）
 */
public class HomeDescPageAdapter extends MyViewPagerAdapter {

	public HomeDescPageAdapter(ArrayList<View> views) {
		super(null, views);
	}
}
