/*
 * Shows an invite and share list where position 0 is a header image and every later position is a
 * text row with a title and a description. Both come from the FreeEntity at that position in the
 * inherited data list.
 */
package com.obsalio.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obsalio.activity.R;
import com.obsalio.base.BaseAppAdapter;
import com.obsalio.model.FreeEntity;

import java.util.ArrayList;

public class PersonInviteShareAdapter extends  BaseAppAdapter<FreeEntity>{
	/**
	 * Set only when the header row is inflated, and reused whenever the header is bound again.
	 */
	private ImageView share_invite_img;
	public PersonInviteShareAdapter(Activity context, ArrayList<FreeEntity> data) {
		super(context, data);
		
	}
     @Override
     public int getViewTypeCount(){
    	 // Two view types are declared, so recycled header views are never handed to text rows, or
    	 // the other way round.
    	 return 2;
     }
     @Override
     public int getItemViewType(int position) {
    	 switch (position) {
		case 0:
			return 0;
		default:
			return 1;
		}
    	
     }

	public View getView(int position, View convertView, ViewGroup parent) {
		int viewType = getItemViewType(position);
		// The header view carries no tag, so for a recycled header this stays null. That is
		// harmless because case 0 never reads holder.
		ViewHold holder = null ;
		if (convertView == null) {
			switch (viewType) {
			case 0:
				convertView =layoutInflater.inflate(R.layout.invite_share, null);
				share_invite_img =(ImageView) convertView.findViewById(R.id.share_invite_img);
				break;
	         case 1:
			    holder = new ViewHold();
			convertView = layoutInflater.inflate(R.layout.inviteshare_item, null);
			holder.share_invite_title_txt =  (TextView) convertView.findViewById(R.id.share_invite_title_txt);
			holder.share_invite_desv_txt = (TextView) convertView.findViewById(R.id.share_invite_desv_txt);
			convertView.setTag(holder);
				break;
			}
		}else {
			holder = (ViewHold) convertView.getTag();
		}
		FreeEntity elementEntity = data.get(position);
		switch (viewType) {
		case 0:
			ImageLoader.getInstance().displayImage(elementEntity.getPack(), share_invite_img);
			break;
            case 1:
                   // Text rows show pack_id as the title and pack_type as the description.
                   holder.share_invite_title_txt.setText(elementEntity.getPack_id());
					holder.share_invite_desv_txt.setText(elementEntity.getPack_type());
                    break;
		}			
		return convertView;
	}
	private class ViewHold{
		 private  TextView share_invite_title_txt;
		private TextView share_invite_desv_txt;
	}
}
