/*
 * Fixes BaseAppAdapterT's application and context types to BaseApplication and Activity, so
 * subclasses choose only the item type.
 */
package com.obsalio.base;

import android.app.Activity;

import java.util.ArrayList;

public abstract class BaseAppAdapter<T> extends BaseAppAdapterT<T, BaseApplication, Activity>{

	public BaseAppAdapter(Activity context, ArrayList<T> data) {
		super(context, data);
	}

}
