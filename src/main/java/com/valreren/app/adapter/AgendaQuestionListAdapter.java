/*
 * Shows the questions asked in one agenda item. Each row shows the asker, the addressed speaker's
 * name and photo, the question body and, when the event enables it, a vote counter whose click
 * calls back into AgendaQuestionsActivity.vote. The addressee is the question's own speaker if
 * set, otherwise the agenda item's single speaker resolved once in the constructor, otherwise a
 * "to all speakers" label with a tinted placeholder. Vote highlighting reads the ids passed to
 * setVotedIds, so those must be set before rows are drawn with voting enabled.
 */
package com.valreren.app.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.AgendaQuestionsActivity;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.AgendaQuestion;
import com.valreren.app.model.Speaker;
import com.valreren.app.utils.ImageDownloader;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;

import java.util.ArrayList;

public class AgendaQuestionListAdapter extends BaseListAdapter {
    AgendaItem agendaItem;
    /**
     * Set only when the agenda item lists exactly one speaker id; with zero or several speakers it
     * stays null.
     */
    Speaker uniqueSpeaker;
    /**
     * Ids of the questions the user has voted for, checked per row to choose the highlighted or
     * the plain vote style.
     */
    private ArrayList<String> userVotedIds;
    /**
     * Kept with its concrete type so vote clicks can call vote(...) on it directly.
     */
    private final AgendaQuestionsActivity activity;

    static class ViewHolder {
        ImageView photo;
        TextView name;
        TextView nameTo;
        TextView body;
        ViewGroup voting_num_container;
        TextView voting_num;
        ImageView voting_icon;
    }

    public AgendaQuestionListAdapter(AgendaQuestionsActivity context, AgendaItem agendaItem) {
        super(context);
        this.agendaItem = agendaItem;
        this.activity = context;

        ArrayList<String> ids = agendaItem.getSpeakersIds();
        if(ids.size()==1){
            this.uniqueSpeaker = valrerenContext.getDatabaseManager().getSpeakerRepository().findOneById(ids.get(0));
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        final AgendaQuestion agendaQuestion = (AgendaQuestion)getItem(position);

        if (convertView == null) {
            convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.list_item_questions, null);
            holder = new ViewHolder();

            holder.photo = (ImageView) convertView.findViewById(R.id.photo);

            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.nameTo = (TextView) convertView.findViewById(R.id.nameTo);
            holder.body = (TextView) convertView.findViewById(R.id.body);
            holder.voting_num = (TextView) convertView.findViewById(R.id.voting_num);
            holder.voting_icon = (ImageView) convertView.findViewById(R.id.voting_icon);
            holder.voting_num_container = (ViewGroup) convertView.findViewById(R.id.voting_num_container);

            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        // The question's own speaker takes priority over the agenda item's single speaker. The
        // asker's name is shown in every case.
        if(agendaQuestion.speaker!=null) {
            new ImageDownloader().download(agendaQuestion.speaker.getPhotoObject().list, holder.photo, valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager().getSpeakerListConfig(null));

            holder.name.setText(agendaQuestion.fullName);
            holder.nameTo.setText(agendaQuestion.speaker.name);
        } else {
            holder.name.setText(agendaQuestion.fullName);
            if(uniqueSpeaker!=null) {
                new ImageDownloader().download(uniqueSpeaker.getPhotoObject().list, holder.photo, valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager().getSpeakerListConfig(null));
                holder.nameTo.setText(uniqueSpeaker.name);
            }else{
                holder.nameTo.setText(R.string.to_all_speakers);
                final ViewHolder viewHolder = holder;
                // There is no image source here. The callback tints holder.photo with the theme UI
                // color.
                new ImageDownloader().download(null, holder.photo, valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager().getAgendaQuestionListConfig(null),new Runnable() {
                    @Override
                    public void run() {
                        final int color = Color.parseColor(ColorFaker.get_theme_ui_color());
                        Tools.applyColor(viewHolder.photo, color);
                    }
                });
            }
        }

        // Voting is enabled or disabled per event, through the current app event's flag.
        if (valrerenContext.getCurrentAppEvent().questions_to_speaker_with_voting) {
            holder.voting_num.setText(agendaQuestion.voteNum.toString());

            // Change color background and icon
            if(isVotedAgendaQuestonId(agendaQuestion.id)) {
                // A voted question gets the filled button style with a white icon and text; an
                // unvoted one gets the inverse style in grey. Both styles use a radius of 10 dp
                // converted to pixels.
                UITools.voteButton(holder.voting_num_container, context, Tools.dpToPx(context, 10));
                holder.voting_icon.setImageResource(R.drawable.like_white);
                holder.voting_num.setTextColor(Color.parseColor("#ffffff"));
            }else{
                UITools.voteButtonInverse(holder.voting_num_container, context, Tools.dpToPx(context, 10));
                holder.voting_icon.setImageResource(R.drawable.like_grey);
                holder.voting_num.setTextColor(Color.parseColor("#dbdbdb"));
            }

            // The listener is replaced on every bind, so a recycled row votes for the question it
            // currently shows and not for an earlier one.
            holder.voting_num_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.vote(agendaQuestion);
                }
            });
        } else {
            holder.voting_num_container.setVisibility(View.GONE);
        }

        holder.body.setText(agendaQuestion.body);

        return convertView;
    }

    private boolean isVotedAgendaQuestonId(String id){
        // Plain list membership; an id that is not in the list counts as not voted.
        if(userVotedIds.contains(id))
            return true;
        return false;
    }

    /**
     * Stores the caller's list itself, so later changes the caller makes to that list show up on
     * the next redraw.
     */
    public void setVotedIds(ArrayList<String> votedSpeakerQuestionIds) {
        this.userVotedIds = votedSpeakerQuestionIds;
    }
}
