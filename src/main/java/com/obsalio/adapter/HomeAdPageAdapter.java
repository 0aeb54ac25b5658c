/*
 * Supplies a ViewPager with one full-width ImageView per ad, loads each image through the shared
 * ImageLoader, and opens a web page or a goods detail screen when an image is tapped. Pages are
 * built in instantiateItem and torn down in destroyItem. getItemPosition reports every page as
 * gone, so a notifyDataSetChanged after setData rebuilds all pages from the new list.
 */
package com.obsalio.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obsalio.activity.GoodsDetailActivity;
import com.obsalio.activity.HomeWebviewActivity;
import com.obsalio.model.AdJSONPojo;
import com.obsalio.util.ScreenUtils;

import java.util.ArrayList;

public class HomeAdPageAdapter extends PagerAdapter {

    private Context context;

    private ArrayList<AdJSONPojo> data;

    public HomeAdPageAdapter(Context context, ArrayList<AdJSONPojo> data) {
        this.context = context;
        setData(data);
    }

    public ArrayList<AdJSONPojo> getData() {
        return data;
    }

    public void setData(ArrayList<AdJSONPojo> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        // Needs setData to have been given a non-null list, since the constructor passes its list
        // straight through.
        return data.size();
    }

    @Override
    public void startUpdate(View container) {

    }

    @Override
    public Object instantiateItem(View container, final int position) {
        final AdJSONPojo onePojo = data.get(position);
        ImageView imageView = new ImageView(context);
        // Height is two thirds of the screen width, divided before multiplying: a width of 1080
        // gives 360 * 2 = 720, and 1081 also gives 720.
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ScreenUtils.getScreenWidth(context), ScreenUtils.getScreenWidth(context) / 3 * 2));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        ImageLoader.getInstance().displayImage(onePojo.getImg() ,imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Any type other than "link" or "product" leaves the tap with no effect.
                if(onePojo.getType().equals("link")){
                    Intent intent = new Intent(context,HomeWebviewActivity.class);
                    intent.putExtra("url", onePojo.getUrl());
                    context.startActivity(intent);
                }else if(onePojo.getType().equals("product")){
                    Intent intent = new Intent(context,GoodsDetailActivity.class);
                    intent.putExtra("goods_id", onePojo.getId());
                    context.startActivity(intent);
                }
            }
        });
        ((ViewPager) container).addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        // The key object is the very ImageView that instantiateItem returned for this position.
        ImageView imageView = (ImageView)object;
        ((ViewPager) container).removeView(imageView);
        // A drawing-cache bitmap still held by the removed page is recycled, guarded so that an
        // already recycled bitmap is not touched again.
        Bitmap previousbitmap = imageView.getDrawingCache();
        if (previousbitmap != null && !previousbitmap.isRecycled()) {
            previousbitmap.recycle();//回收图片所占的内存
            System.gc();//提醒系统及时回收
        }
    }

    @Override
    public void finishUpdate(View container) {

    }

    @Override
    public boolean isViewFromObject(View container, Object object) {
        // A page matches its key only when it is the same ImageView, because instantiateItem
        // returns the view itself as the key.
        return container == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager discard and recreate every page on notifyDataSetChanged,
        // which is what lets a new list from setData appear.
        return POSITION_NONE;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public Parcelable saveState() {
        // Nothing is saved, and restoreState above reads nothing back.
        return null;
    }
}
