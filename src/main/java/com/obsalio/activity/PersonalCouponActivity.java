/*
 * Shows the user's coupons in two tabs, unused ("not_use") and used ("had_use"), by posting to
 * "/user/mybonus" with a message code that processMessage switches on. Code 2017 carries the
 * current tab's list page, 100 only refreshes the used-count label at startup, and 200 carries the
 * first page of the used tab after a tab click. The fields curPager, isfirst, type and more are
 * shared by every path: tab clicks, pull-to-refresh, load-more and the "EVENT_DATA_MESSAGE" app
 * event set them before sending a request, and the response handlers read them to decide between
 * replacing and appending. The event listener is added in onCreate and removed in onDestroy
 * through event_date_key.
 */
package com.obsalio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.obsalio.R;
import com.obsalio.adapter.OrderCouponAdapter;
import com.obsalio.base.BaseActivity;
import com.obsalio.base.BaseApplication;
import com.obsalio.jsondata.NetDataJson;
import com.obsalio.message.MessageListener;
import com.obsalio.model.CouponPojo;
import com.obsalio.util.AppSettings;
import com.obsalio.util.AutoLoginUtils;
import com.obsalio.util.HttpUtils;
import com.obsalio.util.ParseUtils;
import com.obsalio.util.TimeUtils;
import com.obsalio.view.CustomToast;
import com.obsalio.xlistview.XListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券的主界面
 */
public class PersonalCouponActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener{

