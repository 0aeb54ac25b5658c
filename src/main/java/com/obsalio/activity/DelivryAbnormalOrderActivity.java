/*
 * Shows abnormal delivery orders as four swipeable fragment pages under a row of radio-button tabs
 * with a sliding indicator. initView builds the tab row through addRbView and sizes the indicator
 * to a quarter of the screen width. It then wires two listeners that drive each other: a page
 * swipe clicks the matching radio button, and a checked change animates the indicator, scrolls the
 * tab strip and selects the same page. Radio button ids equal their child index, so both listeners
 * can use one number as id, index and page position. initActivity runs after initView because it
 * writes to the title view that initView looks up.
 */
package com.obsalio.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obsalio.adapter.DeliveryAdapter;
import com.obsalio.base.BaseActivity;
import com.obsalio.fragment.Allabnormal;
import com.obsalio.fragment.CancleFragment;
import com.obsalio.fragment.DeliveryBad;
import com.obsalio.fragment.DeliveryLost;
import com.obsalio.util.TimeUtils;
import com.obsalio.view.CustomToast;
import com.obsalio.xlistview.XListView;

import java.util.ArrayList;

public class DelivryAbnormalOrderActivity extends BaseActivity implements XListView.IXListViewListener{

	/**
	 * Tab labels; their order must match the order in which initView adds the fragments, since
	 * index i labels page i.
	 */
	public static String[] tabTitle;
	static
	{
		tabTitle = new String[] { "全部", "蛋糕损坏", "客户失联","取消订单"};
	}
	public static final String ARGUMENTS_NAME = "arg";
	private TextView title_txt_center;
	private XListView delivery_xListView;
	private int state;
	private DeliveryAdapter adapter;
	private ArrayList<String> arrayList;

