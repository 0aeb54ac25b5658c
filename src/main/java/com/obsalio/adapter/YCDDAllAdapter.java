/*
 * Lists delivery orders. Each entry is a list of goods maps from one order, and its first map also
 * carries the order-level fields. getView shows either a single-goods layout or a horizontal strip
 * of thumbnails, fills in the consignee and payment text, and wires buttons for order detail,
 * calling the consignee and confirming receipt. Confirming shows a progress dialog and posts
 * affirm_received to the distribution endpoint. The callback sends the row position to the
 * Handler, which dismisses the dialog and removes that row, or sends -100 to show a failure toast
 * instead.
 */
package com.obsalio.adapter;

import com.obsalio.config.Config;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obsalio.activity.DeliveryDetailActivity;
import com.obsalio.activity.R;
import com.obsalio.base.BaseApplication;
import com.obsalio.util.AppSettings;
import com.obsalio.util.DensityUtils;
import com.obsalio.util.HttpUtils;
import com.obsalio.util.ParseUtils;
import com.obsalio.view.CustomToast;
import com.obsalio.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class YCDDAllAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Outer entries are orders and inner lists are that order's goods. Each inner list must hold
     * at least one map, because getView reads index 0.
     */
    private ArrayList<ArrayList<HashMap<String, String>>> list;
    /**
     * Created by each confirmOrder call and dismissed by the Handler; a new confirm replaces the
     * earlier reference.
     */
    private MyProgressDialog dialog;
    private BaseApplication app;

    public YCDDAllAdapter(Context ctx, ArrayList<ArrayList<HashMap<String, String>>> list) {
        // Flag 1 replaces the list and flag 2 appends to the existing one in place; any other flag
        // does nothing. Neither case notifies the view.
        setList(list, 1);
        context = ctx;
        inflater = LayoutInflater.from(ctx);
        app = (BaseApplication) ctx.getApplicationContext();

    }

    public void setList(
            ArrayList<ArrayList<HashMap<String, String>>> list, int flag) {
        if (flag == 1) {
            this.list = list;
        } else if (flag == 2) {
            this.list.addAll(list);
        }
    }

    @Override
    public int getCount() {
        // A null list shows no rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        final ArrayList<HashMap<String, String>> orderList = list.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.deliveryadapter2, null);
            holder2 = new ViewHolder();
            holder2.scrollview = (HorizontalScrollView) convertView.findViewById(R.id.complex);
            holder2.linear = (LinearLayout) convertView.findViewById(R.id.linear);
            holder2.rela = (RelativeLayout) convertView.findViewById(R.id.single);
            holder2.oderDeatailBtn = (Button) convertView.findViewById(R.id.bt1);
            holder2.badBtn = (Button) convertView.findViewById(R.id.bt2);
            holder2.confirBtn = (Button) convertView.findViewById(R.id.bt3);
            holder2.ordernum_text = (TextView) convertView
                    .findViewById(R.id.ordernum_text);
            holder2.delivery_time = (TextView) convertView
                    .findViewById(R.id.delivery_time);
            holder2.delivery_price = (TextView) convertView
                    .findViewById(R.id.delivery_price);
            holder2.payment = (TextView) convertView
                    .findViewById(R.id.payment);
            holder2.take_adress = (TextView) convertView
                    .findViewById(R.id.take_adress);
            holder2.take_person = (TextView) convertView
                    .findViewById(R.id.take_person);
            holder2.phonenumber = (TextView) convertView
                    .findViewById(R.id.phonenumber);

            holder2.order_photo = (ImageView) convertView
                    .findViewById(R.id.order_photo);
            holder2.beizhu = (TextView) convertView
                    .findViewById(R.id.beizhu);
            holder2.phone = (ImageView) convertView
                    .findViewById(R.id.phone);
            holder2.cake_title = (TextView) convertView.findViewById(R.id.cake_title);
            holder2.weight = (TextView) convertView.findViewById(R.id.weight);
            holder2.weight_num = (TextView) convertView.findViewById(R.id.weight_num);
            holder2.horizontalScrollView = (HorizontalScrollView) convertView.findViewById(R.id.complex);
            holder2.num = (TextView) convertView.findViewById(R.id.num);
            convertView.setTag(holder2);
        } else {
            holder2 = (ViewHolder) convertView.getTag();
        }
        // Order-level fields such as order_sn, consignee and order_handler are read from the first
        // goods map.
        final HashMap<String, String> map = orderList.get(0);
        if (orderList.size() > 1) {
            holder2.rela.setVisibility(View.GONE);
            holder2.horizontalScrollView.setVisibility(View.VISIBLE);
            // Drops every child after the first, so thumbnails from a recycled row's earlier order
            // don't pile up. The count is then 1, the check below passes, and one thumbnail is
            // added per goods item.
            holder2.linear.removeViews(1, holder2.linear.getChildCount() - 1);
            if (holder2.linear.getChildCount() == 1) {
                for (int i = 0; i < orderList.size(); i++) {
                    ImageView imageView = new ImageView(context);
                    // Each thumbnail is 100 by 80 dp, converted through DensityUtils, with 5 px
                    // side margins, since setMargins takes pixels.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtils.dp2px(context, 100), DensityUtils.dp2px(context, 80));
                    lp.setMargins(5, 0, 5, 0);
                    imageView.setLayoutParams(lp);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    holder2.linear.addView(imageView);
                    ImageLoader.getInstance().displayImage(orderList.get(i).get("goods_thumb"), imageView);
                }
            }
        } else {
            holder2.rela.setVisibility(View.VISIBLE);
            holder2.horizontalScrollView.setVisibility(View.GONE);
            holder2.cake_title.setText(String.valueOf(map.get("goods_name")));
            holder2.weight.setText(String.valueOf(map.get("goods_attr")));
            // An empty goods_pound hides the pound label with INVISIBLE, which keeps its space.
            // Any other value shows it.
            if (!"".equals(map.get("goods_pound"))) {
                holder2.weight_num.setText("磅数x" + map.get("goods_pound"));
                holder2.weight_num.setVisibility(View.VISIBLE);
            } else {
                holder2.weight_num.setVisibility(View.INVISIBLE);
            }
            holder2.num.setText("数量x" + map.get("goods_number"));
            ImageLoader.getInstance().displayImage(map.get("goods_thumb"), holder2.order_photo);
        }
        // The note line appears only when error_note is non-null and non-empty; otherwise it is
        // GONE and takes no space.
        if (map.get("error_note") != null && !map.get("error_note").equals("")) {
            holder2.beizhu.setText("备注：" + map.get("error_note"));
            holder2.beizhu.setVisibility(View.VISIBLE);
        } else {
            holder2.beizhu.setVisibility(View.GONE);
        }
        holder2.payment.setText(String.valueOf(map.get("pay_name")));
        holder2.ordernum_text.setText(String.valueOf(map.get("order_sn")));
        holder2.take_person.setText("收货人：" + map.get("consignee"));
        holder2.phonenumber.setText("手机号：" + map.get("consignee_mobile"));
        holder2.take_adress.setText("收货地址：" + map.get("consignee_addr"));
        holder2.delivery_time.setText("配送日期：" + map.get("shipping_time"));
        holder2.delivery_price.setText("共" + map.get("total_count") + "件商品，实付"
                + map.get("total_fee"));
        holder2.oderDeatailBtn.setOnClickListener(new View.OnClickListener() {
            private Intent intent;

            @Override
            public void onClick(View v) {
                intent = new Intent(context,
                        DeliveryDetailActivity.class);
                intent.putExtra("order_id",
                        orderList.get(0).get("order_id"));
                intent.putExtra("position", position + "");
                context.startActivity(intent);

            }
        });
        // Captured so the call listener reads the phone text shown when the button is clicked.
        final TextView phonenumber = holder2.phonenumber;
        holder2.phone.setOnClickListener(new View.OnClickListener() {// 打电话

            @Override
            public void onClick(View arg0) {
                String phoneNum = phonenumber.getText().toString();
                // Keeps the text after the first full-width colon of the label set above. If there
                // is no colon, indexOf returns -1, the start becomes 0, and the whole text is
                // used.
                phoneNum = phoneNum.substring(phoneNum.indexOf("：") + 1,
                        phoneNum.length());
                // ACTION_CALL dials at once rather than opening the dialer, which Android allows
                // only with the CALL_PHONE permission.
                Intent intent = new Intent(Intent.ACTION_CALL,
                        Uri.parse("tel:" + phoneNum));
                context.startActivity(intent);

            }
        });

        // order_handler must be present. "affirm_received" shows an active confirm button and ""
        // hides it. Any other value shows the button with a fixed label and no click action.
        if (orderList.get(0).get("order_handler").equals("affirm_received")) {
            // 确认签收
            holder2.confirBtn.setVisibility(View.VISIBLE);
            holder2.confirBtn.setText("确认签收");
            holder2.confirBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    confirmOrder(position, orderList.get(0).get("order_id"));
                }
            });
        } else if (orderList.get(0).get("order_handler").equals("")) {
            holder2.confirBtn.setVisibility(View.GONE);

        } else {
            holder2.confirBtn.setVisibility(View.VISIBLE);
            holder2.confirBtn.setText("已取消");
            // Clears the listener so that a recycled button does not keep a confirm action from
            // another order.
            holder2.confirBtn.setOnClickListener(null);
        }
        // This button is hidden for every row.
        holder2.badBtn.setVisibility(View.GONE);
        return convertView;
    }

    /**
     * 确认签收
     *
     * @param position
     * @param order_id
     */
    private void confirmOrder(final int position, String order_id) {
        // Shown before the request. It is dismissed by the Handler, or directly in the callback
        // when the account-expired branch sends no message.
        dialog = new MyProgressDialog(context, "");
        dialog.show();
        String data = "/&act=affirm_received&order_id=" + order_id
                + "&session[uid]="
                + AppSettings.getPrefString(context, "uid_key", "")
                + "&session[sid]="
                + AppSettings.getPrefString(context, "sid_key", "");

        HttpUtils.doPostAsyn(Config.URL + "/app-api/?url=/distribution", data,
                new HttpUtils.CallBack() {

                    @Override
                    public void onRequestComplete(String result) {
                        // ParseUtils.publicParse sees the raw result before this method reads
                        // "message".
                        ParseUtils.publicParse(context, result);
                        System.out.println(result);
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(result);
                            // "succeed" sends the row position as the message code. A missing
                            // "message" or "error_desc" key throws and is reported as -100, like
                            // any other error.
                            if (jsonObject.getString("message").equals(
                                    "succeed")) {
                                // Row positions are never negative, so they can't collide with the
                                // -100 failure code the Handler checks for.
                                handler.sendEmptyMessage(position);
                            } else if (jsonObject.getString("error_desc")
                                    .equals("您的帐号已过期")) {
                                dialog.dismiss();
                            } else {
                                handler.sendEmptyMessage(-100);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(-100);
                        }
                    }
                });
    }

    /**
     * Created with the adapter, so it runs on the Looper of the constructing thread. Every message
     * dismisses the dialog first.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dialog.dismiss();
            switch (msg.what) {
                case -100:
                    CustomToast.showLongToast(context, "确认订单失败");
                    break;

                default:// 删除数据
                    // Any code other than -100 is taken as a row index, and list.remove(int)
                    // removes that order by index.
                    list.remove(msg.what);
                    notidataChanged();
                    break;
            }
        }
    };

    /**
     * Removes a row by index and refreshes, the same as the Handler's success path.
     */
    public void removeItem(int position) {
        list.remove(position);
        notidataChanged();
    }

    public void notidataChanged() {
        notifyDataSetChanged();

    }

    /**
     * Reassigned on every getView call; it refers only to the row being bound during that call.
     */
    ViewHolder holder2;

    class ViewHolder {
        HorizontalScrollView scrollview;
        LinearLayout linear;
        RelativeLayout rela;
        Button oderDeatailBtn;
        Button badBtn;
        Button confirBtn;
        TextView ordernum_text;
        TextView delivery_time;
        TextView delivery_price;
        TextView payment;
        ImageView image;
        TextView take_adress;
        TextView take_person;
        TextView big;
        TextView beizhu;
        TextView phonenumber;
        RelativeLayout phone_rl;
        ImageView order_photo;
        ImageView phone;
        private TextView cake_title;
        private TextView weight;
        private TextView weight_num;
        private TextView num;
        HorizontalScrollView horizontalScrollView;
        ImageView imag;
    }
}
