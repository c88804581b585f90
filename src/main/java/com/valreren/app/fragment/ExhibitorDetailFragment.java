/*
 * Shows one exhibitor's detail screen: photo, name header, social links, HTML description, maps,
 * tags and lists of related attendees, documents and videos. onCreateView only inflates the layout
 * and loads the exhibitor from the local repository by the object id. onResume draws it from
 * stored data alone, fills the note preview when notes are active and, if a connection exists,
 * asks the API for the same exhibitor. A 200 reply is compared with the stored row, written back
 * to the database when it differs, and redrawn together with the related lists, which exist only
 * in that reply. The exhibitor field is shared by drawing, the network callback and
 * getObjectTitle.
 */
package com.valreren.app.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.api.ApiClient;
import app.api.FixedBaseUrlProvider;
import app.util.AppDatabaseHelper;
import app.util.AppUtils;

import com.valreren.app.R;
import com.valreren.app.activity.AttendeeDetailActivity;
import com.valreren.app.activity.NoteActivity;
import com.valreren.app.activity.ShowImageActivity;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.Exhibitor;
import com.valreren.app.model.Note;
import com.valreren.app.model.SocialNet;
import com.valreren.app.next.api.entities.ExhibitorResponseItem;
import com.valreren.app.next.app.section.exhibitor.AttendeesRelatedView;
import com.valreren.app.next.app.section.exhibitor.DocumentsRelatedView;
import com.valreren.app.next.app.section.exhibitor.RelatedVideoActivity;
import com.valreren.app.next.app.section.exhibitor.VideosRelatedView;
import com.valreren.app.repository.NoteRepository;
import com.valreren.app.repository.Tag2EntityBaseRepository;
import com.valreren.app.utils.ImageDownloader;
import com.valreren.app.utils.PartUtil;
import com.valreren.app.utils.Tools;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ExhibitorDetailFragment extends ValrerenDetailFragment {
    /**
     * Loaded in onCreateView and reloaded at the start of every drawExhibitor; the API callback
     * changes this same object in place before saving it.
     */
    Exhibitor exhibitor;
    ViewGroup description;
    View headerPart;
    /**
     * Rebuilds every section of the given view. onResume calls it with a null response, so the
     * three related sections are hidden; the callback calls it with the reply body, so they are
     * filled. Containers are cleared before views are added because this runs once per resume and
     * again after each reply.
     */
    private void drawExhibitor(View v, ExhibitorResponseItem response) {
        String exhibitorId = getObjectId();
        // Reading the row again here picks up the values the callback has just written with
        // dao.update.
        this.exhibitor = this.valrerenContext.getDatabaseManager().getExhibitorRepository().findOneById(exhibitorId);
        getActivity().setTitle(this.exhibitor.name);

        //PHOTO
        ImageView photo = (ImageView) v.findViewById(R.id.photo);
        ImageDownloader downloader = new ImageDownloader();
        downloader.download(exhibitor.getPhotoObject().detailMedium, photo, valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager().getExhibitorDetailConfig());
        // The photo becomes clickable only when a non-empty full-size URL exists; the click opens
        // that URL with the exhibitor name as the title.
        if(exhibitor.getPhotoObject().real != null && exhibitor.getPhotoObject().real.length()>0){
            photo.setOnClickListener(v1 -> {
                Intent intent = new Intent(getActivity(), ShowImageActivity.class);
                intent.putExtra("url", exhibitor.getPhotoObject().real);
                intent.putExtra("com.valreren.app.activity.ShowImageActivity.TITLE", exhibitor.name);
                startActivity(intent);
            });
        }

        //NAME
        headerPart = v.findViewById(R.id.headerPart);
        PartUtil.populatePartDetailHeaderType3(headerPart, exhibitor.name, null);

        ArrayList<SocialNet> socialNets = exhibitor.getSocialNetsObject();
        LinearLayout layoutSocialNets = (LinearLayout) v.findViewById(R.id.social_nets);
        // Cleared first so a second draw on the same view does not add the social links twice.
        layoutSocialNets.removeAllViews();
        LayoutInflater layoutInflater = getLayoutInflater();
        // Passed as the parent when section views are inflated and when maps are populated.
        ViewGroup rootView = (ViewGroup) v.getParent();

        populateSocialNets(layoutSocialNets, layoutInflater, socialNets);

        //DESCRIPTION
        description = (ViewGroup) v.findViewById(R.id.description);
        description.removeAllViews();
        description.addView(renderDescriptionSection(layoutInflater, rootView,exhibitor));

        //MAPS
        ArrayList maps = (ArrayList) this.valrerenContext.getDatabaseManager().getMapRepository().findByIds(exhibitor.getMapsIds());

        //Widget MAPS
        View widgetMaps = v.findViewById(R.id.widget_maps);
        populateMaps(getActivity(), widgetMaps, rootView, maps, true);

       //POPULATE TAGS
        Tag2EntityBaseRepository tag2EntityBaseRepository = this.valrerenContext.getDatabaseManager().getTag2ExhibitorRepository();
        // Tags are read from the exhibitor tag-link rows for this event and exhibitor;
        // ExhibitorListFragment rebuilds those rows on each list download.
        populateTags(v, tag2EntityBaseRepository.getTags(exhibitor.appEventId, exhibitor.getId()));


        AttendeesRelatedView attendeesRelatedView = (AttendeesRelatedView) v.findViewById(R.id.attendeesRelated);
        // Both a null response and an empty list hide the section. The list is sorted in place,
        // ascending by order, so order values 3, 1, 2 are shown as 1, 2, 3.
        if(response!= null && response.attendees.size()>0){
            attendeesRelatedView.setVisibility(View.VISIBLE);
            Collections.sort(response.attendees,(item2, item3) -> item2.order.compareTo(item3.order));
            // A tap opens the attendee screen only when that attendee id exists in the local
            // database; an unknown id does nothing.
            attendeesRelatedView.populate(response.attendees, item -> {
                Attendee attendee = valrerenContext.getDatabaseManager().getAttendeeRepository().findOneById(item);
                if( attendee != null) {
                    Intent intent = new Intent(getActivity(), AttendeeDetailActivity.class);
                    intent.putExtra("id", item);
                    startActivity(intent);
                }
            });}
        else{
            attendeesRelatedView.setVisibility(View.GONE);
        }

        DocumentsRelatedView documentsRelatedView = (DocumentsRelatedView) v.findViewById(R.id.documentsRelated);
        if(response!= null && response.documents.size()>0){
            documentsRelatedView.setVisibility(View.VISIBLE);
            Collections.sort(response.documents,(item2, item3) -> item2.order.compareTo(item3.order));
            documentsRelatedView.populate(response.documents, item ->{
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The document value is handed to Uri.parse and opened with any app that can view
                // it. With no such app, a toast says so.
                intent.setData(Uri.parse(item));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // The warning's format argument is an empty string.
                    Toast.makeText(getActivity(), String.format(getString(R.string.warning_missing_program_to_open_file), ""), Toast.LENGTH_LONG).show();
                }
            });}
        else{
            documentsRelatedView.setVisibility(View.GONE);
        }

        VideosRelatedView videosRelatedView = (VideosRelatedView) v.findViewById(R.id.videosRelated);
        if(response!= null && response.videos.size()>0){
            videosRelatedView.setVisibility(View.VISIBLE);
            Collections.sort(response.videos,(item2, item3) -> item2.order.compareTo(item3.order));
            // The row passes the video title and its HTML, and both go to RelatedVideoActivity as
            // extras.
            videosRelatedView.populate(response.videos, (title, html)->{
                Intent intent = new Intent(getActivity(),RelatedVideoActivity.class);
                intent.putExtra("com.valreren.app.next.app.section.exhibitor.RelatedVideoActivity.HTML", html);
                intent.putExtra("com.valreren.app.next.app.section.exhibitor.RelatedVideoActivity.TITLE", title);
                startActivity(intent);
            });}
        else{
            videosRelatedView.setVisibility(View.GONE);
        }



    }
    /**
     * Inflates the label-and-text part without attaching it, hides its label, and renders the
     * exhibitor description as HTML into the text view.
     */
    private View renderDescriptionSection(LayoutInflater layoutInflater, ViewGroup rootView, Exhibitor exhibitor){
        View wDescription = layoutInflater.inflate(R.layout.part_detail_label_and_text_type_1, rootView, false);
        TextView label = (TextView) wDescription.findViewById(R.id.label);
        label.setVisibility(View.GONE);

        TextView text = (TextView) wDescription.findViewById(R.id.text);
        Tools.populateFromHTML(text, exhibitor.description);

        return wDescription;
    }

    /**
     * Builds a new client on each call, from the API base URL from AppUtils with "/" appended, the
     * application context and the current access token.
     */
    protected ApiClient getApiController() {
        String urlString = AppUtils.getApiUrl2().concat("/");
        FixedBaseUrlProvider urlProvider = new FixedBaseUrlProvider(urlString);
        return new ApiClient(urlProvider, this.getActivity().getApplicationContext(), AppUtils.getAccessToken());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // Nothing is drawn here; drawing waits for onResume, which reads the view back through
        // getView.
        View v = inflater.inflate(R.layout.fragment_detail_exhibitor, container, false);

        String exhibitorId = getObjectId();
        // Loaded here so that getObjectTitle and the request in onResume have the exhibitor before
        // any draw.
        this.exhibitor = this.valrerenContext.getDatabaseManager().getExhibitorRepository().findOneById(exhibitorId);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        View v = getView();
        drawExhibitor(v, null);

        // The preview shows the first note stored for the user's attendee and this object; tapping
        // it opens that note. A database error is printed and leaves the preview unchanged.
        if(notesActive() && v != null) {
            try {
                TextView tvNotes = (TextView) v.findViewById(R.id.note_preview);

                final Note note = NoteRepository.findFirstNote(getContext(), getUserAttendee().id, getObjectId());
                if (note != null && getView()!=null) {
                    tvNotes.setVisibility(View.VISIBLE);
                    tvNotes.setText(note.content);
                    tvNotes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(NoteActivity.generateIntent(getActivity(), note.id));
                        }
                    });
                } else {
                    tvNotes.setVisibility(View.GONE);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

        }
        // Copies the view into a final local so the anonymous callback can use it.
        final View v2 = v;
        final View loader = v.findViewById(R.id.loader);
        // Without a connection the loader is hidden at once; with one it stays visible until a 200
        // reply or a failure.
        if(getContext() != null && Tools.existConnection(getContext())) {
            loader.setVisibility(View.VISIBLE);
            // The request uses the current event id, this exhibitor's id and the device's default
            // language code, such as "es".
            Call<ExhibitorResponseItem> call = getApiController().getExhibitor(AppUtils.getCurrentEventId(), exhibitor.id, Locale.getDefault().getLanguage());
            call.enqueue(new Callback<ExhibitorResponseItem>() {

                @Override
                public void onResponse(Call<ExhibitorResponseItem> call, Response<ExhibitorResponseItem> response) {
                    // Only a 200 triggers a redraw. Other codes leave the loader visible.
                    if (response.raw().code() == 200) {
                        // The reply is parsed into a throwaway Exhibitor and compared with equals;
                        // only when they differ is the stored object overwritten, its search field
                        // rebuilt and its row updated.
                        Exhibitor tmp = new Exhibitor();
                        ExhibitorResponseItem exhibitorResponse = response.body();
                        tmp.parseFromResponse(exhibitorResponse);
                        if (!exhibitor.equals(tmp)) {
                            exhibitor.parseFromResponse(exhibitorResponse);
                            exhibitor.setSearchField();
                            OrmLiteSqliteOpenHelper dbHelper = AppDatabaseHelper.getInstance(valrerenContext.getContext(), AppUtils.getDatabaseName());
                            try {
                                Dao<Exhibitor, String> dao = dbHelper.getDao(Exhibitor.class);
                                dao.update(exhibitor);
                            } catch (SQLException e) {
                                // A failed update is only printed; the redraw below still runs.
                                e.printStackTrace();
                            }
                        }
                        // Redraws even when nothing changed, because the related lists come only
                        // from the response; not once the user has left the screen.
                        if (isAdded()) {
                            drawExhibitor(v2, exhibitorResponse);
                        }
                        loader.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(Call<ExhibitorResponseItem> call, Throwable t) {
                    // On a network failure the screen keeps the stored data drawn in onResume.
                    loader.setVisibility(View.GONE);
                }
            });
        }else{
            loader.setVisibility(View.GONE);
        }
    }

    @Override
    protected String getSectionType() {
        // The same "exhibitor" key is used by FavouriteListFragment to look up this section's
        // name.
        return "exhibitor";
    }

    @Override
    protected String getObjectTitle() {
        return exhibitor.name;
    }
}
