/*
 * Binds chat-style comment rows in a list: each comment is drawn in a speech bubble placed by
 * whether its author is the signed-in attendee, with an optional image, YouTube preview, attached
 * video, document, quoted parent comment and a long-press action menu. getView picks one of two
 * layouts through getItemViewType, caches child views in a ViewHolder stored as the row's tag,
 * then fills them for the current comment. Picasso loads and YouTube metadata requests finish
 * later and write into the holder only while its tag still points at the same comment. Items added
 * through addItem or addItems are deduplicated by id and re-sorted through sort and
 * executeCompare. Tapping a document saves a DocumentFile record if none exists, then either
 * starts the download service or opens the stored file.
 */
package com.valreren.app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.util.Linkify;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.util.AppDatabaseHelper;
import app.util.AppUtils;
import app.util.RequestManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valreren.app.R;
import com.valreren.app.activity.AttendeeDetailActivity;
import com.valreren.app.activity.ShowImageActivity;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.Comment;
import com.valreren.app.model.Section;
import com.valreren.app.model.User;
import com.valreren.app.next.app.section.comment_wall.DocumentCommentView;
import com.valreren.app.next.app.section.comment_wall.VideoCommentView;
import com.valreren.app.next.documents.DocumentFile;
import com.valreren.app.next.documents.DownloadDocumentFileService;
import com.valreren.app.utils.ImageDownloader;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;
import app.video.VideoPlayerFragment;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * List adapter over Comment items; it uses the context, valrerenContext and items fields inherited
 * from BaseListAdapter.
 */
public class CommentsListAdapter extends BaseListAdapter {

    /**
     * Taken from the Activity at construction, so the adapter needs an Activity context.
     */
    LayoutInflater inflater;
    /**
     * Child views are looked up once per inflated row and kept in the row's tag, so recycled rows
     * skip findViewById; getView null-checks only photo before using it.
     */
    public static class ViewHolder {
        public TextView message;
        public ImageView photo;
        public TextView timeAgo;
        public ViewGroup bodyContainer;
        public ImageView videoThumb;
        public View videoContainer;
        public TextView videoTitle;
        public TextView name;
        public ImageView image;
        public ViewGroup response_container;
        public ImageView response_image;
        public TextView response_author_name;
        public TextView response_body;
        public VideoCommentView response_video_comment_view;
        DocumentCommentView document_comment_view;
        VideoCommentView video_comment_view;
    }

    /**
     * Pixel size for comment images and YouTube thumbnails, converted once from 200 x 100 dp in
     * the constructor.
     */
    int imagesHeight, imagesWidth;
    /**
     * Returned by getItemViewType; the values must stay within 0 to getViewTypeCount() - 1 for
     * ListView recycling to work.
     */
    private static final int TYPE_OWN = 0;
    private static final int TYPE_OTHER = 1;

    /**
     * Click handler for a row's photo and name that opens the author's attendee detail screen; it
     * holds the position it was built with, so getView creates a new one on every bind.
     */
    private class CommentListClickListener implements View.OnClickListener {
        int position;

