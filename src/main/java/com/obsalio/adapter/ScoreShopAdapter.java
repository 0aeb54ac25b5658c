/*
 * Backs a scrolling list of exchangeable goods, where each row is a HashMap of string fields
 * supplied by the caller. getView inflates a row, sizes its picture and bottom bar from the
 * display width, and fills in the thumbnail, name and points price. A tap on a row opens one of
 * three activities, chosen by goods_type, or shows a toast when is_exchange is not "1". addDatas
 * appends rows to the caller's list and refreshes the view, while clearDatas empties the list
 * without a refresh; the view only catches up on the next notifys or addDatas call.
 */
package com.obsalio.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obsalio.activity.ConfirmOrderActivity;
import com.obsalio.activity.GoodsDetailActivity;
import com.obsalio.activity.GoodsDetailMoneyActivity;
import com.obsalio.activity.R;
import com.obsalio.view.CustomToast;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 积分商城列表
 */
@SuppressLint("NewApi")
public class ScoreShopAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<HashMap<String, String>> arrayList;
    /**
     * Holds the row being bound and is reassigned on every getView call, so it only refers to the
     * right row during that call.
     */
    ViewHolder hodler = null;
    /**
     * Used only to read the display width for sizing rows.
     */
    private WindowManager wm;

    public ScoreShopAdapter(Context context,
                            ArrayList<HashMap<String, String>> arrayList) {
        wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.context = context;
        this.arrayList = arrayList;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }


    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Final so that the click listener set below reads the fields of the row it was bound
        // with.
        final HashMap<String, String> map = arrayList.get(position);
        if (convertView == null) {
            hodler = new ViewHolder();
            convertView = LayoutInflater
                    .from(context)
                    .inflate(
                            R.layout.scoreshopfragment_item,
                            null);
            hodler.duihuanImg = (ImageView) convertView.findViewById(R.id.duihuangRL);
            // Sizes are applied only when a row is first inflated, and a recycled row keeps them.
            // The image is full width and 0.93 of that tall: a 1080 px display gives 1004.4, cast
            // down to 1004.
            ViewGroup.LayoutParams hodlerLP = hodler.duihuanImg.getLayoutParams();
            hodlerLP.width = wm.getDefaultDisplay().getWidth();
            hodlerLP.height = (int) (wm.getDefaultDisplay().getWidth() * 0.93);
            hodler.duihuanImg.setLayoutParams(hodlerLP);

            hodler.name = (TextView) convertView.findViewById(R.id.name);
            hodler.price = (TextView) convertView.findViewById(R.id.price);

            hodler.score_bootom_rela = (RelativeLayout) convertView.findViewById(R.id.score_bootom_rela);
            ViewGroup.LayoutParams bottomLP = hodler.score_bootom_rela.getLayoutParams();
            bottomLP.width = wm.getDefaultDisplay().getWidth();
            // The bottom bar is one fifth of the image height: 1080 * 0.93 / 5 = 200.88, cast to
            // 200.
            bottomLP.height = (int) (wm.getDefaultDisplay().getWidth() * 0.93 * 1.0 / 5);
            hodler.score_bootom_rela.setLayoutParams(bottomLP);

            convertView.setTag(hodler);
        } else {
            hodler = (ViewHolder) convertView.getTag();
        }

        /**
         * 加载图片
         */
        ImageLoader.getInstance().displayImage(map.get("goods_thumb"), hodler.duihuanImg);
        hodler.name.setText(map.get("goods_name"));
        hodler.price.setText(map.get("exchange_integral") + "积分");
        // A new listener replaces the old one on each bind, so a recycled row opens the goods of
        // its current position.
        convertView.setOnClickListener(new View.OnClickListener() {
            private Intent intent;
            @Override
            public void onClick(  View v) {
                // Only is_exchange equal to "1" leads to an activity. Any other value, or a
                // missing key, shows the toast instead.
                if (map.get("is_exchange")!=null&&"1".equals(map.get("is_exchange"))) {
                    // goods_type must be present here, because equals is called on it directly.
                    // "3" opens GoodsDetailMoneyActivity and "1" or "2" open GoodsDetailActivity,
                    // both with the int extra goods_type 2. Any other value opens
                    // ConfirmOrderActivity with only goods_id.
                    if (map.get("goods_type").equals("3")) {
                        // The intent is built from the application context but started through the
                        // adapter's own context.
                        intent = new Intent(context.getApplicationContext(),GoodsDetailMoneyActivity.class);
                        intent.putExtra("goods_id", map.get("goods_id"));
                        intent.putExtra("goods_type", 2);
                        context.startActivity(intent);
                    } else if (map.get("goods_type").equals("1") || map.get("goods_type").equals("2")) {
                        intent = new Intent(context.getApplicationContext(),GoodsDetailActivity.class);
                        intent.putExtra("goods_id", map.get("goods_id"));
                        intent.putExtra("goods_type", 2);
                        context.startActivity(intent);
                    } else {
                        intent = new Intent(context.getApplicationContext(),ConfirmOrderActivity.class);
                        intent.putExtra("goods_id", map.get("goods_id"));
                        context.startActivity(intent);
                    }
                } else {
                    CustomToast.showShortToast(context, "此商品暂时不能兑换");
                }
            }
        });
        return convertView;
    }

    /**
     * Adds to the same list object passed to the constructor, so the caller's list grows as well.
     */
    public void addDatas(ArrayList<HashMap<String, String>> lists) {
        arrayList.addAll(lists);
        notifyDataSetChanged();
    }

    /**
     * Empties the list without notifying, so the list view keeps its old row count until notifys
     * or addDatas runs.
     */
    public void clearDatas() {
        arrayList.clear();
    }

    public void notifys() {
        notifyDataSetChanged();
    }

    private class ViewHolder {
        TextView price, name;
        ImageView duihuanImg;
        RelativeLayout score_bootom_rela;
    }
}
