package com.valreren.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.api.ApiCommentsChannelsTask;
import com.valreren.app.api.ApiCommentsCheckUnreadTask;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/*
COMMENTS FLOW:

- On wall load,
	CALL api.get_channels
	IF channels.size == 1
		OPEN wall with this channel
		=> comment channel wall
	ELSE
		SHOW channels


On channel selected,
	OPEN WALL WITH ID

*/

public class CommentChannelActivity extends ValrerenDrawerActivity {
	ListView channelList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		channelList = (ListView) findViewById(R.id.channelList);
		// Opened from the list with the drawer flag false. The extras match the single-channel
		// branch except for that flag.
		channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				ApiCommentsChannelsTask.ChannelResponse.Channel channel = (ApiCommentsChannelsTask.ChannelResponse.Channel)parent.getAdapter().getItem(position);

				Intent i = new Intent(CommentChannelActivity.this, CommentsWallActivity.class);

				i.putExtra("section_id", getSection().id);
				i.putExtra("thread_id", channel.id);
				i.putExtra("thread_title", channel.title);
				i.putExtra("com.valreren.app.activity.base.ValrerenDrawerActivity,ACTIVE_DRAWER", false);
				startActivity(i);
			}
		});
	}

	@Override
	protected int getContentViewLayout() {
		return R.layout.activity_comments_channel;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloads channels each time the screen returns, so unread counts stay current.
		apiTaskFragment.getCommentsChannelList(valrerenContext.getCurrentAppEvent().id);
	}

	@Override
	protected void processTaskFinish(Integer taskUuid, Object result) {

		// Results of other tasks are ignored. This id's result is cast to ChannelResponse.
		if(taskUuid.intValue() == ApiTaskFragment.ACTION_COMMENT_CHANNELS) {

			ApiCommentsChannelsTask.ChannelResponse cr = (ApiCommentsChannelsTask.ChannelResponse) result;

			ChannelAdapter adapter = new ChannelAdapter(CommentChannelActivity.this, cr.content);

			// only 1 channel. open wall
			if(adapter.getCount() == 1) {

				ApiCommentsChannelsTask.ChannelResponse.Channel channel = (ApiCommentsChannelsTask.ChannelResponse.Channel)adapter.getItem(0);

				Intent i = new Intent(CommentChannelActivity.this, CommentsWallActivity.class);

				i.putExtra("section_id", getSection().id);
				i.putExtra("thread_id", channel.id);
				i.putExtra("thread_title", channel.title);
				i.putExtra("com.valreren.app.activity.base.ValrerenDrawerActivity,ACTIVE_DRAWER", true);
				startActivity(i);
				finish();

			} else {
				channelList.setAdapter(adapter);
			}

			// Unread check runs only with a current event and a logged-in user.
			if(valrerenContext.getCurrentAppEvent() != null) {
				if(valrerenContext.getUserManager().getUser().getLogged()) {
					ApiCommentsCheckUnreadTask task = new ApiCommentsCheckUnreadTask(valrerenContext.getCurrentAppEvent(), valrerenContext.getLastCheckComments(), null);
					managerTask.addTask(task);
					managerTask.launch();
				}
			}

		}

	}


	/**
	 * The context must be an Activity, because getView casts it to one to inflate rows.
	 */
	private class ChannelAdapter extends BaseAdapter  {

		private final Context context;
		ArrayList<ApiCommentsChannelsTask.ChannelResponse.Channel> content;

		public ChannelAdapter(Context context, ArrayList<ApiCommentsChannelsTask.ChannelResponse.Channel> content) {
			this.context = context;
			this.content = content;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ApiCommentsChannelsTask.ChannelResponse.Channel channel = (ApiCommentsChannelsTask.ChannelResponse.Channel)getItem(position);

			ViewHolder holder;

			if (convertView == null) {
				convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.channel_list_item, null);
				holder = new ViewHolder();
				holder.title = (TextView)convertView.findViewById(R.id.title);
				holder.image = (ImageView)convertView.findViewById(R.id.image);
				holder.unread = (TextView)convertView.findViewById(R.id.unread);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.title.setText(channel.title);

			// An unread count of 0 hides the badge.
			if(channel.unread == 0) {
				holder.unread.setVisibility(View.GONE);
			} else {
				holder.unread.setVisibility(View.VISIBLE);
				holder.unread.setText(String.valueOf(channel.unread));
			}

			// Clears a recycled row's old image, so a channel without an image, or one still
			// loading, does not show the previous channel's picture.
			holder.image.setImageBitmap(null);

			if(channel.image != null) {
				Picasso p = Picasso.get();
				p.load(channel.image).into(holder.image);
			}

			return convertView;
		}

		@Override
		public int getCount() {
			return content.size();
		}

		@Override
		public Object getItem(int position) {
			return content.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are positions, not channel ids.
			return position;
		}
	}


	static class ViewHolder {
		TextView title;
		TextView unread;
		ImageView image;
	}

}
