/*
 * Shows and edits the user's profile: avatar, name, sex, birthday and phone. On create it wires
 * the views, fills an in-page year/month/day picker and posts a user-info request whose reply,
 * handled in processMessage under what 1010, fills the fields. The three picker listeners keep the
 * select_year/month/day buffers and the birthday text in step, using the flag and isRunNian fields
 * set by judgeYear and judgeDaYue to pull the day back into range. An avatar comes from the camera
 * or gallery, optionally through a crop activity, and saveBitmap writes it to temps.jpg. Saving
 * uploads that file with the form fields, or posts the fields alone, and a successful 1016 reply
 * closes the screen.
 */
package com.obsalio.activity;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obsalio.base.BaseActivity;
import com.obsalio.model.SendTimePojo;
import com.obsalio.util.AppSettings;
import com.obsalio.util.HttpUtils;
import com.obsalio.util.ImageTools;
import com.obsalio.util.KeyBoardUtils;
import com.obsalio.util.ParseUtils;
import com.obsalio.util.TimeUtils;
import com.obsalio.view.CustomToast;
import com.obsalio.view.MyPopupWindow;
import com.obsalio.view.MyProgressDialog;
import com.obsalio.view.PickerView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 个人信息界面
 */
@SuppressLint({ "NewApi", "UseValueOf" })
public class PersonalInformationAcitivity extends BaseActivity implements
		View.OnClickListener {
	private LinearLayout linear_boys;
	private LinearLayout linear_girls;
	private ImageView img_boys;
	private ImageView img_girls;
	private ImageView personal_image;
	private EditText name_edt;
	private TextView select_birthday;
	private TextView phone_tv;
	private LayoutInflater inflater = null;
	private LinearLayout time_picter_ll;
	private PickerView picker_year;
	private PickerView picker_month;
	private PickerView picker_day;
	// Always holds the 31 labels "1日" to "31日"; shorter months are handled by moving the
	// selection, not by trimming this list.
	private ArrayList<SendTimePojo> day;
	private int mMonth = 0;
	private int mDay = 1;
	// Digits of the chosen year, month and day, edited in place by the picker listeners and joined
	// with dashes into the birthday text; they start with today's unpadded values from
	// setlistener.
	private StringBuffer select_year;
	private StringBuffer select_month;
	private StringBuffer select_day;
	// Values are 1 for 31-day months, 2 for 30-day months, 3 for February in a leap year and 4 for
	// February otherwise; only judgeDaYue sets it.
	private int flag; // 判断31天月，还是30天月
	private TextView tiaozhuan;
	// Set only by judgeYear; judgeDaYue reads it for February, so judgeYear must run first for the
	// same year.
	private boolean isRunNian; // 是否闰年
	private int curYear, curMonth, curDay;
	private MyProgressDialog pro;
	// True while the date panel is shown; showDatePicter and closeDatePicter check it so an
	// animation is not replayed.
	private boolean isOn = false;
	private ArrayList<SendTimePojo> years;
	private ArrayList<SendTimePojo> month;
	View view = null;
	// "1" after tapping the boys row, "2" after the girls row, or whatever the 1010 reply holds;
	// sent as the sex field on save.
	String sexIndex = "0";
	LinearLayout ll;
	// Created anew by each showPicturePicker call and dismissed in onActivityResult.
	private PopupWindow pWindow; // 从底部弹出的带动画的popwindow
	// Recycled in onDestroy; the locals named photo in onActivityResult are separate variables.
	private Bitmap photo = null;
	private Resources resource;
	
	// Request codes that onActivityResult switches on to tell which started activity has returned.
	private static final int TAKE_PICTURE = 0;
	private static final int CHOOSE_PICTURE = 1;
	private static final int CROP = 2;
	private static final int CROP_PICTURE = 3;
	// Both sides are divided by this, so a 2000x1500 photo becomes 400x300.
	private static final int SCALE = 5; // 照片缩小比例
	// Overwritten by each popup button just before it starts its activity.
	private int REQUEST_CODE;
	private String fileName = null;
	// Path of temps.jpg, set by saveBitmap only after the stream opened and compress ran; save
	// builds the upload file from it.
	private String fileNames = null;
	// Kept after save so the 1016 reply can delete the uploaded file.
	private File file;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_information_acitivity);
		// initView must run first: initData's reply writes into views it finds, and resource, set
		// in initData, is read by the sex handlers.
		initView();
		initData();
	}

	private void initView() {
		// Shown when saving and dismissed only in the 1016 branch of processMessage.
		pro = new MyProgressDialog(this, "正在提交...");

		findViewById(R.id.title_img_left).setOnClickListener(this);
		((TextView) findViewById(R.id.title_txt_center)).setText("个人信息");
		TextView tv = ((TextView) findViewById(R.id.title_txt_right));
		tv.setVisibility(View.VISIBLE);
		tv.setText("保存");
		tv.setOnClickListener(this);
		linear_boys = (LinearLayout) findViewById(R.id.linear_boys);
		linear_boys.setOnClickListener(this);
		linear_girls = (LinearLayout) findViewById(R.id.linear_girls);
		linear_girls.setOnClickListener(this);
		img_boys = (ImageView) findViewById(R.id.img_boys);
		img_girls = (ImageView) findViewById(R.id.img_girls);
		// 个人头像
		personal_image = (ImageView) findViewById(R.id.personal_image);
		personal_image.setOnClickListener(this);
		// 生日
		select_birthday = (TextView) findViewById(R.id.select_birthday);
		select_birthday.setOnClickListener(this);

		name_edt = (EditText) findViewById(R.id.name_edt);
		phone_tv = (TextView) findViewById(R.id.phone_tv);
		phone_tv.setOnClickListener(this);
		// Created here because initTimeView and setlistener append into them.
		select_year = new StringBuffer();
		select_month = new StringBuffer();
		select_day = new StringBuffer();

		// 时间选择器
		time_picter_ll = (LinearLayout) findViewById(R.id.time_picter_ll);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ll = (LinearLayout) findViewById(R.id.ll);
		// The picker panel stays hidden until showDatePicter.
		ll.setVisibility(View.GONE);
		picker_year = (PickerView) findViewById(R.id.year_pv);
		picker_month = (PickerView) findViewById(R.id.month_pv);
		picker_day = (PickerView) findViewById(R.id.day_pv);
		tiaozhuan = (TextView) findViewById(R.id.select_handface);
		tiaozhuan.setOnClickListener(this);
		// initTimeView sets curYear, curMonth and curDay, which setlistener then appends into the
		// buffers, so the order matters.
		initTimeView();
		setlistener();
	}

	// Runs judgeYear before judgeDaYue because February's flag depends on the leap result.
	private void initTimeView() {
		curYear = Integer.parseInt(TimeUtils.getYear());
		judgeYear(curYear + "年");
		curMonth = Integer.parseInt(TimeUtils.getMonth());
		judgeDaYue((curMonth) + "月");
		curDay = Integer.parseInt(TimeUtils.getDay());
		// 初始化数据
		month = new ArrayList<SendTimePojo>();
		day = new ArrayList<SendTimePojo>();
		years = new ArrayList<SendTimePojo>();

		// Eighty years, newest first: if curYear is Y the labels run from Y down to Y-79.
		for (int i = curYear; i > curYear - 80; i--) {
			SendTimePojo yearPojo = new SendTimePojo();
			yearPojo.setTimechar(i + "年");
			years.add(yearPojo);
		}
		picker_year.setData(years);

		for (int i = 1; i < 13; i++) {
			SendTimePojo monthPojo = new SendTimePojo();
			monthPojo.setTimechar(i + "月");
			month.add(monthPojo);
		}
		picker_month.setData(month);

		for (int i = 1; i < 32; i++) {
			SendTimePojo dayPojo = new SendTimePojo();
			dayPojo.setTimechar(i + "日");
			day.add(dayPojo);
		}
		picker_day.setData(day);

		// Selection strings must match the labels exactly, for example "7月", not "07月".
		picker_year.setSelected(curYear + "年");
		picker_month.setSelected(curMonth + "月");
		picker_day.setSelected(curDay + "日");

	}

	private void setlistener() {
		// These start unpadded (month 7 stays "7") until the month or day picker is touched.
		select_year.append(curYear);
		select_month.append(curMonth);
		select_day.append(curDay);
		picker_year.setOnSelectListener(new PickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {
				// A year change resets month and day to the first, so a 29th of February from a
				// leap year cannot survive; judgeYear then judgeDaYue("1月") leaves isRunNian for
				// the new year and flag at 1.
				select_year.delete(0, select_year.length());
				select_year.append(text.toString().replace("年", ""));
				judgeYear(text);
				picker_month.setSelected("1月");
				judgeDaYue("1月");
				select_month.delete(0, select_month.length());
				select_month.append("1");
				picker_day.setSelected("1日");
				select_day.delete(0, select_day.length());
				select_day.append("1");
				select_birthday.setText(select_year + "-" + select_month + "-"
						+ select_day);
			}
		});

		picker_month.setOnSelectListener(new PickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {
				select_month.delete(0, select_month.length());
				// Pads to two digits: "3月" gives "03" and "11月" gives "11"; the "02" checks here
				// and in the day listener rely on this padding.
				select_month.append(Integer
						.parseInt(text.toString().replace("月", "")) >= 10 ? text
						.toString().replace("月", "") : "0"
						+ text.toString().replace("月", ""));
				judgeDaYue(text);
				// Example: day "31", then "2月" in a non-leap year gives flag 4, and 31 >= 29 moves
				// the day to 28; a 30-day month only trims 31 to 30.
				if (flag == 2) {
					// 30天月
					if (Integer.parseInt(select_day.toString()) >= 31) {
						picker_day.setSelected("30日");
						select_day.delete(0, select_day.length());
						select_day.append("30");
					}
				} else if (flag == 3) {
					// 闰年2月，最多29天
					if (select_month.toString().equals("02")) {
						if (Integer.parseInt(select_day.toString()) >= 30) {
							picker_day.setSelected("29日");
							select_day.delete(0, select_day.length());
							select_day.append("29");
						}
					}
				} else if (flag == 4) {
					// 平年2月，最多28天
					if (select_month.toString().equals("02")) {
						if (Integer.parseInt(select_day.toString()) >= 29) {
							picker_day.setSelected("28日");
							select_day.delete(0, select_day.length());
							select_day.append("28");
						}
					}
				}
				select_birthday.setText(select_year + "-" + select_month + "-"
						+ select_day);
			}
		});

		picker_day.setOnSelectListener(new PickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {
				select_day.delete(0, select_day.length());
				// Pads the day the same way: "5日" gives "05".
				select_day.append(Integer
						.parseInt(text.toString().replace("日", "")) >= 10 ? text
						.toString().replace("日", "") : "0"
						+ text.toString().replace("日", ""));
				// Parsed from the raw label so the checks below do not depend on padding.
				int Days = Integer.parseInt(text.replace("日", ""));
				// 超出当月天数时回退到当月最后一天
				if (Days >= 29 && select_month.toString().equals("02")) {
					if (isRunNian == false) {
						// 是否平年
						select_day.delete(0, select_day.length());
						select_day.append("28");
						picker_day.setSelected("28日");
					} else {
						select_day.delete(0, select_day.length());
						select_day.append("29");
						picker_day.setSelected("29日");
					}
				} else if (Days == 31 && flag == 2) {
					select_day.delete(0, select_day.length());
					select_day.append("30");
					picker_day.setSelected("30日");
				}
				select_birthday.setText(select_year + "-" + select_month + "-"
						+ select_day);
			}
		});

		// Mirrors onClick: gaining focus opens the panel and hides the keyboard, losing it closes
		// the panel; the isOn checks stop repeated focus events from replaying animations.
		select_birthday.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == false) {
					if (isOn) {
						closeDatePicter();
					}
				} else {
					if (!isOn) {
						showDatePicter();
						KeyBoardUtils.closeKeybord(name_edt, PersonalInformationAcitivity.this);
					}
				}

			}
		});
	}

	/**
	 * 判断闰年方法
	 * 
	 * @param years
	 * @return 是否闰年
	 */
	private boolean judgeYear(String years) {
		// Uses the leap-year rule: 2000 % 400 == 0 gives true, while 1900 is divisible by 100 but
		// not by 400 and gives false.
		int year = Integer.parseInt(years.replace("年", ""));
		if (year % 400 == 0 || (year % 4 == 0 && year % 100 != 0)) {
			// 是闰年
			isRunNian = true;
		} else {
			isRunNian = false;
		}
		return isRunNian;
	}

	// Maps a label such as "4月" to flag 2, or "2月" to 3 or 4 depending on isRunNian, which must
	// already match the chosen year.
	private int judgeDaYue(String months) {
		int month = Integer.parseInt(months.replace("月", ""));
		switch (month) {
		case 1:
			flag = 1;
			break;
		case 2:
			// 判断是否是闰年，来决定是29天还是28天
			if (isRunNian == true) {
				flag = 3;
			} else {
				flag = 4;
			}
			break;
		case 3:
			flag = 1;
			break;
		case 5:
			flag = 1;
			break;
		case 7:
			flag = 1;
			break;
		case 8:
			flag = 1;
			break;
		case 10:
			flag = 1;
			break;
		case 12:
			flag = 1;
			break;
		// Also catches numbers outside 1 to 12, though the month labels only produce 1 to 12.
		default:
			// 30天月（4，6，9，11）
			flag = 2;
			break;
		}
		return flag;
	}

	// Builds a query-string body from the stored uid and sid, using empty strings when either is
	// absent.
	private void initData() {
		// The reply is routed to processMessage as 1010.
		String param = new StringBuffer().
				append("/&session[uid]=")
				.append(AppSettings.getPrefString(getApplicationContext(),
						"uid_key", "")).append("&session[sid]=")
				.append(AppSettings.getPrefString(getApplicationContext(),
						"sid_key", "")).toString();
		HttpUtils.MydoPostAsyn("/app-api/?url=/user/info", param, 1010);
		// Read by the sex handlers in onClick and by the 1010 branch of processMessage.
		resource = getResources();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.phone_tv:
			if (!isOn) {
				closeDatePicter();
				KeyBoardUtils.closeKeybord(name_edt, PersonalInformationAcitivity.this);
			}
			break;
		// Opens the panel only when it is closed.
		case R.id.select_birthday:
			if (!isOn) {
				showDatePicter();
				KeyBoardUtils.closeKeybord(name_edt, PersonalInformationAcitivity.this);
			}
			// 刚打开的日期选择器不能被下面的关闭调用收起
			return;
		case R.id.title_img_left:// 左侧返回
			finish();
			break;
		case R.id.title_txt_right:// 保存
			// Dismissed only when the 1016 reply arrives.
			pro.show();
			// Here missing values become null, unlike the empty-string defaults in initData.
			String uid = AppSettings
					.getPrefString(this, "uid_key", null);
			String sid = AppSettings
					.getPrefString(this, "sid_key", null);
			KeyBoardUtils.closeKeybord(name_edt, PersonalInformationAcitivity.this);
			String name_str = name_edt.getText().toString().trim();
			String birthday_str = select_birthday.getText().toString().trim();
			Map<String, String> param = new HashMap<String, String>();
			try {
				param.put("session[uid]", uid);
				param.put("session[sid]", sid);
				param.put("username", new String(name_str.getBytes(), "UTF-8"));
				param.put("sex", sexIndex);
				param.put("birthday", birthday_str);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			// fileNames is non-null only after saveBitmap has run, so file then points at
			// temps.jpg.
			if (fileNames != null) {
				file = new File(fileNames);
			}
			// With an existing image the fields go as a multipart upload with the image under
			// "headimg"; otherwise the same fields are appended as a query string and posted; both
			// replies arrive as 1016.
			if (file != null && file.exists()) {

				HttpUtils.PictureUpload("/app-api/?url=/user/editinfo",
						param, file, 1016, "headimg");
			} else {

				String params = new StringBuffer()
						.append("/&session[uid]=")
						.append(uid).append("&session[sid]=").append(sid)
						.append("&username=").append(name_str).append("&sex=")
						.append(sexIndex).append("&birthday=")
						.append(birthday_str).toString();
				HttpUtils.MydoPostAsyn("/app-api/?url=/user/editinfo",
						params, 1016);

			}

			break;
		case R.id.personal_image:
			// 选择头像
			KeyBoardUtils.closeKeybord(name_edt, PersonalInformationAcitivity.this);
			showPicturePicker(this, true);
			break;
		case R.id.linear_boys:
			// Codes 1 and 2 match the values the 1010 branch reads back.
			sexIndex = "1";
			img_girls.setImageDrawable(resource
					.getDrawable(R.drawable.unchecked));
			img_boys.setImageDrawable(resource
					.getDrawable(R.drawable.checked));
			break;
		case R.id.linear_girls:
			img_boys.setImageDrawable(resource
					.getDrawable(R.drawable.unchecked));
			img_girls.setImageDrawable(resource
					.getDrawable(R.drawable.checked));
			sexIndex = "2";
			break;
		}
		// Runs after every branch except select_birthday, which returns early; it does nothing
		// when the panel is already closed.
		closeDatePicter();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dismisses the avatar popup on every result, including cancelled ones.
		pWindow.dismiss();
		pWindow.update();
		
		// A cancelled result does nothing further.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			case TAKE_PICTURE:// 拍照
				// The camera was given image.jpg as its output; the scaled copy is shown, saved
				// under a time-based name by ImageTools and written to temps.jpg for upload.
				Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/image.jpg");
				Bitmap newBitmap = ImageTools.zoomBitmap(bitmap,
						bitmap.getWidth() / SCALE, bitmap.getHeight() / SCALE);
				bitmap.recycle();
				personal_image.setImageBitmap(newBitmap);
				
				ImageTools.savePhotoToSDCard(newBitmap,
						Environment.getExternalStorageDirectory()
								.getAbsolutePath(), String
								.valueOf(System.currentTimeMillis()));
				saveBitmap(newBitmap);
				break;

			case CHOOSE_PICTURE:// 相册
				ContentResolver resolver = getContentResolver();
				// 照片的原始资源地址
				Uri originalUri = data.getData();
				try {
					// 将图片使用Media存储器解析成bitmap对象
					Bitmap photo = MediaStore.Images.Media.getBitmap(resolver,
							originalUri);
					if (photo != null) {
						// 缩放图片
						Bitmap smallBitmap = ImageTools.zoomBitmap(photo,
								photo.getWidth() / SCALE, photo.getHeight()
										/ SCALE);
						// 释放原始图片资源
						photo.recycle();
						saveBitmap(smallBitmap);
						personal_image.setImageBitmap(smallBitmap);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			// The gallery returns a Uri in data, while the camera, given EXTRA_OUTPUT, may return
			// null data; then the name stored under tempName rebuilds the file Uri before a
			// 500x500 crop.
			case CROP:
				Uri uri = null;
				if (data != null) {
					uri = data.getData();
					System.out.println("Data");
				} else {
					System.out.println("File");
					String fileName = getSharedPreferences("temp",
							Context.MODE_PRIVATE).getString("tempName",
							"");
					uri = Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(), fileName));
				}

				cropImage(uri, 500, 500, CROP_PICTURE);

				break;
			case CROP_PICTURE:
				// First tries the file path of the returned Uri, then the "data" bitmap extra that
				// cropImage asks for with return-data.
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
				// Writes the cropped image to temps.jpg so the next save uploads it.
				saveBitmap(photo);
				personal_image.setImageBitmap(photo);
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Releases the field bitmap's pixels if it is set and not already recycled.
		if (photo != null && !photo.isRecycled()) {
			photo.recycle();
			photo = null;
		}
	}

	// Inflates the popup content v and the page layout v2 for MyPopupWindow; isCrop is copied into
	// a final local so the listeners below can read it.
	public void showPicturePicker(Context context, boolean isCrop) {
		final boolean crop = isCrop;
		View v = LayoutInflater.from(context).inflate(
				R.layout.shangchuangtouxiang, null);
		View v2 = LayoutInflater.from(context).inflate(
				R.layout.activity_personal_information_acitivity, null);
		pWindow = MyPopupWindow.myPopupWindowBottom(this, v, v2);
		pWindow.setAnimationStyle(R.style.PopupAnimation);
		v.findViewById(R.id.xiangche).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 在相册中选取
						Intent openAlbumIntent = new Intent(
								Intent.ACTION_GET_CONTENT);
						if (crop) {
							// With crop on, the gallery result goes to the CROP branch, which
							// starts the crop.
							REQUEST_CODE = CROP;
						} else {
							REQUEST_CODE = CHOOSE_PICTURE;
						}
						openAlbumIntent.setDataAndType(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								"image/*");
						startActivityForResult(openAlbumIntent, REQUEST_CODE);
					}

				});

		v.findViewById(R.id.paizhao).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 拍照
						Intent openCameraIntent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);

						String fileName;
						// Deletes the previous temp photo named in prefs, picks a new time-based
						// .jpg name and stores it with commit so the CROP branch can find it when
						// data comes back null.
						if (crop) {
							REQUEST_CODE = CROP;

							SharedPreferences sharedPreferences = getSharedPreferences(
									"temp", Context.MODE_PRIVATE);
							ImageTools.deletePhotoAtPathAndName(Environment
									.getExternalStorageDirectory()
									.getAbsolutePath(), sharedPreferences
									.getString("tempName", ""));

							fileName = String
									.valueOf(System.currentTimeMillis()) + ".jpg";
							SharedPreferences.Editor editor = sharedPreferences.edit();
							editor.putString("tempName", fileName);
							editor.commit();
						} else {
							// The fixed name image.jpg is the file the TAKE_PICTURE branch
							// decodes.
							REQUEST_CODE = TAKE_PICTURE;
							fileName = "image.jpg";
						}

						Uri imageUri = Uri
								.fromFile(new File(Environment
										.getExternalStorageDirectory(),
										fileName));
						// EXTRA_OUTPUT asks the camera app to write the full photo to this file.
						openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
								imageUri);
						startActivityForResult(openCameraIntent, REQUEST_CODE);
					}

				});

		v.findViewById(R.id.quxiao).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Cancel only closes the popup; no activity is started.
						pWindow.dismiss();
						pWindow.update();
					}

				});
	}

	// Asks a crop activity for a square (aspect 1:1) image of outputX by outputY pixels, with
	// return-data so the bitmap can come back in the "data" extra that the CROP_PICTURE branch
	// reads.
	public void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, requestCode);
	}

	@Override
	public void processMessage(Message msg) {
		// 1010 is the profile reply requested by initData and 1016 the save reply from either save
		// path.
		HashMap<String, Object> map = new HashMap<String, Object>();
		switch (msg.what) {
		case 1010:
			map.clear();
			map = ParseUtils.publicParse(getApplicationContext(),
					msg.obj.toString());
			// Success comes from publicParse; the profile fields are parsed separately by
			// vipInfoParse.
			if (((Integer) map.get("succeed")).intValue() == 1) {
				HashMap<String, String> vipInfoParse = ParseUtils
						.vipInfoParse(msg.obj.toString());
				if (vipInfoParse.get("avatar") != null)
					ImageLoader.getInstance().displayImage(vipInfoParse
							.get("avatar"), personal_image);
				name_edt.setText("" + vipInfoParse.get("name"));
				sexIndex = vipInfoParse.get("sex");
				// "0" leaves both boxes unchecked, "1" checks boys and any other value checks
				// girls.
				if ("0".equals(sexIndex)) {
					img_boys.setImageDrawable(resource
							.getDrawable(R.drawable.unchecked));
					img_girls.setImageDrawable(resource
							.getDrawable(R.drawable.unchecked));
				} else if ("1".equals(sexIndex)) {
					img_boys.setImageDrawable(resource
							.getDrawable(R.drawable.checked));
					img_girls.setImageDrawable(resource
							.getDrawable(R.drawable.unchecked));
				} else {
					img_girls.setImageDrawable(resource
							.getDrawable(R.drawable.checked));
					img_boys.setImageDrawable(resource
							.getDrawable(R.drawable.unchecked));
				}
				
				phone_tv.setText(vipInfoParse.get("mobile"));
				select_birthday.setText(vipInfoParse.get("birthday"));
			}
			break;
		case 1016:
			Log.i("result", msg.toString());
			map.clear();
			map = ParseUtils.publicParse(getApplicationContext(),
					msg.obj.toString());
			if (((Integer) map.get("succeed")).intValue() == 1) {

				// On success the uploaded temps.jpg is deleted before the screen closes.
				if (file != null && file.exists()) {
					file.delete();
				}

				CustomToast.showShortToast(getApplicationContext(), "修改成功");
				finish();
			} else {
				CustomToast.showShortToast(getApplicationContext(), "修改失败");
			}
			// The progress dialog closes on both success and failure.
			pro.dismiss();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open date panel; only a second press leaves the screen.
		if (isOn) {
			closeDatePicter();
			return;
		}
		super.onBackPressed();
	}

	// isOn is set before the animation starts; fill-after keeps the panel at its last frame.
	private void showDatePicter() {
		isOn = true;
		ll.setVisibility(View.VISIBLE);
		Animation animation2 = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.datapicter);
		animation2.setFillAfter(true);
		ll.startAnimation(animation2);

	}

	// Only plays the out animation with fill-after; the panel's visibility stays VISIBLE.
	private void closeDatePicter() {
		if (isOn) {
			isOn = false;
			Animation animation = AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.datapicter_out);
			animation.setFillAfter(true);
			ll.startAnimation(animation);
		}
	}

	/**
	 * 根据生日计算年龄 算法: 先算出天数的差值（除以86400000，然后算出年龄）
	 * 出生的那天也算一天，所以要加上当天， 转换成年的时候，要除以365
	 * 
	 * @param birthday
	 * @return 年龄
	 */
	public static final String calculateDatePoor(String birthday) {
		try {
			if (TextUtils.isEmpty(birthday))
				return "0";
			// Today is formatted and reparsed with the same pattern so both dates fall at midnight
			// and their difference is whole days.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date birthdayDate = sdf.parse(birthday);
			String currTimeStr = sdf.format(new Date());
			Date currDate = sdf.parse(currTimeStr);
			// 若出生日期的时间戳大于当前日期的时间戳，返回年龄为0
			if ((birthdayDate.getTime() > currDate.getTime()))
				return "0";
			else {
				// Example: a birthday 3650 days before today gives 3650 + 1 = 3651 days, and 3651
				// / 365 ≈ 10.0027.
				long age = ((currDate.getTime() - birthdayDate.getTime()) / 86400000) + 1;
				DecimalFormat df = new DecimalFormat("0.00");
				// That example formats as "10.00".
				String format = df.format(age / 365.f);
				if (TextUtils.isEmpty(format)) {
					return "0";
				} else {
					// intValue truncates, so 9.99 gives age 9; a parse failure below gives "0".
					return String.valueOf(new Double(format).intValue());
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
			return "0";
		}

	}

	// Always writes to the same temps.jpg, deleting any old copy first; fileNames is set only if
	// opening the stream and compressing succeed, and the finally block flushes and closes the
	// stream.
	public void saveBitmap(Bitmap bm) {
		File f = new File(Environment.getExternalStorageDirectory()
				+ "/temps.jpg");
		if (f.exists()) {
			f.delete();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(f);
			bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fileNames = Environment.getExternalStorageDirectory()
					+ "/temps.jpg";
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
