/*
 * Fills the shared parts of detail screens from plain values and model lists. Each related-item
 * list takes one generic path: a public populate method picks a section type, a fallback string
 * resource and a Row adapter; populate clears and refills the block; bind fills each inflated row
 * and wires its tap to the Row's intent. All Row adapters except the social media one build their
 * intent through detail, which adds the event's section of the same type when one exists. Any text
 * view filled through setText is shown only when its text is non-empty, and row images are either
 * downloaded over a placeholder or a local drawable tinted with the theme colour.
 */
package com.valreren.app.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.AgendaDetailActivity;
import com.valreren.app.activity.DocumentDetailActivity;
import com.valreren.app.activity.ExhibitorDetailActivity;
import com.valreren.app.activity.GenericItemDetailActivity;
import com.valreren.app.activity.MapsDetailActivity;
import com.valreren.app.activity.PageDetailActivity;
import com.valreren.app.activity.SpeakerDetailActivity;
import com.valreren.app.activity.SponsorDetailActivity;
import com.valreren.app.activity.SurveyDetail2Activity;
import com.valreren.app.activity.VideoDetailActivity;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.helper.DateHelper;
import com.valreren.app.model.AgendaItem;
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
import com.valreren.app.utils.image.ImageConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills the shared parts of the detail screens: the header and label/text parts, the photo
 * header of a profile, the social network buttons, and the related-item blocks (speakers,
 * sessions, maps, documents...). A block with no items is hidden; otherwise it gets the title of
 * its section (when showLabel) and one row per item, which opens that item's detail screen.
 */
public class PartUtil {

    /**
     * Turns one item of type T into a row: its two texts, its image and the intent to start on a
     * tap. open may return null, and the tap then does nothing.
     */
    private interface Row<T> {
        String title(T item);

        String subtitle(T item);

        void image(ImageView image, T item);

        Intent open(Context context, T item);
    }

    // Header and text parts ////////////////////////////////////////////////

    public static void populatePartDetailHeaderType2(View part, String title, String subtitle) {
        // Both texts go through setText, so a null or empty subtitle hides its line.
        setText(part, R.id.title, title);
        setText(part, R.id.subtitle, subtitle);
    }

    /**
     * Filled exactly as type 2.
     */
    public static void populatePartDetailHeaderType3(View part, String title, String subtitle) {
        populatePartDetailHeaderType2(part, title, subtitle);
    }

