/*
 * Base class for list adapters. The constructor stores the activity, its application cast to A,
 * the item list and an inflater, and the count and item lookups read that list; subclasses supply
 * getView.
 */
package com.obsalio.base;

import android.app.Activity;
import android.app.Application;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * A list adapter over {@code data}, with the activity's inflater and its application.
 */
public abstract class BaseAppAdapterT<T, A extends Application, C extends Activity> extends BaseAdapter {
	protected C context;
	protected A app;
	protected ArrayList<T> data;
	protected LayoutInflater layoutInflater;

	@SuppressWarnings("unchecked")
	public BaseAppAdapterT(C context, ArrayList<T> data) {
		this.context = context;
		this.app = (A) context.getApplication();
		// A null list becomes an empty one, so getCount returns 0. A given list is kept by
		// reference, so later edits by the caller show after notifyDataSetChanged.
		this.data = data == null ? new ArrayList<T>() : data;
		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the item id.
		return position;
	}
}
