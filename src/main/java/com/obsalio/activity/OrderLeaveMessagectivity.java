/*
 * Pull-to-refresh list screen: onCreate only inflates the layout. Both list callbacks show a short
 * toast and then call onLoad, which ends the refresh and load-more indicators and stamps the
 * current time.
 */
package com.obsalio.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.obsalio.R;
import com.obsalio.adapter.CartAdapter;
import com.obsalio.base.BaseActivity;
import com.obsalio.model.CartPojo;
import com.obsalio.util.TimeUtils;
import com.obsalio.view.CustomToast;
import com.obsalio.xlistview.XListView;

import java.util.ArrayList;

/**
 * 留言页面
 */
public class OrderLeaveMessagectivity extends BaseActivity implements
		XListView.IXListViewListener, View.OnClickListener {
	private CartAdapter adapter;
	private XListView cart_lv;
	private ArrayList<CartPojo> arrayList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personals);
	}

	/**
	 * Fills the list with eight empty CartPojo items and binds them through a CartAdapter.
	 */
	private void initData() {
		arrayList = new ArrayList<CartPojo>();

		for (int i = 0; i < 8; i++) {
			CartPojo pj = new CartPojo();
			arrayList.add(pj);
		}
		adapter = new CartAdapter(this, arrayList);
		cart_lv.setAdapter(adapter);
	}

	private void initData2() {
	}

	@Override
	public void processMessage(Message msg) {
	}

	@Override
	public void onRefresh() {
		CustomToast.showShortToast(this, "刷新更多！");
		onLoad();
	}

	@Override
	public void onLoadMore() {
		CustomToast.showShortToast(this, "加载更多！");
		onLoad();
	}

	/**
	 * Stops both indicators whichever callback ran, then records TimeUtils.getDate() as the last
	 * refresh time.
	 */
	private void onLoad() {
		cart_lv.stopLoadMore();
		cart_lv.stopRefresh();
		cart_lv.setRefreshTime(TimeUtils.getDate());
	}

	@Override
	public void onClick(View v) {
	}

}
