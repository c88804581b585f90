/*
 * Binds chat messages read from a database cursor to speech-bubble rows, with one of two row
 * layouts chosen by whether the logged-in attendee sent the message. newView asks getItemViewType
 * for the side, inflates the matching layout, tints the bubble background and stores a ViewHolder
 * as the view's tag. bindView then reads that tag and fills in the time, sender name, body and
 * sender photo for the cursor's current row. getItem parses a new Message from the cursor on each
 * call, and getItemViewType uses it to compare sender and user ids.
 */
package com.valreren.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.Message;
import com.valreren.app.utils.ImageDownloader;
import com.valreren.app.utils.Tools;

public class MessageListAdapter extends CursorAdapter {
    /**
     * These are the only two values getItemViewType returns, which matches getViewTypeCount of 2.
     */
    private static final int TYPE_OWN   = 0;
    private static final int TYPE_OTHER = 1;
    LayoutInflater inflater;
    ValrerenContext valrerenContext = ValrerenContext.getInstance();

    static class ViewHolder {
        TextView createdAt;
        TextView name;
        TextView body;

        ImageView image;
        ImageView photo;
    }

    public MessageListAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        // The context must be an Activity, or this cast throws.
        this.inflater = ((Activity) context).getLayoutInflater();
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // This relies on newView having stored a ViewHolder as the tag of every view it creates.
        final ViewHolder holder = (ViewHolder) view.getTag();
        Message message = new Message();
        // A fresh Message is parsed from the cursor's current row on every bind.
        message.parseFromCursor(cursor);

        holder.createdAt.setText(valrerenContext.getPrettyTime().format(message.createdAt));
        holder.name.setText(message.getSenderObject().name);
        holder.body.setText(message.body);

        // The sender photo is downloaded only when the inflated layout contains a photo view.
        if (holder.photo != null) {
            ImageDownloader imgDl = new ImageDownloader();
            imgDl.download(message.getSenderObject().getPhotoObject().list, holder.photo,valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager().getMessageListConfig());
        }

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final ViewHolder holder = new ViewHolder();

        // The cursor's current position is passed to getItemViewType, which calls getItem for that
        // same position.
        int type = getItemViewType(cursor.getPosition());

        View view;
        // Any type other than TYPE_OTHER gets the right-hand layout.
        if(type != TYPE_OTHER) {
            view = inflater.inflate(
                    R.layout.message_list_item_right, null);
        } else {
            view = inflater.inflate(
                    R.layout.message_list_item_left, null);
        }

        holder.createdAt = (TextView) view.findViewById(R.id.createdAt);
        holder.name = (TextView) view.findViewById(R.id.name);
        holder.body = (TextView) view.findViewById(R.id.body);

        holder.image = (ImageView) view.findViewById(R.id.image);
        holder.photo = (ImageView) view.findViewById(R.id.photo);

        // The left bubble and colour are the defaults, and they are replaced only for the user's
        // own messages.
        int draw = R.drawable.bubble_left;
        int color = R.color.bubble_chat_left;

        if(type == TYPE_OWN) {
            draw = R.drawable.bubble_right;
            color = R.color.bubble_chat_right;
        }

        Drawable mDrawable = valrerenContext.getContext().getResources().getDrawable(draw);
        // MULTIPLY blends the bubble image with the side's colour resource to tint it.
        mDrawable.setColorFilter(valrerenContext.getContext().getResources().getColor(color), PorterDuff.Mode.MULTIPLY);

        holder.body.setBackgroundDrawable(mDrawable);

        int padding = Tools.dpToPx(context, 5);
        // With p equal to 5 dp in pixels, the body gets 2p on the left and right, p on top and 3p
        // at the bottom.
        holder.body.setPadding(padding*2, padding, padding*2, padding*3);

        // The extra image view is hidden when the row is created, and bindView never changes it.
        holder.image.setVisibility(View.GONE);

        view.setTag(holder);

        return view;
    }

    @Override
    public Message getItem(int position) {
        // CursorAdapter.getItem moves the cursor to the requested position and returns it, so the
        // Message is parsed from that row.
        Cursor c = (Cursor)super.getItem(position);
        Message m = new Message();
        m.parseFromCursor(c);
        return m;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The sender id is compared to the logged-in user's attendee id with equals. A match gives
        // TYPE_OWN, and anything else gives TYPE_OTHER.
        String loggedInUserId = valrerenContext.getUserManager().getUser().getAttendee().getId();
        String senderId = getItem(position).getSenderObject().getId();

        if(senderId.equals(loggedInUserId)) {
            return TYPE_OWN;
        }

        return TYPE_OTHER;
    }
}
