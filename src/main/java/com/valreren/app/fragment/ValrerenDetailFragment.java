/*
 * Base for detail screens. It logs a view event on resume, and turns tag taps and the comments row
 * into activity launches. It fills the tags and comments sections and hands every other
 * related-item section to PartUtil unchanged. Subclasses supply the section type and title. The
 * object id, category id and tag switch come from the fragment arguments, and all manager access
 * goes through the ValrerenContext singleton taken in the constructor.
 */
package com.valreren.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.CommentsWallActivity;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.adapter.TagMenuAdapter;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.fragment.base.ValrerenBaseFragment;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.Document;
import com.valreren.app.model.Exhibitor;
import com.valreren.app.model.GenericItem;
import com.valreren.app.model.Map;
import com.valreren.app.model.Page;
import com.valreren.app.model.Section;
import com.valreren.app.model.SocialMedia;
import com.valreren.app.model.SocialNet;
import com.valreren.app.model.Speaker;
import com.valreren.app.model.Sponsor;
import com.valreren.app.model.Survey;
import com.valreren.app.model.Video;
import com.valreren.app.ui.widget.PredicateLayout;
import com.valreren.app.ui.widget.TagTextView;
import com.valreren.app.utils.FlurryTools;
import com.valreren.app.utils.PartUtil;
import com.valreren.app.utils.Tools;

import java.util.ArrayList;

public abstract class ValrerenDetailFragment extends ValrerenBaseFragment{

    /**
     * Singleton set once in the constructor. It gives access to the user, tag, API and database
     * managers and to app settings.
     */
    protected ValrerenContext valrerenContext;
    public static final String OBJECT_ID = "id";
    public static final String SHOW_DETAIL_TAGS = "com.valreren.app.fragment.ValrerenDetailFragment.SHOW_DETAIL_TAGS";

    public ValrerenDetailFragment() {
        this.valrerenContext = ValrerenContext.getInstance();
    }

    private boolean isMultiPane() {
        // The list fragment is only present when list and detail are shown side by side.
        return (getActivity().findViewById(R.id.list_fragment) != null);
    }

    /**
     * Returns null for a logged-out user, and notesActive depends on that null.
     */
    Attendee getUserAttendee() {
        if (valrerenContext.getUserManager().getUser().getLogged())
            return valrerenContext.getUserManager().getUser().getAttendee();
        return null;
    }

    protected boolean isTabletMode() {
        // The list fragment is only present when list and detail are shown side by side.
        return getActivity().findViewById(R.id.list_fragment) != null;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The event is logged only while the base-class flag firstTimeFragmentCreated is true. The
        // event id is sent as null when no current event is set.
        if(firstTimeFragmentCreated) {
            AppEvent ae = valrerenContext.getCurrentAppEvent();
            FlurryTools.detailLogEvent(getFlurryName(), FlurryTools.getParams(getObjectId(), getSectionType(), getObjectTitle(), ae != null ? ae.id : null));
        }
    }



    /**
     * Stores the tag as active under this section type in the tag manager, then opens the activity
     * that Section maps to that type. The section type, section id when a section exists, and
     * category id go in as extras.
     */
    protected void onTagClick(final TagMenuAdapter.TagMenuAdapterInterface tag) {
        String sectionType = getSectionType();

        valrerenContext.getTagManager().setActiveTag(sectionType, tag.getId());

        Intent i = new Intent(getActivity(), Section.getActivityByType(sectionType));
        i.putExtra("section_type", sectionType);
        // The cast requires the hosting activity to be an ValrerenActionBarActivity.
        Section section = ((ValrerenActionBarActivity) getActivity()).getSection();
        if (section != null) {
            i.putExtra("section_id", section.id);
            // Sections grouped in categories open the target with the drawer extra set to false.
            if(section.groupInCategories) {
                i.putExtra("com.valreren.app.activity.base.ValrerenDrawerActivity,ACTIVE_DRAWER", false);
            }
        }

        i.putExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID", getArguments().getString("com.valreren.app.fragment.base.ValrerenBaseFragment.ARG_CATEGORY_ID"));

        // FLAG_ACTIVITY_CLEAR_TOP finishes activities above an existing instance of the target in
        // the task. This detail screen is therefore closed instead of left under the new screen.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    private String getFlurryName() {
        return getSectionType();
    }


