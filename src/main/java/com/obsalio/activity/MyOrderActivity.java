/*
 * Shows the user's orders as four swipeable tabs: a ViewPager holding four fragments, a row of
 * four text labels and a cursor strip that slides beneath them. onCreate binds the views, builds
 * the pager, then opens the tab whose index arrives in the "id" extra. Swipes reach
 * changeCursorIndex through the page-change listener, and label taps reach it through onClick. It
 * animates the cursor from the old tab to the new one, records the new tab in currIndex and calls
 * setView, which selects the page and highlights one label. Both the title's back icon and the
 * system back key go through back(), which picks a destination from the "msgType" extra.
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

import com.obsalio.R;
import com.obsalio.adapter.OrderViewPagerAdapter;
import com.obsalio.base.BaseActivity;
import com.obsalio.fragment.MyOrderFragment;
import com.obsalio.fragment.OrderExpressedFragment;
import com.obsalio.fragment.OrderReceivedFragment;
import com.obsalio.fragment.PaidFragment;

import java.util.ArrayList;

public class MyOrderActivity extends BaseActivity {
	
	private TextView mWaitMoney;
	private TextView mWaitSend;
	private TextView mWaitGet;
	private TextView mWaitComment;
	private ViewPager viewPage;
	private String msgType;
	/**
	 * Zero-based tab under which the cursor currently rests; it starts at 0 and is the start point
	 * of the next cursor animation.
	 */
	protected int currIndex;
	/**
	 * Width of one tab in pixels, a quarter of the display width, set by getOffset before any
	 * animation runs.
	 */
	private int offset=0;
	private LinearLayout cursorIndex;
	private static final String TAG = "我的订单";
	/**
	 * Tab to open on entry, read from the launching intent; 0 when the extra is absent.
	 */
	private int id = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order);
		// The order matters: the views must be bound before initViewPager uses viewPage, and the
		// pager and its listener must exist before the requested tab is selected below.
		initView();
		controlRegister();
		initViewPager();
		Intent intent = getIntent();		
		if(intent != null)
		{
			id = intent.getIntExtra("id", 0);
			msgType = getIntent().getStringExtra("msgType");
			// For any tab other than 0 this fires onPageSelected, which moves the cursor and label
			// highlight there. For 0 no callback fires, and the first label keeps the highlight
			// that controlRegister set.
			viewPage.setCurrentItem(id);
		}
	}
	
	private void initView() {
		findViewById(R.id.title_img_left).setOnClickListener(listener);	
		((TextView)findViewById(R.id.title_txt_center)).setText("我的订单");
	}
	View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_img_left:
				back();				
				break;

			default:
				break;
			}
		}
	};
	
	private void back(){
		// "message" opens MessageActivity and "order" opens MainActivity with id 4; in both cases
		// this activity is not finished. Any other value, including null, just finishes this
		// screen.
		if(msgType != null && msgType.equals("message")){
			Intent intent = new Intent(this, MessageActivity.class);
			startActivity(intent);
		}else if(msgType != null && msgType.equals("order")){
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("id", 4);
			startActivity(intent);
		}else {
			finish();
		}
	}
	
	private void initViewPager() {
		ArrayList<Fragment> list=new ArrayList<Fragment>();
		// The list order fixes the page indices 0 to 3, which must match the label order used by
		// setView and the cursor positions.
		Fragment myOrdersFragment=new MyOrderFragment(this);
		Fragment waitingMoneyFragment=new PaidFragment(this);
		Fragment waitingGetFragment=new OrderExpressedFragment(this);
		Fragment waitingCommentsFragment=new OrderReceivedFragment(this);
		list.add(myOrdersFragment);
		list.add(waitingMoneyFragment);
		list.add(waitingGetFragment);
		list.add(waitingCommentsFragment);
		OrderViewPagerAdapter vAdapter=new OrderViewPagerAdapter(getSupportFragmentManager(),list);
		viewPage.setAdapter(vAdapter);
		// With a limit of 3 all four pages stay alive, so switching tabs never recreates a
		// fragment.
		viewPage.setOffscreenPageLimit(3);
		getOffset();
		viewPage.setOnPageChangeListener(pChangeListener);
	}
	
	public void getOffset() {
		Display display = getWindowManager().getDefaultDisplay();
		// Example: on a display 1080 pixels wide, offset is 270, so the cursor sits at 0, 270, 540
		// or 810.
		offset=display.getWidth()/4;
	}
	
	private void changeCursorIndex(int curPager,int duration) {
		  // The cursor moves from offset*currIndex to offset*curPager, e.g. from tab 0 to tab 2
		  // with offset 270 it slides 0 to 540. currIndex is updated only after this line, so the
		  // start point uses the old tab.
		  Animation animation=new TranslateAnimation(offset*currIndex, offset*curPager, 0, 0);
		  // The animation does not move the view itself; keeping the end state is what leaves the
		  // cursor under the new tab.
		  animation.setFillAfter(true);		  
		  animation.setDuration(duration);	
		  currIndex=curPager;
		  cursorIndex.startAnimation(animation);
		  // setView takes a one-based flag, hence the +1.
		  setView(curPager+1);
	}	
	
	ViewPager.OnPageChangeListener pChangeListener=new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			changeCursorIndex(position, 200);		
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}		
		@Override
		public void onPageScrollStateChanged(int arg0) {}
	};
	
	private void controlRegister(){
		mWaitMoney = (TextView) findViewById(R.id.waiting_money_text);
		// The first label starts highlighted to match page 0, which the pager shows by default.
		mWaitMoney.setTextColor(getResources().getColor(R.color.color_01));
		mWaitSend = (TextView) findViewById(R.id.waiting_send_goods_text);
		mWaitGet = (TextView) findViewById(R.id.waiting_get_goods_text);
		cursorIndex=(LinearLayout)findViewById(R.id.cursorindex);
		mWaitComment = (TextView) findViewById(R.id.waiting_comments_text);
		viewPage=(ViewPager)findViewById(R.id.myorder_viewPager);
	}
	
	/**
	 * Each label tap highlights its label and selects its page through setView, then animates the
	 * cursor there over 600 ms. The swipe path uses 200 ms.
	 */
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.waiting_money:
			setView(1);
			changeCursorIndex(0, 600);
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
	
	private void setView(int flag){
		// Converts the one-based flag back to a page index. All four labels are reset to color_07
		// before one is set to color_01. A flag outside 1 to 4 leaves none highlighted.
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
		back();
	}

	@Override
	public void processMessage(Message message) {
	}
	
}
