/*
 * Displays four fragment pages of exception orders in a ViewPager, with four tab labels and a
 * sliding cursor underneath. onCreate finds the views, builds the pager, then selects the page
 * given by the "id" extra. Every page change reaches changeCursorIndex through onPageSelected.
 * That method slides the cursor one quarter of the screen width per page and recolours the tabs
 * through setView. currIndex holds the page the cursor sits on and is the start point of the next
 * slide.
 */
package com.obsalio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsalio.adapter.OrderViewPagerAdapter;
import com.obsalio.base.BaseActivity;
import com.obsalio.fragment.YCDDAllFragment;
import com.obsalio.fragment.YCDDAllFragment2;
import com.obsalio.fragment.YCDDAllFragment3;
import com.obsalio.fragment.YCDDAllFragment4;

import java.util.ArrayList;

public class YiChanDingDanActivity extends BaseActivity {

	private static final String TAG = "我的订单";
	
	private TextView mWaitMoney, mWaitSend, mWaitGet, mWaitComment;
	
	private ViewPager viewPage;
	
	private LinearLayout cursorIndex;
	
	private int offset = 0;
	
	private int id;
	
	private String msgType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.yichandingdanlayout);
		initView();
		// Must run before initViewPager, which sets the adapter on the viewPage found here.
		controlRegister();
		initViewPager();
		Intent intent = getIntent();
		if (intent != null) {
			// A default of 0 keeps the first page when no index is passed.
			id = intent.getIntExtra("id", 0);
			msgType = getIntent().getStringExtra("msgType");
			// Selecting page 0 while already on page 0 leaves the cursor at its start and keeps
			// the tab colour set in controlRegister.
			viewPage.setCurrentItem(id);
		}
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_img_left:
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	private void initView() {
		findViewById(R.id.title_img_left).setOnClickListener(listener);
		((TextView)findViewById(R.id.title_txt_center)).setText("异常订单");
	}
	
	private void initViewPager() {
		ArrayList<Fragment> list = new ArrayList<Fragment>();
		Fragment f1 = new YCDDAllFragment(this);
		Fragment f2 = new YCDDAllFragment2(this);
		Fragment f3 = new YCDDAllFragment3(this);
		Fragment f4 = new YCDDAllFragment4(this);
		list.add(f1);
		list.add(f2);
		list.add(f3);
		list.add(f4);
		OrderViewPagerAdapter vAdapter = new OrderViewPagerAdapter(
				getSupportFragmentManager(), list);
		this.viewPage.setAdapter(vAdapter);
		// A limit of 3 on each side covers all four pages, so switching tabs keeps every fragment
		// alive.
		viewPage.setOffscreenPageLimit(3);
		getOffset();
		// 为ViewPager绑定一个事件监听类
		this.viewPage.setOnPageChangeListener(this.pChangeListener);
	}

	public void getOffset() {
		Display display = getWindowManager().getDefaultDisplay();
		// Width of one tab slot; on a 1080-pixel-wide display offset is 270.
		offset = display.getWidth() / 4;
	}
	
	// 页面切换时的监听器
	ViewPager.OnPageChangeListener pChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			changeCursorIndex(position, 200);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

	};
	
	// 游标移动的方法
	protected int currIndex;
	/**
	 * Slides the cursor from slot currIndex to slot curPager over duration milliseconds. With
	 * offset 270, moving from page 0 to page 2 translates x from 0 to 540. fillAfter holds the
	 * cursor at the destination, and currIndex is updated so the next slide starts from there.
	 * setView receives the 1-based tab number.
	 */
	private void changeCursorIndex(int curPager, int duration) {
		Animation animation = new TranslateAnimation(offset
				* currIndex, offset * curPager, 0f, 0f);
		animation.setFillAfter(true);
		animation.setDuration(duration);
		currIndex = curPager;
		cursorIndex.startAnimation(animation);
		setView(curPager + 1);
	}
	
	private void controlRegister() {
		mWaitMoney = (TextView) findViewById(R.id.waiting_money_text);
		// Highlights the first tab up front, because the initial selection of page 0 does not fire
		// onPageSelected.
		mWaitMoney.setTextColor(getResources().getColor(R.color.color_01));
		mWaitSend = (TextView) findViewById(R.id.waiting_send_goods_text);
		mWaitGet = (TextView) findViewById(R.id.waiting_get_goods_text);
		cursorIndex = (LinearLayout) findViewById(R.id.cursorindex);
		mWaitComment = (TextView) findViewById(R.id.waiting_comments_text);
		
		viewPage = (ViewPager) findViewById(R.id.myorder_viewPager);
	}

	/**
	 * Maps each tab to a 1-based number for setView and a 0-based page for the cursor. For
	 * example, waiting_send_goods gives setView(2) and page 1.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.waiting_money:
			setView(1);
			changeCursorIndex(0, 600);// 游标移动
			break;
		case R.id.waiting_send_goods:
			setView(2);
			changeCursorIndex(1, 600);
			break;
		case R.id.waiting_get_goods:
			setView(3);
			changeCursorIndex(2, 600);
			break;
		case R.id.waiting_comments:
			setView(4);
			changeCursorIndex(3, 600);
			break;
		default:
			break;
		}
	}
	
	/**
	 * flag is 1-based: page flag-1 is shown, all four labels are reset to color_07, then only the
	 * matching label gets color_01. A flag outside 1 to 4 leaves every label at color_07.
	 */
	private void setView(int flag) {
		viewPage.setCurrentItem(flag - 1);
		mWaitMoney.setTextColor(getResources().getColor(R.color.color_07));
		mWaitSend.setTextColor(getResources().getColor(R.color.color_07));
		mWaitGet.setTextColor(getResources().getColor(R.color.color_07));
		mWaitComment.setTextColor(getResources().getColor(R.color.color_07));
		switch (flag) {
		case 1:
			mWaitMoney.setTextColor(getResources().getColor(R.color.color_01));
			break;
			
		case 2:
			mWaitSend.setTextColor(getResources().getColor(R.color.color_01));
			break;
			
		case 3:
			mWaitGet.setTextColor(getResources().getColor(R.color.color_01));
			break;
			
		case 4:
			mWaitComment.setTextColor(getResources().getColor(R.color.color_01));
			break;
			
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}

	@Override
	public void processMessage(Message message) {
	}
}