	// 页卡内容
	private HorizontalScrollView delivery_horizontal;
	private int currentIndicatorLeft = 0;
	private RadioGroup delivery_rg_content; // 页卡头标的容器Layout
	private int indicatorWidth; // 宽
	private ImageView delivery_iv_indicator; // ViewPager的当前选中页卡标号
	private MyPagerAdapter pagerAdapter;
	private ArrayList<Fragment> list;
	private ViewPager delivery_viewpager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.delivery_abnormal_order);
		initView();
		initActivity();
	}
	/**
	 * 获取传递过来的信息
	 */
	private void initActivity() {
		// Only state 4 changes the title; any other value, including the default 0 when the extra
		// is missing, leaves the layout's title text.
		state=getIntent().getIntExtra("state", 0);
		switch (state) {
		case 4:
			title_txt_center.setText("异常订单");
			break;

		default:
			break;
		}
	}
	private void initView() {
		findViewById(R.id.title_img_left).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title_txt_center=(TextView)findViewById(R.id.title_txt_center);
		
		delivery_horizontal=(HorizontalScrollView)findViewById(R.id.delivery_horizontal);
		delivery_rg_content=(RadioGroup)findViewById(R.id.delivery_rg_content);
		delivery_iv_indicator=(ImageView)findViewById(R.id.delivery_iv_indicator);
		
		delivery_viewpager=(ViewPager)findViewById(R.id.delivery_viewpager);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// A quarter of the screen width per tab because there are four titles; on a 1080 px wide
		// screen each tab and the indicator are 270 px.
		indicatorWidth = dm.widthPixels/4;
		ViewGroup.LayoutParams cursor_Params = delivery_iv_indicator.getLayoutParams();
		cursor_Params.width = indicatorWidth;// 初始化滑动下标的宽
		delivery_iv_indicator.setLayoutParams(cursor_Params);
		// Called after indicatorWidth is set, since each button takes that width.
		addRbView();
		delivery_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int id) {
				// Clicking the radio button routes swipes through the checked-change listener, so
				// the indicator and strip follow the page; that listener's setCurrentItem then
				// targets the page already shown, so the two listeners do not loop.
				if (delivery_rg_content != null
						&& delivery_rg_content.getChildCount() > id) {
					((RadioButton) delivery_rg_content.getChildAt(id))
							.performClick();
				}
				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
		delivery_rg_content.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// checkedId is used as a child index, which holds because addRbView gives each
				// button its index as id.
				if (delivery_rg_content.getChildAt(checkedId) != null) {
					// Animates from the last recorded left edge to the new button's left edge;
					// setFillAfter keeps the indicator there, and currentIndicatorLeft is updated
					// so the next move starts from that point.
					TranslateAnimation animation = new TranslateAnimation(
							currentIndicatorLeft,
							((RadioButton) delivery_rg_content
									.getChildAt(checkedId)).getLeft(), 0f, 0f);
					animation.setInterpolator(new LinearInterpolator());
					animation.setDuration(100);
					animation.setFillAfter(true);
					delivery_iv_indicator.startAnimation(animation);
					currentIndicatorLeft = ((RadioButton) delivery_rg_content.getChildAt(checkedId))
							.getLeft();
					// The target is the checked tab's left minus tab 2's left for tabs 2 and 3, or
					// minus tab 2's left from 0 for tabs 0 and 1; with 270 px tabs, tab 3 gives
					// 810 − 540 = 270 and tabs 0 and 1 give −540, a position left of the strip's
					// start.
					delivery_horizontal
							.smoothScrollTo(
									(checkedId > 1 ? ((RadioButton) delivery_rg_content
											.getChildAt(checkedId)).getLeft()
											: 0)
											- ((RadioButton) delivery_rg_content.getChildAt(2)).getLeft(), 0);
					delivery_viewpager.setCurrentItem(checkedId);
				}
				
			}
		});
		FragmentManager manager = getSupportFragmentManager();
		list = new ArrayList<>();
		list.add(new Allabnormal());
		list.add(new DeliveryBad());
		list.add(new DeliveryLost());
		list.add(new CancleFragment());
		pagerAdapter = new MyPagerAdapter(manager, list);
		delivery_viewpager.setAdapter(pagerAdapter);
		// A limit of 3 keeps all four fragments alive whichever page is current, so switching tabs
		// does not recreate them.
		delivery_viewpager.setOffscreenPageLimit(3);
	}
	private void addRbView() {
	    LayoutInflater mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    RadioButton rb;
	    // Clearing first keeps repeated calls from stacking duplicate buttons.
	    delivery_rg_content.removeAllViews();
	    for (int i = 0; i < tabTitle.length; i++) {
	        rb = (RadioButton) mInflater.inflate(R.layout.clazz_rg_item, null);
	        // Ids 0 to 3 double as child indexes and page positions for the listeners in initView.
	        rb.setId(i);
	        rb.setText(tabTitle[i]);
	        rb.setLayoutParams(new ViewGroup.LayoutParams(indicatorWidth,
	                ViewGroup.LayoutParams.MATCH_PARENT));
	        // Checking the first button marks tab 0 to match the pager's initial page; the group
	        // listener is not yet attached, so no animation runs here.
	        if (i == 0) {
	            rb.setChecked(true);
	        }
	        delivery_rg_content.addView(rb);
	    }

	}
	
	@Override
	public void processMessage(Message message) {
		
		
	}
	
	
	private void initData(int load) {
		arrayList=new ArrayList<>();
		arrayList.add("1");
		arrayList.add("2");
		delivery_xListView.setAdapter(adapter);
	}

	@Override
	public void onRefresh() {
		initData(3015);
		CustomToast.showShortToast(this, "刷新更多！");
		onLoad();
		
	}
	@Override
	public void onLoadMore() {
		initData(3016);
		CustomToast.showShortToast(this, "加载更多！");
		onLoad();
		
	}
	
	/**
	 * Ends both the refresh and the load-more states of the list and stamps the refresh time with
	 * TimeUtils.getDate().
	 */
	protected void onLoad() {
		delivery_xListView.stopRefresh();
		delivery_xListView.stopLoadMore();
		delivery_xListView.setRefreshTime(TimeUtils.getDate());
		
	}
	/**
	 * Serves fragments from the given list in order, so page positions equal list indexes and
	 * radio button ids.
	 */
	class MyPagerAdapter extends FragmentPagerAdapter {
		private ArrayList<Fragment> list;

		public MyPagerAdapter(FragmentManager fm, ArrayList<Fragment> list) {
			super(fm);
			this.list = list;
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
	}
}
