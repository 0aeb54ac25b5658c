/*
 * Shows product categories as a scrollable row of radio-button tabs above a ViewPager with one
 * page per tab, and lets the user pick a city from a popup opened from the title bar. Network
 * callbacks for the category list, the category search and the city list only build a Message and
 * post it to the handler field, which updates the views. A tab check and a page change each drive
 * the other through their listeners, and a checked tab saves its category id and broadcasts it on
 * app.events. The inflated view is kept and reused, so setup runs only on the first onCreateView.
 * The database opened in initView is closed in onDestroy.
 */
package com.obsalio.fragment;

import com.obsalio.config.Config;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obsalio.activity.R;
import com.obsalio.adapter.ClazzAdapter;
import com.obsalio.adapter.MyViewPagerAdapter;
import com.obsalio.adapter.SelectCityGridAdapter;
import com.obsalio.adapter.ViewPageAdapter2;
import com.obsalio.base.BaseApplication;
import com.obsalio.db.CacheDol;
import com.obsalio.jsondata.NetDataJson;
import com.obsalio.message.MessageListener;
import com.obsalio.model.CartPojo;
import com.obsalio.util.AppSettings;
import com.obsalio.util.AutoLoginUtils;
import com.obsalio.util.HttpUtils;
import com.obsalio.util.TimeUtils;
import com.obsalio.util.WriteAndReadHarddiskUtils;
import com.obsalio.view.CustomToast;
import com.obsalio.view.MyPopupWindow;
import com.obsalio.view.MyViewPage;
import com.obsalio.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class ClassFragment extends Fragment implements XListView.IXListViewListener {

	public static final String ARGUMENTS_NAME = "arg";
	/**
	 * Shared instance returned by getClassFragmentInstance; it is created on the first call and
	 * reused, so its cached view survives between uses.
	 */
	private static ClassFragment classFragment = null;
	/**
	 * Inflated once in onCreateView and reused on later calls, which is why the setup code runs
	 * only when this is still null.
	 */
	private View view;
	private XListView clazz_xListView;// 分类
	private HorizontalScrollView clazz_horizontal;
	private RadioGroup clazz_rg_content;
	private ImageView clazz_iv_indicator;// 指示器
	private TextView title_left_txt;// 标题

	/**
	 * Screen width divided by six, minus 12 pixels; for example 1080 px gives 168.
	 */
	private int indicatorWidth;
	/**
	 * X offset where the indicator's last animation ended; the next TranslateAnimation starts from
	 * here.
	 */
	private int currentIndicatorLeft = 0;

	private ViewPager clazz_viewPager;// 滚动窗口
	private ArrayList<Fragment> pages;// 滚动窗口的页内容
	/**
	 * Tab count set by addRbView; onPageSelected ignores a position equal to it.
	 */
	private int size;
	/**
	 * Page number for the search request; onLoadMore increments it before sending, so the first
	 * load-more asks for page 2.
	 */
	private int currentPage = 1;
	/**
	 * Registration keys returned by app.events; the empty string means nothing is registered, and
	 * removeEvents resets them to it.
	 */
	private String event_animation_key = "";
	private String event_date_key = "";
	private ViewPageAdapter2 vPageAdapter;

	private BaseApplication app;
	private Context context;// 上下文
	private String addr;

	private PopupWindow popupWindow;// 弹出对话框
	private View divide_line;// 弹出对话框分离线
	private TextView home_location_choice;// 选择位置
	private TextView home_location_txt;// 选择文本内容
	private MyViewPage home_select_vp;// 选择城市VP
	private MyViewPagerAdapter viewadapter;// 城市VP适配器
	private SelectCityGridAdapter cityAdapter;
	private List<CartPojo> citys;

	private ClazzAdapter adapter;// 数据的适配器
	/**
	 * Items shown by adapter: replaced on refresh and appended to on load-more, depending on
	 * isloadMore.
	 */
	private ArrayList<CartPojo> arrayLists = new ArrayList<CartPojo>();// items实体
	/**
	 * Category id of the checked tab, kept empty for the first tab, which stands for all
	 * categories.
	 */
	private String id;// 请求Id

	private boolean isloadMore;// 刷新判断
	private CacheDol cacheDol;// 否无网络前使用实例
	/**
	 * Set once cached category data has been served; after that, an empty response shows the
	 * network-unavailable toast instead.
	 */
	private boolean isflag = false;// 判断无网络

	/**
	 * Used by getClassFragmentInstance; context is filled in later by onCreateView.
	 */
	public ClassFragment() {

	}

	@SuppressLint("ValidFragment")
	public ClassFragment(Context context) {

		this.context = context;
	}

	// 创建实例
	public static ClassFragment getClassFragmentInstance() {
		if (classFragment == null) {
			classFragment = new ClassFragment();
		}
		return classFragment;
	}

	/**
	 * 创建显示内容
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// initView must run before initText and addEvents, because it assigns title_left_txt and
		// the radio group that they use.
		if (view == null) {
			view = inflater.inflate(R.layout.clazz, container, false);
			app = (BaseApplication) getActivity().getApplicationContext();
			context = getActivity();
			initView();
			addr = AppSettings.getPrefString(context, "address", "");
			initData();
			initText(addr);
			addEvents();
		} else {
			// A view can have only one parent, so the cached view is detached from its old
			// container before it is returned again.
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			// On reuse, the fourth tab (child index 3) is selected and the indicator is moved to
			// it, the same as the EVENT_IMG_ANIMATION handler does; before the tabs are there, or
			// with fewer than four, nothing is selected.
			RadioButton rb = (RadioButton) clazz_rg_content.getChildAt(3);
			if (rb != null) {
				rb.setChecked(true);
				initAnimation(rb);
			}
		}
		return view;
	}

	/**
	 * 移除广播
	 */
	private void removeEvents() {

		// Each registered listener is removed and its key is cleared, so a second call does
		// nothing.
		if (!"".equals(event_animation_key)) {
			app.events.removeEvent(event_animation_key);

			event_animation_key = "";
		}
		if (!event_date_key.equals("")) {
			app.events.removeEvent(event_date_key);
			event_date_key = "";
		}
	}

	/**
	 * 广播
	 */
	private void addEvents() {

		// Clearing earlier registrations first means repeated calls do not stack duplicate
		// listeners.
		removeEvents();

		event_animation_key = app.events.addOneEvent(
				"EVENT_IMG_ANIMATION",
				new MessageListener<Integer>() {

					@Override
					public void onSendMessage(Integer value) {

						// setChecked also fires the group's checked listener, which animates the
						// indicator as well and records currentIndicatorLeft.
						RadioButton rb = (RadioButton) clazz_rg_content
								.getChildAt(3);
						if (rb != null) {
							rb.setChecked(true);
							initAnimation(rb);
						}
					}
				});
		// 选择城市
		event_date_key = app.events.addEvent("EVENT_HOME_MESSAGE",
				new MessageListener<String>() {

					@Override
					public void onSendMessage(String obj) {

						// The event value is the new address text, which replaces the title.
						initText(obj);
					}

				});

	}

	private void initText(String local) {

		title_left_txt.setText(local);

	}

	/**
	 * 指引条动画移动监听
	 * 
	 * @param rb
	 */
	private void initAnimation(RadioButton rb) {

		// The indicator takes the width of the target tab and slides linearly from
		// currentIndicatorLeft to the tab's left edge over 100 ms; fillAfter keeps it at the end
		// point, because its layout position does not change.
		ViewGroup.LayoutParams cursor_Params = clazz_iv_indicator.getLayoutParams();
		cursor_Params.width = rb.getWidth();
		clazz_iv_indicator.setPadding(15, 0, 15, 0);
		clazz_iv_indicator.setLayoutParams(cursor_Params);
		TranslateAnimation animation = new TranslateAnimation(
				currentIndicatorLeft, rb.getLeft(), 0, 0);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(100);
		animation.setFillAfter(true);

		clazz_iv_indicator.startAnimation(animation);

	}

	/**
	 * 加载控件
	 */
	@SuppressWarnings("deprecation")
	private void initView() {

		// Opened here and closed in onDestroy.
		cacheDol = new CacheDol(getActivity());
		divide_line = view.findViewById(R.id.divide_line);
		clazz_horizontal = (HorizontalScrollView) view
				.findViewById(R.id.clazz_horizontal);
		clazz_rg_content = (RadioGroup) view
				.findViewById(R.id.clazz_rg_content);
		clazz_iv_indicator = (ImageView) view
				.findViewById(R.id.clazz_iv_indicator);

		view.findViewById(R.id.title_img_left).setVisibility(View.GONE);
		((TextView) view.findViewById(R.id.title_txt_center)).setText("分类");
		title_left_txt = (TextView) view.findViewById(R.id.title_left_txt);// 地址
		title_left_txt.setVisibility(View.VISIBLE);
		title_left_txt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showSelectPosition();
			}
		});
		DisplayMetrics dm = new DisplayMetrics();
		// 获取窗口的宽度
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		indicatorWidth = dm.widthPixels / 6 - 12;
		ViewGroup.LayoutParams cursor_Params = clazz_iv_indicator.getLayoutParams();
		cursor_Params.width = indicatorWidth;
		clazz_iv_indicator.setLayoutParams(cursor_Params);
		clazz_viewPager = (ViewPager) view.findViewById(R.id.clazz_viewPager);
		// Keeps one page on each side of the current one alive.
		clazz_viewPager.setOffscreenPageLimit(1);
		clazz_viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				// Checking the tab runs the group listener, which sets the pager to this same item
				// and moves the indicator.
				if (position != size) {
					RadioButton rb = (RadioButton) clazz_rg_content
							.getChildAt(position);
					rb.setChecked(true);

				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

		});
		// checkedId can be used as a child index because addRbView gives each tab its position as
		// its id.
		clazz_rg_content
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {

						RadioButton rb = (RadioButton) clazz_rg_content
								.getChildAt(checkedId);
						if (rb != null) {
							initAnimation(rb);
							currentIndicatorLeft = rb.getLeft();
							// Scrolls so that the checked tab lands where the third tab sits when
							// the row is unscrolled; for example, with the third tab at 300 and
							// the checked tab at 900 the row scrolls to 600. For the first two
							// tabs the target is negative, which the scroll view clamps to 0.
							clazz_horizontal.smoothScrollTo((checkedId > 1 ? rb
									.getLeft() : 0)
									- ((RadioButton) clazz_rg_content
											.getChildAt(2)).getLeft(), 0);
						}
						// Only tabs after the first carry a category id; they save it to
						// preferences and broadcast it as EVENT_CLASS_MESSAGE.
						if (checkedId == 0) {
							id = "";
						} else {
							id = (String) rb.getTag();
							AppSettings.setPrefString(getActivity(), "id", id);
							// 广播
							app.events.notifyMessage(true, "EVENT_CLASS_MESSAGE", id);
						}

						clazz_viewPager.setCurrentItem(checkedId);
					}
				});
	}

	/**
	 * 动态创建标签
	 */
	private void addRbView(ArrayList<CartPojo> tabTitle)

	{
		LayoutInflater mInflater = LayoutInflater.from(getActivity());
		// size is updated on every call, even when the tabs already exist.
		size = tabTitle.size();

		/*
		 * 创建选项卡
		 */
		if (clazz_rg_content.getChildCount() <= 0) {
			for (int i = 0; i < size; i++) {
				CartPojo cartPojo = tabTitle.get(i);
				RadioButton rb = (RadioButton) mInflater.inflate(
						R.layout.clazz_rg_item, null);
				// The first tab gets no tag, which is why the group listener handles index 0
				// separately.
				if (i != 0) {
					rb.setTag(cartPojo.getCategory_id());
				}
				// The id equals the child index, which the group listener depends on.
				rb.setId(i);
				rb.setText(cartPojo.getName());
				rb.setPadding(15, 0, 15, 0);
				rb.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				if (i == 0) {
					rb.setChecked(true);
				}
				try {
					clazz_rg_content.addView(rb);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 加载数据（分类）
	 */
	private void initData()

	{
		// On success the data array is written to disk and its path is recorded in cacheDol under
		// this URL; on an empty response the cached copy is used instead.
		String url = Config.URL + "/app-api/?url=/home/category";
		// 加载分类数据
		HttpUtils.doGetAsyn(url, new HttpUtils.CallBack() {

			@Override
			public void onRequestComplete(String result) {

				// Results travel to the handler as a Message, so view changes happen in
				// handleMessage and not in this callback.
				Message message = new Message();
				/*
				 * result不能为null，为null如果用C.equals()会出现错误
				 */
				if (result == null || "".equals(result)) {
					// 从缓存中取数据
					String reString = WriteAndReadHarddiskUtils
							.readCacheData(cacheDol.readCacheDatas(url));
					// The cache is used only once; the next empty response, or an empty cache,
					// posts 1001.
					if (!"".equals(reString) && !isflag) {
						message.what = 1;
						try {
							message.obj = new JSONArray(reString);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						handler.sendMessage(message);
						isflag = true;
					} else {
						handler.sendEmptyMessage(1001);// 当前网络不可用
					}

					return;

				}
				try {

					JSONObject jsonObject = new JSONObject(result);
					// 判断是否有数据
					if (jsonObject.has("data")) {
						JSONArray dataArray = jsonObject.getJSONArray("data");
						message.what = 1;// 正常情况
						message.obj = dataArray;

						String localAddress = WriteAndReadHarddiskUtils
								.writeToHarddisk(context, url,
										dataArray.toString());
						cacheDol.inserCacheData(url, localAddress, 1);// 存入数据库
					} else {
						JSONObject status = jsonObject.getJSONObject("status");
						message.what = -1;
						message.obj = status;
					}
					handler.sendMessage(message);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 通过ID加载数据
	 */
	private void initSelectData(String id, int currentPage) {

		String ul = Config.URL + "/app-api/?url=/search";
		// The category id and page number are sent as the form body; a response with data is
		// passed on whole as a string under what=2.
		HttpUtils.doPostAsyn(ul, "/&filter[category_id]=" + id
				+ "&pagination[page]=" + currentPage, new HttpUtils.CallBack() {
			@Override
			public void onRequestComplete(String result) {

				Message message = new Message();
				if (result == null || "".equals(result))
					return;
				try {
					JSONObject jsonObject = new JSONObject(result);
					// 判断是否有数据
					if (jsonObject.has("data")) {
						message.what = 2;
						message.obj = result;
					} else {
						JSONObject status = jsonObject.getJSONObject("status");
						message.what = -1;
						message.obj = status;
					}
					handler.sendMessage(message);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Dispatches on what: 1 builds tabs and pages, 2 fills the search list, -1 shows a server
	 * error, 3 builds the city picker, 1001 shows a network toast.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				JSONArray dataArray = (JSONArray) msg.obj;
				ArrayList<CartPojo> arrayList = new ArrayList<CartPojo>();
				// A leading "all" entry shifts each server item i to position i+1, so tab indexes
				// line up with pages.
				arrayList.add(0, new CartPojo("全部", ""));// 创建全部的按钮
				for (int i = 0; i < dataArray.length(); i++) {
					try {
						JSONObject object = (JSONObject) dataArray.get(i);
						arrayList.add(i + 1, new CartPojo(object
								.getString("name"), object.getString("id")));

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				addRbView(arrayList);
				pages = new ArrayList<Fragment>();

				ClazzItemFragment clazzFragment;

				// One page per tab: the first page is a ClazzItemFragment2 and the rest are
				// ClazzItemFragment, so pager position equals tab index.
				for (int i = 0; i < arrayList.size(); i++) {
					if (i == 0) {
						ClazzItemFragment2 clazzFragment2 = new ClazzItemFragment2();
						pages.add(clazzFragment2);
					} else {
						clazzFragment = new ClazzItemFragment(getActivity());
						pages.add(clazzFragment);
					}
				}
				vPageAdapter = new ViewPageAdapter2(
						getChildFragmentManager(), pages);
				clazz_viewPager.setAdapter(vPageAdapter);
				break;
			case 2:
				String dataString = (String) msg.obj;
				try {
					JSONObject jsonObject = new JSONObject(dataString);
					int state = NetDataJson.page(jsonObject);
					// A state of 1 keeps pull-to-load enabled; any other value turns it off and
					// shows the all-loaded toast.
					if (state == 1) {
						clazz_xListView.setPullLoadEnable(true);
					} else {
						clazz_xListView.setPullLoadEnable(false);
						CustomToast.showShortToast(getActivity(), "已加载全部!");
					}

					JSONArray dataArrays = jsonObject.getJSONArray("data");
					ArrayList<CartPojo> arrayList2 = new ArrayList<CartPojo>();
					arrayList2 = NetDataJson.goodsCategory(dataArrays);

					if (isloadMore) {
						arrayLists.addAll(arrayList2);
					} else
						arrayLists = arrayList2;

					adapter.setArrayList(arrayLists);
					adapter.notifyDataSetChanged();

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case -1:
				JSONObject status = (JSONObject) msg.obj;
				try {
					String error = status.getString("error_desc");

					// An expired-account message starts the auto login and finishes the activity;
					// the error toast is shown in either case.
					if (error.equals("您的帐号已过期")) {
						AutoLoginUtils.login(getActivity());
						getActivity().finish();
					}
					CustomToast.showShortToast(getActivity(),
							status.getString("error_desc"));

				} catch (JSONException e1) {
					e1.printStackTrace();
					CustomToast.showShortToast(getActivity(), "数据异常!");

				}
				break;
			case 3:
				JSONArray jsonarray = (JSONArray) msg.obj;
				initCityData(jsonarray);
				break;
			case 1001:
				CustomToast.showShortToast(getActivity(), "当前网络不可用");
				break;
			default:
				break;
			}
		}

	};

	public void onKeyDown(int keyCode, KeyEvent event) {

	}

	/**
	 * 刷新数据
	 */
	@Override
	public void onRefresh() {

		CustomToast.showShortToast(getActivity(), "刷新更多！");
		// Asks for page 1 and replaces the list; onLoad runs at once, before the asynchronous
		// response arrives.
		isloadMore = false;
		initSelectData(id, 1);
		onLoad();

	}

	/**
	 * 加载更多数据
	 */
	@Override
	public void onLoadMore() {

		CustomToast.showShortToast(getActivity(), "加载更多！");
		// The page is advanced before the request is sent, and the results are appended because
		// isloadMore is true.
		currentPage++;
		isloadMore = true;
		initSelectData(id, currentPage);
		onLoad();
	}

	/**
	 * 结束加载
	 */
	protected void onLoad() {

		// Ends both the refresh and load-more states and stamps the current time as the refresh
		// time.
		clazz_xListView.stopRefresh();
		clazz_xListView.stopLoadMore();
		// 设置刷新时间
		clazz_xListView.setRefreshTime(TimeUtils.getDate());
	}

	/**
	 * 显示选择城市
	 */
	private void showSelectPosition() {

		// The popup height is 200 dp in pixels, rounded: at density 3.0 that is 600.5, truncated
		// to 600.
		View view = LayoutInflater.from(context).inflate(
				R.layout.home_select_city_dialog, null);
		// 自定义popupwindows，高度为200dp换算的像素
		popupWindow = MyPopupWindow.selectCityPopwindow(context, view,
				divide_line, (int) (200.0F * getResources().getDisplayMetrics().density + 0.5F));
		// 当前位置文本
		home_location_txt = (TextView) view
				.findViewById(R.id.home_location_txt);
		// Shows the saved address, or a fixed default name when none is saved.
		home_location_txt.setText(AppSettings.getPrefString(getActivity(),
				"address", "衡阳"));
		// 滚动条
		home_select_vp = (MyViewPage) view.findViewById(R.id.home_select_vp);
		home_select_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				// cityAdapter holds the adapter of the last grid page built in initCityData.
				cityAdapter.notifyDataSetChanged();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		// 选择地址文本按钮
		home_location_choice = (TextView) view
				.findViewById(R.id.home_location_choice);
		home_location_choice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				popupWindow.dismiss();
				// Resets the saved city index to 0, then tells other screens to reload data and to
				// show the address currently in the popup.
				AppSettings.setPrefInt(getActivity(), "index", 0);

				// 通知重新刷新Data
				app.events.notifyMessage("EVENT_DATA_MESSAGE", true);
				// 通知首页位置重新设置
				app.events.notifyMessage("EVENT_HOME_MESSAGE", home_location_txt.getText().toString());
				// 改变显示位置
				title_left_txt.setText(AppSettings.getPrefString(
						getActivity(), "address", ""));
			}
		});
		// The city list loads asynchronously and comes back through handler case 3.
		addCity();// 添加城市.
	}

	/**
	 * 添加城市
	 */

	private void addCity() {

		HttpUtils.doGetAsyn(Config.URL + "/app-api/?url=/inquire/city", new HttpUtils.CallBack() {
			@Override
			public void onRequestComplete(String result) {

				// An empty response ends the request with a toast, and no Message is sent.
				if (result == null || result.equals("")) {
					CustomToast.showShortToast(context, "网络服务器异常！");
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(result);
					Message message = new Message();
					// 判断是否有数据
					if (jsonObject.has("data")) {
						JSONArray dataArray = jsonObject.getJSONArray("data");

						message.what = 3;
						message.obj = dataArray;
					} else {
						JSONObject status = jsonObject.getJSONObject("status");
						message.what = -1;
						message.obj = status;
					}
					handler.sendMessage(message);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 设置数据
	 * 
	 * @param jsonarray
	 */
	private void initCityData(JSONArray jsonarray) {

		// 用于刷新后，获取保存的位置。
		int index = AppSettings.getPrefInt(context, "index", 0);
		// The entry whose position matches the saved index is marked checked; all others are
		// unchecked.
		citys = new ArrayList<CartPojo>();
		for (int i = 0; i < jsonarray.length(); i++) {
			try {
				JSONObject josnObject = (JSONObject) jsonarray.get(i);
				CartPojo cartPojo = new CartPojo();
				cartPojo.setName(josnObject.getString("name"));
				if (index == i) {
					cartPojo.setChecked(true);
				} else
					cartPojo.setChecked(false);
				citys.add(cartPojo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// 每一页的数据
		ArrayList<GridView> array = new ArrayList<GridView>();
		// Cities are split into pages of 12, with one extra page for any remainder; 25 cities give
		// 2 full pages plus 1, for 3 pages.
		int size = citys.size() / 12;
		int mode = citys.size() % 12;// 余数
		if (mode != 0)
			size += 1;// 如果不为0则可以多添加一页
		for (int i = 0; i < size; i++) {
			GridView cityPage = new GridView(context);// 新建每一页的城市网格
			// Each page's adapter gets the full city list plus its page number, so cityAdapter
			// ends up holding the last page's adapter.
			cityAdapter = new SelectCityGridAdapter(context, citys, i,
					home_location_txt, popupWindow);
			cityPage.setAdapter(cityAdapter);// 使用适配器
			cityPage.setNumColumns(4);// 使用4列
			cityPage.setVerticalSpacing(10);// 高
			cityPage.setHorizontalSpacing(8);// 宽
			cityPage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// Any city tap closes the popup; the adapter was given home_location_txt and
					// the popup as well.
					popupWindow.dismiss();	
				}
			});
			array.add(cityPage);// 将每一页内容类放进数组
		}
		viewadapter = new MyViewPagerAdapter(context, array);
		home_select_vp.setAdapter(viewadapter);
	}

	@Override
	public void onDestroy() {

		// Closes the cache database only if initView ran and created it.
		if (cacheDol != null) {
			cacheDol.closeDatabase();// 释放缓存数据库
		}

		super.onDestroy();
	}
}