        public CommentListClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            User user = valrerenContext.getUserManager().getUser();
            Comment comment = (Comment) getItem(position);
            // A tap on the signed-in attendee's own comment only produces a debug message.
            if (comment.author.id.equals(user.getAttendee().id)) {
                Tools.debugMessage(context, "es el mismo usuario que el logado");
            } else {
                // The author must exist in the local attendee repository; otherwise nothing opens.
                Attendee attendee = valrerenContext.getDatabaseManager().getAttendeeRepository().findOneById(comment.author.id);
                String failedAttendeeId = comment.author.id;
                if (attendee == null) {
                    Tools.debugMessage(context, "no existe el usuario");
                } else {
                    // The detail screen needs the id of the current event's section of type
                    // "attendees"; if there is none, the tap does nothing.
                    Section section = valrerenContext.getDatabaseManager().getSectionRepository().findOneByType("attendees", valrerenContext.getCurrentAppEvent().id);
                    if (section != null) {
                        Intent detail = new Intent(context, AttendeeDetailActivity.class);
                        detail.putExtra("section_id", section.id);
                        detail.putExtra("id", failedAttendeeId);
                        context.startActivity(detail);
                    }
                }
            }
        }
    }

    /**
     * Receives the comment picked with the reply action in the long-press menu.
     */
    public interface ResponseListener {
        void onResponseMessage(Comment comment);
    }

    private ResponseListener responseListener;
    private String title;

    /**
     * The context is cast to Activity; on a screen with density 2 the image size becomes 400 x 200
     * px.
     */
    public CommentsListAdapter(Context context, String title) {
        super(context);
        this.inflater = ((Activity) context).getLayoutInflater();
        this.imagesHeight = Tools.dpToPx(context, 100);
        this.imagesWidth = Tools.dpToPx(context, 200);
        this.title = title;
    }

    @Override
    public int getViewTypeCount() {
        // One left-bubble and one right-bubble layout; ListView only passes getView a convertView
        // of the same type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        Comment comment = (Comment) getItem(position);
        // TYPE_OWN when the author's id equals the signed-in user's attendee id, TYPE_OTHER for
        // every other author.
        if (comment.author.getId().equals(valrerenContext.getUserManager().getUser().getAttendee().getId())) {
            return TYPE_OWN;
        } else {
            return TYPE_OTHER;
        }
    }

    @Override
    protected int executeCompare(Object a, Object b) {
        Comment ca = (Comment) a;
        Comment cb = (Comment) b;
        // Compares the createdAt dates, negative when a was created before b.
        return ca.createdAt.compareTo(cb.createdAt);
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final View view;
        final ViewHolder holder;
        int type = getItemViewType(position);
        if (convertView == null) {

            // Any type other than TYPE_OTHER gets the right-hand layout.
            if (type != TYPE_OTHER) {
                view = inflater.inflate(R.layout.message_list_item_right, null);
            } else {
                view = inflater.inflate(R.layout.message_list_item_left, null);
            }

            holder = new ViewHolder();
            holder.message = view.findViewById(R.id.body);
            holder.name = view.findViewById(R.id.name);
            holder.photo = view.findViewById(R.id.photo);
            holder.bodyContainer = view.findViewById(R.id.containerBody);
            holder.image = view.findViewById(R.id.image);
            holder.timeAgo = view.findViewById(R.id.createdAt);
            holder.videoContainer = view.findViewById(R.id.videoContainer);
            holder.videoThumb = view.findViewById(R.id.videoThumb);
            holder.videoTitle = view.findViewById(R.id.videoTitle);
            holder.response_container = view.findViewById(R.id.response_container);
            holder.response_image = view.findViewById(R.id.response_image);
            holder.response_author_name = view.findViewById(R.id.response_author_name);
            holder.response_video_comment_view = view.findViewById(R.id.response_video_comment_view);
            holder.response_body = view.findViewById(R.id.response_body);
            holder.document_comment_view = view.findViewById(R.id.document_comment_view);
            holder.video_comment_view = view.findViewById(R.id.video_comment_view);

            // Background for the quoted parent: 5 dp rounded corners, about 80 percent opaque
            // white.
            final GradientDrawable shape = new GradientDrawable();
            shape.setCornerRadius(Tools.dpToPx(context, 5));
            shape.setColor(Color.parseColor("#ccffffff"));
            holder.response_container.setBackground(shape);

            // Bubble drawable and tint are set only at inflation; this holds because a convertView
            // always has the same type as the row it is reused for.
            int res = R.drawable.bubble_left;
            int color = R.color.bubble_chat_left;
            if (type == TYPE_OWN) {
                res = R.drawable.bubble_right;
                color = R.color.bubble_chat_right;
            }

            Drawable drawable = valrerenContext.getContext().getResources().getDrawable(res);
            // MULTIPLY tints the bubble drawable with the side's color resource.
            drawable.setColorFilter(valrerenContext.getContext().getResources().getColor(color), PorterDuff.Mode.MULTIPLY);
            holder.bodyContainer.setBackgroundDrawable(drawable);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) convertView.getTag();
        }

        final Comment comment = (Comment) getItem(position);
        // These tags record which comment the holder currently shows; the request callbacks
        // compare against them to drop results meant for an earlier comment.
        holder.videoContainer.setTag(R.id.videoContainer, comment);
        holder.response_image.setTag(R.id.response_image, comment);

        holder.message.setText(comment.body);
        holder.name.setText(comment.author.name);
        holder.timeAgo.setText(valrerenContext.getPrettyTime().format(comment.createdAt));
        // A new listener per bind keeps the stored position equal to this row.
        holder.photo.setOnClickListener(new CommentListClickListener(position));
        holder.name.setOnClickListener(new CommentListClickListener(position));


        // Image, YouTube link and plain text are exclusive in that order: a comment with an image
        // never gets the YouTube preview in its bubble.
        if (comment.hasImage()) {
            holder.image.setVisibility(View.VISIBLE);
            Picasso
                    .get()
                    .load(comment.getImageObject().real)
                    .centerCrop()
                    .resize(imagesWidth, imagesHeight)
                    .placeholder(R.drawable.ic_no_image)
                    .into(holder.image);

            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The full-screen viewer gets the image URL, the adapter's title, the comment
                    // body and the creation time in milliseconds.
                    Intent intent = new Intent(context, ShowImageActivity.class);
                    intent.putExtra("url", comment.getImageObject().real);
                    intent.putExtra("com.valreren.app.activity.ShowImageActivity.TITLE", title);
                    intent.putExtra("com.valreren.app.activity.ShowImageActivity.EXTRA_TEXT", comment.body);
                    intent.putExtra("com.valreren.app.activity.ShowImageActivity.EXTRA_TIMESTAMP", comment.createdAt.getTime());
                    intent.putExtra("com.valreren.app.activity.METHOD", 1);
                    context.startActivity(intent);
                }
            });

            holder.image.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return showMenu(holder, comment);
                }
            });

            // Media bubbles are fixed at 200 dp wide with 5/3/5/10 dp padding; the plain-text
            // branch sets wrap-content and 8/5/8/13 dp, so each branch must reset both for
            // recycled rows.
            ViewGroup.LayoutParams layoutBody = holder.bodyContainer.getLayoutParams();
            layoutBody.width = Tools.dpToPx(context, 200);
            holder.bodyContainer.setPadding(Tools.dpToPx(context, 5), Tools.dpToPx(context, 3), Tools.dpToPx(context, 5), Tools.dpToPx(context, 10));
            holder.bodyContainer.setLayoutParams(layoutBody);

            holder.videoContainer.setVisibility(View.GONE);

        } else if (comment.hasYoutubeLink()) {
            holder.videoContainer.setVisibility(View.VISIBLE);

            holder.videoContainer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return showMenu(holder, comment);
                }
            });

            holder.videoContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The YouTube app scheme is tried first; when no activity handles it, the same
                    // video id opens as a web URL.
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("vnd.youtube:" + comment.getYoutubeLinkId()));
                    Intent intentTwo = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://www.youtube.com/watch?v=" + comment.getYoutubeLinkId()));
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        context.startActivity(intentTwo);
                    }
                }
            });


            // All rows share the app's request queue; scrolling still
            // fires a fresh metadata request each time the row is shown.
            RequestQueue queue = RequestManager.getInstance(context.getApplicationContext()).getRequestQueue();
            // The video id goes into the query; the JSON reply is parsed into plain Maps and Lists
            // rather than typed classes.
            String url = "https://www.googleapis.com/youtube/v3/videos?id=" + comment.getYoutubeLinkId() + "&part=snippet%2CcontentDetails&key=YOUR_YOUTUBE_API_KEY";
            final Gson gson = new Gson();

            StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // A response without items is ignored; an item missing
                    // snippet.thumbnails.high throws here. Errors from the request
                    // itself are ignored, leaving the placeholder and the old title.
                    Map data = gson.fromJson(response, Map.class);
                    List items = (List) data.get("items");
                    if (items == null || items.isEmpty()) {
                        return;
                    }
                    Map item = (Map) items.get(0);
                    Map snippet = (Map) item.get("snippet");

                    // Shadows the adapter's title field; used only for the video title text.
                    String title = (String) snippet.get("title");

                    Map thumbnails = (Map) snippet.get("thumbnails");
                    Map high = (Map) thumbnails.get("high");

                    String thumbnailUrl = (String) high.get("url");
                    // The holder may have been recycled for another comment by the time the
                    // response arrives; the result is then dropped.
                    if (holder.videoContainer.getTag(R.id.videoContainer) != comment) {
                        return;
                    }
                    holder.videoTitle.setText(title);

                    Picasso
                            .get()
                            .load(thumbnailUrl)
                            .centerCrop()
                            .resize(imagesWidth, imagesHeight)
                            .placeholder(R.drawable.ic_no_image)
                            .into(holder.videoThumb);

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });

            queue.add(stringRequest);

            ViewGroup.LayoutParams layoutBody = holder.bodyContainer.getLayoutParams();
            layoutBody.width = Tools.dpToPx(context, 200);

            // The image view is hidden here because a recycled row may have shown a comment image.
            holder.image.setVisibility(View.GONE);
            holder.bodyContainer.setPadding(Tools.dpToPx(context, 5), Tools.dpToPx(context, 3), Tools.dpToPx(context, 5), Tools.dpToPx(context, 10));
            holder.bodyContainer.setLayoutParams(layoutBody);
        } else {
            // Plain-text comment: both media views hidden and the bubble sized to its text.
            holder.image.setVisibility(View.GONE);
            holder.videoContainer.setVisibility(View.GONE);

            ViewGroup.LayoutParams layoutBody = holder.bodyContainer.getLayoutParams();
            layoutBody.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            holder.bodyContainer.setLayoutParams(layoutBody);

            holder.bodyContainer.setPadding(Tools.dpToPx(context, 8), Tools.dpToPx(context, 5), Tools.dpToPx(context, 8), Tools.dpToPx(context, 13));
        }

        // The document view is bound, then the stored DocumentFile for this comment id sets its
        // download state; that record may not exist until the document is first tapped, and a
        // database error leaves the view as bound.
        if (comment.hasFile()) {
            holder.document_comment_view.setVisibility(View.VISIBLE);
            holder.document_comment_view.bindComment(comment);
            AppDatabaseHelper helper = AppDatabaseHelper.getInstance(context, AppUtils.getDatabaseName());
            try {
                DocumentFile documentFile = helper.getDocumentById(comment.id);
                holder.document_comment_view.updateDownloadState(documentFile);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else {
            holder.document_comment_view.setVisibility(View.GONE);
        }

        if (comment.hasVideo()) {
            holder.video_comment_view.setVisibility(View.VISIBLE);
            // Tapping shows VideoPlayerFragment as a dialog, which needs the context to be a
            // FragmentActivity.
            holder.video_comment_view.setOnLongClickListener(v -> showMenu(holder, comment));
            holder.video_comment_view.setOnClickListener(v -> VideoPlayerFragment.newInstance(Uri.parse(comment.getVideo().getUrl())).show(((FragmentActivity) context).getSupportFragmentManager(), "video_player"));
            holder.video_comment_view.bindVideo(comment, true);
        } else {
            holder.video_comment_view.setVisibility(View.GONE);
            // Clearing the click listener stops a recycled row from playing the previous comment's
            // video.
            holder.video_comment_view.setOnClickListener(null);
        }

        if (comment.showMessage()) {
            holder.message.setVisibility(View.VISIBLE);
            // Linkify.ALL turns URLs, email addresses and phone numbers in the body into clickable
            // links.
            Linkify.addLinks(holder.message, Linkify.ALL);
        } else {
            holder.message.setVisibility(View.GONE);
        }

        // These listeners are set on every bind, whether or not the views are visible.
        holder.document_comment_view.setOnClickListener(v -> downloadOrOpenDocument(comment));
        holder.document_comment_view.setOnLongClickListener(v -> showMenu(holder, comment));
        holder.message.setOnLongClickListener(v -> showMenu(holder, comment));


        // The row's layout may have no photo view, so the author picture is loaded only when it is
        // present.
        if (holder.photo != null) {
            ImageDownloader downloader = new ImageDownloader();
            downloader
                    .download(comment.author
                                    .getPhotoObject()
                                    .list,
                            holder.photo,
                            valrerenContext.getCurrentAppEvent(),
                            valrerenContext.getPhotoManager().getAttendeeListConfig());
        }


        // A long press anywhere on the row opens the same menu as on its parts.
        view.setOnLongClickListener(v -> showMenu(holder, comment));

        // Quoted parent: the text shows the parent's filename, an inline video view with empty
        // text, or the parent's body; the thumbnail shows the parent's image, its YouTube
        // thumbnail, or is hidden.
        if (comment.hasResponse()) {
            holder.response_container.setVisibility(View.VISIBLE);
            holder.response_video_comment_view.setVisibility(View.GONE);
            holder.response_author_name.setText(comment.parent.author.name);

            if (comment.parent.hasFile()) {
                holder.response_body.setText(comment.parent.getFile().getFilename());
            } else if (comment.parent.hasVideo()) {
                holder.response_video_comment_view.setVisibility(View.VISIBLE);
                holder.response_video_comment_view.bindVideo(comment.parent, false);
                holder.response_video_comment_view.setOnClickListener(v -> VideoPlayerFragment.newInstance(Uri.parse(comment.parent.getVideo().getUrl())).show(((FragmentActivity) context).getSupportFragmentManager(), "video_player"));
                holder.response_body.setText(null);
            } else {
                holder.response_body.setText(comment.parent.body);
            }

            if (comment.parent.hasImage()) {
                holder.response_image.setVisibility(View.VISIBLE);
                // Parent thumbnails are cropped to a 46 dp square.
                Picasso
                        .get()
                        .load(comment.parent.getImageObject().real)
                        .centerCrop()
                        .resize(Tools.dpToPx(context, 46), Tools.dpToPx(context, 46))
                        .placeholder(R.drawable.ic_no_image)
                        .into(holder.response_image);

            } else if (comment.parent.hasYoutubeLink()) {
                holder.response_image.setVisibility(View.VISIBLE);

                RequestQueue queue = RequestManager.getInstance(context.getApplicationContext()).getRequestQueue();
                String url = "https://www.googleapis.com/youtube/v3/videos?id=" + comment.parent.getYoutubeLinkId() + "&part=snippet%2CcontentDetails&key=YOUR_YOUTUBE_API_KEY";
                final Gson gson = new Gson();

                StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Map data = gson.fromJson(response, Map.class);
                        List items = (List) data.get("items");
                        // Same response assumptions as the main video thumbnail: a response
                        // without items is ignored, a missing key throws.
                        if (items == null || items.isEmpty()) {
                            return;
                        }
                        Map item = (Map) items.get(0);

                        Map snippet = (Map) item.get("snippet");
                        Map thumbnails = (Map) snippet.get("thumbnails");
                        Map high = (Map) thumbnails.get("high");

                        String thumbnailUrl = (String) high.get("url");

                        // Drops the thumbnail when the holder has been rebound to another comment
                        // since the request was sent.
                        if (holder.response_image.getTag(R.id.response_image) != comment) {
                            return;
                        }
                        Picasso
                                .get()
                                .load(thumbnailUrl)
                                .centerCrop()
                                .resize(Tools.dpToPx(CommentsListAdapter.this.context, 46), Tools.dpToPx(CommentsListAdapter.this.context, 46))
                                .placeholder(R.drawable.ic_no_image)
                                .into(holder.response_image);

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });

                queue.add(stringRequest);
            } else {
                holder.response_image.setVisibility(View.GONE);
            }

        } else {
            // Hidden for comments without a parent so recycled rows do not keep another comment's
            // quote.
            holder.response_container.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void sort() {
        // Drop comments with a repeated id before sorting
        List<Object> filter = new ArrayList<>();
        List<String> objectsIds = new ArrayList<>();

        for (Comment comment : (List<Comment>) items) {
            if (!objectsIds.contains(comment.id)) {
                objectsIds.add(comment.id);
                filter.add(comment);
            }
        }

        // Replaces the items list with the filtered copy.
        this.items = filter;

        super.sort();
    }

    /**
     * Builds and shows the long-press menu anchored to the message view; returning true consumes
     * the long click.
     */
    private boolean showMenu(ViewHolder holder, Comment comment) {
        ContextThemeWrapper wrapper = new ContextThemeWrapper(context, R.style.CommentWallTheme);
        PopupMenu popup = new PopupMenu(wrapper, holder.message);

        // Force the popup to show the menu item icons
        try {
            // Reflection looks up the popup's internal mPopup helper and calls setForceShowIcon on
            // it; any failure is only logged and the menu still shows, without icons.
            for (Field field : popup.getClass().getDeclaredFields()) {
                if (field.getName().equals("mPopup")) {
                    field.setAccessible(true);
                    Object popupHelper = field.get(popup);
                    Class<?> classPopupHelper = Class.forName(popupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(popupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        MenuInflater inflater = popup.getMenuInflater();

        Menu menu = popup.getMenu();

        inflater.inflate(R.menu.comment_actions, menu);

        MenuItem open_profile = menu.findItem(R.id.open_profile);
        User currentUser = valrerenContext.getUserManager().getUser();
        // The open-profile action is hidden for the signed-in attendee's own comments.
        if (comment.author.id.equals(currentUser.getAttendee().id)) {
            open_profile.setVisible(false);
        } else {
            open_profile.setVisible(true);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                switch (item.getItemId()) {
                    case R.id.response:
                        // Passes the comment to the listener given through setResponseListener.
                        responseListener.onResponseMessage(comment);
                        break;
                    case R.id.copy:
                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        // Copies the comment body as plain text with an empty label.
                        ClipData clip = ClipData.newPlainText("", comment.body);
                        clipboard.setPrimaryClip(clip);
                        break;

                    case R.id.open_profile:
                        // Reuses the CommentListClickListener attached to the photo view, so it
                        // follows the same attendee lookup.
                        holder.photo.callOnClick();
                        break;

                    default:
                        break;
                }

                // Returning false reports the item as not handled to PopupMenu.
                return false;
            }
        });

        popup.show();
        return true;
    }

    public void setResponseListener(ResponseListener responseListener) {
        this.responseListener = responseListener;
    }

    /**
     * Re-sorts after each add, so a comment whose id is already listed is dropped and the earlier
     * one kept.
     */
    public void addItem(Comment item) {
        items.add(item);
        this.sort();
    }

    /**
     * Same as addItem for a batch: one dedupe and sort after all objects are appended.
     */
    public void addItems(List<?> objects) {
        items.addAll(objects);
        this.sort();
    }

    @SuppressLint("StringFormatInvalid")
    private void downloadOrOpenDocument(Comment comment) {
        if (comment.hasFile()) {
            try {
                AppDatabaseHelper helper = AppDatabaseHelper.getInstance(context, AppUtils.getDatabaseName());

                DocumentFile file;

                DocumentFile oldFile = helper.getDocumentById(comment.id);

                if (oldFile != null) {
                    file = oldFile;
                } else {
                    // A new record is filled from the comment, marked not downloaded and saved;
                    // invalidating the data set makes rows rebind and show the new download state.
                    file = new DocumentFile();
                    file.hydrate(comment);
                    file.setDownloaded(false);
                    helper.getDao(DocumentFile.class).createOrUpdate(file);
                    notifyDataSetInvalidated();
                }

                if (!file.isDownloaded()) {
                    // Without a connection the user gets an alert and no download starts.
                    if (!Tools.existConnection(context)) {
                        UITools.alertUser(context, context.getString(R.string.error_no_connection), true, null, null);
                    } else {
                        // The download service gets the database name and the current API access
                        // token, not the file itself.
                        DownloadDocumentFileService.startDownload(context, AppUtils.getDatabaseName(), valrerenContext.getApiManager().getClient().getAccessToken().getAccessToken());
                    }
                } else {
                    try {
                        DocumentFile.openFile(context, file);
                    } catch (ActivityNotFoundException e) {
                        // No installed app can open the file type, so a toast names the file.
                        Toast.makeText(context, String.format(context.getString(R.string.warning_missing_program_to_open_file), comment.getFile().getFilename()), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        // The stored file could not be opened: forget it and start over
                        helper.getDao(DocumentFile.class).delete(file);
                        // With the record deleted the lookup finds nothing, so this call saves a
                        // fresh, not-downloaded record and goes down the download or no-connection
                        // path.
                        downloadOrOpenDocument(comment);
                        notifyDataSetInvalidated();
                        e.printStackTrace();
                    }
                }
                // The database helper is closed once the open or download step is done.
                helper.close();
            } catch (ApiException | SQLException e1) {
                e1.printStackTrace();
            }
        }
    }
}