    /**
     * Pull-to-load is off until a list response reports more pages through NetDataJson.page.
     */
    private XListView coupon_list;
    private OrderCouponAdapter adapter;
    private BaseApplication app;
    private String type;
    private TextView have_coupon_text;
    private TextView no_coupon_text;
    private String sid;
    private String uid;
    private final int COUNT=5;  
    /**
     * Page number sent with the next request; set to 1 by refresh, tab clicks and the app event,
     * and raised by one only in onLoadMore.
     */
    private int curPager = 1;  
    /**
     * Set from ParseUtils.isMoreData on 2017 and 200 responses; onLoadMore treats 0 as "no further
     * pages".
     */
    private int  more=0;
    /**
     * True means the next list response replaces arrayList; only onLoadMore sets it to false, so
     * only later pages are appended.
     */
    private  boolean isfirst=true;
    /**
     * Rows shown after a first-page response; in replace mode the field is pointed at the parsed
     * list and handed to the adapter with setArrayList.
     */
    private   ArrayList<CouponPojo>   arrayList=new ArrayList<CouponPojo>();
    private View no_coupon_view;
    private View have_coupon_view;
    /**
     * Key from app.events.addEvent; the empty string marks that no listener is registered.
     */
    private String event_date_key="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.order_coupon);
        // initView must run before the requests, because the response handlers write to the views
        // it looks up.
        initView ();
      sid = AppSettings.getPrefString(this, "sid_key", "");
      uid = AppSettings.getPrefString(this, "uid_key", "");
      app = (BaseApplication) getApplication();
        type="not_use";
        // Loads page 1 of the unused tab under code 2017, which fills the list and the unused
        // count.
        initData(sid,uid,type,curPager);
        // Fetches the used tab only to fill its count label (code 100), so both tab titles show
        // totals at start.
        initData2(sid,uid,"had_use",curPager);
     addEvents();
    }
   private void  removeEvents (){
        // Resetting the key after removal makes a second call do nothing.
        if(!event_date_key.equals("")){
            app.events.removeEvent(event_date_key);
            event_date_key="";
        }
   }
   @Override
   protected void onDestroy() {
       removeEvents();
       super.onDestroy();
   }
   private void  addEvents(){
       // Removing first means this activity holds at most one registered listener.
       this.removeEvents();
       event_date_key=app.events.addEvent("EVENT_DATA_MESSAGE", new MessageListener<Boolean>() {
           @Override
           public void onSendMessage(Boolean obj) {
               // Reloads the current type from page 1 in replace mode, through the 2017 handler.
               curPager=1;
               isfirst=true;
               initData(sid,uid,type,curPager);
           }
       });
   }
    /**
     * The adapter starts with its own empty list, and the refresh-time label shows the stored
     * "refreshtime_ordercoupon" value or "首次刷新" if none was stored.
     */
    private void initView() {
        findViewById(R.id.title_img_left).setOnClickListener(this);
        ((TextView)findViewById(R.id.title_txt_center)).setText("优惠券");
        TextView  title_txt_right=(TextView)findViewById(R.id.title_txt_right);
        title_txt_right.setVisibility(View.VISIBLE);
        title_txt_right.setText("添加优惠券");
        title_txt_right.setOnClickListener(this);
        findViewById(R.id.no_coupon).setOnClickListener(this);
        findViewById(R.id.have_coupon).setOnClickListener(this);
        no_coupon_text=(TextView)findViewById(R.id.no_coupon_text);
        have_coupon_text=(TextView)findViewById(R.id.have_coupon_text);
        coupon_list=(XListView)findViewById(R.id.compon_list);
        coupon_list.setXListViewListener(this);
        coupon_list.setPullLoadEnable(false);
        adapter=new OrderCouponAdapter(this, new ArrayList<CouponPojo>());
        coupon_list.setAdapter(adapter);
        no_coupon_view=findViewById(R.id.no_coupon_view);
        have_coupon_view=findViewById(R.id.have_coupon_view);
        coupon_list.setRefreshTime(AppSettings.getPrefString(this, "refreshtime_ordercoupon", "首次刷新"));
    }
    /**
     * 访问网络加载数据
     */
    private void initData( String sid,String uid,String act,int page) {
       // initData, initData2 and hasUseData build the same request and differ only in the message
       // code, which alone decides how processMessage treats the reply.
       String  PATH= "/app-api/?url=/user/mybonus";
        String   params = "/&session[sid]=" + sid+
                "&session[uid]="+uid+"&act="+act+"&page="+page;
     HttpUtils.MydoPostAsyn(PATH,params,2017);
    }
    /**
     * 加载已使用优惠券的总数
     */
    private void initData2( String sid,String uid,String act,int page) {
       String  PATH= "/app-api/?url=/user/mybonus";
        String   params = "/&session[sid]=" + sid+
                "&session[uid]="+uid+"&act="+act+"&page="+page;
     HttpUtils.MydoPostAsyn(PATH,params,100);
    }
    /**
     * 加载已使用的优惠券列表
     */
    private void hasUseData( String sid,String uid,String act,int page) {
       String  PATH= "/app-api/?url=/user/mybonus";
        String   params = "/&session[sid]=" + sid+
                "&session[uid]="+uid+"&act="+act+"&page="+page;
     HttpUtils.MydoPostAsyn(PATH,params,200);
    }
    @Override
    public void processMessage(Message message) {
        switch (message.what) {
            //状态_未使用
            case 2017:
                String order_rs = (String) message.obj;
                // This field is what onLoadMore reads; the local "more" declared inside the block
                // below comes from NetDataJson.page and only switches pull-to-load.
                more = ParseUtils.isMoreData(order_rs);
                //防止登陆超时了，在判断一下
                try {
                    // A reply holds either "data" or "status"; if it has neither, the inner
                    // getJSONObject throws, the exception is printed and nothing else changes.
                    JSONObject datas = new JSONObject(order_rs);
                    if (datas.has("data")) {
                        JSONObject data = datas.getJSONObject("data");
                        int  more=NetDataJson.page(data);
                        if(more==1){
                            coupon_list.setPullLoadEnable(true);
                        }else{
                            coupon_list.setPullLoadEnable(false);
                        }
                        ArrayList<CouponPojo>   arrayList1=new ArrayList<CouponPojo>();
                        arrayList1=NetDataJson.userCoupon(datas);
                      
                       // In append mode, page 2 with 3 rows added to page 1's 5 rows gives 8 rows;
                       // in replace mode an empty page shows a toast and hides the list.
                       if(!this.isfirst){
                           arrayList.addAll(arrayList1);
                           adapter.notifyDataSetChanged();
                       }else{
                           if(arrayList1.size()<=0){
                               CustomToast.showShortToast(this, "当前没有可用优惠券");
                               coupon_list.setVisibility(View.INVISIBLE);
                               arrayList.clear();
                           }else{
                              arrayList=arrayList1;
                              coupon_list.setVisibility(View.VISIBLE);
                           }
                           adapter.setArrayList(arrayList);
                           adapter.notifyDataSetChanged();
                       }
                        // The label is picked by the current tab, not by the request. With type
                        // "had_use" and total "4" it reads "已使用(4)".
                        String  total=data.getJSONObject("paginated").getString("total");
                        if(this.type.equals("not_use")){
                            this.no_coupon_text.setText("未使用("+total+")");
                           }else{
                               this.have_coupon_text.setText("已使用("+total+")");
                           }
                        
                        coupon_list.setVisibility(View.VISIBLE);
                    } else {
                        // 业务状态码
                        try {
                            JSONObject status = datas.getJSONObject("status");
                            //并且判断是否登陆状态 如果超过就要重新登陆
                            String error_desc = status.getString("error_desc");
                            // Only this exact expiry text starts AutoLoginUtils.login and closes
                            // the screen; any other description is just shown as a toast.
                            if (error_desc.equals("您的帐号已过期")) {
                                //自动登陆
                                AutoLoginUtils.login(PersonalCouponActivity.this);
                                finish();
                            } else {
                                CustomToast.showShortToast(
                                        PersonalCouponActivity.this, error_desc);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            // Touches only the used-count label; the list, pull-to-load state and the more field
            // are left as they are, and the page result is discarded.
            case 100:
                String order_rs3 = (String) message.obj;
                //防止登陆超时了，在判断一下
                try {
                    JSONObject datas = new JSONObject(order_rs3);
                    if (datas.has("data")) {
                        JSONObject data = datas.getJSONObject("data");
                        NetDataJson.page(data);
                        String  total=data.getJSONObject("paginated").getString("total");
                        this.have_coupon_text.setText("已使用("+total+")");
                    } else {
                        // 业务状态码
                        try {
                            JSONObject status = datas.getJSONObject("status");
                            //并且判断是否登陆状态 如果超过就要重新登陆
                            String error_desc = status.getString("error_desc");
                            if (error_desc.equals("您的帐号已过期")) {
                                //自动登陆
                                AutoLoginUtils.login(PersonalCouponActivity.this);
                                finish();
                            } else {
                                CustomToast.showShortToast(
                                        PersonalCouponActivity.this, error_desc);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                
                break;
                // Handles the same layout as 2017, but only a tab click reaches it with isfirst
                // true, and its empty branch keeps arrayList, which that click has already
                // cleared.
                case 200:
                String order_rs2 = (String) message.obj;
                more = ParseUtils.isMoreData(order_rs2);
                //防止登陆超时了，在判断一下
                try {
                    JSONObject datas = new JSONObject(order_rs2);
                    if (datas.has("data")) {
                        JSONObject data = datas.getJSONObject("data");
                        int  more=NetDataJson.page(data);
                        if(more==1){
                            coupon_list.setPullLoadEnable(true);
                        }else{
                            coupon_list.setPullLoadEnable(false);
                        }
                        ArrayList<CouponPojo>   arrayList1=new ArrayList<CouponPojo>();
                        arrayList1=NetDataJson.userCoupon(datas);
                      
                       if(!this.isfirst){
                           arrayList.addAll(arrayList1);
                       }else{
                           if(arrayList1.size()<=0){
                               CustomToast.showShortToast(this, "当前没有可用优惠券");
                               coupon_list.setVisibility(View.INVISIBLE);
                           }else{
                              arrayList=arrayList1;
                              coupon_list.setVisibility(View.VISIBLE);
                           }
                           adapter.setArrayList(arrayList);
                           adapter.notifyDataSetChanged();
                       }
                        // As in 2017, the count label follows this.type, which the tab click has
                        // set to "had_use" before this reply.
                        String  total=data.getJSONObject("paginated").getString("total");
                        if(this.type.equals("not_use")){
                            this.no_coupon_text.setText("未使用("+total+")");
                           }else{
                               this.have_coupon_text.setText("已使用("+total+")");
                           }
                        
                        coupon_list.setVisibility(View.VISIBLE);
                    } else {
                        // 业务状态码
                        try {
                            JSONObject status = datas.getJSONObject("status");
                            //并且判断是否登陆状态 如果超过就要重新登陆
                            String error_desc = status.getString("error_desc");
                            if (error_desc.equals("您的帐号已过期")) {
                                //自动登陆
                                AutoLoginUtils.login(PersonalCouponActivity.this);
                                finish();
                            } else {
                                CustomToast.showShortToast(
                                        PersonalCouponActivity.this, error_desc);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
        }
    }

    @Override
    public void onRefresh() {
        // The label shows the previously stored time before the current time is saved, so each
        // refresh shows when the last one happened.
        CustomToast.showShortToast(this, "刷新更多！");
        coupon_list.setRefreshTime(AppSettings.getPrefString(this, "refreshtime_ordercoupon", "首次刷新"));
        AppSettings.setPrefString(this, "refreshtime_ordercoupon", TimeUtils.getDate());
        // After 2 s, reloads page 1 of the current tab in replace mode; onLoad stops the indicator
        // as soon as the request is sent, not when the reply arrives.
        coupon_list.postDelayed(new Runnable (){

            @Override
            public void run() {
                curPager=1;
                isfirst=true;
               
                initData(sid,uid,type,curPager);
                onLoad();
            }}, 2000);
    
    }

    @Override
    public void onLoadMore() {
        CustomToast.showShortToast(this, "加载更多！");
        // The decision uses whatever more held after the last list reply, so it reflects the page
        // before curPager was raised.
        coupon_list.postDelayed(new Runnable(){
            @Override
            public void run() {
                // more holds the value from the last list response (2017 or 200), not from 100.
                if (0 == more) {
                    CustomToast.showShortToast(PersonalCouponActivity.this, "已加载全部");
                    coupon_list.setPullLoadEnable(false);
                } else {
                    // For example, curPager goes from 1 to 2, and the reply is appended under code
                    // 2017 even on the used tab.
                    curPager++;
                    // 加载后续页时追加到已有列表
                    isfirst = false;
                    initData(sid,uid,type,curPager);
                }
                onLoad();
            }}, 1000);
        
    }

    /**
     * Both indicators are stopped because this is shared by refresh and load-more.
     */
    private void onLoad() {
        coupon_list.stopLoadMore();
        coupon_list.stopRefresh();
        coupon_list.setRefreshTime(TimeUtils.getDate());
    }
    /**
     * 重新设置方式的选中与否
     */
    private  void sendWayOperation(boolean  sure){
      
        // true shows no_coupon_view and false shows have_coupon_view; the text colors of the two
        // tab labels swap between white and mud.
        if(sure){
            have_coupon_text.setTextColor(getResources().getColor(R.color.white));
           no_coupon_text.setTextColor(getResources().getColor(R.color.mud));
           no_coupon_view.setVisibility(View.VISIBLE);
           have_coupon_view.setVisibility(View.INVISIBLE);
        }else{
            have_coupon_text.setTextColor(getResources().getColor(R.color.mud));
            no_coupon_text.setTextColor(getResources().getColor(R.color.white));
            no_coupon_view.setVisibility(View.INVISIBLE);
            have_coupon_view.setVisibility(View.VISIBLE);
        }
       
    }
    @Override
    public void onClick(View v) {
         switch(v.getId()){
             case R.id.no_coupon:
                 this.sendWayOperation(true);
                 this.type="not_use";
                 curPager = 1;
                 isfirst = true;
                 // Page, list and replace mode are reset so the chosen tab loads from page 1.
                 this.arrayList.clear();
                 // The unused tab reloads through code 2017, while the used tab below uses
                 // hasUseData with code 200.
                 initData(sid,uid,type,curPager);
                 
                 break;
                 case R.id.have_coupon:
                     this.sendWayOperation(false);  
                     this.type="had_use";
                     curPager = 1;
                     isfirst = true;
                     this.arrayList.clear();
                     hasUseData(sid,uid,type,curPager);
                     
                     break;
             case R.id.title_img_left:
                 this.finish();
                 break;
                 case R.id.title_txt_right:
                     // The screen closes after opening AddCouponActivity, so going back from there
                     // does not return here.
                     Intent intent=new Intent(PersonalCouponActivity.this,AddCouponActivity.class);
                     intent.putExtra("flag", "perosn");
                     startActivity(intent);
                     this.finish();
                     break;
                 
         }
    }
}
