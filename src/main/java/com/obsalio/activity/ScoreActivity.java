/*
 * Shows the user's credit total and a paged, pull-to-refresh list of credit log entries. initdata
 * posts page 1 tagged 3001, and load-more posts the next page tagged 3002. Both replies go through
 * parse, which appends rows to the shared list field and records total_credit. Paging state lives
 * in page, and load-more is enabled only after a page with rows. The list view starts hidden and
 * is shown once the first page has any rows.
 */
package com.obsalio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.obsalio.R;
import com.obsalio.adapter.ScoreAdapter;
import com.obsalio.base.BaseActivity;
import com.obsalio.util.AppSettings;
import com.obsalio.util.HttpUtils;
import com.obsalio.view.CustomToast;
import com.obsalio.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScoreActivity extends BaseActivity implements XListView.IXListViewListener{

    private ArrayList<HashMap<String, String>> list;
    private XListView score_xListView;
    private ScoreAdapter adapter;
    /**
     * A 1-based page number; page_size is fixed at 5, so page 2 asks for entries 6 to 10.
     * onRefresh resets it to 1.
     */
    private int page=1;
    private TextView total;
    /**
     * Set by parse from the data object and written to total only on 3001 replies.
     */
    private String total_credit;
    private Button jifenshangcheng;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score);
        initView();
        initdata();
    }
    private void initdata()
    {
        String params="session[uid]="
                + AppSettings.getPrefString(getApplicationContext(),"uid_key", "")
                + "&session[sid]="
                +AppSettings.getPrefString(getApplicationContext(),"sid_key", "")
                +"&page="+String.valueOf(page)+"&page_size=5";
        HttpUtils.MydoPostAsyn("/app-api/?url=/user/mycredit/", params, 3001);
    }
    private void initView()
    {
    	list=new ArrayList<HashMap<String,String>>();
    	findViewById(R.id.title_img_left).setOnClickListener(listener);
    	((TextView) findViewById(R.id.title_txt_center)).setText("积分");
    	TextView tv=(TextView) findViewById(R.id.title_txt_right);
    	tv.setVisibility(View.VISIBLE);
    	tv.setText("积分规则");
    	tv.setOnClickListener(listener);
    	total=(TextView) this.findViewById(R.id.total_credit);
    	findViewById(R.id.duihuangmingxi).setOnClickListener(listener);
    	jifenshangcheng=(Button) findViewById(R.id.jifenshangcheng);
    	jifenshangcheng.setOnClickListener(listener);
    	score_xListView=(XListView) this.findViewById(R.id.score_xListView);
    	score_xListView.setXListViewListener(this);
    	// Load-more starts off and is switched on by parse once a page returns rows;
    	// pull-to-refresh is always on.
    	score_xListView.setPullLoadEnable(false);
    	score_xListView.setPullRefreshEnable(true);
    	score_xListView.setVisibility(View.GONE);
    	adapter= new ScoreAdapter(this, list);
    	score_xListView.setAdapter(adapter);
    }
    public void onclick(View view){
        switch (view.getId()) {

        default:
            break;
        }
    }
    @Override
    public void processMessage(Message msg) {
        switch (msg.what) {
        case 3001:
        	String result = (String) msg.obj;
            System.out.println(result);
            list=parse(result);
            // parse returns the same list object, so the adapter given list in initView is
            // notified of rows already appended; an empty first page keeps the view hidden.
            if (list.size()>0) {
            	score_xListView.setVisibility(View.VISIBLE);
			}
            Log.i("7654321", list.size()+"");
            total.setText(total_credit);
            adapter.notifyDataSetChanged();
            
            
            break;
        case 3002:
        	String result2 = (String) msg.obj;
            System.out.println(result2);
            // Same parsing as 3001, but total is left untouched.
            list=parse(result2);
            Log.i("7654321", list.size()+"");
            adapter.notifyDataSetChanged();
            break;
        default:
            break;
        }
    }
    private ArrayList<HashMap<String, String>> parse(String resultstring) {
        try {
            JSONObject osg=new JSONObject(resultstring);
            String content=osg.getString("status");
            // status holds a JSON string that is parsed again; data and credit_logs are nested the
            // same way before the account array is read.
            JSONObject org1=new JSONObject(content);
            if(org1.getString("succeed").equals("1"))
            {
            	/**
            	 * 查询成功
            	 */
                String result=osg.getString("data");
                JSONObject acount=new JSONObject(result);
                total_credit=acount.getString("total_credit");
                String credit=acount.getString("credit_logs");
                JSONObject credits=new JSONObject(credit);
                String account=credits.getString("account");
                JSONArray ary = new JSONArray(account);
                // Each entry becomes a map of pay_points, change_time and change_desc, appended
                // after any rows from earlier pages.
                for (int i = 0; i < ary.length(); i++) {
                	JSONObject account2=ary.getJSONObject(i);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("pay_points",account2.getString("pay_points"));
                    map.put("change_time",account2.getString("change_time"));
                    map.put("change_desc",account2.getString("change_desc"));
                    list.add(map);
                }
                // An empty page means the end: load-more is disabled and a toast reports that
                // everything is loaded. A page with rows re-enables it, even one shorter than 5.
                if(ary.length()<=0){
                    score_xListView.setPullLoadEnable(false);
                    CustomToast.showLongToast(this.getApplicationContext(), "已加载全部");
                }
                else {
                    score_xListView.setPullLoadEnable(true);
                } 
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;

    }
    @Override
    public void onRefresh() {
        // Runs 2000 ms later on this thread's looper: it clears the rows and restarts from page 1
        // with code 3001, so the total is refreshed too. stopRefresh is called right after
        // posting, before the reply.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                page=1;
                list.clear();
                adapter.notifyDataSetChanged();
                initdata();
                score_xListView.stopRefresh();
            }
        }, 2000);

    }

    @Override
    public void onLoadMore() {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // page is incremented before the reply arrives; an empty reply disables load-more,
                // so page cannot advance further until a refresh resets it. The request matches
                // initdata except for code 3002.
                page++;
                String params="session[uid]="
                        + AppSettings.getPrefString(getApplicationContext(),"uid_key", "")
                        + "&session[sid]="
                        +AppSettings.getPrefString(getApplicationContext(),"sid_key", "")
                        +"&page="+String.valueOf(page)+"&page_size=5";
                HttpUtils.MydoPostAsyn("/app-api/?url=/user/mycredit/", params, 3002);
                score_xListView.stopLoadMore();

            }
        }, 2000);
    }
    
    // 点击事件的监听器

    OnClickListener listener = new OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.title_img_left:
            	finish();
                break;
            case R.id.title_txt_right:
                // Opens PublicSettingActivty with whereFrom ScoreRegular, the same screen
                // RegisterActivity opens with a different whereFrom.
                Intent intent=new Intent(ScoreActivity.this, PublicSettingActivty.class);
                intent.putExtra("whereFrom", "ScoreRegular");
                startActivity(intent);
                break;
            case R.id.jifenshangcheng:
				 Intent i=new Intent(ScoreActivity.this, MainActivity.class);
				 i.putExtra("id", 2);
				 startActivity(i);
				break;
            case R.id.duihuangmingxi:
                startActivity(new Intent(ScoreActivity.this, ExchangeDetailsActivity.class));
                break;
            default:
                break;
            }
        }
    };
}
