/*
 * Shows the signed-in user's total money and total credit, and opens the balance, credit or coupon
 * screen when one of the property rows is tapped. onCreate binds the views and then sends an
 * asynchronous post with the stored uid and sid under code 1018. processMessage receives the reply
 * under that code and fills the two text views. The balance screen is opened for a result so a
 * changed balance can be written back through onActivityResult.
 */
package com.obsalio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obsalio.base.BaseActivity;
import com.obsalio.model.MyPropertyEntity;
import com.obsalio.util.AppSettings;
import com.obsalio.util.HttpUtils;

/**
 * 我的资产
 */
public class MyPropertyActivity extends BaseActivity {
	/**
	 * score shows total_credit and money shows total_money from the 1018 reply; money can also be
	 * overwritten by the balance screen's result.
	 */
	private TextView score, money;
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_img_left:
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_property);
		initView();
		initData();
	}

	private void initData() {
		String uid = AppSettings.getPrefString(this, "uid_key", null);
		String sid = AppSettings.getPrefString(this, "sid_key", null);
        String param="/&session[uid]="+uid+"&session[sid]="+sid;
		// The code 1018 is the msg.what value that processMessage matches to handle this reply.
		HttpUtils.MydoPostAsyn("/app-api/?url=/user/myproperty", param,
				1018);
	}

	private void initView() {
		findViewById(R.id.title_img_left).setOnClickListener(listener);
		((TextView) findViewById(R.id.title_txt_center)).setText("我的资产");
		score = (TextView) findViewById(R.id.score);
		money = (TextView) findViewById(R.id.money);
	}

	@Override
	public void processMessage(Message msg) {
		switch (msg.what) {
		case 1018:
			String strData = msg.obj.toString();
			Gson gson = new Gson();
			MyPropertyEntity myPro = gson.fromJson(strData,
					MyPropertyEntity.class);
			// The views are filled only when succeed equals 1; on any other status they keep the
			// text they already had.
			if (myPro.getStatus().getSucceed() == 1) {
				money.setText(myPro.getData().getTotal_money());
				score.setText(myPro.getData().getTotal_credit());
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Routes taps on the three property rows; only the coupon row closes this screen after
	 * starting the next one.
	 */
	public void onclick(View v){
		switch (v.getId()) {
		case R.id.property_money:
			Intent intent=new Intent(this,MyBalanceActivity.class);
			// Request code 100 is the one onActivityResult checks for.
			startActivityForResult(intent, 100);
			break;
		case R.id.property_jifen:
			Intent intent2=new Intent(this,ScoreActivity.class);
			startActivity(intent2);
			break;
        case R.id.property_daijinquan:
        	Intent intent3=new Intent(this,PersonalCouponActivity.class);
			startActivity(intent3);
        	finish();
            break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 200 for request 100 carries a "money" extra; a null extra leaves the
		// shown balance as it was.
		if(requestCode==100&&resultCode==200){
			String m=data.getStringExtra("money");
			if(m!=null){
				money.setText(m);
			}
		}
	}
}
