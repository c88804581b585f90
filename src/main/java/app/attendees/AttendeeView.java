/*
 * Renders one attendee row. The constructor inflates the row layout into this LinearLayout and
 * keeps the separator. bindAttendee then fills in the name, a subtitle built from company and
 * title, and the avatar photo, and sets whether the separator shows. bindAttendee may be called
 * again to rebind the same view.
 */
package app.attendees;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.util.AppUtils;

import com.valreren.app.R;
import com.valreren.app.next.api.entities.ExhibitorResponseItem;
import com.valreren.app.next.app.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AttendeeView extends LinearLayout {
    private final View separator;

    public AttendeeView(Context context, @Nullable @org.jetbrains.annotations.Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.list_item_type_1, this, true);
        separator = findViewById(R.id.separator);
    }

    public void bindAttendee(ExhibitorResponseItem.Attendee attendee, boolean shouldShowSeparator) {
        final TextView name = findViewById(R.id.name);
        final TextView title = findViewById(com.daasuu.bl.R.id.title);

        name.setText(attendee.attendee.name);

        // Null fields are left out of the list, and company always comes before title in the
        // joined subtitle.
        List<String> items = new ArrayList<>();
        if (attendee.attendee.company != null) items.add(attendee.attendee.company);
        if (attendee.attendee.title != null) items.add(attendee.attendee.title);

        title.setText(AppUtils.joinNonBlank(" - ", items));
        ImageView avatarView = findViewById(R.id.photoList);

        ImageLoader.load(avatarView, 50, attendee.attendee.photo.list, R.drawable.default_avatar,
                Color.GRAY);

        // INVISIBLE rather than GONE keeps the separator's space, so rows keep the same height
        // whether or not it is shown.
        separator.setVisibility(shouldShowSeparator ? VISIBLE : INVISIBLE);
    }
}
