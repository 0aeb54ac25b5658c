/*
 * Referral screen that shows a QR code and shares a link to six social platforms through ShareSDK.
 * onCreate initialises the SDK, wires the icons, then posts a request tagged 1039 with the stored
 * session. A successful reply fills map with the share fields, loads the QR image and sets
 * hasShareData. Until then any tap only shows a waiting toast. After that each icon builds that
 * platform's ShareParams from map and calls share. One shared listener reports the outcome as
 * toasts, and a Handler turns a missing-WeChat error into a toast.
 */
package com.obsalio.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obsalio.R;
import com.obsalio.base.BaseActivity;
import com.obsalio.util.AppSettings;
import com.obsalio.util.HttpUtils;
import com.obsalio.util.ParseUtils;
import com.obsalio.view.CustomToast;

import java.util.HashMap;

public class ShareActivity extends BaseActivity implements View.OnClickListener {

	private ImageView erweima_img, show_weixin, show_xinlangweibo,
			show_pengyouquan, show_qq, show_weixinshouchang, show_qqkongjian;
	/**
	 * Replaced by ParseUtils.tjyjParse on success; the code reads qrcode, share_title, share_desc,
	 * share_thumb, share_link and site_url from it.
	 */
	private HashMap<String, String> map = new HashMap<>();
	/**
	 * False until a 1039 reply succeeds, and set back to false on a failed one; onClick checks it
	 * before any share.
	 */
	private boolean hasShareData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		initView();
		initData();
	}

	private void initView() {
		// The SDK is initialised before any ShareSDK.getPlatform call in onClick.
		ShareSDK.initSDK(this);
		((TextView) findViewById(R.id.title_txt_center)).setText("推荐有奖");
		findViewById(R.id.title_img_left).setOnClickListener(this);
		erweima_img = (ImageView) findViewById(R.id.erweima_img);
		show_weixin = (ImageView) findViewById(R.id.show_weixin);
		show_xinlangweibo = (ImageView) findViewById(R.id.show_xinlangweibo);
		show_pengyouquan = (ImageView) findViewById(R.id.show_pengyouquan);
		show_qq = (ImageView) findViewById(R.id.show_qq);
		show_weixinshouchang = (ImageView) findViewById(R.id.show_weixinshouchang);
		show_qqkongjian = (ImageView) findViewById(R.id.show_qqkongjian);
		show_xinlangweibo.setOnClickListener(this);
		show_pengyouquan.setOnClickListener(this);
		show_qq.setOnClickListener(this);
		show_weixinshouchang.setOnClickListener(this);
		show_qqkongjian.setOnClickListener(this);
		show_weixin.setOnClickListener(this);
	}

	private void initData() {
		// The session is read from preferences per request and sent as empty strings when none is
		// stored.
		HttpUtils.MydoPostAsyn("/app-api/?url=/activity",
				"/&session[uid]="
						+ AppSettings
								.getPrefString(ShareActivity.this, "uid_key", "")
						+ "&session[sid]="
						+ AppSettings.getPrefString(ShareActivity.this,
								"sid_key", ""), 1039);
	}

	@Override
	public void processMessage(Message msg) {
		switch (msg.what) {
		case 1039:
			// The constant sits on the left of equals, and only a succeed value of "1" counts as
			// success.
			if ("1".equals(ParseUtils.publicParse(this, msg.obj.toString())
					.get("succeed").toString())) {
				map = ParseUtils.tjyjParse(msg.obj.toString());
				ImageLoader.getInstance().displayImage(
						map.get("qrcode").toString(), erweima_img);
				hasShareData = true;
			} else {
				hasShareData = false;
				CustomToast.showLongToast(this, "数据加载失败！");
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (hasShareData) {
			switch (v.getId()) {
			case R.id.title_img_left:
				finish();
				break;
			case R.id.show_weixin:
				Wechat.ShareParams sp_weixin = new Wechat.ShareParams();
				// SHARE_WEBPAGE sends title, text, image and url as a link card; the Moments and
				// Favorite cases set the same type.
				sp_weixin.setShareType(Platform.SHARE_WEBPAGE);
				sp_weixin.setTitle(map.get("share_title"));
				sp_weixin.setText(map.get("share_desc"));
				sp_weixin.setImageUrl(map.get("share_thumb"));
				sp_weixin.setUrl(map.get("share_link"));
				Platform weixin = ShareSDK.getPlatform(Wechat.NAME);
				weixin.setPlatformActionListener(listener);
				weixin.share(sp_weixin);
				break;
			case R.id.show_xinlangweibo:
				SinaWeibo.ShareParams sp_xinlangweibo = new SinaWeibo.ShareParams();
				sp_xinlangweibo.setTitle(map.get("share_title"));
				sp_xinlangweibo.setText(map.get("share_desc"));
				sp_xinlangweibo.setImageUrl(map.get("share_thumb"));
				sp_xinlangweibo.setUrl(map.get("share_link"));
				Platform xinlang = ShareSDK.getPlatform(SinaWeibo.NAME);
				xinlang.setPlatformActionListener(listener);
				// The share is still attempted after this message whether or not the client check
				// passes.
				if (!xinlang.isClientValid()) {
					handler.sendEmptyMessage(3);
				}
				xinlang.share(sp_xinlangweibo);
				break;
			case R.id.show_pengyouquan:
				WechatMoments.ShareParams sp_pengyouquan = new WechatMoments.ShareParams();
				sp_pengyouquan.setShareType(Platform.SHARE_WEBPAGE);
				sp_pengyouquan.setTitle(map.get("share_title"));
				sp_pengyouquan.setImageUrl(map.get("share_thumb"));
				sp_pengyouquan.setUrl(map.get("share_link"));
				sp_pengyouquan.setText(map.get("share_desc"));
				Platform pengyouquan = ShareSDK.getPlatform(WechatMoments.NAME);
				pengyouquan.setPlatformActionListener(listener);
				pengyouquan.share(sp_pengyouquan);
				break;
			case R.id.show_qq:
				QQ.ShareParams sp_qq = new QQ.ShareParams();
				sp_qq.setTitle(map.get("share_title"));
				// QQ and QZone carry the link through setTitleUrl rather than setUrl.
				sp_qq.setTitleUrl(map.get("share_link"));
				sp_qq.setText(map.get("share_desc"));
				sp_qq.setImageUrl(map.get("share_thumb"));
				Platform qq = ShareSDK.getPlatform(QQ.NAME);
				qq.setPlatformActionListener(listener);
				if (!qq.isClientValid()) {
					handler.sendEmptyMessage(2);
				}
				qq.share(sp_qq);
				break;
			case R.id.show_weixinshouchang:
				WechatFavorite.ShareParams sp_weixinshouchang = new WechatFavorite.ShareParams();
				sp_weixinshouchang.setShareType(Platform.SHARE_WEBPAGE);
				sp_weixinshouchang.setTitle(map.get("share_title"));
				sp_weixinshouchang.setText(map.get("share_desc"));
				sp_weixinshouchang.setImageUrl(map.get("share_thumb"));
				sp_weixinshouchang.setUrl(map.get("share_link"));
				Platform weixinshouchang = ShareSDK
						.getPlatform(WechatFavorite.NAME);
				weixinshouchang.setPlatformActionListener(listener);
				weixinshouchang.share(sp_weixinshouchang);
				break;
			case R.id.show_qqkongjian:
				QZone.ShareParams sp = new QZone.ShareParams();
				sp.setTitle(map.get("share_title"));
				sp.setTitleUrl(map.get("share_link"));
				sp.setText(map.get("share_desc"));
				sp.setImageUrl(map.get("share_thumb"));
				// QZone also takes a site name and site URL; the site URL comes from the site_url
				// field of the reply.
				sp.setSite("  ");
				sp.setSiteUrl(map.get("site_url"));
				Platform qzone = ShareSDK.getPlatform(QZone.NAME);
				qzone.setPlatformActionListener(listener);
				if (!qzone.isClientValid()) {
					handler.sendEmptyMessage(2);
				}
				qzone.share(sp);
				break;
			}
		} else {
			CustomToast.showLongToast(getApplicationContext(), "正在获取分享数据...");
		}
	}

	/**
	 * Shared by all six platforms, so onComplete and onCancel tell Favorite apart from the rest by
	 * comparing platform objects.
	 */
	private PlatformActionListener listener = new PlatformActionListener() {
		public void onError(Platform platform, int action, Throwable t) {
			// The error is matched by the simple class name of the exception, so any of these
			// three WeChat client errors sends message 1.
			String expName = t.getClass().getSimpleName();
			if ("WechatClientNotExistException".equals(expName)
					|| "WechatTimelineNotSupportedException".equals(expName)
					|| "WechatFavoriteNotSupportedException".equals(expName)) {
				handler.sendEmptyMessage(1);
			}
			Log.e("wjj", String.valueOf(t.getCause()));
		}

		public void onComplete(Platform platform, int action,
				HashMap<String, Object> res) {
			// Favorite gets "collected" wording and every other platform gets "shared" wording;
			// onCancel splits the same way.
			if (platform == ShareSDK.getPlatform(WechatFavorite.NAME)) {
				CustomToast.showShortToast(ShareActivity.this, "收藏成功");
			} else {
				CustomToast.showShortToast(ShareActivity.this, "分享成功");
			}
		}

		public void onCancel(Platform platform, int action) {
			if (platform == ShareSDK.getPlatform(WechatFavorite.NAME)) {
				CustomToast.showShortToast(ShareActivity.this, "取消收藏");
			} else {
				CustomToast.showShortToast(ShareActivity.this, "取消分享");
			}
		}

	};
	/**
	 * Only what == 1 (no WeChat client) has a case here; it shows a long toast.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				CustomToast.showLongToast(ShareActivity.this, "未安装微信客户端");
				break;
			}
		}
	};
}
