/*
 * Shows private message threads, ordered by executeCompare and drawn by getView into rows that the
 * list reuses. Each row reads the thread's recipient, subject, last message date and read flag.
 * Every view is set on both branches, so a reused row keeps nothing from the thread it showed
 * before.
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
import com.valreren.app.helper.DateHelper;
import com.valreren.app.model.MessageThread;
import com.valreren.app.utils.Tools;

/**
 * Private message threads, newest message first: the other attendee's name, the subject, the
 * date of the last message and a read or unread bullet.
 */
public class MessageThreadListAdapter extends BaseListAdapter {

	/**
	 * Holds the row's views in the row's tag, so a reused row skips the findViewById lookups.
	 */
	static class ViewHolder {
		TextView title;
		TextView subtitle;
		TextView date;
		ImageView status;
	}

	public MessageThreadListAdapter(Context context) {
		super(context);
	}

	@Override
	protected int executeCompare(Object a, Object b) {
		MessageThread threadA = (MessageThread) a;
		MessageThread threadB = (MessageThread) b;
		// A thread with no last message date sorts after every dated one. A null and B dated gives
		// 1, A dated and B null gives -1, and both null give 0.
		if (threadA.lastMessageDate == null || threadB.lastMessageDate == null) {
			return threadA.lastMessageDate == null ? (threadB.lastMessageDate == null ? 0 : 1) : -1;
		}
		// The arguments are swapped so later dates come first: if A is on the 5th and B on the
		// 3rd, B.compareTo(A) is negative and A is placed before B.
		return threadB.lastMessageDate.compareTo(threadA.lastMessageDate);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;

		if (convertView == null) {
			view = ((Activity) context).getLayoutInflater().inflate(R.layout.part_message_thread_list_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) view.findViewById(R.id.createdBy);
			holder.subtitle = (TextView) view.findViewById(R.id.lastmessage);
			holder.date = (TextView) view.findViewById(R.id.lastMessageDate);
			holder.status = (ImageView) view.findViewById(R.id.status);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		MessageThread thread = (MessageThread) getItem(position);

		// A thread with no recipient shows an empty name rather than reading the recipient object.
		holder.title.setText(thread.recipient != null ? thread.getRecipientObject().name : "");
		holder.subtitle.setText(thread.subject);
		if (thread.lastMessageDate != null) {
			holder.date.setVisibility(View.VISIBLE);
			holder.date.setText(DateHelper.formatDate(context, thread.lastMessageDate, "MMMM dd, y kk:mm", false));
		} else {
			holder.date.setVisibility(View.GONE);
		}

		holder.status.setImageResource(R.drawable.ic_bullet_icon);
		// isRead is a Boolean, and null counts as unread, so such a thread gets the unread colour.
		if (thread.isRead != null && thread.isRead) {
			Tools.applyColor(holder.status, context.getResources().getColor(R.color.color_read));
		} else {
			Tools.applyColor(holder.status, Color.parseColor(ColorFaker.color_unread()));
		}

		return view;
	}
}
