/*
 * Shows one page of a city grid, 12 cities per page, taken as a slice of a full city list. A tap
 * saves the position within the page, closes the popup and posts the chosen city to the
 * change_city endpoint. The HTTP callback passes the outcome to a Handler. On success, the Handler
 * reads the saved position back, converts it to an index in the full list, moves the checked flag
 * there, and stores the city name in preferences and in BaseApplication.selectcity. It then fires
 * EVENT_HOME_MESSAGE and EVENT_DATA_MESSAGE through app.events. The index field is shared by the
 * click listener, commitData and the Handler, in that order.
 */
package com.obsalio.adapter;

import com.obsalio.config.Config;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obsalio.activity.R;
import com.obsalio.base.BaseApplication;
import com.obsalio.model.CartPojo;
import com.obsalio.util.AppSettings;
import com.obsalio.util.AutoLoginUtils;
import com.obsalio.util.HttpUtils;
import com.obsalio.view.CustomToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectCityGridAdapter extends BaseAdapter {
    /**
     * Set to the tapped position within the page on click and read by commitData. The Handler then
     * overwrites it with the stored position, converted to a full-list index when page is above 0.
     */
    public int index=0;
    /**
     * Created with the adapter, so it runs on the Looper of the constructing thread. The HTTP
     * callback posts here so that views and toasts are updated on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    JSONObject status = (JSONObject) msg.obj;
                    try {
                        // When error_desc equals a fixed expiry message, AutoLoginUtils.login runs
                        // before the description is shown. A status without error_desc throws and
                        // falls through to the parse-error toast.
                        if (status.getString("error_desc").equals("您的帐号已过期"
                        )) {

                            AutoLoginUtils.login(context);
                        }
                        CustomToast.showShortToast(context,
                                status.getString("error_desc"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CustomToast.showShortToast(context, "数据解析异常!");
                    }
                    break;

                case 1:
                    //根据上次选中的城市为当前城市
                    index=AppSettings.getPrefInt(context, "position", 0);
                    CartPojo cartPojo=mList.get(index);
                    app.events.notifyMessage("EVENT_HOME_MESSAGE", cartPojo.getName());
                    // Clears the flag on every city in the full list, so that only the one set
                    // below stays checked.
                    int size=list.size();
                    for(int i=0;i<size;i++){
                        list.get(i).setChecked(false);
                    }
                    if(page==0)
                    {

                        AppSettings.setPrefInt(context, "index", index);
                    }else{
                        // Converts the page position to a full-list index. For example, page 2 and
                        // position 5 give 5 + 2 * 12 = 29, which is saved under "index".
                        index=index+page*APP_PAGE_SIZE;
                        AppSettings.setPrefInt(context, "index", index);

                    }
                    // setPageData fills mList with the same objects as list, so checking
                    // list.get(index) also marks the item getView reads from mList.
                    list.get(index).setChecked(true);
                    list.set(index, cartPojo);
                    AppSettings.setPrefString(context, "userselectcity", cartPojo.getName());
                    BaseApplication.selectcity=cartPojo.getName();
                    CustomToast.showShortToast(context, "切换城市成功！");
                    // Redraws this page so that the checked styling moves to the new city.
                    notifyDataSetChanged();
                    app.events.notifyMessage("EVENT_DATA_MESSAGE", true);
                    break;
            }
        }
    };

    /**
     * Page size shared by setPageData's slicing and the Handler's index conversion.
     */
    public  static final int APP_PAGE_SIZE = 12;
    private BaseApplication app;
    /**
     * The current page's slice of list; getCount, getItem and getView read only from here.
     */
    private List<CartPojo> mList;
    private List<CartPojo> list;
    private Context context;
    private TextView home_location_txt;
    public int page;
    private PopupWindow popWindow;

    /**
     * page is zero-based. popWindow is dismissed when a city is tapped.
     */
    public SelectCityGridAdapter(Context context, List<CartPojo> list, int page, TextView home_location_txt, PopupWindow popWindow) {
        app = (BaseApplication) context.getApplicationContext();
        this.context = context;
        this.mList = new ArrayList<CartPojo>();
        this.home_location_txt = home_location_txt;
        this.list = list;
        this.page = page;
        this.popWindow = popWindow;
        setPageData();
    }

    /**
     * 设置每一页的数据源
     */
    private void setPageData() {
        // 开始位置
        int startIndex = page * APP_PAGE_SIZE;
        // 结束位置
        int endIndex = startIndex + APP_PAGE_SIZE;
        // Stops at list.size(), so the last page may hold fewer than 12 cities. For example, with
        // 30 cities page 2 covers indices 24 to 29, and a page past the end leaves mList empty.
        for (int i = startIndex; i < list.size() && i < endIndex; i++) {
            mList.add(list.get(i));
        }
    }

    public List<CartPojo> getmList() {
        return mList;
    }

    /**
     * Replacing the slice does not notify the view.
     */
    public void setmList(List<CartPojo> mList) {
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.home_selectcity_item, parent, false);
            holder.home_select_city_btn = (TextView) convertView
                    .findViewById(R.id.home_select_city_btn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CartPojo cartPojo = mList.get(position);

        holder.home_select_city_btn.setText(cartPojo.getName());
        // Both branches set both background and text colour, so a recycled cell never keeps the
        // previous city's styling.
        if (cartPojo.isChecked()) {
            holder.home_select_city_btn
                    .setBackgroundResource(R.drawable.mud_full_back_button);
            holder.home_select_city_btn.setTextColor(context.getResources().getColor(
                    R.color.coffee));
        } else {
            holder.home_select_city_btn
                    .setBackgroundResource(R.drawable.backgroudframe);
            holder.home_select_city_btn.setTextColor(context.getResources().getColor(
                    R.color.mud));
        }

        // The position travels in the tag and is read back on click as index.
        holder.home_select_city_btn.setTag(position);
        holder.home_select_city_btn
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        index = (Integer) v.getTag();
                        AppSettings.setPrefInt(context, "position", index);
                        AppSettings.setPrefString(context, "address", mList.get(position).getName());
                        popWindow.dismiss();

                        // Missing session keys default to empty strings and are still sent.
                        String sid_key = AppSettings.getPrefString(
                                context, "sid_key", "");
                        String uid_key = AppSettings.getPrefString(
                                context, "uid_key", "");
                        commitData(sid_key, uid_key);
                    }
                });

        return convertView;
    }

    private void commitData(String sid_key, String uid_key) {

        // The city name comes from mList at index, which is the position tapped within the page
        // just before this call.
        String data = "/&session[sid]=" + sid_key + "&session[uid]=" + uid_key + "&city=" + mList.get(index).getName();
        HttpUtils.doPostAsyn(Config.URL + "/app-api/?url=/home/change_city", data, new HttpUtils.CallBack() {

            @Override
            public void onRequestComplete(String result) {
                // A null or empty result sends no message, so the Handler never runs and the grid
                // and selection stay unchanged. A JSONException is only printed.
                if (result != null && !result.equals("")) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(result);
                        Log.i("wwwwwwwwwwwwww",result);
                        Message message = new Message();
                        // A "data" key means success (what 1, with the raw string in obj, which
                        // the Handler does not read). Otherwise the "status" object goes to case
                        // -1, and a missing status throws and is caught below.
                        if (jsonObject.has("data")) {
                            message.what = 1;
                            message.obj = result;
                        } else {
                            JSONObject status = jsonObject
                                    .getJSONObject("status");
                            message.what = -1;
                            message.obj = status;
                        }
                        handler.sendMessage(message);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });


    }

    private class ViewHolder {
        private TextView home_select_city_btn;
    }

    /**
     * The full, unpaged city list that the Handler updates.
     */
    public List<CartPojo> getList() {
        return list;
    }

    public void setList(List<CartPojo> list) {
        this.list = list;
    }
}
