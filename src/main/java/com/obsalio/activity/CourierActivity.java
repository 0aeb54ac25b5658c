/*
 * Runs the courier's personal centre: it shows the saved avatar and name, opens order lists by
 * state, searches orders, logs out, and lets the user replace the avatar. An avatar change takes
 * one of two chains: camera or gallery → a square crop → saveBitmap writes temps.jpg → uploadImage
 * → the reply arrives in processMessage under code 3011. Alongside this, a Baidu LocationClient
 * reports network-based fixes every five minutes to the server. A connectivity receiver rebuilds
 * that client whenever a network is up. onDestroy unregisters the receiver and stops whichever
 * client is current.
 */
package com.obsalio.activity;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obsalio.base.ActivityList;
import com.obsalio.base.BaseActivity;
import com.obsalio.util.AppSettings;
import com.obsalio.util.AutoLoginUtils;
import com.obsalio.util.HttpUtils;
import com.obsalio.util.ImageTools;
import com.obsalio.view.CustomToast;
import com.obsalio.view.MyPopupWindow;
import com.obsalio.view.MyProgressDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CourierActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout view;
    private EditText search_et;
    private TextView title_txt_center;
    private ArrayList<ArrayList<HashMap<String, String>>> goodslist;
    private ArrayList<HashMap<String, String>> list;
    private HashMap<String, String> map;
    private ArrayList<HashMap<String, String>> order_list;
    private String path;
    private String uid;
    private String sid;
    /**
     * Kept in a field so onDestroy can unregister the same instance that registerReceiver
     * registered.
     */
    private ConnectionChangeReceiver myReceiver;
    private LinearLayout search;
    private boolean tag = true;
    private static final int UPDATENAME = 100;
    private static final int UPDATBALANCE = 101;
    private static final int UPDATSEX = 102;
    private static final int PHOTO_REQUEST_GALLERY = 1;
    private static final int PHOTO_REQUEST_TAKEPHOTO = 2;
    private static final int PHOTO_REQUEST_CUT = 3;
    private static final int TAKE_PICTURE = 0;
    private static final int CHOOSE_PICTURE = 1;
    private static final int CROP_PICTURE = 3;
    private static final int CROP = 2;
    private static final int SCALE = 5;
    private boolean flag = false;
    private Bitmap photo = null;
    private String fileName = null;
    /**
     * Absolute path of the last bitmap saveBitmap wrote successfully; onActivityResult hands it to
     * uploadImage after every result.
     */
    private String fileNames = null;
    /**
     * Set by uploadImage and read by processMessage, which deletes it once the server accepts the
     * upload.
     */
    private File file;
    /**
     * Set by the popup's buttons just before startActivityForResult, so onActivityResult can tell
     * which flow returned.
     */
    private int REQUEST_CODE;
    /**
     * Created in showPicturePicker and dismissed in onActivityResult, so a picker result assumes
     * the popup was shown first.
     */
    private PopupWindow pWindow;
    private static int isPS = 0;
    private ImageView title_img_left, courier_head;
    private TextView courier_name;
    private TextView search_cancle;
    /**
     * Replaced by each initLocation call; onDestroy stops only the instance stored here last.
     */
    private LocationClient mLocationClient;
    /**
     * Reused by search, logout and start for each navigation intent.
     */
    private Intent intent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.courier);
        // inithead must run before initWidget, because initWidget attaches listeners to
        // title_img_left and search_et, which inithead looks up.
        inithead();
        initWidget();
        initLocation();
        registerReceiver();
    }

    /**
     * Creates a fresh client, registers the listener, starts the client and asks for a fix, and
     * only then applies the options. Calling it again replaces mLocationClient without stopping
     * the old one, so callers stop the old client first.
     */
    private void initLocation() {
        //定位初始化
        mLocationClient = new LocationClient(getApplicationContext());
        mLocationClient.registerLocationListener(new YourLocationListener());
        if (mLocationClient != null) {
            if (!mLocationClient.isStarted()) {
                mLocationClient.start();
            }
            mLocationClient.requestLocation();
        }
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // bd09ll is Baidu's own latitude/longitude coordinate system, so the uploaded coordinates
        // are in that system.
        option.setCoorType("bd09ll");
        // Scan interval in milliseconds: 300000 ms is one fix every five minutes.
        int span = 300000;
        option.setScanSpan(span);
        option.setIsNeedAddress(true);
        // With GPS turned off, fixes come from the network, which matches the location type
        // YourLocationListener filters for.
        option.setOpenGps(false);
        option.setLocationNotify(true);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        option.setIgnoreKillProcess(false);

        mLocationClient.setLocOption(option);
    }

    private void registerReceiver() {
        /**
         * 注册网络变化监听事件
         */
        IntentFilter filter = new IntentFilter();
        // 监听网络连接变化的广播
        filter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
        myReceiver = new ConnectionChangeReceiver();
        registerReceiver(myReceiver, filter);
    }


    /**
     * Wires the four order-list tiles, the search cancel button, exit, the title search icon and
     * the avatar to onClick. It then fills the avatar and name from preferences saved elsewhere.
     */
    private void initWidget() {
        ((RelativeLayout) findViewById(R.id.shipping))
                .setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.finish)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.bad)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.history)).setOnClickListener(this);
        courier_name = (TextView) findViewById(R.id.courier_name);

        search = (LinearLayout) findViewById(R.id.search);
        search_cancle = (TextView) findViewById(R.id.search_cancle);
        search_cancle.setOnClickListener(this);

        findViewById(R.id.exit).setOnClickListener(this);

        title_img_left.setOnClickListener(this);
        courier_head = (ImageView) findViewById(R.id.courier_head);
        courier_head.setOnClickListener(this);
        // An empty default URL is passed to ImageLoader when no avatar has been stored.
        ImageLoader.getInstance().displayImage(AppSettings.getPrefString(this, "avatar", ""), courier_head);
        courier_name.setText("配送员：" + AppSettings.getPrefString(CourierActivity.this, "name", ""));


        // Reacts only to the keyboard's search action. Returning true consumes it, and false lets
        // other handling proceed.
        search_et.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // 先隐藏键盘
                    InputMethodManager imm = (InputMethodManager) search_et.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard through the focused window's token before either branch
                    // runs, so it closes even when the query is empty.
                    imm.hideSoftInputFromWindow(CourierActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    if (search_et.getText().toString().equals("")) {
                        CustomToast.showShortToast(getApplicationContext(), "请输入搜索内容");
                        // An empty query shows a toast and returns false, so no search screen
                        // opens.
                        return false;
                    } else {
                        intent = new Intent(CourierActivity.this, SearchOrderActivity.class);
                        intent.putExtra("keywords", search_et.getText().toString());
                        startActivity(intent);
                    }
                    return true;
                }
                return false;
            }

        });

    }

    private void inithead() {
        uid = AppSettings.getPrefString(getApplicationContext(), "uid_key", "");
        sid = AppSettings.getPrefString(getApplicationContext(), "sid_key", "");
        title_img_left = (ImageView) findViewById(R.id.title_img_left);
        title_img_left.setImageResource(R.drawable.search);
        search_et = (EditText) findViewById(R.id.search_orderet);
        title_txt_center = (TextView) findViewById(R.id.title_txt_center);
        title_txt_center.setText("配送员个人中心");

    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. The four order tiles map to state codes in start,
        // and exit clears stored credentials before returning to login.
        switch (v.getId()) {
            case R.id.search_cancle:
                search.setVisibility(View.GONE);
                break;
            case R.id.courier_head:
                showPicturePicker(this, true);
                break;
            case R.id.shipping:
                start(1);
                break;
            case R.id.finish:
                start(2);
                break;
            case R.id.bad:
                start(4);
                break;
            case R.id.history:
                start(3);
                break;
            case R.id.exit:
                // Removes the saved check flag, password, uid and sid. LoginActivity therefore
                // starts without stored credentials.
                try {
                    MyProgressDialog dialog = new MyProgressDialog(this, "正在注销...");
                    dialog.show();
                    AppSettings.removePreference(getApplicationContext(), "check_key");
                    AppSettings.removePreference(getApplicationContext(), "password_key");
                    AppSettings.removePreference(getApplicationContext(), "uid_key");
                    AppSettings.removePreference(getApplicationContext(), "sid_key");
                    // The 2000 ms delay keeps the progress dialog on screen before the broadcast
                    // and navigation run.
                    new Handler().postDelayed(new Runnable() {


                        @Override
                        public void run() {
                            // Activities listening for the closeActivity action can finish
                            // themselves before the login screen opens.
                            Intent broad = new Intent("closeActivity");
                            // 发送广播
                            sendBroadcast(broad);
                            intent = new Intent(CourierActivity.this,
                                    LoginActivity.class);
                            intent.putExtra("liulang", "CourierActivity");
                            startActivity(intent);
                            finish();
                        }
                    }, 2000L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.title_img_left:
                search.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

    /**
     * States 1, 2 and 3 open DeliveryActivity and state 4 opens YiChanDingDanActivity. Each one
     * passes the number as the state extra, so the target screen filters by it.
     */
    private void start(int state) {
        if (state == 4) {
            intent = new Intent(this, YiChanDingDanActivity.class);
        } else {
            intent = new Intent(this, DeliveryActivity.class);
        }
        intent.putExtra("state", state);
        startActivity(intent);
    }

    /**
     * Handles replies keyed by the request codes this activity passes to HttpUtils: 1040 for the
     * GPS upload and 3011 for the avatar upload.
     */
    @Override
    public void processMessage(Message msg) {
        switch (msg.what) {

            // The GPS reply is only logged; nothing in the UI changes.
            case 1040:
                Log.i("wjj", msg.obj.toString());
                break;
		// On succeed, the temporary upload file is deleted and the avatar URL is read from
		// data.avatar. That URL is then shown through ImageLoader in place of the local preview.
		case 3011:
			String result = msg.obj.toString();
			Log.i("wwwwwwwwwww", result);
			try {
				JSONObject jsonobject = new JSONObject(result);
				if (jsonobject.getString("message").equals("succeed")) {
					// Deleting the file makes uploadImage's exists check fail on later results
					// until saveBitmap writes temps.jpg again, so the same picture is not sent
					// twice.
					if (file != null&&file.exists()) {
						file.delete();
					}
					String data = jsonobject.getString("data");
					String head_imag = new JSONObject(data)
							.getString("avatar");
					System.out.println(head_imag);
					Log.i("qqqqqqqqqq", head_imag);

					ImageLoader.getInstance().displayImage(head_imag, courier_head);
					CustomToast.showShortToast(getApplicationContext(), "修改成功");
				} else {
					// One exact error_desc text triggers AutoLoginUtils.login; any other failure
					// just shows a toast. A JSONException, for example when message or error_desc
					// is missing, is only printed.
					if (jsonobject.getString("error_desc").equals("您的帐号已过期")) {
						AutoLoginUtils.login(this);
					} else {
						CustomToast.showShortToast(getApplicationContext(),
								"修改失败");
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Sends the file at the given path together with the stored uid and sid as session fields, and
	 * tags the request with 3011 so the reply reaches that case in processMessage.
	 */
	private void uploadImage(String fileNames) {

		Map<String, String> maps = new HashMap<String, String>();
		// A null path leaves the file field unchanged, so the upload then depends on whatever file
		// was set before.
		if (fileNames != null) {
			file = new File(fileNames);
		}
		if (file!=null&&file.exists()) {
			maps.put("session[uid]", uid);
			maps.put("session[sid]", sid);
			HttpUtils.PictureUpload("/app-api/?url=/user/editinfo", maps, file,
					3011, "headimg");
		}

	}

	/**
	 * Closes the picker popup, then handles the returned request. Four codes are handled: camera,
	 * gallery, and crop (which leads to a second crop request), plus the crop result itself. After
	 * that, it always tries an upload of fileNames, whatever resultCode was.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		pWindow.dismiss();
		pWindow.update();
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Camera without cropping writes to the fixed image.jpg, which is read back here.
			case TAKE_PICTURE:
				Bitmap bitmap = BitmapFactory.decodeFile(Environment
						.getExternalStorageDirectory() + "/image.jpg");
				// The picture is shrunk to a fifth on each side, e.g. 2000x1500 becomes 400x300.
				// The original is recycled once the smaller copy exists.
				Bitmap newBitmap = ImageTools.zoomBitmap(bitmap, bitmap.getWidth() / 5,
						bitmap.getHeight() / 5);
				bitmap.recycle();
				courier_head.setImageBitmap(newBitmap);
				ImageTools.savePhotoToSDCard(newBitmap, Environment
						.getExternalStorageDirectory().getAbsolutePath(), String
						.valueOf(System.currentTimeMillis()));
				saveBitmap(newBitmap);
				break;
			// Gallery without cropping: the picked URI is loaded through the ContentResolver,
			// shrunk by five the same way, saved and previewed. A load error is printed, and
			// nothing is saved.
			case CHOOSE_PICTURE:
				ContentResolver resolver = getContentResolver();
				Uri originalUri = data.getData(); // 获得图片的uri
				Bitmap bm = null;
				try {
					// 先得到bitmap图片
					bm = MediaStore.Images.Media.getBitmap(resolver, originalUri);
					if (bm != null) {
						Bitmap smallBitmap = ImageTools.zoomBitmap(bm, bm.getWidth() / 5,
								bm.getHeight() / 5);
						bm.recycle();
						saveBitmap(smallBitmap);
						courier_head.setImageBitmap(smallBitmap);// 显示到ImageView上
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			// First step of the crop flow. A gallery pick returns its URI in data. The camera
			// returns no data because it wrote to EXTRA_OUTPUT, so the file name stored under
			// tempName is rebuilt into a URI.
			case CROP:
				Uri uri = null;
				if (data != null) {
					uri = data.getData();
					System.out.println("Data");
				} else {
					System.out.println("File");
					String fileName = getSharedPreferences("temp",
							Context.MODE_PRIVATE).getString(
							"tempName", "");
					uri = Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(), fileName));
				}
				// Asks for a 500x500 crop whose result comes back as CROP_PICTURE.
				cropImage(uri, 500, 500, CROP_PICTURE);
				break;
			// The cropped image is read from the returned URI's path when there is one. Otherwise
			// it comes from the data extra, which the crop intent's return-data flag requests.
			case CROP_PICTURE:
				Bitmap photo = null;
				Uri photoUri = data.getData();
				if (photoUri != null) {
					photo = BitmapFactory.decodeFile(photoUri.getPath());
				}
				if (photo == null) {
					Bundle extra = data.getExtras();
					if (extra != null) {
						photo = (Bitmap) extra.get("data");
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					}
				}
				// saveBitmap updates fileNames, so the upload below sends this crop.
				saveBitmap(photo);
				courier_head.setImageBitmap(photo);
				break;
			default:
				break;
			}
		}

		// Runs on cancel too; it sends a file only if fileNames points to one that still exists.
		uploadImage(fileNames);
	}

	@Override
	protected void onDestroy() {
		if (photo != null && !photo.isRecycled()) {
			photo.recycle();
			photo = null;
		}
		// Stops the client that initLocation stored last; clients replaced earlier were stopped by
		// the receiver.
		unregisterReceiver(myReceiver);
		mLocationClient.stop();
		super.onDestroy();
	}

	/**
	 * Inflates the picker popup anchored to the bottom of the screen. Its buttons set REQUEST_CODE
	 * by isCrop: the shown caller passes true, so both gallery and camera lead to CROP.
	 */
	public void showPicturePicker(Context context, final boolean isCrop) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.shangchuangtouxiang, null);
		View view1 = LayoutInflater.from(context).inflate(
				R.layout.activity_personal_information_acitivity, null);

		pWindow = MyPopupWindow.myPopupWindowBottom(this, view, view1);
		pWindow.setAnimationStyle(R.style.PopupAnimation);
		view.findViewById(R.id.xiangche).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent2 = new Intent(Intent.ACTION_GET_CONTENT);
						if (isCrop) {
							REQUEST_CODE = CROP;
						} else {
							REQUEST_CODE = CHOOSE_PICTURE;
						}
						intent2.setDataAndType(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								"image/*");
						startActivityForResult(intent2, REQUEST_CODE);
					}
				});
		view.findViewById(R.id.paizhao).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent1 = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// 指定调用相机拍照后的照片存储的路径
						String fileName;
						if (isCrop) {
							REQUEST_CODE = CROP;
							// In crop mode each photo gets a new timestamp name such as
							// 1700000000000.jpg. The previous temp photo is deleted first. The
							// name is committed before the camera starts, because the CROP branch
							// reads it back when the camera returns no data.
							SharedPreferences sharedPreferences = getSharedPreferences(
									"temp", Context.MODE_PRIVATE);
							ImageTools.deletePhotoAtPathAndName(Environment
											.getExternalStorageDirectory()
											.getAbsolutePath(),
									sharedPreferences.getString("tempName",
											""));
							fileName = String.valueOf(System
									.currentTimeMillis())
									+ ".jpg";
							SharedPreferences.Editor editor = sharedPreferences.edit();
							editor.putString("tempName", fileName);
							editor.commit();
						} else {
							// Without cropping, the camera always overwrites image.jpg, which the
							// TAKE_PICTURE branch decodes.
							REQUEST_CODE = TAKE_PICTURE;
							fileName = "image.jpg";
						}
						Uri imageUri = Uri.fromFile(new File(Environment
								.getExternalStorageDirectory(), fileName));
						intent1.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
						startActivityForResult(intent1, REQUEST_CODE);
					}
				});
		// Cancel only closes the popup; REQUEST_CODE keeps its last value.
		view.findViewById(R.id.quxiao).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						pWindow.dismiss();
						pWindow.update();
					}
				});

	}

	/**
	 * Starts the system crop action with a 1:1 aspect and the given output size. The result is
	 * delivered to onActivityResult under requestCode.
	 */
	public void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("scale", true);
		// return-data asks for the cropped bitmap in the result's data extra, which the
		// CROP_PICTURE branch falls back to.
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, requestCode);
	}
		public List<HashMap<String,String>> getTravels(){
			return list;
		}
		public List<ArrayList<HashMap<String,String>>> getGoods(){
			return goodslist;
		}
		@Override
		public void onBackPressed() {
			ActivityList.tuichu();
			super.onBackPressed();
		}
	/**
	 * 监听网络连接变化的广播接收者，网络变化后会触发的事件
	 */
	public class ConnectionChangeReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		    NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		    // Network counts as down only when both mobile and Wi-Fi are either absent or not
		    // connected; one connected type is enough to restart location.
		    if ((mobNetInfo == null || !mobNetInfo.isConnected()) && (wifiNetInfo == null || !wifiNetInfo.isConnected()))
		    {
		    	CustomToast.showShortToast(context, "网络不可用");
		    }
		    else
		    {
		    	// Each time a connection is seen, the old LocationClient is stopped and initLocation
		    	// builds a new one and stores it in mLocationClient.
		    	mLocationClient.stop();
		    	initLocation();
		    }
		}
	}

	/**
	 * Replaces temps.jpg in external storage with a JPEG at quality 100. fileNames is set only
	 * after the write and close succeed; on an IOException it keeps its previous value.
	 */
	public void saveBitmap(Bitmap bitmap) {
		File f = new File(Environment.getExternalStorageDirectory()
				+ "/temps.jpg");
		if (f.exists()) {
			f.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(f);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
			fileNames = Environment.getExternalStorageDirectory()
					+ "/temps.jpg";
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public class YourLocationListener implements BDLocationListener{

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Only network-based fixes are uploaded; other location types are ignored.
			if(location.getLocType() == BDLocation.TypeNetWorkLocation){
				System.out.println(location.getAddrStr());
				// Sends the position as "latitude,longitude", e.g. "39.91,116.40", built from the
				// two doubles.
				uploadGPS(String.valueOf(location.getLatitude())+","+String.valueOf(location.getLongitude()));
			}
		}
		/**
		 * 上传定位
		 */
		public void uploadGPS(String gps){
			// The user id comes from the id preference, not uid_key. The request is tagged 1040,
			// and processMessage only logs the reply for that code.
			String params="/&user_id="+AppSettings.getPrefString(CourierActivity.this, "id", "")+"&gps="+gps;
			HttpUtils.MydoPostAsyn("/app-api/?url=/gps", params, 1040);
		}
	}
}
