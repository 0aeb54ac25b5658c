/*
 * Lists the goods of an order for commenting, one row each, and writes each row's star rating and
 * comment text straight back into that row's OrderEntity, so getList returns the edited entities.
 * The listeners are created once per recycled row and always write to whichever entity the holder
 * is bound to at that moment. setList swaps the backing list; the caller must refresh the view
 * itself.
 */
package com.obsalio.adapter;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obsalio.activity.R;
import com.obsalio.base.BaseAppAdapter;
import com.obsalio.model.OrderEntity;

import java.util.ArrayList;

/**
 * 评论页的商品列表：每个商品一行，评分和评论内容写回到该行的OrderEntity
 * （integral为评分，goods_desc为评论内容）
 */
public class CommodityAdapter extends BaseAppAdapter<OrderEntity> {

	private String order_id;

	public CommodityAdapter(Activity context, ArrayList<OrderEntity> list,
			String order_id) {
		super(context, list);
		this.order_id = order_id;
	}

	public void setList(ArrayList<OrderEntity> list) {
		this.data = list;
	}

	public ArrayList<OrderEntity> getList() {
		return data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.comment_on_commodity, null);
			holder = new ViewHolder();
			holder.image_goods = (ImageView) convertView.findViewById(R.id.image_goods);
			holder.name_goods = (TextView) convertView.findViewById(R.id.name_goods);
			holder.price_goods = (TextView) convertView.findViewById(R.id.price_goods);
			holder.goods_rb = (RatingBar) convertView.findViewById(R.id.goods_rb);
			holder.comment_content = (EditText) convertView.findViewById(R.id.comment_content);
			// 监听器只建一次，写到holder当前绑定的商品上
			holder.goods_rb.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
				@Override
				public void onRatingChanged(RatingBar ratingBar, float rating,
						boolean fromUser) {
					if (fromUser) {
						// Only user changes are saved, so setRating in getView writes nothing
						// back; the rating is truncated to an int string, so 3.5 stars is stored
						// as "3".
						holder.entity.setIntegral(String.valueOf((int) rating));
					}
				}
			});
			holder.comment_content.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Also fires for the setText in getView, and because holder.entity is already
					// reassigned by then, it writes the entity's own text back; a null goods_desc
					// becomes an empty string.
					holder.entity.setGoods_desc(s.toString());
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OrderEntity entity = data.get(position);
		// Must come before setRating and setText, so that any listener they fire targets this
		// entity and not the row's previous one.
		holder.entity = entity;
		holder.name_goods.setText(entity.getGoods_name());
		holder.price_goods.setText(entity.getAttr_price_desc());
		ImageLoader.getInstance().displayImage(entity.getGoods_thumb(), holder.image_goods);
		String rank = entity.getIntegral();
		// A null or empty integral shows zero stars; otherwise it is parsed as a float, so "4"
		// shows four stars.
		holder.goods_rb.setRating(rank == null || "".equals(rank) ? 0 : Float.parseFloat(rank));
		String content = entity.getGoods_desc();
		holder.comment_content.setText(content == null ? "" : content);
		return convertView;
	}

	private static class ViewHolder {
		ImageView image_goods;
		TextView name_goods, price_goods;
		RatingBar goods_rb;
		EditText comment_content;
		OrderEntity entity;
	}
}
