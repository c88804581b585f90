/*
 * Lists surveys in the message-thread row layout: the survey name fills the sender field, and the
 * preview and date are hidden. A bullet is tinted with the read colour once the survey manager
 * reports the survey sent, and with the unread colour otherwise.
 */
package com.valreren.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.model.Survey;
import com.valreren.app.utils.Tools;

public class SurveyListAdapter extends BaseListAdapter {

	public SurveyListAdapter(Context context) {
		super(context);
	}

	static class ViewHolder {
		TextView title;
		TextView subtitle;
		ImageView status;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		final Survey item = (Survey) getItem(position);
		ViewHolder holder;

		// inflate a new row unless a recycled one is given
		if (convertView == null) {
			view = ((Activity) context).getLayoutInflater().inflate(
					R.layout.part_message_thread_list_item, null);
			holder = new ViewHolder();
			// The survey name goes in the view the layout names createdBy.
			holder.title = (TextView) view.findViewById(R.id.createdBy);
			holder.subtitle = (TextView) view.findViewById(R.id.lastmessage);
			holder.status = (ImageView) view.findViewById(R.id.status);
			
			// Hidden once at inflation; rows are only inflated here, so every recycled row already
			// has its date hidden.
			view.findViewById(R.id.lastMessageDate).setVisibility(View.GONE);

			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}



		holder.title.setText(item.name);
		holder.subtitle.setVisibility(View.GONE);

		// Both branches set the same bullet image and differ only in tint: color_read for sent
		// surveys, the ColorFaker unread colour otherwise.
		if (valrerenContext.getSurveyManager().surveyHasSent(item)){
			holder.status.setImageResource(R.drawable.ic_bullet_icon);
			Tools.applyColor(holder.status, context.getResources().getColor(R.color.color_read));
		} else {
			holder.status.setImageResource(R.drawable.ic_bullet_icon);
			Tools.applyColor(holder.status, Color.parseColor(ColorFaker.color_unread()));
		}

		return view;
	}

}
