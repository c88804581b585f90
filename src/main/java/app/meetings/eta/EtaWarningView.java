/*
 * Static notice saying the online room cannot be joined yet. The constructor inflates its layout
 * and fills in the text once, from a string resource with the minute count inserted.
 */
package app.meetings.eta;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valreren.app.R;

public class EtaWarningView extends LinearLayout {
    /**
     * Minutes before the start time from which the online room can be joined
     */
    private int minutesBeforeStart = 2;

    /**
     * Lint's placeholder check is suppressed; the resource string is formatted with exactly one
     * int argument.
     */
    @SuppressLint("StringFormatMatches")
    public EtaWarningView(Context context, @Nullable @org.jetbrains.annotations.Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.next_app_section_meetings_list_eta_warning_view, this, true);
        // Formatting happens only here, so a later change to minutesBeforeStart never reaches the
        // displayed text.
        final String text = String.format(context.getString(R.string.meetings_cannot_join_the_online_room_yet_try_placeholder_minutes_before_the_start_time), minutesBeforeStart);

        final TextView textView = findViewById(com.daasuu.bl.R.id.text);
        textView.setText(text);
    }
}
