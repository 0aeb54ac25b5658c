/*
 * Lists the user's exchange records page by page in a pull-to-refresh list. initData posts the
 * stored uid and sid with a page number and size under tag 1023, and processMessage either
 * replaces the list for page 1 or appends to it for later pages. onRefresh and onLoadMore each
 * wait 2000 ms on the main-thread handler, then reset or advance the shared page field before
 * requesting. The value of page is what tells processMessage whether the next reply replaces or
 * appends.
 */
package com.obsalio.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.obsalio.adapter.ExchangeDetailsAdapter;
import com.obsalio.base.BaseActivity;
import com.obsalio.util.AppSettings;
import com.obsalio.util.HttpUtils;
import com.obsalio.util.ParseUtils;
import com.obsalio.util.TimeUtils;
import com.obsalio.view.CustomToast;
import com.obsalio.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 兑换记录
 */
public class ExchangeDetailsActivity extends BaseActivity implements XListView.IXListViewListener,View.OnClickListener
{
	private XListView listview;
	private ArrayList<HashMap<String,String>> list;
	private ExchangeDetailsAdapter adapter;
	/**
	 * Current page, starting at 1; processMessage reads it to choose between replacing and
	 * appending.
	 */
	private int page = 1;
	private int PAGE_SIZE = 10;
	private Handler handler = new Handler();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange_details);
		
		initView();
		initData(page,PAGE_SIZE);
	}
	
	private void initData(int page,int page_size)
	{
		String uid=AppSettings.getPrefString(getApplicationContext(), "uid_key", "");
		String sid=AppSettings.getPrefString(getApplicationContext(), "sid_key", "");
		// For page 2 with size 10 the parameters end in &page=2&page_size=10.
		String params = "/&session[uid]="+uid+"&session[sid]="+sid+"&page="+page+"&page_size="+page_size;
		HttpUtils.MydoPostAsyn("/app-api/?url=/user/myExchange", params, 1023);
	}
	
	private void initView()
	{
		listview = (XListView)findViewById(R.id.listview);
		listview.setXListViewListener(this);
		listview.setPullRefreshEnable(true);
		listview.setPullLoadEnable(true);
		
		list  = new ArrayList<HashMap<String,String>>();
		findViewById(R.id.title_img_left).setOnClickListener(this);
		((TextView)findViewById(R.id.title_txt_center)).setText("兑换详细");
	}
	
	@Override
	public void processMessage(Message message)
	{
		switch (message.what)
		{
		case 1023:
			Log.e("wjj", message.obj.toString());
			HashMap<String,Object> hashMap = ParseUtils.publicParse(getApplicationContext(),message.obj.toString());
			if("1".equals(hashMap.get("succeed").toString()))
			{
				// On the first page a fresh adapter is built around the parsed list, and the first
				// record's more field being 0 disables load-more.
				if(page==1)
				{
					list.clear();
					list = ParseUtils.jfdh(getApplicationContext(), message.obj.toString());
					if(list.size()>0)
					{
						adapter = new ExchangeDetailsAdapter(this, list);
						listview.setAdapter(adapter);
						if(list.get(0).get("more").toString().equals("0")){
							listview.setPullLoadEnable(false);
						}else{
							listview.setPullLoadEnable(true);
						}
					}
				}else{
					// Later pages are appended to the list the adapter already holds; an empty
					// page disables load-more and reports that everything is loaded.
					ArrayList<HashMap<String,String>> aList = ParseUtils.jfdh(getApplicationContext(), message.obj.toString());
					if(aList.size()>0)
					{
						list.addAll(aList);
							adapter.notifyDataSetChanged();
					}else{
						listview.setPullLoadEnable(false);
						CustomToast.showShortToast(getApplicationContext(), "已加载全部");
					}
				}
			}else{
				if(hashMap.get("error_desc")!=null){
					CustomToast.showShortToast(getApplicationContext(), ""+hashMap.get("error_desc"));
				}
			}
			break;
		}
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.title_img_left:
			finish();
			break;
		}
	}
	
	@Override
	public void onRefresh()
	{
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// Shows the time saved by the previous refresh, or the default text on the first
				// one, before saving the current time for the next refresh.
				listview.setRefreshTime(AppSettings.getPrefString(getApplicationContext(), "exchangeDetail", "首次刷新"));
				AppSettings.setPrefString(getApplication(), "exchangeDetail", TimeUtils.getDate());
				listview.stopRefresh();
				listview.stopLoadMore();
				// Clearing the list and notifying the adapter empties the view before page 1 is
				// requested again.
				page = 1;
				list.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				initData(page,PAGE_SIZE);
			}
		},2000);
	}
	
	@Override
	public void onLoadMore()
	{
		handler.postDelayed(new Runnable()
		{
			
			@Override
			public void run()
			{
				// The page advances before the request so processMessage appends the reply rather
				// than replacing the list.
				page++;
				initData(page,PAGE_SIZE);
				listview.stopRefresh();
				listview.stopLoadMore();
			}
		},2000);
	}
}
