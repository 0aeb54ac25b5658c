/*
 * Drives the home screen list, where row 0 is an ad carousel built from a ViewPager, a
 * HomeAdPageAdapter and a row of indicator dots, and every later row is a tappable content image.
 * UI changes go through one Handler, so network results from initAd and timer ticks from startAd
 * reach the pager only as messages: 0 moves to a page, 1 rebuilds the dots, 6001 installs parsed
 * ads and -6001 reports an error status. The pager, its adapter and the dot row are fields created
 * when getView first inflates row 0, so messages 0, 1 and 6001 need that row to exist.
 * adCurrentItem is updated by page selection, and the timer advances from it.
 */
package com.obsalio.adapter;

import com.obsalio.config.Config;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obsalio.activity.GoodsDetailActivity;
import com.obsalio.activity.HomeDescActivity;
import com.obsalio.activity.LoginActivity;
import com.obsalio.activity.PersonInviteShareActivity;
import com.obsalio.activity.R;
import com.obsalio.fragment.HomeFragment;
import com.obsalio.model.AdJSONPojo;
import com.obsalio.model.HomePojo;
import com.obsalio.util.AppSettings;
import com.obsalio.util.AutoLoginUtils;
import com.obsalio.util.HttpUtils;
import com.obsalio.view.CustomToast;
import com.obsalio.view.MyViewPage;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeAdapter extends BaseAdapter {

    /**
     * Used only to read the screen width when sizing content images.
     */
    private WindowManager wm;


    /**
     * Carousel pager from the most recently inflated banner row; the handler, the timer and the
     * dot taps all drive it through this field.
     */
    private MyViewPage home_ad_vp;


    /**
     * Holds one dot per ad; addDot reuses and extends its children, and setCurDot highlights one
     * of them.
     */
    private LinearLayout home_ad_linear_dot;


    private HomeAdPageAdapter adPageAdapter;


    /**
     * Created by startAd and cleared by stopAd; it is null before the first start.
     */
    private ScheduledExecutorService scheduledExecutorService;

    /**
     * Index of the page last selected or wrapped to; the timer shows (adCurrentItem + 1) next.
     */
    private int adCurrentItem = 0;
    private Activity activity;
    private ArrayList<HomePojo> arrayList;
    private LayoutInflater inflater;

    public HomeAdapter(Activity activity, ArrayList<HomePojo> arrayList) {
        wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        this.activity = activity;
        setArrayList(arrayList);
        inflater = LayoutInflater.from(activity);
    }

    public ArrayList<HomePojo> getArrayList() {
        return arrayList;
    }

    public void setArrayList(ArrayList<HomePojo> arrayList) {
        this.arrayList = arrayList;
    }


    @Override
    public int getCount() {
        return arrayList == null ? 0 : arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }


    /**
     * Built with the no-argument constructor, so it runs its messages on the thread that
     * constructed the adapter; background callbacks and timer ticks therefore post here instead of
     * touching views directly.
     */
    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    // msg.obj carries the target page as an Integer; the resulting page selection
                    // fires onPageSelected, which updates adCurrentItem and the dots.
                    home_ad_vp.setCurrentItem((Integer) msg.obj);
                    break;
                case 1:
                    addDot();
                    break;
                case 6001:
                    JSONObject dataObject = (JSONObject) msg.obj;
                    ArrayList<AdJSONPojo> adList = new ArrayList();
                    try {
                        // Expects retData to be an array of objects, each with thumb and type;
                        // link entries also need url, and product entries need product_id.
                        JSONArray array = dataObject.getJSONArray("retData");
                        String subString = dataObject.getString("retData");
                        for (int i = 0; i < array.length(); i++) {
                            AdJSONPojo adPojo = new AdJSONPojo();
                            JSONObject adObject = array.getJSONObject(i);
                            adPojo.setImg(adObject.getString("thumb"));
                            String type = adObject.getString("type");
                            String img = array.getString(i);
                            adPojo.setType(type);
                            if (type.equals("link")) {
                                adPojo.setUrl(adObject.getString("url"));
                            } else if (type.equals("product")) {
                                adPojo.setId(adObject.getString("product_id"));
                            }
                            adList.add(adPojo);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    adPageAdapter.setData(adList);
                    adPageAdapter.notifyDataSetChanged();
                    // Dots are rebuilt after the new list is in place, so their count matches
                    // getCount.
                    handler.sendEmptyMessage(1);
                    break;
                case -6001:
                    JSONObject status = (JSONObject) msg.obj;
                    try {
                        // When error_desc equals this fixed message, an automatic login starts
                        // before the toast is shown.
                        if(status.getString("error_desc").equals("您的帐号已过期!")){
                            AutoLoginUtils.login(activity);
                        }
                        CustomToast.showShortToast(activity, status.getString("error_desc"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Reached when the status object has no error_desc; a fixed parse-error
                        // toast then replaces the server text.
                        CustomToast.showShortToast(activity, "数据解析异常!");
                    }
                    break;
            }
        }

        ;
    };

    public void initAd() {
        // Requests the banner list; the callback only parses the response and posts a message, and
        // the handler does all the view work.
        HttpUtils.doGetAsyn(Config.URL + "/app-api/?url=/banner", new HttpUtils.CallBack() {

            @Override
            public void onRequestComplete(String result) {

                // A null or empty response is dropped without any message, which leaves the
                // current ads in place.
                if (result != null && !result.equals("")) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        Message message = new Message();
                        if (jsonObject.has("data")) {
                            JSONObject dataObject = jsonObject.getJSONObject("data");
                            message.what = 6001;
                            message.obj = dataObject;
                        } else {
                            // A body with neither data nor status throws here, and the catch
                            // swallows it, so no message is posted.
                            JSONObject status = jsonObject.getJSONObject("status");
                            message.what = -6001;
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


    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Type 0 is the banner row at position 0 and type 1 is every other row, matching
        // getItemViewType.
        int type = getItemViewType(position);
        // Stays null for the banner row, which stores no tag; only type 1 rows read it below.
        ViewHolder hodler = null;
        if (convertView == null) {

            if (type == 0) {
                convertView = inflater.inflate(R.layout.home_ad_item, null);


                // These fields are overwritten whenever a new banner row is inflated, so the
                // handler and the timer act on the latest one.
                home_ad_vp = (MyViewPage) convertView.findViewById(R.id.home_ad_vp);
                home_ad_linear_dot = (LinearLayout) convertView.findViewById(R.id.home_ad_linear_dot);

                ProgressBar pb = (ProgressBar) convertView.findViewById(R.id.home_ad_progress);
                pb.setVisibility(View.GONE);


                // Starts empty; ads arrive when this row is bound below or when the result of
                // initAd is handled.
                adPageAdapter = new HomeAdPageAdapter(activity, new ArrayList<AdJSONPojo>());

                home_ad_vp.setAdapter(adPageAdapter);

                FrameLayout home_ad_fram = (FrameLayout) convertView.findViewById(R.id.home_ad_fram);
                // Adds a 15 pixel bottom margin under the banner frame.
                ViewGroup.LayoutParams params = home_ad_fram.getLayoutParams();

                ((ViewGroup.MarginLayoutParams) params).setMargins(0, 0, 0, 15);

                home_ad_fram.setLayoutParams(params);

                home_ad_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    // Set true while the pager is settling, whether after a drag or after a
                    // programmatic page change; set false from the start of each drag.
                    boolean isAutoPlay = false;

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        switch (state) {
                            case ViewPager.SCROLL_STATE_DRAGGING:// 手势滑动中
                                isAutoPlay = false;
                                break;
                            case ViewPager.SCROLL_STATE_SETTLING:// 界面切换中
                                isAutoPlay = true;

                                break;
                            case ViewPager.SCROLL_STATE_IDLE:// 滑动结束，即切换完毕或者加载完毕
                                // 当前为最后一张，此时从右向左滑，则切换到第一张
                                if (home_ad_vp.getCurrentItem() == home_ad_vp.getAdapter().getCount() - 1 && !isAutoPlay) {
                                    home_ad_vp.setCurrentItem(0);
                                    adCurrentItem = 0;
                                    setCurDot(0);

                                }
                                // 当前为第一张，此时从左向右滑，则切换到最后一张
                                else if (home_ad_vp.getCurrentItem() == 0 && !isAutoPlay) {
                                    home_ad_vp.setCurrentItem(home_ad_vp.getAdapter().getCount() - 1);
                                    adCurrentItem = (home_ad_vp.getAdapter().getCount() - 1);
                                    setCurDot(home_ad_vp.getAdapter().getCount() - 1);

                                }
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Keeps the timer's starting point in step with pages changed by hand, by
                        // the timer or by dot taps.
                        adCurrentItem = position;
                        setCurDot(position);
                    }
                });


            } else {
                hodler = new ViewHolder();
                convertView = inflater.inflate(R.layout.home_content_item, null);

                hodler.content_img = (ImageView) convertView.findViewById(R.id.content_img);

                ViewGroup.LayoutParams params = hodler.content_img.getLayoutParams();
                // Content images fill the screen width at a 1040:450 ratio using integer division:
                // a width of 1080 gives 486000 / 1040 = 467 pixels of height.
                params.width = wm.getDefaultDisplay().getWidth();
                params.height = wm.getDefaultDisplay().getWidth() * 450 / 1040;
                hodler.content_img.setLayoutParams(params);

                convertView.setTag(hodler);
            }


        } else {
            hodler = (ViewHolder) convertView.getTag();
        }

        // Only content rows bind data and a click handler here; the banner row is refilled in the
        // else branch instead.
        if (type > 0) {
            final HomePojo homePojo = arrayList.get(position);

            // The position indexes arrayList directly, so entry 0 belongs to the banner row and is
            // never drawn as content.
            ImageLoader.getInstance().displayImage(homePojo.getImg(), hodler.content_img);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String typeString = homePojo.getType();
                    // Any type other than theme, share or goods leaves the tap with no effect.
                    if (typeString.equals("theme")) {
                        //主题

                        Intent intent = new Intent(activity, HomeDescActivity.class);
                        intent.putExtra("id", homePojo.getId());
                        activity.startActivity(intent);


                    } else if (typeString.equals("share")) {
                        //邀请好友
                        if ("".equals(AppSettings.getPrefString(activity, "uid_key", ""))) {

                            // An empty stored uid, which is also the default when none is stored,
                            // sends the user to log in instead of to the invite screen.
                            Intent intent = new Intent(activity, LoginActivity.class);
                            activity.startActivity(intent);

                        } else {
                            Intent intent = new Intent(activity, PersonInviteShareActivity.class);
                            activity.startActivity(intent);
                        }

                    } else if (typeString.equals("goods")) {
                        //好物分享
                        Intent intent = new Intent(activity, GoodsDetailActivity.class);
                        intent.putExtra("goods_id", homePojo.getId());
                        intent.putExtra("type", 1);
                        intent.putExtra("msgType", "good");
                        activity.startActivity(intent);
                    }
                }
            });
        } else {

            // Each time the banner row is bound, its ads are replaced by the list held in
            // HomeFragment.bannerList and the dots are rebuilt to match, replacing whatever initAd
            // loaded before.
            adPageAdapter.setData(HomeFragment.bannerList);
            adPageAdapter.notifyDataSetChanged();
            handler.sendEmptyMessage(1);

        }


        return convertView;
    }

    /**
     * Caches the content image, so recycled content rows skip findViewById.
     */
    private class ViewHolder {

        private ImageView content_img;
    }


    //第一项为广告位，其余为内容项
    @Override
    public int getItemViewType(int position) {

        // Only position 0 maps to type 0; every other position is type 1.
        int type = 1;
        switch (position) {
            case 0:
                type = 0;
                break;
        }
        return type;
    }

    //表示整个适配器能够生成不同的View布局种类
    @Override
    public int getViewTypeCount() {
        // Must match getItemViewType, which yields exactly the types 0 and 1, so the list recycles
        // banner rows and content rows separately.
        return 2;
    }

    public void startAd() {
        // Creates a new single-thread executor on each call; the first tick comes 3 seconds after
        // the start, and each later tick comes 3 seconds after the previous one ends.
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();

        scheduledExecutorService.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                // Until the banner row and its ads are there, a tick moves nothing; the modulo
                // below divides by the ad count.
                if (adPageAdapter == null || adPageAdapter.getCount() == 0) {
                    return;
                }
                Message message = new Message();
                message.what = 0;
                // Next page wraps around, so with 4 ads page 3 is followed by 0.
                message.obj = (adCurrentItem + 1) % adPageAdapter.getCount();
                // The tick runs on the executor thread, so the page change is handed to the
                // handler rather than done here.
                handler.sendMessage(message);

            }
        }, 3, 3, TimeUnit.SECONDS);
    }

    public void stopAd() {
        // Requires an earlier startAd, because the executor field is used without a null check;
        // after shutdown no further ticks are scheduled.
        scheduledExecutorService.shutdown();
        scheduledExecutorService = null;
    }

    private void addDot() {
        // Dots are 14 by 14 pixels with 6 pixel side margins.
        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(14, 14);
        imgParams.setMargins(6, 0, 6, 0);
        int length = home_ad_linear_dot.getChildCount();
        int i = 0;
        // Existing dots are reused for the first positions and new ones are created beyond them;
        // each new dot is tagged with its index so that a tap jumps to that page.
        for (; i < adPageAdapter.getCount(); i++) {
            ImageView dotImg;
            Log.i("uuu", length + "");
            if (i < length) {
                Log.i("uuu", "sss");
                dotImg = (ImageView) home_ad_linear_dot.getChildAt(i);
            } else {
                dotImg = new ImageView(activity);
                home_ad_linear_dot.addView(dotImg, imgParams);
                dotImg.setTag(i);
                dotImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (Integer) v.getTag();
                        setCurView(position);
                    }
                });

            }
            // Only dot 0 starts highlighted, whatever page the pager shows.
            if (i == 0) {
                dotImg.setBackgroundResource(R.drawable.banner_circle_now);

            } else {
                dotImg.setBackgroundResource(R.drawable.banner_circle);

            }
        }

        // Surplus dots from a longer earlier list are hidden rather than removed: 5 existing dots
        // and 3 ads leave dots 3 and 4 gone.
        for (; i < length; i++) {
            Log.i("uuu", "000");
            home_ad_linear_dot.getChildAt(i).setVisibility(View.GONE);
        }
    }

    public void setCurDot(int position) {
        // Walks every child, hidden ones included, and highlights only the dot whose index equals
        // position.
        for (int i = 0; i < home_ad_linear_dot.getChildCount(); i++) {
            if (position == i) {
                home_ad_linear_dot.getChildAt(i).setBackgroundResource(R.drawable.banner_circle_now);
            } else {
                home_ad_linear_dot.getChildAt(i).setBackgroundResource(R.drawable.banner_circle);
            }


        }
    }

    private void setCurView(int position) {
        // Out-of-range positions are ignored; valid ones go through the handler as a message 0,
        // just as timer ticks do.
        if (position < 0 || position > adPageAdapter.getCount()) {
            return;
        }

        Message message = new Message();
        message.what = 0;
        message.obj = position;
        handler.sendMessage(message);
    }


}
