/*
 * Lets the user rate delivery and service and review each item of one order. onCreate reads the
 * session ids and the order id, then requests the order's goods; reply 1035 fills orderEntities
 * and the list adapter. Submitting turns those entities into a JSON list and sends it with the two
 * star ratings. On a successful 1036 reply it publishes an update event carrying the order id and
 * list position so the order list can refresh, then closes.
 */
package com.obsalio.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obsalio.adapter.CommodityAdapter;
import com.obsalio.base.BaseActivity;
import com.obsalio.base.BaseApplication;
import com.obsalio.jsondata.NetDataJson;
import com.obsalio.model.CommentDataEntity;
import com.obsalio.model.OrderEntity;
import com.obsalio.util.AppSettings;
import com.obsalio.util.AutoLoginUtils;
import com.obsalio.util.HttpUtils;
import com.obsalio.view.CustomToast;
import com.obsalio.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论
 * 
 *
 */
public class CommentActivity extends BaseActivity implements OnClickListener {
	private XListView comment_xListView;

	private CommodityAdapter adapter;

	private View footer_view;

	private String sid;

	private String uid;

	private String order_id;

	private String result;

	/**
	 * Set only by the 1035 reply; the same list is handed to the adapter and later read when the
	 * review is submitted.
	 */
	private ArrayList<OrderEntity> orderEntities;

	/**
	 * send and buy hold the whole-star values of the two rating bars and stay 0 until the user
	 * touches a bar.
	 */
	private int send;

	private int buy;
	
	private BaseApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);

		initView();

		sid = AppSettings.getPrefString(this, "sid_key", "");
		uid = AppSettings.getPrefString(this, "uid_key", "");
		order_id = getIntent().getStringExtra("order_id");
		initData(sid, uid, order_id);
	}

	private void initData(String sid, String uid, String order_id) {
		HttpUtils.MydoPostAsyn("/app-api/?url=/user/myorder", "/&session[sid]=" + sid
				+ "&session[uid]=" + uid + "&act=add_comment&order_id="
				+ order_id, 1035);

	}
	
	private void commentData(String sid, String uid, String order_id, int send, int buy, String goods ) {
		// The shipping rank and service rank are appended as-is and the goods JSON URL-encoded; the
		// reply is handled as 1036.
		goods = OrderDetailActivity.encode(goods);
		HttpUtils.MydoPostAsyn("/app-api/?url=/user/myorder", "/&session[sid]=" + sid
				+ "&session[uid]=" + uid + "&act=do_add_comment&order_id="
				+ order_id + "&comments[shippingrank]=" + send + "&comments[servicerank]=" + buy + "&comments[productcomment]=" + goods + "",
				1036);
	}

	private void initView() {
		// app provides the shared events object used to announce a successful review.
		app=(BaseApplication) getApplicationContext();
		((TextView) findViewById(R.id.title_txt_center)).setText("商品评价");
		findViewById(R.id.title_img_left).setOnClickListener(this);
		comment_xListView = (XListView) findViewById(R.id.comment_xListView);
		// Paging and pull-to-refresh are both off because one request loads the whole order.
		comment_xListView.setPullLoadEnable(false);
		comment_xListView.setPullRefreshEnable(false);

		Button btn_sure_comment = (Button) findViewById(R.id.btn_sure_comment_rl);
		btn_sure_comment.setOnClickListener(this);

		adapter = new CommodityAdapter(this, new ArrayList<OrderEntity>(),
				order_id);
		comment_xListView.setAdapter(adapter);
		RatingBar send_rb = (RatingBar) findViewById(R.id.send_rb);
		send_rb
				.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						// The cast truncates, so a rating of 3.5 stars is sent as 3.
						send = (int) rating;
					}
				});

		RatingBar buy_rb = (RatingBar) findViewById(R.id.buy_rb);
		buy_rb.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				buy = (int) rating;
			}
		});

	}

	@Override
	public void processMessage(Message message) {
		switch (message.what) {
		/**
		 * 获取单个订单下的商品信息和评论信息
		 */
		case 1035:
			result = (String) message.obj;
			JSONArray jsonArray;
			try {
				JSONObject jsonObject = new JSONObject(result);
				// A reply without a data array throws here, leaving the list empty; the exception
				// is only printed.
				jsonArray = jsonObject.getJSONArray("data");
				orderEntities = NetDataJson.getComment(jsonArray);
				adapter.setList(orderEntities);
				adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;
		/**
		 * 提交评论和评分请求
		 */
		case 1036:
			result = (String) message.obj;
			try {
				JSONObject jsonObject2 = new JSONObject(result);
				//成功获得提交评价后的返回
				if (jsonObject2.has("data")) {
					// The presence of a data key is what counts as a successful submission.
					CustomToast.showShortToast(this,
							"评论成功！");
					Message msg = new Message();
					Bundle bundle = new Bundle();
					// A caller that puts no "position" sends 0.
					bundle.putInt("position", getIntent().getIntExtra("position", 0));
					
					bundle.putString("order_id", getIntent().getStringExtra("order_id"));
					msg.setData(bundle);
					//发布事件消息，通知订单列表刷新对应Item
					app.events.notifyMessage(true, "EVENT_UPDATEDATA_MESSAGE", msg);
					finish();

				}
				//失败获得提交评价后的返回
				else {
					String error;
					error = jsonObject2.getJSONObject("status").getString(
							"error_desc");
					CustomToast.showShortToast(this, error);
					// An expired-account message closes this screen and starts automatic login;
					// any other error only shows the toast.
					if(error.equals("您的帐号已过期")){
						finish();
						AutoLoginUtils.login(this);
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sure_comment_rl:

			List<CommentDataEntity> list = new ArrayList<CommentDataEntity>();
			adapter.getList();
			// orderEntities is set only by the 1035 reply; until then nothing is sent. Each entity
			// becomes one item built from goods_attr_id, integral and goods_desc.
			if (orderEntities == null) {
				break;
			}
			for (int i = 0; i < orderEntities.size(); i++) {
				OrderEntity orderEntity = orderEntities.get(i);
				CommentDataEntity entity = new CommentDataEntity();
				entity.setId(orderEntity.getGoods_attr_id());
				entity.setRank(orderEntity.getIntegral());
				entity.setContent(orderEntity.getGoods_desc());
				list.add(entity);
			}

			// 商品评论的返回格式列表
			Gson gson = new Gson();
			// Gson writes the list as a JSON array with one object per entity, which commentData
			// then URL-encodes.
			String goods = gson.toJson(list);

			// 提交评论和评分请求
			commentData(sid, uid, order_id, send, buy, goods);
			break;

		case R.id.title_img_left:
			finish();
			break;
		}
	}
}