    /**
     * Hides the whole container when the item disallows comments or the API user is not logged in.
     * Otherwise it appends one row titled with the comments wall string, with no subtitle and a
     * themed icon, and a tap anywhere on the container opens CommentsWallActivity for this agenda
     * item. Each call appends a row without clearing earlier ones.
     */
    protected void populateComments(View v, LayoutInflater inflater, final AgendaItem agendaItem) {
        ViewGroup container = (ViewGroup) v.findViewById(R.id.comments_container);
        View view = inflater.inflate(R.layout.part_detail_list_item_type_1, container, false);
        if(!agendaItem.allowComments || !valrerenContext.getApiManager().isUserLogged()) {
            container.setVisibility(View.GONE);
        }
        else {
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent detailIntent = new Intent(getActivity(), CommentsWallActivity.class);
                    detailIntent.putExtra("agenda_id", agendaItem.id);
                    detailIntent.putExtra("com.valreren.app.activity.base.ValrerenDrawerActivity,ACTIVE_DRAWER", false);
                    startActivity(detailIntent);
                }
            });
            ((TextView) view.findViewById(R.id.title)).setText(R.string.comments_wall);
            ((TextView) view.findViewById(R.id.subtitle)).setVisibility(View.GONE);
            ImageView icon = ((ImageView) view.findViewById(R.id.image));
            icon.setImageResource(R.drawable.social_media_other);
            // Color.parseColor throws IllegalArgumentException if the theme color string is not a
            // valid color.
            Tools.applyColor(icon, Color.parseColor(ColorFaker.get_theme_ui_color()));
            container.addView(view);
        }
    }

    /**
     * Detail tags are shown by default when the arguments do not contain this key.
     */
    protected boolean showDetailTags() {
        return getArguments().getBoolean(SHOW_DETAIL_TAGS, true);
    }

    /**
     * With null or empty tags it returns early, and the label and layout keep whatever state they
     * had. Otherwise the label is shown, and the layout is emptied before the tags are added, so
     * repeated calls do not duplicate them. Each tag view's click calls onTagClick with that tag.
     */
    protected void populateTags(View v, ArrayList<TagMenuAdapter.TagMenuAdapterInterface> tags) {
        if (tags == null || tags.size() == 0)
            return;

        v.findViewById(R.id.widget_tags_label).setVisibility(View.VISIBLE);

        PredicateLayout layout = (PredicateLayout) v.findViewById(R.id.tags);
        layout.removeAllViews();

        for (final TagMenuAdapter.TagMenuAdapterInterface tag : tags) {
            TagTextView view = new TagTextView(getActivity(), null);
            view.setText(tag.getName());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTagClick(tag);
                }
            });
            layout.addView(view, new ViewGroup.LayoutParams(Tools.dpToPx(getActivity(), 10), Tools.dpToPx(getActivity(), 10)));
        }
    }

    /**
     * Key used as the analytics event name, the tag manager section, the target activity and the
     * section_type extra.
     */
    protected abstract String getSectionType();

    /**
     * Passed into the analytics parameters on resume.
     */
    protected abstract String getObjectTitle();

    /**
     * Empty by default, so subclasses override it only if they handle API task results.
     */
    public void onTaskFinished(Integer type, Object result, ApiException e){}

    /**
     * Notes are on only when the app enables them and a logged-in user has an attendee record.
     */
    boolean notesActive() {
        return valrerenContext.getApp().hasNotesEnabled() && getUserAttendee() != null;
    }

    /**
     * Read under the key "id". The result is null if the caller did not set it.
     */
    protected String getObjectId() {
        return getArguments().getString(OBJECT_ID);
    }


    /**
     * The populate methods below pass their arguments straight to the matching PartUtil method, so
     * any layout or visibility rules for each section live there.
     */
    protected void populateAgendas(final Context context, View v, final ViewGroup container, ArrayList<AgendaItem> items, boolean showLabel) {
        PartUtil.populateAgendas(context, v, container, items, showLabel);
    }

    protected void populateDocuments(final Context context, View v, final ViewGroup container, ArrayList<Document> items, boolean showLabel) {
        PartUtil.populateDocuments(context, v, container, items, showLabel);
    }

    protected void populateExhibitors(final Context context, View v, final ViewGroup container, ArrayList<Exhibitor> items, boolean showLabel) {
        PartUtil.populateExhibitors(context, v, container, items, showLabel);
    }

    protected void populateGenericItems(final Context context, View v, final ViewGroup container, ArrayList<GenericItem> items, boolean showLabel) {
        PartUtil.populateGenericItems(context, v, container, items, showLabel);
    }

    protected void populateMaps(final Context context, View v, final ViewGroup container, ArrayList<Map> items, boolean showLabel) {
        PartUtil.populateMaps(context, v, container, items, showLabel);
    }

    protected void populatePages(final Context context, View v, final ViewGroup container, ArrayList<Page> items, boolean showLabel) {
        PartUtil.populatePages(context, v, container, items, showLabel);
    }

    protected void populateSocialMedia(final Context context, View v, final ViewGroup container, ArrayList<SocialMedia> items, boolean showLabel) {
        PartUtil.populateSocialMedia(context, v, container, items, showLabel);
    }

    /**
     * Unlike its siblings, this one takes no context parameter and passes the hosting activity to
     * PartUtil.
     */
    protected void populateSocialNets(LinearLayout layoutSocialNets, LayoutInflater inflater, ArrayList<SocialNet> socialNets) {
        PartUtil.populateSocialNets(getActivity(), layoutSocialNets, inflater, socialNets);
    }

    protected void populateSpeakers(final Context context, View v, final ViewGroup container, ArrayList<Speaker> items, boolean showLabel) {
        PartUtil.populateSpeakers(context, v, container, items, showLabel);
    }

    protected void populateSponsors(final Context context, View v, final ViewGroup container, ArrayList<Sponsor> items, boolean showLabel) {
        PartUtil.populateSponsors(context, v, container, items, showLabel);
    }

    protected void populateSurveys(final Context context, View v, final ViewGroup container, ArrayList<Survey> items, boolean showLabel) {
        PartUtil.populateSurveys(context, v, container, items, showLabel);
    }

    protected void populateVideos(final Context context, View v, final ViewGroup container, ArrayList<Video> items, boolean showLabel) {
        PartUtil.populateVideos(context, v, container, items, showLabel);
    }
}
