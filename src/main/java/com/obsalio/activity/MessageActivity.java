/*
 * Shows the signed-in user's messages in a pull-to-refresh list, opens a matching screen when a
 * message is tapped, and deletes one after a long press. Requests go out through
 * HttpUtils.MydoPostAsyn tagged 1033 (load a page) or 1034 (delete), and processMessage handles
 * each reply by that tag. The sid and uid read from preferences in onCreate are reused by every
 * request. indexpage, arrayList and isfirst together decide whether a reply replaces or extends
 * the shown list. A progress dialog covers the first load and each delete until its reply is
 * handled.
 */
package com.obsalio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obsalio.adapter.MessageAdapter;
import com.obsalio.base.BaseActivity;
import com.obsalio.jsondata.NetDataJson;
import com.obsalio.model.MessagePojo;
import com.obsalio.util.AppSettings;
import com.obsalio.util.AutoLoginUtils;
import com.obsalio.util.HttpUtils;
import com.obsalio.util.TimeUtils;
import com.obsalio.view.CustomToast;
import com.obsalio.view.MyPopupWindow;
import com.obsalio.view.MyProgressDialog;
import com.obsalio.xlistview.XListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息
 */
public class MessageActivity extends BaseActivity implements
        XListView.IXListViewListener, View.OnClickListener {

    /**
     * Runs the delayed refresh; the delayed load-more goes through mHandler instead.
     */
    private Handler handler = new Handler(); // 线程处理者
    /**
     * Messages currently shown. It stays null until a reply with at least one message arrives, and
     * later pages are appended to it.
     */
    private ArrayList<MessagePojo> arrayList;//定义一个集合

    private XListView xlistView;// 消息界面

    private MessageAdapter adapter;// 消息资源类

    /**
     * Page number for load-more requests. It starts at 1, onLoadMore advances it and a refresh
     * starts it again at 1.
     */
    private int indexpage = 1; // 索引下标

    private String uid;//用户id

    private String sid;//用户标识

    /**
     * Set on delete to the same list object as arrayList, so removing from it also removes from
     * arrayList; the 1034 reply shows it on success.
     */
    private ArrayList<MessagePojo> arrayList2;

    /**
     * True until the first non-empty page is loaded. While true, a reply replaces arrayList; after
     * that, replies are appended. A refresh does not set it back, so refreshed pages are appended
     * to the cleared list.
     */
    private boolean isfirst = true;//加载更多时的校验标记

    private MyProgressDialog dialog;

    private PopupWindow popuWindow;

    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        // The dialog stays up until the 1033 reply is handled, which dismisses it whatever the
        // outcome.
        dialog = new MyProgressDialog(this, "");
        dialog.show();
        initView();
        sid = AppSettings.getPrefString(this, "sid_key", "");
        uid = AppSettings.getPrefString(this, "uid_key", "");
        initData(uid, sid, indexpage);//初始化数据

    }

    /**
     * 初始化数据
     *
     * @param uid
     * @param sid
     * @param indexPage
     */
    private void initData(String uid, String sid, int indexPage) {
        // Only sends the request; the reply comes back to processMessage under 1033. Example: sid
        // abc, uid 7 and page 2 give the query /&session[sid]=abc&session[uid]=7&page=2.
        HttpUtils.MydoPostAsyn(
                "/app-api/?url=/user/mymessage",
                "/&session[sid]=" + sid + "&session[uid]=" + uid + "&page="
                        + indexPage, 1033);
    }

    /**
     * 删除消息信息
     *
     * @param uid
     * @param sid
     * @param msgId
     */
    private void deleteData(String uid, String sid, String msgId) {
        // Same endpoint as the list request, with act=delete and msg_id added; the reply comes
        // back under 1034.
        HttpUtils.MydoPostAsyn(
                "/app-api/?url=/user/mymessage",
                "/&session[sid]=" + sid + "&session[uid]=" + uid
                        + "&act=delete&msg_id=" + msgId, 1034);
    }

    /**
     * 初始化界面
     */
    private void initView() {
        mHandler=new Handler();
        // 左边图标点击进入上一级
        findViewById(R.id.title_img_left).setOnClickListener(this);
        TextView tv = (TextView) findViewById(R.id.title_txt_center);
        tv.setText("消息");
        // 初始化list View
        xlistView = (XListView) findViewById(R.id.messageXlistView);
        // Pull gestures call back onRefresh and onLoadMore. Load-more starts disabled and is
        // turned on only by a 1033 reply whose page value is 1.
        xlistView.setXListViewListener(this);
        //下拉刷新效果实现
        xlistView.setPullRefreshEnable(true);
        //加载更多效果实现
        xlistView.setPullLoadEnable(false);
        adapter = new MessageAdapter(this, new ArrayList<MessagePojo>());
        xlistView.setAdapter(adapter);
        xlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The item comes from the view's adapter at the raw position, unlike the
                // long-press handler, which indexes arrayList with position-1.
                Adapter adapter = parent.getAdapter();
                MessagePojo pojo = (MessagePojo) adapter.getItem(position);
                // Dispatch on msg_type: text opens nothing. Activity, order and newarrival pass
                // detail_id to their screen, and order and newarrival also send msgType message.
                // Recharge opens the balance screen without extras, and any other type does
                // nothing.
                if ((pojo.getMsg_type().equals("text"))) {
                    return;
                }
                // 优惠活动
                else if ((pojo.getMsg_type().equals("activity"))) {
                    Intent intent = new Intent(MessageActivity.this,
                            HomeDescActivity.class);
                    intent.putExtra("id", pojo.getDetail_id());
                    startActivity(intent);
                } else if ((pojo.getMsg_type().equals("order"))) {
                    Intent intent = new Intent(MessageActivity.this,
                            MyOrderDetailActivity.class);
                    intent.putExtra("msgType", "message");
                    intent.putExtra("order_id", pojo.getDetail_id());
                    startActivity(intent);
                } else if ((pojo.getMsg_type().equals("recharge"))) {
                    Intent intent0 = new Intent(MessageActivity.this,
                            MyBalanceActivity.class);
                    startActivity(intent0);
                } else if ((pojo.getMsg_type().equals("newarrival"))) {
                    Intent intent1 = new Intent(MessageActivity.this,
                            GoodsDetailActivity.class);
                    intent1.putExtra("msgType", "message");
                    intent1.putExtra("goods_id", pojo.getDetail_id());
                    startActivity(intent1);
                }
            }
        });
        xlistView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           final int position, long id) {

                // The second inflated copy of this screen's layout is passed to MyPopupWindow as
                // its content view.
                final View v=LinearLayout.inflate(MessageActivity.this, R.layout.message_popu_layout, null);
                View content=LinearLayout.inflate(MessageActivity.this, R.layout.activity_message, null);
                popuWindow=MyPopupWindow.myPopupWindow(MessageActivity.this, v, content);
                //填充popuwindow
                TextView message_tv= (TextView) v.findViewById(R.id.title_tv);
                // The pressed row maps to arrayList index position-1; for example, position 3
                // shows the title of arrayList entry 2.
                message_tv.setText(arrayList.get(position-1).getMsg_title());
                TextView recode_tv= (TextView) v.findViewById(R.id.recode_tv);
                recode_tv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Sends the delete and removes the row locally before the reply comes. The
                        // shown list is only swapped when the 1034 reply is handled, and that
                        // reply also dismisses the dialog shown here.
                        deleteData(uid,sid,arrayList.get(position-1).getMsg_id());
                        arrayList2=arrayList;
                        arrayList2.remove(position-1);
                        dialog.show();
                        popuWindow.dismiss();
                    }
                });

                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });
    }

    /**
     * Handles replies to initData (1033) and deleteData (1034). Each case dismisses the progress
     * dialog after parsing, even when the JSON cannot be read.
     */
    @Override
    public void processMessage(Message msg) {
        switch (msg.what) {
            case 1033:
                if (msg.what == 1033) {
                    String result = (String) msg.obj;
                    try {
                        JSONObject datas = new JSONObject(result);
                        if (datas.has("data")) {
                            JSONObject  data=datas.getJSONObject("data");
                            // A page value of 1 from NetDataJson.page turns pull-to-load on, and
                            // any other value turns it off.
                            int page =NetDataJson.page(data);
                            if (page == 1) {
                                xlistView.setPullLoadEnable(true);
                            } else {
                                xlistView.setPullLoadEnable(false);
                            }
                            if (isfirst) {
                                // An empty message_list only shows a toast and keeps isfirst true,
                                // so arrayList can stay null and the next non-empty reply still
                                // replaces it.
                                if ((data.getJSONArray("message_list").length()<= 0)) {
                                    CustomToast.showShortToast(MessageActivity.this,
                                            "无消息");
                                } else {
                                    arrayList=NetDataJson.userMessage(datas);
                                    adapter.setList(arrayList);
                                    adapter.notifyDataSetChanged();
                                    isfirst = false;
                                }
                            } else {
                                if ((data.getJSONArray("message_list").length()<= 0)) {
                                    CustomToast.showShortToast(MessageActivity.this,
                                            "无消息");
                                } else {
                                    // Later pages extend arrayList; the adapter is handed the same
                                    // list again before being told it changed.
                                    arrayList.addAll(NetDataJson.userMessage(datas));
                                    adapter.setList(arrayList);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            try {
                                // Without data, the reply carries status.error_desc. The
                                // account-expired text triggers AutoLoginUtils.login and closes
                                // this screen, and any other text is shown as a toast.
                                String error_str = datas.getJSONObject("status").getString("error_desc");
                                if (error_str.equals("您的帐号已过期")) {
                                    AutoLoginUtils.login(this);
                                    finish();
                                } else {
                                    CustomToast.showShortToast(this, error_str);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                dialog.dismiss();
                break;
            case 1034:
                String results = (String) msg.obj;
                try {
                    JSONObject datas = new JSONObject(results);
                    // On success, the list with the row already removed is shown. Otherwise
                    // arrayList is set again and the error is toasted, also after an
                    // expired-account login has started and finish has been called.
                    if (datas.has("data")) {
                        CustomToast.showShortToast(MessageActivity.this,
                                "删除成功"); //刷新界面
                        adapter.setList(arrayList2);
                        adapter.notifyDataSetChanged();
                    } else {
                        try {
                            String error_str = datas.getJSONObject("status").getString("error_desc");
                            if (error_str.equals("您的帐号已过期")) {
                                AutoLoginUtils.login(this);
                                finish();
                            }
                            adapter.setList(arrayList);
                            adapter.notifyDataSetChanged();
                            CustomToast.showShortToast(this, error_str);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                dialog.dismiss();
                break;
        }

    }

    @Override
    public void onRefresh() {
        // Shows the time saved by the previous refresh, or the first-refresh default, then stores
        // the current date for the next one.
        xlistView.setRefreshTime(AppSettings.getPrefString(getApplicationContext(), "refreshtimemessage_time", "首次刷新"));
        AppSettings.setPrefString(getApplicationContext(), "refreshtimemessage_time", TimeUtils.getDate());
        // After a 2 s delay, the list is cleared and page 1 is requested again. The indicators
        // stop right after the request is sent, not when its reply comes.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 首次加载无消息时列表尚未创建
                if (arrayList != null) {
                    arrayList.clear();
                    adapter.notifyDataSetChanged();
                }
                indexpage = 1;
                initData(uid, sid, indexpage);
                onLoad();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        // After a 2 s delay, the page number is raised before it is requested; for example, the
        // first load-more asks for page 2.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                indexpage++;
                initData(uid, sid, indexpage);
                onLoad();
            }
        }, 2000);

    }

    /**
     * Stops both pull indicators, whichever one started, and labels the header with the current
     * date from TimeUtils.
     */
    private void onLoad() {
        xlistView.stopRefresh();
        xlistView.stopLoadMore();
        xlistView.setRefreshTime("刚刚");
        xlistView.setRefreshTime(TimeUtils.getDate());

    }

    /**
     * Leaves this screen as usual and also starts MainActivity with id 4.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("id", 4);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_img_left:
                // The title's back icon opens MainActivity with id 4 but, unlike a back press,
                // does not finish this screen.
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("id", 4);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

}
