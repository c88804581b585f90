/*
 * Lists videos with their name, a thumbnail frame and, when no category is fixed, a category
 * colour. Thumbnails come from the shared image cache, keyed by video URL. On a miss, getView
 * starts a ThumbVideoTask and keeps it, with its URL, in the row's ViewHolder. The task is
 * cancelled when the row is reused for a different video.
 */
package com.valreren.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.model.Video;
import com.valreren.app.task.ThumbVideoTask;
import com.valreren.app.utils.Tools;

import java.util.HashMap;

public class VideoListAdapter extends BaseListAdapter {

	static class ViewHolder {
		TextView title;
		ImageView photo;
		TextView subtitle;
		public View color;
		/**
		 * Background thumbnail load bound to this row, and the URL it was started for.
		 */
		ThumbVideoTask task;
		String url;
	}

	private String categoryId;

	public VideoListAdapter(Context context, String categoryId) {
		super(context);
		this.categoryId = categoryId;
	}

	/**
	 * Reads one frame, at the retriever's default time, from a path or URL with no extra request
	 * headers. Any failure is printed and rethrown as a Throwable carrying the message; the
	 * retriever is released either way.
	 */
	public static Bitmap retriveVideoFrameFromVideo(String videoPath)
			throws Throwable {
		Bitmap bitmap = null;
		MediaMetadataRetriever mediaMetadataRetriever = null;
		try {
			mediaMetadataRetriever = new MediaMetadataRetriever();
			mediaMetadataRetriever.setDataSource(videoPath, new HashMap<String, String>());
			bitmap = mediaMetadataRetriever.getFrameAtTime();
		} catch (Exception e) {
			e.printStackTrace();
			throw new Throwable(
					"Exception in retriveVideoFrameFromVideo(String videoPath)"
							+ e.getMessage());
		} finally {
			if (mediaMetadataRetriever != null) {
				mediaMetadataRetriever.release();
			}
		}
		return bitmap;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;

		// inflate a new row unless a recycled one is given
		if (convertView == null) {
			view = ((Activity) context).getLayoutInflater().inflate(R.layout.part_detail_list_item_type_1, null);
			holder = new ViewHolder();
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.subtitle = (TextView) view.findViewById(R.id.subtitle);
			holder.photo = (ImageView) view.findViewById(R.id.image);
			holder.color = view.findViewById(R.id.color);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		Video item = (Video) getItem(position);
		holder.title.setText(item.name);
		
		// Thumbnails are cached by video URL; on a miss a background task is started for the row
		// unless one for the same URL is still running.
		if (holder.task != null && !TextUtils.equals(holder.url, item.url)) {
			holder.task.cancel(true);
			holder.task = null;
		}
		holder.url = item.url;
		Bitmap bitmap = (Bitmap) valrerenContext.getImageCache().get(item.url);
		if (bitmap!= null) {
			holder.photo.setImageBitmap(bitmap);
		} else {
			// Clears the previous video's image, so a recycled row shows nothing until its own
			// thumbnail arrives.
			holder.photo.setImageDrawable(null);
			// A task still running for the same URL is left alone. A finished task with no cached
			// bitmap is replaced by a new attempt.
			if (holder.task == null || holder.task.getStatus() == AsyncTask.Status.FINISHED) {
				holder.task = new ThumbVideoTask(valrerenContext, context, holder.photo, item.url);
				holder.task.execute();
			}
		}
		holder.subtitle.setVisibility(View.GONE);

		
		// The category colour is applied only when the list is not fixed to one category.
		if (categoryId == null) {
			Tools.applyColorCategory(holder.color, item);
		}

		return view;
	}
}