    /** A part with a bold label over a text (HTML allowed); a part with neither is hidden. */
    public static void populatePartDetailLabelAndTextType1(View part, String label, String text) {
        // A missing part is ignored rather than failing.
        if (part == null) {
            return;
        }
        // The part is hidden only when both label and text are null or empty. A label alone still
        // shows the part, with the text view hidden.
        boolean empty = (label == null || label.isEmpty()) && (text == null || text.isEmpty());
        part.setVisibility(empty ? View.GONE : View.VISIBLE);
        setText(part, R.id.label, label);
        // The text is passed to Tools.populateFromHTML instead of setText, so it is handled as
        // HTML.
        TextView textView = (TextView) part.findViewById(R.id.text);
        if (textView != null) {
            if (text == null || text.isEmpty()) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setVisibility(View.VISIBLE);
                Tools.populateFromHTML(textView, text);
            }
        }
    }

    /**
     * The photo header of a profile: name, subtitle and the photo drawn with the given preset; the
     * runnable is run once the photo has been loaded.
     */
    public static void populatePartInfoPhoto(View part, String title, String subtitle, String photoUrl, ImageConfig config, Runnable onLoaded) {
        setText(part, R.id.title, title);
        setText(part, R.id.subtitle, subtitle);
        ImageView image = (ImageView) part.findViewById(R.id.image);
        // Without a URL or an image view the image is left as it is, and onLoaded never runs,
        // because it is only handed to the downloader.
        if (image != null && photoUrl != null) {
            new ImageDownloader().download(photoUrl, image, ValrerenContext.getInstance().getCurrentAppEvent(), config, onLoaded);
        }
    }

    /** One icon button per social network, opening its link in the browser, or its address in the mail app. */
    public static void populateSocialNets(final Context context, LinearLayout layout, LayoutInflater inflater, ArrayList<SocialNet> socialNets) {
        if (layout == null) {
            return;
        }
        // Old icons are cleared first so that repeated calls do not stack buttons. A null or empty
        // list then hides the whole row.
        layout.removeAllViews();
        if (socialNets == null || socialNets.isEmpty()) {
            layout.setVisibility(View.GONE);
            return;
        }
        layout.setVisibility(View.VISIBLE);
        // Each icon is a 40dp square with 6dp on every side, so neighbouring icons sit 12dp apart.
        int size = Tools.dpToPx(context, 40);
        int margin = Tools.dpToPx(context, 6);
        for (final SocialNet socialNet : socialNets) {
            ImageView icon = new ImageView(context);
            // The network's icon key picks its drawable from SocialMedia.iconResources. A null or
            // unknown key falls back to the default social icon.
            Integer resource = socialNet.icon != null ? SocialMedia.iconResources.get(socialNet.icon) : null;
            icon.setImageResource(resource != null ? resource : R.drawable.widgets_social_default);
            // Every icon, including the default one, is tinted with the theme colour.
            Tools.applyColor(icon, Color.parseColor(ColorFaker.get_theme_ui_color()));
            icon.setContentDescription(socialNet.icon);
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A network without a url does nothing on a tap. The key "email" gets
                    // "mailto:" put in front of its url so that a mail app handles it; any other
                    // url is parsed as it is.
                    if (socialNet.url != null) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(("email".equals(socialNet.icon) ? "mailto:" : "") + socialNet.url)));
                    }
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            layout.addView(icon, params);
        }
    }

    // Related-item blocks //////////////////////////////////////////////////

    /** A single session row (the question screen shows the session asked about). */
    public static View populateAgenda(Context context, LayoutInflater inflater, ViewGroup container, AgendaItem item, boolean clickable) {
        // Inflated without being attached, so the caller places the row. Unlike rows in the list
        // blocks, clickable decides here whether a tap opens the session.
        View row = inflater.inflate(R.layout.part_detail_list_item_type_1, container, false);
        bind(context, row, item, AGENDA, clickable);
        return row;
    }

    public static void populateAgendas(Context context, View v, ViewGroup container, ArrayList<AgendaItem> items, boolean showLabel) {
        // The same "agenda" type is used for the block title lookup and, through AGENDA, for the
        // section of the opened detail screen.
        populate(context, v, "agenda", R.string.agenda, items, showLabel, AGENDA);
    }

    public static void populateSpeakers(Context context, View v, ViewGroup container, ArrayList<Speaker> items, boolean showLabel) {
        populate(context, v, "speakers", R.string.speakers, items, showLabel, new Row<Speaker>() {
            public String title(Speaker item) { return item.name; }
            public String subtitle(Speaker item) { return item.title; }
            public void image(ImageView image, Speaker item) {
                // Photo rows use the list-size URL of the photo object, or the default avatar when
                // the speaker has no photo object.
                photo(image, item.getPhotoObject() != null ? item.getPhotoObject().list : null, R.drawable.default_avatar);
            }
            public Intent open(Context context, Speaker item) { return detail(context, SpeakerDetailActivity.class, item.id, "speakers"); }
        });
    }

    public static void populateExhibitors(Context context, View v, ViewGroup container, ArrayList<Exhibitor> items, boolean showLabel) {
        populate(context, v, "exhibitor", R.string.exhibitors, items, showLabel, new Row<Exhibitor>() {
            public String title(Exhibitor item) { return item.name; }
            // A null subtitle makes setText hide the subtitle line of exhibitor rows.
            public String subtitle(Exhibitor item) { return null; }
            public void image(ImageView image, Exhibitor item) {
                photo(image, item.getPhotoObject() != null ? item.getPhotoObject().list : null, R.drawable.ic_no_image);
            }
            public Intent open(Context context, Exhibitor item) { return detail(context, ExhibitorDetailActivity.class, item.id, "exhibitor"); }
        });
    }

    public static void populateSponsors(Context context, View v, ViewGroup container, ArrayList<Sponsor> items, boolean showLabel) {
        populate(context, v, "sponsors", R.string.sponsors, items, showLabel, new Row<Sponsor>() {
            public String title(Sponsor item) { return item.name; }
            public String subtitle(Sponsor item) { return null; }
            public void image(ImageView image, Sponsor item) {
                photo(image, item.getPhotoObject() != null ? item.getPhotoObject().list : null, R.drawable.ic_no_image);
            }
            public Intent open(Context context, Sponsor item) { return detail(context, SponsorDetailActivity.class, item.id, "sponsors"); }
        });
    }

    public static void populateMaps(Context context, View v, ViewGroup container, ArrayList<Map> items, boolean showLabel) {
        // The address is the subtitle, and the image comes from the image object rather than a
        // photo object.
        populate(context, v, "maps", R.string.maps, items, showLabel, new Row<Map>() {
            public String title(Map item) { return item.name; }
            public String subtitle(Map item) { return item.address; }
            public void image(ImageView image, Map item) {
                photo(image, item.getImageObject() != null ? item.getImageObject().list : null, R.drawable.ic_map_default_no_image);
            }
            public Intent open(Context context, Map item) { return detail(context, MapsDetailActivity.class, item.id, "maps"); }
        });
    }

    public static void populateDocuments(Context context, View v, ViewGroup container, ArrayList<Document> items, boolean showLabel) {
        populate(context, v, "documentation", R.string.documents, items, showLabel, new Row<Document>() {
            public String title(Document item) { return item.name; }
            // The file extension is the subtitle, and a tinted download icon stands in for a
            // picture.
            public String subtitle(Document item) { return item.getExtension(); }
            public void image(ImageView image, Document item) { tinted(image, R.drawable.ic_document_download); }
            public Intent open(Context context, Document item) { return detail(context, DocumentDetailActivity.class, item.id, "documentation"); }
        });
    }

    public static void populatePages(Context context, View v, ViewGroup container, ArrayList<Page> items, boolean showLabel) {
        populate(context, v, "info", R.string.info, items, showLabel, new Row<Page>() {
            public String title(Page item) { return item.title; }
            public String subtitle(Page item) { return null; }
            // A page with a url gets the link icon, and any other page gets the HTML icon.
            public void image(ImageView image, Page item) { tinted(image, item.url != null ? R.drawable.page_url : R.drawable.page_html); }
            public Intent open(Context context, Page item) { return detail(context, PageDetailActivity.class, item.id, "info"); }
        });
    }

    public static void populateSurveys(Context context, View v, ViewGroup container, ArrayList<Survey> items, boolean showLabel) {
        populate(context, v, "surveys", R.string.surveys, items, showLabel, new Row<Survey>() {
            public String title(Survey item) { return item.name; }
            public String subtitle(Survey item) { return null; }
            public void image(ImageView image, Survey item) { tinted(image, R.drawable.ic_bullet_icon); }
            public Intent open(Context context, Survey item) { return detail(context, SurveyDetail2Activity.class, item.id, "surveys"); }
        });
    }

    public static void populateVideos(Context context, View v, ViewGroup container, ArrayList<Video> items, boolean showLabel) {
        populate(context, v, "videos", R.string.videos, items, showLabel, new Row<Video>() {
            public String title(Video item) { return item.name; }
            public String subtitle(Video item) { return null; }
            public void image(ImageView image, Video item) { tinted(image, R.drawable.list_item_video); }
            public Intent open(Context context, Video item) { return detail(context, VideoDetailActivity.class, item.id, "videos"); }
        });
    }

    public static void populateGenericItems(Context context, View v, ViewGroup container, ArrayList<GenericItem> items, boolean showLabel) {
        populate(context, v, "generic_section", R.string.generic_items, items, showLabel, new Row<GenericItem>() {
            public String title(GenericItem item) { return item.title; }
            public String subtitle(GenericItem item) { return null; }
            public void image(ImageView image, GenericItem item) {
                // hasListPhoto is checked before getListPhotoObject is read; without a list photo
                // only the placeholder shows.
                photo(image, item.hasListPhoto() ? item.getListPhotoObject().list : null, R.drawable.ic_no_image);
            }
            public Intent open(Context context, GenericItem item) { return detail(context, GenericItemDetailActivity.class, item.id, "generic_section"); }
        });
    }

    /** Social media rows open their link in the browser. */
    public static void populateSocialMedia(Context context, View v, ViewGroup container, ArrayList<SocialMedia> items, boolean showLabel) {
        // Unlike the other blocks, these rows open their url directly rather than a detail screen.
        // A null url yields no intent, so the tap does nothing.
        populate(context, v, "social media", R.string.social_media, items, showLabel, new Row<SocialMedia>() {
            public String title(SocialMedia item) { return item.name; }
            public String subtitle(SocialMedia item) { return item.url; }
            public void image(ImageView image, SocialMedia item) {
                // The drawable is looked up by the item's type, falling back to
                // social_media_other.
                Integer resource = SocialMedia.iconResources.get(item.type);
                tinted(image, resource != null ? resource : R.drawable.social_media_other);
            }
            public Intent open(Context context, SocialMedia item) {
                return item.url != null ? new Intent(Intent.ACTION_VIEW, Uri.parse(item.url)) : null;
            }
        });
    }

    /**
     * Shared session adapter, used by populateAgendas for whole blocks and by populateAgenda for a
     * single row.
     */
    private static final Row<AgendaItem> AGENDA = new Row<AgendaItem>() {
        public String title(AgendaItem item) { return item.title; }
        public String subtitle(AgendaItem item) {
            // Without a start date the subtitle is null, so its line is hidden.
            if (item.dateFrom == null) {
                return null;
            }
            // The context comes from ValrerenContext because Row.subtitle receives none.
            Context context = ValrerenContext.getInstance().getContext();
            String from = DateHelper.formatDate(context, item.dateFrom, "dd/MM/yyyy HH:mm", true);
            // With an end date the subtitle is the start date and time, " - ", then the end time
            // alone. Without an end date it is just the start.
            return item.dateTo != null ? from + " - " + DateHelper.formatDate(context, item.dateTo, "kk:mm", true) : from;
        }
        // Session rows have no picture, so their image view is hidden.
        public void image(ImageView image, AgendaItem item) { image.setVisibility(View.GONE); }
        public Intent open(Context context, AgendaItem item) { return detail(context, AgendaDetailActivity.class, item.id, "agenda"); }
    };

    /**
     * v must itself be the block ViewGroup, since it is cast. Each call rebuilds the block from
     * its current list.
     */
    private static <T> void populate(Context context, View v, String sectionType, int defaultLabel, List<T> items, boolean showLabel, Row<T> row) {
        if (v == null) {
            return;
        }
        // A null or empty list hides the block and returns before anything is removed, so earlier
        // rows stay inside the hidden view.
        if (items == null || items.isEmpty()) {
            v.setVisibility(View.GONE);
            return;
        }
        v.setVisibility(View.VISIBLE);
        ViewGroup block = (ViewGroup) v;
        // Clearing before adding keeps repeated calls from duplicating the label and the rows.
        block.removeAllViews();
        if (showLabel) {
            TextView label = new TextView(context);
            // The section's own title is used only when an event is current and the section
            // manager returns a title for this type. Otherwise the fallback string resource is
            // used.
            String title = ValrerenContext.getInstance().getCurrentAppEvent() != null
                    ? ValrerenContext.getInstance().getSectionManager().getTitleByType(sectionType) : null;
            label.setText(title != null ? title : context.getString(defaultLabel));
            label.setTextSize(16);
            label.setTypeface(label.getTypeface(), android.graphics.Typeface.BOLD);
            // 8dp on the left, top and right and none below, so the first row sits right under the
            // label.
            int padding = Tools.dpToPx(context, 8);
            label.setPadding(padding, padding, padding, 0);
            block.addView(label);
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        for (T item : items) {
            // Each row is inflated against the block for its layout params, but not attached, so
            // the explicit addView below adds it exactly once.
            View rowView = inflater.inflate(R.layout.part_detail_list_item_type_1, block, false);
            // Rows in these blocks are always clickable.
            bind(context, rowView, item, row, true);
            block.addView(rowView);
        }
    }

    private static <T> void bind(final Context context, View rowView, final T item, final Row<T> row, boolean clickable) {
        // A null or empty title or subtitle hides its line.
        setText(rowView, R.id.title, row.title(item));
        setText(rowView, R.id.subtitle, row.subtitle(item));
        ImageView image = (ImageView) rowView.findViewById(R.id.image);
        // A row layout without an image view skips the Row's image step entirely.
        if (image != null) {
            row.image(image, item);
        }
        if (clickable) {
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The intent is built at tap time, not at bind time, so detail's section
                    // lookup only reads the database when a row is tapped.
                    Intent intent = row.open(context, item);
                    if (intent != null) {
                        context.startActivity(intent);
                    }
                }
            });
        }
    }

    /** The detail screen of an item, inside its own section when the event has one of that type. */
    private static Intent detail(Context context, Class<?> activity, String id, String sectionType) {
        Intent intent = new Intent(context, activity);
        intent.putExtra("id", id);
        // Detail screens opened from a related row start with the drawer flag set to false.
        intent.putExtra(ValrerenDrawerActivity.ACTIVE_DRAWER, false);
        ValrerenContext valrerenContext = ValrerenContext.getInstance();
        // Without a current event no section is looked up, and the screen gets only the id and the
        // drawer flag.
        if (valrerenContext.getCurrentAppEvent() != null) {
            Section section = valrerenContext.getDatabaseManager().getSectionRepository()
                    .findOneByType(sectionType, valrerenContext.getCurrentAppEvent().id);
            // The section id and type are added only when the event has a section of this type.
            if (section != null) {
                intent.putExtra("section_id", section.id);
                intent.putExtra("section_type", section.type);
            }
        }
        return intent;
    }

    private static void photo(ImageView image, String url, int placeholder) {
        // The placeholder is set first, so it shows while the download runs and stays when the URL
        // is null.
        image.setImageResource(placeholder);
        if (url != null) {
            new ImageDownloader().download(url, image, ValrerenContext.getInstance().getCurrentAppEvent(),
                    new ImageConfig(false, R.color.stroke_color, placeholder));
        }
    }

    private static void tinted(ImageView image, int resource) {
        image.setImageResource(resource);
        // Every local icon gets the theme colour; parseColor throws if the colour string cannot be
        // parsed.
        Tools.applyColor(image, Color.parseColor(ColorFaker.get_theme_ui_color()));
    }

    /**
     * A null part, or a part without the given id, is ignored.
     */
    private static void setText(View part, int id, String text) {
        if (part == null) {
            return;
        }
        TextView view = (TextView) part.findViewById(id);
        if (view != null) {
            view.setText(text);
            // Visibility follows the text on every call, so a view hidden by an empty text shows
            // again after a later non-empty one.
            view.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }
}
