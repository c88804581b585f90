/*
 * Shows notifications grouped under an Unread header and a Read header. setItems does not keep the
 * list as given: groupNotifications looks up each notification's read state, caches it in _isRead,
 * and rebuilds items as unread notifications under their header, followed by read ones under
 * theirs. getItemViewType tells headers from notifications with instanceof Header. getView
 * inflates a different layout for each type, and the ViewHolder's header field is filled only for
 * header rows, while title, date and status are filled only for notification rows.
 */
package com.valreren.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.adapter.header.Header;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.helper.DateHelper;
import com.valreren.app.model.Notification;
import com.valreren.app.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class NotificationListAdapter extends BaseListAdapter {
	LayoutInflater inflater;
	/**
	 * These values are returned by getItemViewType, and getViewTypeCount reports the two of them.
	 */
	private static final int TYPE_HEADER = 0;
	private static final int TYPE_NOTIFICATION = 1;

	static class ViewHolder {
		TextView title;
		TextView date;
		TextView header;
		ImageView status;
	}

	public NotificationListAdapter(Context context) {
		super(context);
		this.inflater = ((Activity) context).getLayoutInflater();

	}


	/**
	 * Makes headers for Unread and Read
	 */
	private void groupNotifications(List<?> notifications) {
		// The two buckets keep the incoming order, so notifications stay in their original
		// relative order within each group.
		ArrayList<Object> items = new ArrayList<Object>();
		ArrayList<Object> readNotifcations = new ArrayList<Object>();
		ArrayList<Object> unreadNotifications = new ArrayList<Object>();
		for (Object o : notifications) {
			// Every element passed to setItems must be a Notification, or this cast throws.
			Notification n = (Notification) o;
			boolean isRead = valrerenContext.getNotificationManager().isRead(n);
			// The read state is cached on the notification, so getView does not query the
			// notification manager again.
			n._isRead = isRead;
			if(isRead) {
				readNotifcations.add(o);
			} else {
				unreadNotifications.add(o);
			}
		}
		// An empty group gets no header. For example, two unread and no read notifications become
		// [Unread header, n1, n2].
		if(unreadNotifications.size() > 0) {
			items.add(new Header(context.getString(R.string.unread)));
			for (Object object : unreadNotifications) {
				items.add(object);
			}
		}

		if(readNotifcations.size() > 0) {
			items.add(new Header(context.getString(R.string.read)));
			for (Object object : readNotifcations) {
				items.add(object);
			}
		}

		// The grouped list replaces the adapter's items, so positions in getView and
		// getItemViewType count the headers too.
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// The type is computed before inflating, so a new row gets the layout that matches its
		// type.
		int type = getItemViewType(position);
		
		System.out.println("getView " + position + " " + convertView + " type = " + type);

		if (convertView == null) {
			holder = new ViewHolder();
			switch (type) {
			case TYPE_HEADER:
				convertView = inflater.inflate(
						R.layout.list_item_notification_header, null);

				holder.header = (TextView) convertView.findViewById(R.id.title);
				// The header background comes from a colour string parsed when the row is created,
				// not on each bind.
				holder.header.setBackgroundColor(Color.parseColor(ColorFaker.list_header_notification_background()));
				
				break;
			case TYPE_NOTIFICATION:
				convertView = inflater.inflate(
						R.layout.part_message_thread_list_item, null);
				holder.title = (TextView) convertView
						.findViewById(R.id.createdBy);
				holder.date = (TextView) convertView
						.findViewById(R.id.lastmessage);
				holder.status = (ImageView) convertView.findViewById(R.id.status);

				// The notification row reuses the message-thread layout and hides that layout's
				// last-message date view.
				convertView.findViewById(R.id.lastMessageDate).setVisibility(View.GONE);
				break;
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if(type != TYPE_HEADER) {
			Notification notification = (Notification) (getItem(position));
			holder.title.setText(((Notification) getItem(position)).title);
			
			
			// The send date is formatted with the pattern "MMMM dd, y kk:mm".
			holder.date.setText(DateHelper.formatDate(context, notification.dateSend, "MMMM dd, y kk:mm" , false));
			
			// Read and unread rows both use the bullet icon. Read rows are tinted with a colour
			// resource, and unread rows with a parsed theme colour string.
			if(notification._isRead) {
				holder.status.setImageResource(R.drawable.ic_bullet_icon);
				Tools.applyColor(holder.status,context.getResources().getColor(R.color.color_read));
			} else {
				holder.status.setImageResource(R.drawable.ic_bullet_icon);
				Tools.applyColor(holder.status,Color.parseColor(ColorFaker.color_unread()));
			}

		} else {
			holder.header.setText(((Header) getItem(position)).getTitle());
		}

		return convertView;
	}

	public int getItemViewType(int position) {
		return (getItem(position) instanceof Header) ? TYPE_HEADER : TYPE_NOTIFICATION;
	}

	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public void setItems(List<?> items) {
		// Every list passed in goes through grouping, so items always hold Header objects mixed
		// with notifications.
		groupNotifications(items);
	}
	
	

}
