/*
 * Backs a speaker picker whose entries show a name and a round image, with one entry highlighted
 * as the current choice. Given more than one speaker, the constructor inserts an extra speaker at
 * the front of the caller's list. Any speaker whose id is null is drawn with the to-all-speakers
 * label and a group icon instead of a name and photo. setCurrentPosition records the highlighted
 * index, which getView compares with each position to choose colours, and getSpeakerById maps an
 * id back to its index.
 */
package com.valreren.app.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.Speaker;
import com.valreren.app.utils.ImageDownloader;
import com.valreren.app.utils.Tools;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

public class SelectableSpeakerAdapter extends BaseAdapter {
	private final ArrayList<Speaker> speakers;
	private final Activity activity;
	ValrerenContext valrerenContext = ValrerenContext.getInstance();
	/**
	 * Defaults to 0, so the first entry is highlighted until setCurrentPosition is called.
	 */
	private int currentPosition = 0;

	public SelectableSpeakerAdapter(Activity activity,
			ArrayList<Speaker> speakers) {
		// With zero or one speaker, nothing is inserted. With more, the caller's list itself gains
		// the new first element.
		if (speakers.size() > 1)
			speakers.add(0, new Speaker() {});

		this.speakers = speakers;
		this.activity = activity;
	}

	/**
	 * Returns the index of the first speaker whose id equals the argument, skipping entries with a
	 * null id. An unknown id returns 0, the first entry. For example, with [extra, A, B], B's id
	 * gives 2.
	 */
	public int getSpeakerById(String id) {
		int index = 0;
		for (Speaker speaker : speakers) {
			if (speaker.id != null && speaker.id.equals(id)) {
				return index;
			}
			index++;
		}
		
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Speaker speaker = (Speaker) getItem(position);

		ViewHolder viewHolder;

		if (convertView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();

			viewHolder = new ViewHolder();

			convertView = inflater
					.inflate(R.layout.selectable_speaker_item, null);
			convertView.setTag(viewHolder);

			viewHolder.nameTextView = (TextView) convertView
					.findViewById(R.id.nameTextView);
			viewHolder.imageView = (RoundedImageView) convertView
					.findViewById(R.id.imageView);
		} else
			viewHolder = (ViewHolder) convertView.getTag();

		// The selected row's name uses the stroke colour, and every other row uses final_color_4.
		if (currentPosition == position) {
			int color = activity.getResources().getColor(R.color.stroke_color);
			viewHolder.nameTextView.setTextColor(color);
		} else {
			int color = activity.getResources().getColor(R.color.final_color_4);
			viewHolder.nameTextView.setTextColor(color);
		}

		if (speaker.id == null) {
			viewHolder.nameTextView.setText(R.string.to_all_speakers);

			Drawable drawable = activity.getResources().getDrawable(
					R.drawable.ic_user_group);
			viewHolder.imageView.setImageDrawable(drawable);

			// The group icon is tinted only on the selected row.
			if (currentPosition == position) {
				int color = activity.getResources().getColor(R.color.stroke_color);
				Tools.applyColor(viewHolder.imageView, color);
			}
		} else {
			viewHolder.nameTextView.setText(speaker.name);

			ImageDownloader imgDl = new ImageDownloader();
			// The speaker list config is given the stroke colour resource id, not a resolved
			// colour value.
			imgDl.download(speaker.getPhotoObject().list,
					viewHolder.imageView, valrerenContext.getCurrentAppEvent(), valrerenContext
							.getPhotoManager().getSpeakerListConfig(R.color.stroke_color));
		}

		// The border colour is set on every bind, whether the row shows the group icon or a
		// speaker photo.
		viewHolder.imageView.setBorderColor(activity.getResources().getColor(R.color.stroke_color));

		return convertView;
	}

	@Override
	public int getCount() {
		return speakers.size();
	}

	@Override
	public Object getItem(int position) {
		return speakers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The new index takes effect when rows are next drawn, because this method does not refresh
	 * the list itself.
	 */
	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
	}

	class ViewHolder {
		public TextView nameTextView;
		public RoundedImageView imageView;

	}

}
