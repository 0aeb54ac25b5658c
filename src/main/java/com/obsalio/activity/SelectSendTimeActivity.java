/*
 * Screen for choosing a delivery date and a delivery time slot, then confirming the choice with a
 * server before returning it to the caller. onCreate reads the session ids, fills the year, month
 * and day pickers with today selected, and requests the slot lists. The reply with code 1021 fills
 * TimeList: index 0 holds today's slots and index 1 holds the slots offered for later days. The
 * date picker listeners keep the choice from falling before today and write it into date_tv
 * through the shared buffers and setResult. Saving sends the chosen slot with code 4914, and a
 * reply with "data" returns the date and slot as the activity result.
 */
package com.obsalio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obsalio.base.BaseActivity;
import com.obsalio.model.SendTimePojo;
import com.obsalio.util.AppSettings;
import com.obsalio.util.AutoLoginUtils;
import com.obsalio.util.HttpUtils;
import com.obsalio.util.TimeUtils;
import com.obsalio.view.CustomToast;
import com.obsalio.view.MyPopupWindow;
import com.obsalio.view.MyProgressDialog;
import com.obsalio.view.PickerView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectSendTimeActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * uid and sid come from preferences and go into every request; string holds the optional
	 * "type" extra, a date part and a slot part joined by a comma, with the date split on "-".
	 */
	private String uid, sid, string;
	private PickerView day_pv, month_pv, year_pv, hour_pv;
	private List<SendTimePojo> month;
	private List<SendTimePojo> days;
	private List<SendTimePojo> years;
	private List<SendTimePojo> munite;
	/**
	 * Today's parts come from TimeUtils; the listeners compare them with the selection both as
	 * parsed ints and as strings.
	 */
	private String curYear, curMonth, curDay;
	/**
	 * yearBuf, monthBuf, dayBuf and hourBuf hold picker text with its suffix still on; getNum and
	 * getNumStr strip that suffix when reading them.
	 */
	private StringBuffer yearBuf = new StringBuffer();
	private StringBuffer monthBuf = new StringBuffer();
	private StringBuffer dayBuf = new StringBuffer();
	private StringBuffer hourBuf = new StringBuffer();
	private Animation animation_in, animation_in2, animation_out, animation_out2;
	/**
	 * These two flags guard against opening a panel twice and make the close methods act only on
	 * an open panel.
	 */
	private boolean datePicterIsOpen;
	private boolean hourPicterIsOpen;
	/**
	 * Selected date parts without suffix; selected is the day.
	 */
	private String selectYear, selectMonth;
	private String selected;
	private LinearLayout ll, hour_ll;
	/**
	 * True when the chosen date is not today, so the later-day slot list at TimeList index 1
	 * applies.
	 */
	private boolean flag = false;
	private TextView date_tv, hour_tv;

	/**
	 * One inner list per entry of the server's shipping_time array, added even when empty so that
	 * index 0 stays today's slots and index 1 the later-day slots.
	 */
	private ArrayList<ArrayList<SendTimePojo>> TimeList = new ArrayList<ArrayList<SendTimePojo>>();
	private ArrayList<ArrayList<String>> TimeId = new ArrayList<ArrayList<String>>();
	
	private MyProgressDialog dialog;
	private PopupWindow popupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initData because initData sets data and listeners on the
		// pickers it finds; the dialog shown here is dismissed only in the 1021 branch of
		// processMessage.
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_select_send_time);

		dialog = new MyProgressDialog(SelectSendTimeActivity.this, "");
		dialog.show();

		uid = AppSettings.getPrefString(getApplicationContext(), "uid_key","");
		sid = AppSettings.getPrefString(getApplicationContext(), "sid_key","");

		initView();
		initData();
		initServiceSendTime();

		// A "type" extra overrides the today defaults that initData just set, filling both text
		// views and the selected date parts from its date and slot parts.
		string = getIntent().getStringExtra("type");
		if (string != null && !"".equals(string)) {
			date_tv.setText(string.split(",")[0]);
			hour_tv.setText(string.split(",")[1]);
			String str[] = string.split(",")[0].split("-");
			selectYear = str[0];
			selectMonth = str[1];
			selected = str[2];

		} else {

			date_tv.setText(curYear + "-" + curMonth + "-" + curDay);
			selectYear = curYear;
			selectMonth = curMonth;
			selected = curDay;

		}

	}

	private void initView() {

		// Every clickable view in this layout routes to onClick, where the view id picks the
		// action.
		TextView title_txt_right = (TextView) findViewById(R.id.title_txt_right);
		title_txt_right.setOnClickListener(this);
		title_txt_right.setVisibility(View.VISIBLE);
		title_txt_right.setText("确定");

		day_pv = (PickerView) findViewById(R.id.day_pv);
		month_pv = (PickerView) findViewById(R.id.month_pv);
		year_pv = (PickerView) findViewById(R.id.year_pv);
		hour_pv = (PickerView) findViewById(R.id.hour_pv);

		TextView titile = (TextView) findViewById(R.id.title_txt_center);
		titile.setText("选择配送时间");
		findViewById(R.id.title_img_left).setOnClickListener(this);

		date_tv = (TextView) findViewById(R.id.date_tv);
		hour_tv = (TextView) findViewById(R.id.hour_tv);
		date_tv.setOnClickListener(this);
		hour_tv.setOnClickListener(this);

		findViewById(R.id.date_ll).setOnClickListener(this);
		findViewById(R.id.time_ll).setOnClickListener(this);
		ll = (LinearLayout) findViewById(R.id.ll);
		hour_ll = (LinearLayout) findViewById(R.id.hour_ll);
		// The two animation pairs are loaded here so the open and close methods can start them
		// without reloading.
		openTimePicker1();
		openTimePicker2();

		findViewById(R.id.save).setOnClickListener(this);
	}

	private void openTimePicker1() {

		// fillAfter keeps the panel at the animation's end position; separate pairs let the date
		// and hour panels animate independently.
		animation_in = AnimationUtils
				.loadAnimation(this, R.anim.datapicter);
		animation_in.setFillAfter(true);
		animation_out = AnimationUtils.loadAnimation(this,
				R.anim.datapicter_out);
		animation_out.setFillAfter(true);
	}

	private void openTimePicker2() {

		animation_in2 = AnimationUtils.loadAnimation(this,
				R.anim.datapicter);
		animation_in2.setFillAfter(true);
		animation_out2 = AnimationUtils.loadAnimation(this,
				R.anim.datapicter_out);
		animation_out2.setFillAfter(true);
	}

	@Override
	public void processMessage(Message message) {

		String result;

		switch (message.what) {
		// Reply to initServiceSendTime: data.shipping_time is an array whose entries each carry a
		// shipping_times array of objects with id and timechar.
		case 1021:
			result = message.obj.toString();
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.has("data")) {

					JSONObject dataJson = jsonObject.getJSONObject("data");
					JSONArray dataArray = dataJson.getJSONArray("shipping_time");

					for (int i = 0; i < dataArray.length(); i++) {
						ArrayList<SendTimePojo> send = new ArrayList<SendTimePojo>();
						JSONObject jsonPojo = dataArray.getJSONObject(i);

						JSONArray titleArray = jsonPojo.getJSONArray("shipping_times");

						if (titleArray.length() > 0) {
							int size = titleArray.length();
							for (int j = 0; j < size; j++) {
								JSONObject js = titleArray.getJSONObject(j);
								SendTimePojo pojo = new SendTimePojo();
								pojo.setId(js.getString("id"));
								pojo.setTimechar(js.getString("timechar"));
								send.add(pojo);
							}
						}
						TimeList.add(send);
					}
				} else {
					// Without "data", status.error_desc is shown and the screen closes; one
					// specific message first triggers AutoLoginUtils.login.
					JSONObject status = jsonObject.getJSONObject("status");
					String error = status.getString("error_desc");
					if (error.equals("您的帐号已过期")) {
						AutoLoginUtils.login(this);
						finish();
					}
					CustomToast.showShortToast(this, error);
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// This runs after a JSON error too, since the catch falls through: with no lists or no
			// slots today the hour picker is hidden, otherwise it starts on today's slots.
			if (TimeList.isEmpty() || TimeList.get(0).size() <= 0) {
				hour_pv.setVisibility(View.GONE);
			} else {
				hour_pv.setData(TimeList.get(0));
			}
			// A choice handed in keeps its slot, from a later day's slots when its day is not today.
			if (string != null && !"".equals(string)) {
				if (!(selectYear + "-" + selectMonth + "-" + selected).equals(curYear + "-" + curMonth + "-" + curDay)
						&& TimeList.size() > 1) {
					hour_pv.setData(TimeList.get(1));
					hour_pv.setVisibility(View.VISIBLE);
				}
				// The handed-in slot text is reselected by value in whichever list the picker now
				// holds.
				hour_pv.setSelected(string.split(",")[1]);
			}

			// Closes the dialog opened in onCreate, also after a failed parse.
			dialog.dismiss();
			break;

		// Reply to checkTime; the slot is read again from the hour picker's current index, so it
		// matches what was sent only if the picker was not moved meanwhile.
		case 4914:
			String date = date_tv.getText().toString();
			String hour = hour_tv.getText().toString();

			List<SendTimePojo> list = hour_pv.getData();
			SendTimePojo timeIdP = list.get(hour_pv.getmCurrentSelected());

			String ss = (String) message.obj;

			try {
				final JSONObject timeObject = new JSONObject(ss);

				if (timeObject.has("data")) {
					Intent intent = new Intent(SelectSendTimeActivity.this,
							OrderDetailActivity.class);
					// "type" repeats the date and slot in the same comma form onCreate parses, so
					// passing it back in reopens the screen on this choice.
					intent.putExtra("type", date + "," + hour);
					intent.putExtra("date", date_tv.getText().toString());
					intent.putExtra("timeid", timeIdP.getId());
					intent.putExtra("timestr", timeIdP.getTimechar());
					setResult(RESULT_OK, intent);
					finish();
				} else {
					// Unlike the 1021 branch, a refused slot leaves the screen open so the user
					// can pick another.
					JSONObject status = timeObject.getJSONObject("status");
					String error = status.getString("error_desc");
					if (error.equals("您的帐号已过期")) {
						AutoLoginUtils.login(this);
						finish();
					}
					CustomToast.showShortToast(SelectSendTimeActivity.this, error);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Posts act=checkShippingTime with the session ids and the slot's id, text and date, tagged
	 * 4914 so the reply lands in the 4914 branch of processMessage.
	 */
	private void checkTime(String timeId, String timeName, String date) {

		String params = "/&act=checkShippingTime&session[uid]=" + uid
				+ "&session[sid]=" + sid + "&shipping_time[id]=" + timeId
				+ "&shipping_time[timestr]=" + timeName + "&shipping_time[date]=" + date;

		HttpUtils.MydoPostAsyn("/app-api/?url=/onestepbuy", params, 4914);
	}

	@Override
	public void onClick(View v) {

		// The row and its text view open the same panel, each only when it is closed; the back
		// icon and both confirm views close any open panel.
		switch (v.getId()) {

		case R.id.date_ll:
			if (!datePicterIsOpen) {
				dateChange();
			}
			break;

		case R.id.date_tv:

			if (!datePicterIsOpen) {
				dateChange();
			}
			break;

		case R.id.time_ll:
			if (!hourPicterIsOpen) {
				timeChange();
			}

			break;

		case R.id.hour_tv:
			if (!hourPicterIsOpen) {
				timeChange();
			}

			break;

		case R.id.title_img_left:

			closeDatePicterView();
			closeHourPicterView();
			finish();

			break;

		case R.id.save:
		case R.id.title_txt_right:

			String date = date_tv.getText().toString();
			String hour = hour_tv.getText().toString();
			
			 // Both text views must be non-empty before anything is sent.
			 if ("".equals(date)) { 
				 CustomToast.showShortToast(this, "日期不能为空！"); 
				 break; 
			 }
			 
			 if ("".equals(hour)) {
				 CustomToast.showShortToast(this, "时间不能为空！");
				 break;
			 }

			// The slot sent is the hour picker's current item, not hour_tv's text.
			List<SendTimePojo> list = hour_pv.getData();
			SendTimePojo timeIdP = list.get(hour_pv.getmCurrentSelected());
			checkTime(timeIdP.getId(), timeIdP.getTimechar(), date_tv.getText().toString());

			closeDatePicterView();
			closeHourPicterView();

			break;

		default:
			break;
		}

	}

	private void dateChange() {

		// The hour panel is closed and hidden at once so only one panel shows at a time.
		closeHourPicterView();
		hour_ll.setVisibility(View.INVISIBLE);

		if (!datePicterIsOpen) {

			datePicterIsOpen = true;
			ll.setVisibility(View.VISIBLE);
			ll.startAnimation(animation_in);

			// Each opening moves the pickers back to the handed-in date, with the suffixes the
			// picker entries carry.
			if (string != null && !"".equals(string)) {

				String strspl[] = string.split(",");
				String str[] = strspl[0].split("-");

				year_pv.setSelected(str[0] + "年");
				month_pv.setSelected(str[1] + "月");
				day_pv.setSelected(str[2] + "日");
				selectYear = str[0];
				selectMonth = str[1];
				selected = str[2];
			}
		}
	}

	/**
	 * Picks the slot list by comparing the selected date with today: today uses TimeList index 0,
	 * any other date index 1.
	 */
	private void timeChange() {

		closeDatePicterView();

		if (Integer.parseInt(selectYear) == Integer.parseInt(curYear)
				&& Integer.parseInt(selectMonth) == Integer.parseInt(curMonth)
				&& Integer.parseInt(selected) == Integer.parseInt(curDay)) {
			flag = false;
		} else {
			flag = true;
		}

		if (flag) {

			hour_pv.setData(TimeList.get(1));
			hour_pv.setVisibility(View.VISIBLE);

			TimeList.get(1).get(TimeList.get(1).size() / 2);
			// The default slot is the middle one; with five slots, 5 / 2 gives index 2.
			hour_tv.setText(TimeList.get(1)
					.get(TimeList.get(1).size() / 2).getTimechar());

			if (!hourPicterIsOpen) {

				hourPicterIsOpen = true;
				hour_ll.setVisibility(View.VISIBLE);
				hour_ll.startAnimation(animation_in2);

				if (string != null && !"".equals(string)) {

					String strspl[] = string.split(",");

					hour_pv.setSelected(strspl[1]);
					hour_tv.setText(strspl[1]);

				}
			}

		} else {

			// With no slots left today, a popup is shown instead; its yes button resets date_tv to
			// today and opens the date panel.
			int size = TimeList.get(0).size();

			if (size <= 0) {

				View popUpLayoutView = LayoutInflater.from(this).inflate(R.layout.popuwindow_layout, null);
				popupWindow = MyPopupWindow.myPopupWindow(SelectSendTimeActivity.this, popUpLayoutView, LayoutInflater.from(SelectSendTimeActivity.this).inflate(R.layout.activity_select_send_time, null));
				Button yes_btn = (Button) popUpLayoutView.findViewById(R.id.yes_btn);
				yes_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						date_tv.setText(curYear + "-" + curMonth + "-"+ curDay);
						hour_tv.setHint("请选择配送时间");
						if (!datePicterIsOpen) {
							if (string != null && !"".equals(string)) {
								String strspl[] = string.split(",");
								String str[] = strspl[0].split("-");
								year_pv.setSelected(str[0] + "年");
								month_pv.setSelected(str[1] + "月");
								day_pv.setSelected(str[2] + "日");
								selectYear = str[0];
								selectMonth = str[1];
								selected = str[2];
							}

							datePicterIsOpen = true;
							ll.setVisibility(View.VISIBLE);
							ll.startAnimation(animation_in);
						}
						popupWindow.dismiss();
					}
				});

			} else {

				hour_pv.setData(TimeList.get(0));
				hour_pv.setVisibility(View.VISIBLE);

				TimeList.get(0).get(TimeList.get(0).size() / 2);
				hour_tv.setText(TimeList.get(0)
						.get(TimeList.get(0).size() / 2).getTimechar());

				if (!hourPicterIsOpen) {

					hourPicterIsOpen = true;
					hour_ll.setVisibility(View.VISIBLE);
					hour_ll.startAnimation(animation_in2);

					if (string != null && !"".equals(string)) {

						String strspl[] = string.split(",");

						strspl[0].split("-");
						hour_pv.setSelected(strspl[1]);

					}
				}
			}

		}
	}

	/**
	 * Fills the date pickers and their listeners; each listener updates the selected parts and
	 * buffers, then judgeDate and setResult bring the day picker and date_tv in line.
	 */
	private void initData() {

		curYear = TimeUtils.getYear();
		curMonth = TimeUtils.getMonth();
		curDay = TimeUtils.getDay();
		selectYear = curYear;
		selectMonth = curMonth;
		selected = curDay;
		int cYear = Integer.parseInt(curYear);
		month = new ArrayList<SendTimePojo>();
		days = new ArrayList<SendTimePojo>();
		years = new ArrayList<SendTimePojo>();
		munite = new ArrayList<SendTimePojo>();

		yearBuf.append(curYear);
		monthBuf.append(curMonth);
		dayBuf.append(curDay);

		// Month entries run "01月" to "12月", zero-padded to match the padded month TimeUtils
		// returns.
		for (int i = 1; i < 13; i++) {
			SendTimePojo timePojo = new SendTimePojo();

			if (i < 10) {
				timePojo.setTimechar("0" + i + "月");
			} else {
				timePojo.setTimechar(i + "月");
			}
			month.add(timePojo);
		}

		for (int i = 1; i < 32; i++) {
			SendTimePojo dayPojo = new SendTimePojo();
			if (i < 10) {
				dayPojo.setTimechar("0" + i + "日");
			} else {
				dayPojo.setTimechar(i + "日");
			}
			days.add(dayPojo);
		}

		for (int i = 1; i < 32; i++) {
			SendTimePojo dayPojo = new SendTimePojo();
			if (i < 10) {
				dayPojo.setTimechar("0" + i + "日");
			} else {
				dayPojo.setTimechar(i + "日");
			}
			days.add(dayPojo);
		}

		// Sixty years from thirty before the current year to twenty-nine after it; for year Y the
		// last entry is Y+29.
		for (int i = cYear - 30; i < (cYear + 30); i++) {
			SendTimePojo yearPojo = new SendTimePojo();
			yearPojo.setTimechar(i + "年");
			years.add(yearPojo);
		}

		for (int i = 0; i < 60; i++) {
			SendTimePojo mPojo = new SendTimePojo();
			if (i < 10) {
				mPojo.setTimechar("0" + i);
			} else {
				mPojo.setTimechar(i + "");
			}
			munite.add(mPojo);
		}

		year_pv.setData(years);

		// The year picker is selected by index, found by matching the current year's entry text.
		for (int i = 0; i < years.size(); i++) {

			if (years.get(i).getTimechar().equals(curYear + "年")) {
				year_pv.setSelected(i);
				year_pv.setmCurrentSelected(i);
			}

		}

		year_pv.setOnSelectListener(new PickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {

				// Strips the one-character suffix, so the year entry's text yields the bare year.
				selectYear = text.substring(0, text.length() - 1);

				// A later year takes the later-day slots; the same year pulls the month picker up
				// to the current month if it shows an earlier one; an earlier year snaps back to
				// the current year.
				if (Integer.parseInt(selectYear) > Integer.parseInt(curYear)) {

					year(text);
					hour_pv.setData(TimeList.get(1));
					flag = true;
				} else if (Integer.parseInt(selectYear) == Integer
						.parseInt(curYear)) {

					year(text);

					if (Integer.parseInt(selectMonth) < Integer
							.parseInt(curMonth)) {

						month_pv.setSelected(curMonth + "月");
					}
				} else {

					selectYear = curYear;
					yearBuf.delete(0, yearBuf.length());
					yearBuf.append(curYear);
					year_pv.setSelected(curYear + "年");

					judgeDate();
					setResult();
				}

				// On today with no slots left today, hour_tv gets the prompt hint; the same check
				// ends the month and day listeners.
				if (selectYear.equals(curYear)
						&& selectMonth.equals(curMonth)
						&& selected.equals(curDay)
						&& TimeList.get(0).size() <= 0) {
					hour_tv.setHint("请选择配送时间");

				}

			}

			private void year(String text) {
				yearBuf.delete(0, yearBuf.length());
				yearBuf.append(text);
				judgeDate();
				setResult();
			}

		});

		month_pv.setData(month);

		month_pv.setSelected(curMonth + "月");
		month_pv.setOnSelectListener(new PickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {

				selectMonth = text.substring(0, text.length() - 1);

				// Any later year or later month is accepted; the current month also lifts an
				// earlier day to today; an earlier month snaps the picker back to the current
				// month.
				if (Integer.parseInt(selectYear) > Integer.parseInt(curYear)) {

					monthBuf.delete(0, monthBuf.length());
					monthBuf.append(text);
					judgeDate();
					setResult();
					hour_pv.setData(TimeList.get(1));
					flag = true;
				} else if (Integer.parseInt(selectMonth) > Integer
						.parseInt(curMonth)) {

					monthBuf.delete(0, monthBuf.length());
					monthBuf.append(text);
					judgeDate();
					setResult();
					flag = true;
				} else if (Integer.parseInt(selectMonth) == Integer
						.parseInt(curMonth)) {

					monthBuf.delete(0, monthBuf.length());
					monthBuf.append(text);
					if (Integer.parseInt(selected) < Integer
							.parseInt(curDay)) {
						day_pv.setSelected(curDay + "日");
						selected = curDay;
					}
					judgeDate();
					setResult();
				} else {

					monthBuf.delete(0, monthBuf.length());
					monthBuf.append(curMonth);
					month_pv.setSelected(curMonth + "月");

					judgeDate();
					setResult();
				}

				if (selectYear.equals(curYear)
						&& selectMonth.equals(curMonth)
						&& selected.equals(curDay)
						&& TimeList.get(0).size() <= 0) {
					hour_tv.setHint("请选择配送时间");

				}

			}
		});

		day_pv.setData(days);

		day_pv.setSelected(curDay + "日");
		day_pv.setOnSelectListener(new PickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {

				selected = text.substring(0, text.length() - 1);

				// The day is accepted when the month is later, the year is later, or the day is
				// not before today's, in that order of checks; otherwise the picker returns to
				// today.
				if (Integer.parseInt(selectMonth) > Integer.parseInt(curMonth)) {

					dayBuf.delete(0, dayBuf.length());
					dayBuf.append(text);
					judgeDate();
					setResult();

					hour_pv.setData(TimeList.get(1));
					flag = true;
				} else if (Integer.parseInt(selectYear) > Integer
						.parseInt(curYear)) {

					dayBuf.delete(0, dayBuf.length());
					dayBuf.append(text);

					judgeDate();
					setResult();

					hour_pv.setData(TimeList.get(1));
					flag = true;
				} else if (Integer.parseInt(selected) >= Integer
						.parseInt(curDay)) {

					dayBuf.delete(0, dayBuf.length());
					dayBuf.append(text);

					judgeDate();
					setResult();

					hour_pv.setData(TimeList.get(1));
					flag = true;
				} else {

					selected = curDay;
					dayBuf.delete(0, dayBuf.length());
					dayBuf.append(curDay);
					judgeDate();
					day_pv.setSelected(curDay + "日");
					setResult();
				}

				if (selectYear.equals(curYear)
						&& selectMonth.equals(curMonth)
						&& selected.equals(curDay)
						&& TimeList.get(0).size() <= 0) {

					hour_tv.setHint("请选择配送时间");
					// The day listener also clears hour_tv, so a slot picked for another day is
					// not kept for today.
					hour_tv.setText("");

				}

			}
		});

		// Choosing a slot copies its text through hourBuf into hour_tv.
		hour_pv.setOnSelectListener(new PickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {

				hourBuf.delete(0, hourBuf.length());
				hourBuf.append(text);
				setHourResult();

			}
		});

	}

	/**
	 * Non-lenient parsing rejects out-of-range fields, such as day 30 in month 02, and any
	 * exception from parse gives false.
	 */
	public static boolean isValidDate(String s) {
		DateFormat dateFormat = null;
		dateFormat = new SimpleDateFormat("yyyy/MM/dd");
		dateFormat.setLenient(false);

		try {
			dateFormat.parse(s);
			return true;
		} catch (Exception e) {

			return false;
		}
	}

	/**
	 * Uses the same yyyy/MM/dd pattern as isValidDate, so its output passes that check.
	 */
	public static String formatDate(Date date) {
		DateFormat dateFormat = null;
		dateFormat = new SimpleDateFormat("yyyy/MM/dd");
		dateFormat.setLenient(false);
		return dateFormat.format(date);
	}

	/**
	 * Requests the slot lists with act=getShippingTime, tagged 1021 to match the first branch of
	 * processMessage.
	 */
	private void initServiceSendTime() {

		String params = "/&act=getShippingTime&session[uid]=" + uid
				+ "&session[sid]=" + sid;
		HttpUtils.MydoPostAsyn("/app-api/?url=/onestepbuy", params, 1021);
	}

	/**
	 * The day comes from the day picker's strBuf when it has text, otherwise from dayBuf;
	 * getNumStr returns null for an empty buffer, which string concatenation writes as "null".
	 */
	private void setResult() {

		if (day_pv.strBuf.toString().length() > 0) {
			date_tv.setText(getNumStr(yearBuf, "年") + "-"
					+ getNumStr(monthBuf, "月") + "-"
					+ getNumStr(day_pv.strBuf, "日"));

		} else {
			date_tv.setText(getNumStr(yearBuf, "年") + "-"
					+ getNumStr(monthBuf, "月") + "-"
					+ getNumStr(dayBuf, "日"));
		}

	}

	/**
	 * Moves the day picker to the month's last valid day when day 29 to 31 does not exist; dayBuf
	 * itself is left unchanged.
	 */
	protected void judgeDate() {
		int day = getNum(dayBuf, "日");
		int year = getNum(yearBuf, "年");
		int month = getNum(monthBuf, "月");

		if (day == 29 || day == 30 || day == 31) {
			switch (month) {
			case 2:
				// Gregorian leap rule: 2000 is divisible by 400 and keeps day 29, while 1900 is
				// divisible by 100 but not 400 and drops to 28.
				if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
					if (getNum(dayBuf, "日") == 30) {
						day_pv.setSelected("29日");
					} else if (getNum(dayBuf, "日") == 31) {
						day_pv.setSelected("29日");
					}
				} else {
					if (getNum(dayBuf, "日") == 29) {
						day_pv.setSelected("28日");
					} else if (getNum(dayBuf, "日") == 30) {
						day_pv.setSelected("28日");
					} else if (getNum(dayBuf, "日") == 31) {
						day_pv.setSelected("28日");
					}
				}
				break;
			case 4:
			case 6:
			case 9:
			case 11:
				// For the 30-day months, a 31st is set to "30日".
				if (day == 31) {
					day_pv.setSelected("30日");
				}
				break;
			}

		}

	}

	/**
	 * Removes the suffix and parses the rest, so "02月" gives 2; an empty buffer gives 0, and
	 * leftover non-digits throw NumberFormatException.
	 */
	private int getNum(final StringBuffer strBuffer, final String replaceString) {
		int num;
		if (strBuffer.toString().length() != 0) {
			num = Integer.parseInt(strBuffer.toString().replace(replaceString,
					""));
		} else {
			num = 0;
		}
		return num;
	}

	/**
	 * Same stripping without parsing, so "02月" gives "02" and keeps its zero; an empty buffer
	 * gives null.
	 */
	private String getNumStr(final StringBuffer strBuffer,
			final String replaceString) {
		String numStr;
		if (strBuffer.toString().length() != 0) {
			numStr = strBuffer.toString().replace(replaceString, "");
		} else {
			numStr = null;
		}
		return numStr;
	}

	/**
	 * The flag clears at once so the panel can reopen, and after 1000 ms a new Timer posts message
	 * 1 so the handler hides the panel on the thread that owns it.
	 */
	private void closeDatePicterView() {

		if (datePicterIsOpen) {

			datePicterIsOpen = false;
			ll.startAnimation(animation_out);
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					handler.sendEmptyMessage(1);

				}
			}, 1000);
		}

	}

	/**
	 * Same as closeDatePicterView for the hour panel, posting message 2.
	 */
	private void closeHourPicterView() {
		if (hourPicterIsOpen) {

			hourPicterIsOpen = false;
			hour_ll.startAnimation(animation_out2);

			Timer timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					handler.sendEmptyMessage(2);

				}
			}, 1000);

		}

	}

	private void setHourResult() {
		hour_tv.setText(hourBuf.toString());
	}

	/**
	 * Created on the activity's thread, so the Timer threads' messages are handled there: 1 hides
	 * the date panel ll, 2 clears and hides hour_ll.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:
				hour_ll.clearAnimation();
				ll.setVisibility(View.GONE);
				break;

			case 2:

				hour_ll.clearAnimation();
				hour_ll.setVisibility(View.GONE);

				break;

			default:
				break;
			}

		};

	};

	@Override
	public void onBackPressed() {

		// Back first closes any open panel and leaves the screen only when none is open.
		if (datePicterIsOpen || hourPicterIsOpen) {

			closeDatePicterView();
			closeHourPicterView();

		} else {

			super.onBackPressed();
		}
	}

}
