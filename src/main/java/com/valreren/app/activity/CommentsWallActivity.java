/*
 * Runs a discussion wall for one thread. It loads pages of comments into a list, sends text,
 * photo, document and video comments, and polls for newer comments while the screen is visible.
 * Intent extras fix the agenda, thread and title in onCreate. onResume loads the first page once
 * and registers the download receiver, onPostResume starts the polling loop, and onStop stops
 * both. List and send results come back through processTaskFinish, and polled results arrive
 * through CheckCommentsListener; both feed the shared adapter and move lastCheck to the newest
 * comment's time.
 */
package com.valreren.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.util.AppDatabaseHelper;
import app.util.AppUtils;
import app.util.FileSizeHelper;
import app.util.RequestManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.activity.commentwall.AddPhotoDialogFragment;
import com.valreren.app.activity.commentwall.GalleryCommentsActivity;
import com.valreren.app.activity.commentwall.ImageCommentActivity;
import com.valreren.app.activity.photo.ValrerenSelectPhotoActivity;
import com.valreren.app.adapter.CommentsListAdapter;
import com.valreren.app.api.ApiCommentsCheckUnreadTask;
import com.valreren.app.api.ApiCommentsNewCommentsTask;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.manager.PhotoManager;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Comment;
import com.valreren.app.model.Section;
import com.valreren.app.next.app.section.comment_wall.VideoCommentView;
import com.valreren.app.next.documents.DocumentFile;
import com.valreren.app.next.request.FailRequestException;
import com.valreren.app.parser.CommentCreateParser;
import com.valreren.app.parser.CommentListParser;
import com.valreren.app.ui.widget.CustomImageView;
import com.valreren.app.utils.BitmapTools;
import com.valreren.app.utils.FlurryTools;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;
import com.valreren.app.utils.image.ImageConfig;
import com.valreren.app.utils.image.asynctask.BitmapCacheTask;
import com.google.gson.Gson;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.squareup.picasso.Picasso;
import com.yalantis.ucrop.UCrop;

import app.comment.CanProcessAndUploadVideoFragment;
import app.comment.MediaSourceDialog;
import app.video.EncodeVideoDialogFragment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements the adapter's reply callback, the photo dialog's removal callback and the two video
 * callbacks, so those dialogs report back here directly rather than through onActivityResult.
 */
public class CommentsWallActivity extends ValrerenDrawerActivity implements AddPhotoDialogFragment.Removable, CommentsListAdapter.ResponseListener, EncodeVideoDialogFragment.OnVideoEncodedListener, CanProcessAndUploadVideoFragment.OnFinishListener {
    public static final String AGENDA_ID = "agenda_id";
    public static final String THREAD_ID = "thread_id";
    public static final String THREAD_TITLE = "thread_title";
    /**
     * Size limit handed to BitmapTools when the edited photo is loaded back in; the bitmap it
     * returns is what processImage saves and sends.
     */
    private static final int IMAGE_MAX_SIZE = 300000;
    /**
     * Request code for ImageCommentActivity, which is launched after cropping; its result carries
     * the image Uri and an optional text extra that together become the photo comment.
     */
    private static final int SELECT_IMAGE_COMMENT_2 = 101;
    /**
     * Both the temp-file path and the picked-image path pass this same name to
     * PhotoManager.getFileHashed as the crop destination.
     */
    private static final String SELECT_TEMP_IMAGE = "temp_image.jpg";
    /**
     * Name the loaded photo is saved under before sending; the same name also builds the image
     * cache key that processImage removes.
     */
    private static final String MESSAGE_IMAGE = "message_image.jpg";
    private static final String STATE_RESPONSE_COMMENT = "com.valreren.app.activity.CommentsWallActivity.STATE_RESPONSE_COMMENT";
    private static final String HAS_IMAGE_FOR_SEND = "HAS_IMAGE_FOR_SEND";
    /**
     * Evaluated when the instance fields are initialized, after the superclass constructor
     * returns, so valrerenContext must already be set by then.
     */
    PhotoManager photoManager = valrerenContext.getPhotoManager();
    private File filePhoto;
    /**
     * Set only once the user confirms a document upload, so a failed send shows the upload error
     * instead of the comment error; processTaskFinish clears it after every send result.
     */
    private Uri fileToSend;
    String agendaId;
    CommentListParser commentListParser;
    CommentCreateParser commentCreateParser;
    EditText newCommentTextEdit;
    ViewGroup newCommentButton;
    View moreCommentsButton;
    CommentsListAdapter commentsListAdapter;
    ListView commentsListView;
    /**
     * Written to and read back from the saved state bundle, so it survives recreation of the
     * activity.
     */
    Boolean hasImageForSend = false;
    /**
     * Last page requested from the comment list; it starts at 1 for the first load and is
     * increased before each request for older comments.
     */
    Integer page = 1;
    String threadId;
    String threadTitle;
    CheckCommentsListener checkCommentsListener = new CheckCommentsListener();
    /**
     * Point in time after which the polling task counts comments as new; assignLastCheck keeps it
     * at the creation time of the last loaded comment.
     */
    Date lastCheck;
    /**
     * Becomes true once the last page has been loaded; from then on the scroll listener always
     * hides the more button.
     */
    Boolean noMoreOldComments = false;
    /**
     * Polling bounds in milliseconds: 1000 minimum and 1000*60*5 = 300000 (five minutes) maximum,
     * with checkInterval starting at the minimum.
     */
    Long minInterval = 1000L, maxInterval = 1000L * 60L * 5L, checkInterval = minInterval;
    /**
     * Number of comments returned by the latest successful poll; getInterval reads it to decide
     * whether to reset or grow the delay.
     */
    Integer lastNbCommentsReceiver = 0;
    /**
     * Guards onResume so the first page is requested only once per instance, not on every resume.
     */
    Boolean firstLoad = false;
    /**
     * Makes the first run of mHandlerTask skip polling, because onResume has just requested the
     * full first page; every later run polls.
     */
    Boolean checkNewFirstNotRun = true;
    Handler handler = new Handler();
    /**
     * Polling loop: each run reschedules itself with the next interval, so it keeps going until
     * onStop removes the callbacks. A poll is skipped, but still rescheduled, while the task
     * fragment has a request running.
     */
    Runnable mHandlerTask = new Runnable() {
        @Override
        public void run() {
            if (checkNewFirstNotRun) {
                checkNewFirstNotRun = false;
            } else {
                if (!apiTaskFragment.isTaskRunning()) {
                    checkNewComments();
                }
            }
            // Example with no new comments: the first reschedule waits 2000 ms, then 4000, 8000
            // and so on, up to 300000.
            handler.postDelayed(mHandlerTask, getInterval());
        }
    };
    // Opens a downloaded document or reports a failed download
    private BroadcastReceiver br = new BroadcastReceiver() {
        @Override
        @SuppressLint("StringFormatInvalid")
        public void onReceive(Context context, Intent intent) {
            // The two actions are tested separately, and the adapter is invalidated after any
            // broadcast with an action so that list rows are redrawn.
            if (intent != null && intent.getAction() != null) {
                if (intent.getAction().equals("com.valreren.app.next.documents.DownloadDocumentFileService.ACTION_FILE_DOWNLOADED")
                        && intent.hasExtra("com.valreren.app.next.documents.DownloadDocumentFileService.EXTRA_DOCUMENT_ID")) {
                    // Looks up the downloaded DocumentFile by the id extra and opens it. A missing
                    // viewer app raises ActivityNotFoundException, which is shown as a toast;
                    // database and missing-file errors are only printed.
                    OrmLiteSqliteOpenHelper helper = AppDatabaseHelper.getInstance(CommentsWallActivity.this, AppUtils.getDatabaseName());
                    try {
                        DocumentFile file = (DocumentFile) helper.getDao(DocumentFile.class).queryBuilder().where()
                                .eq("id", intent.getStringExtra("com.valreren.app.next.documents.DownloadDocumentFileService.EXTRA_DOCUMENT_ID"))
                                .queryForFirst();
                        DocumentFile.openFile(CommentsWallActivity.this, file);
                    } catch (SQLException | FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context,
                                String.format(context.getString(R.string.warning_missing_program_to_open_file), ""),
                                Toast.LENGTH_LONG).show();
                    }
                }
                if (intent.getAction().equals("com.valreren.app.next.documents.DownloadDocumentFileService.ACTION_FILE_DOWNLOADED_ERROR")) {
                    Activity activity = CommentsWallActivity.this;
                    UITools.alertUser(activity, activity.getString(R.string.download_file_error), true, null, null);
                }
                if (commentsListAdapter != null) {
                    commentsListAdapter.notifyDataSetInvalidated();
                }
            }
        }
    };

    /**
     * Takes the creation time of the last adapter item, the row moveToBottom scrolls to; with an
     * empty or missing adapter it falls back to the current device time.
     */
    private void assignLastCheck() {
        if (commentsListAdapter != null && commentsListAdapter.getCount() > 0) {
            lastCheck = ((Comment) commentsListAdapter.getItem(commentsListAdapter.getCount() - 1)).createdAt();
        } else {
            lastCheck = new Date();
        }
    }

    /**
     * The task is built with lastCheck before assignLastCheck runs, so the request asks for
     * comments after the previous mark. With no current event nothing is requested, but the mark
     * is still reassigned.
     */
    private void checkNewComments() {
        if (valrerenContext.getCurrentAppEvent() != null) {
            new ApiCommentsNewCommentsTask(checkCommentsListener, valrerenContext.getCurrentAppEvent(), lastCheck, threadId).execute();
        }
        assignLastCheck();
    }

    // Resets to the minimum interval when comments arrived, otherwise doubles it up to the maximum
    private long getInterval() {
        if (lastNbCommentsReceiver > 0) {
            checkInterval = minInterval;
        } else {
            // Capping example: 256000 doubled is 512000, which exceeds 300000, so the interval
            // stays at 300000 until a poll returns comments.
            checkInterval = checkInterval * 2L > maxInterval ? maxInterval : checkInterval * 2L;
        }
        return checkInterval;
    }

    /**
     * Re-anchors the list below R.id.container so it takes the space the hidden button leaves;
     * addRule replaces the BELOW anchor that showMoreButton set.
     */
    private void hideMoreButton() {
        RelativeLayout.LayoutParams commentsListLayoutParams = (RelativeLayout.LayoutParams) commentsListView.getLayoutParams();
        commentsListLayoutParams.addRule(RelativeLayout.BELOW, R.id.container);
        commentsListView.setLayoutParams(commentsListLayoutParams);
        moreCommentsButton.setVisibility(View.GONE);
    }

    /**
     * Builds the reply preview from responseComment, or hides the panel when it is null. The close
     * button clears the reply and calls back into this method to hide the panel. The text shows
     * the file name for file comments and the body otherwise.
     */
    private void showMessageResponse() {
        if (this.responseComment != null) {
            response_container.setVisibility(View.VISIBLE);
            ((TextView) (response_container.findViewById(R.id.response_author_name))).setText(responseComment.author.name);
            TextView response_content = ((TextView) (response_container.findViewById(R.id.response_body)));
            ImageView response_image = ((ImageView) (response_container.findViewById(R.id.response_image)));
            if (responseComment.hasFile()) {
                response_content.setText(responseComment.getFile().getFilename());
            } else {
                response_content.setText(responseComment.body);
            }
            ImageView response_close_button = (ImageView) (response_container.findViewById(R.id.response_close_button));
            // Thumbnail choice: image comments load their own image, YouTube links fetch a
            // thumbnail from the YouTube Data API, and anything else hides the image view.
            if (responseComment.hasImage()) {
                response_image.setVisibility(View.VISIBLE);

                Picasso.get().load(responseComment.getImageObject().real).centerCrop().resize(Tools.dpToPx(CommentsWallActivity.this, 46),
                        Tools.dpToPx(CommentsWallActivity.this, 46)).placeholder(R.drawable.ic_no_image).into(response_image);

            } else if (responseComment.hasYoutubeLink()) {
                response_image.setVisibility(View.VISIBLE);
                // The request goes through the app's shared Volley queue; it runs asynchronously
                // and fills response_image only when the response arrives.
                RequestQueue requestQueue = RequestManager.getInstance(getApplicationContext()).getRequestQueue();
                String url = "https://www.googleapis.com/youtube/v3/videos?id=" + responseComment.getYoutubeLinkId() + "&part=snippet%2CcontentDetails&key=" + "YOUR_YOUTUBE_API_KEY";

                Gson gson = new Gson();

                final StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // Parses the JSON into plain maps and follows
                                // items[0].snippet.thumbnails.high.url, then loads that image
                                // center-cropped to 46 dp square.
                                Map map = gson.fromJson(response, Map.class);
                                ArrayList<Map> items = map != null ? (ArrayList<Map>) map.get("items") : null;
                                if (items == null || items.isEmpty()) {
                                    return;
                                }
                                Map<String, Object> item = items.get(0);
                                Map<String, Object> snippet = (Map<String, Object>) item.get("snippet");
                                String title = (String) snippet.get("title");
                                Map thumbnails = (Map) snippet.get("thumbnails");
                                Map high = (Map) thumbnails.get("high");
                                String urlImage = (String) high.get("url");
                                Picasso.get().load(urlImage).centerCrop().resize(Tools.dpToPx(CommentsWallActivity.this, 46),
                                        Tools.dpToPx(CommentsWallActivity.this, 46)).placeholder(R.drawable.ic_no_image).into(response_image);
                            }
                        }, new Response.ErrorListener() {
                    // Errors are ignored, which leaves response_image as it was.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });

                requestQueue.add(stringRequest);

            } else {
                response_image.setVisibility(View.GONE);
            }
            response_close_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    responseComment = null;
                    showMessageResponse();
                }
            });
            VideoCommentView videoCommentView = (VideoCommentView) findViewById(R.id.response_comment_video);
            // For video comments the VideoCommentView is bound and shown, and the text line is
            // cleared so that only the video stands for the quoted comment.
            if (this.responseComment.hasVideo()) {
                videoCommentView.bindVideo(this.responseComment, false);
                videoCommentView.setVisibility(View.VISIBLE);
                response_content.setText(null);
            } else {
                videoCommentView.setVisibility(View.GONE);
            }
        } else {
            response_container.setVisibility(View.GONE);
        }
    }

    /**
     * Called from the scroll listener whenever the first row is at the top and older pages remain.
     */
    private void showMoreButton() {
        // Add layout for ListView with MoreButton
        RelativeLayout.LayoutParams commentsListLayoutParams = (RelativeLayout.LayoutParams) commentsListView.getLayoutParams();
        commentsListLayoutParams.addRule(RelativeLayout.BELOW, R.id.more_comments_container);
        commentsListView.setLayoutParams(commentsListLayoutParams);
        moreCommentsButton.setVisibility(View.VISIBLE);
    }

    /**
     * Chains the media flows by request code. Codes 100 and 200 send an image to UCrop, and the
     * cropped result goes to ImageCommentActivity, whose result is loaded and sent. Code 400 hands
     * a video to the upload check fragment, and 300 checks, confirms and sends a document. Nothing
     * happens unless the result is RESULT_OK.
     */
    @Override
    protected void onActivityResult(int reqCode, int resultCode, final Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            switch (reqCode) {
                case UCrop.REQUEST_CROP:
                    Intent intent = new Intent(this, ImageCommentActivity.class);
                    intent.putExtra("com.valreren.app.activity.commentwall.URI", UCrop.getOutput(data));
                    startActivityForResult(intent, SELECT_IMAGE_COMMENT_2);
                    break;
                case 100:
                    // The image is read from the shared temp file through the FileProvider
                    // authority formed by the package name plus ".provider", not from the intent
                    // data.
                    Uri fileUri = FileProvider.getUriForFile(this, this.getPackageName() + ".provider", ValrerenSelectPhotoActivity.getTempFile(this));
                    if (fileUri != null) {
                        Uri destinationUri = Uri.fromFile(valrerenContext.getPhotoManager().getFileHashed(SELECT_TEMP_IMAGE, null));
                        UCrop.Options options = new UCrop.Options();
                        options.setHideBottomControls(true);
                        options.setShowCropGrid(false);
                        options.setToolbarTitle(getString(R.string.edit_photo));
                        // Square crop, since 16:16 is 1:1, capped at 1024x1024 pixels and written
                        // to the hashed temp file; UCrop then reports back with REQUEST_CROP.
                        UCrop.of(fileUri, destinationUri)
                                .withOptions(options)
                                .withAspectRatio(16, 16)
                                .withMaxResultSize(1024, 1024).start(this);
                    }

                    break;
                case 200:
                    Uri uri = data.getData();
                    if (uri != null) {
                        Uri destinationUri = Uri.fromFile(valrerenContext.getPhotoManager().getFileHashed(SELECT_TEMP_IMAGE, null));
                        UCrop.Options options = new UCrop.Options();
                        options.setHideBottomControls(true);
                        options.setShowCropGrid(false);
                        options.setToolbarTitle(getString(R.string.edit_photo));
                        UCrop.of(uri, destinationUri)
                                .withOptions(options)
                                .withAspectRatio(16, 16)
                                .withMaxResultSize(1024, 1024).start(this);
                    }
                    break;
                case SELECT_IMAGE_COMMENT_2:
                    // Selecionou a imagem e agora será carregada
                    final Uri imageUri = data.getData();
                    Bitmap image = BitmapTools.getBitmapMaxSizeFromPath(getContentResolver(), imageUri, IMAGE_MAX_SIZE);
                    // A null bitmap makes processImage return without sending anything; the
                    // rotation is passed as 0 here.
                    processImage(image, 0, data);
                    break;
                case 400:
                    // The fragment checks the video and then calls
                    // onFinishCanProcessAndUploadRequest, which continues the video flow.
                    CanProcessAndUploadVideoFragment.newInstance(data.getData()).show(getSupportFragmentManager(), "example");
                    break;
                case 300:
                    // Verify file size, if exceeds max size show error and abort process.
                    long fileSize = FileSizeHelper.getFileSize(this, data.getData());
                    long maxFileSize = valrerenContext.getApp().getComment_wall_document_max_size_bytes();
                    // Create readable max file size message.
                    String maxFileSizeInMb = AppUtils.formatFileSize(maxFileSize);
                    // Example: with a 10 MB limit, a 12 MB file gets the size error and the flow
                    // stops. A file exactly at the limit passes, because the test is strictly
                    // greater.
                    if (fileSize > maxFileSize) {
                        UITools.alertUser(this,
                                String.format(getString(R.string.upload_file_max_size_error), maxFileSizeInMb),
                                true, null, null);
                    } else {
                        UITools.alertUser(this,
                                String.format(getString(R.string.warning_upload_file), AppUtils.getFileName(this, data.getData())),
                                true,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Set only when the user presses Send, so cancelling
                                        // leaves fileToSend null; the Uri goes in the document
                                        // argument of sendComment.
                                        fileToSend = data.getData();
                                        apiTaskFragment.sendComment
                                                (
                                                        AppUtils.getDatabaseName(),
                                                        valrerenContext.getCurrentAppEvent(),
                                                        "",
                                                        agendaId,
                                                        null,
                                                        data.getData(),
                                                        null,
                                                        threadId,
                                                        responseComment != null ? responseComment.id : null
                                                );
                                    }
                                },
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                },
                                getString(R.string.send),
                                getString(R.string.cancel)
                        );
                    }
                    break;
            }
        }
    }

    /**
     * Stores the current time for the unread check before super.onCreate. It then reads the thread
     * extras, wires the list, the buttons and the reply panel, and sets the title from the thread
     * title.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        valrerenContext.setLastCheckComments(new Date().getTime());
        super.onCreate(savedInstanceState);
        agendaId = getIntent().getStringExtra(AGENDA_ID);
        threadId = getIntent().getStringExtra(THREAD_ID);
        threadTitle = getIntent().getStringExtra(THREAD_TITLE);
        setTitle(threadTitle);

        commentsListView = (ListView) findViewById(R.id.send_comment_list);
        commentsListView.setDivider(null);
        commentsListView.setDividerHeight(0);
        commentsListAdapter = new CommentsListAdapter(this, getSection().name);
        commentsListAdapter.setResponseListener(this);
        final TextView noCommentsWarning = (TextView) findViewById(R.id.no_comments_warning);
        final CustomImageView noitemImage = (CustomImageView) findViewById(R.id.no_items_icon);
        // Empty-state observer: on every change it toggles the warning and the section icon. A
        // built-in icon resource is tinted directly; otherwise the icon URL is downloaded in the
        // background or, when already cached, tinted according to the section and app color
        // settings.
        commentsListAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();

                if (commentsListAdapter.getCount() == 0) {
                    noCommentsWarning.setVisibility(View.VISIBLE);
                    noitemImage.setVisibility(View.VISIBLE);
                    if (section != null) {
                        if (section.empty_label != null && section.empty_label.length() > 0) {
                            noCommentsWarning.setText(section.empty_label);
                        }
                        HashMap<String, Integer> iconResources = Section.iconResources;
                        if (iconResources.containsKey(section.icon)) {
                            noitemImage.setImageResource(iconResources.get(section.icon));
                            noitemImage.applyColor();
                        } else {
                            BitmapCacheTask imageDownloadTask = new BitmapCacheTask(getBaseContext(), noitemImage, section.iconUrl, valrerenContext.getCurrentAppEvent().id);
                            // if image is not cached
                            if (!imageDownloadTask.isCached()) {
                                imageDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                // If image is cached, show image.
                            } else {
                                if (section.hasIconUrl() && section.hasColored()) {
                                    Tools.applyColor(noitemImage, Color.parseColor(ColorFaker.dashBoardMenuItemColor()));
                                } else if (valrerenContext.getConfigBoolean("com.valreren.app.MENU_ICON_COLORED") && !section.icon.equals("icon_type_custom")) {
                                    Tools.applyColor(noitemImage, Color.parseColor(ColorFaker.dashBoardMenuItemColor()));
                                }
                            }
                        }
                    }
                } else {
                    noCommentsWarning.setVisibility(View.GONE);
                    noitemImage.setVisibility(View.GONE);
                }
            }
        });
        commentsListView.setAdapter(commentsListAdapter);
        moreCommentsButton = findViewById(R.id.more_comment_button);
        moreCommentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page number is raised before the request; processTaskFinish then uses it to
                // choose between adding older comments and replacing the list.
                page++;
                apiTaskFragment.getCommentsList(valrerenContext.getCurrentAppEvent(), page, agendaId, threadId);
            }
        });
        newCommentButton = (ViewGroup) findViewById(R.id.new_comment_button);
        newCommentTextEdit = (EditText) findViewById(R.id.new_comment_text_edit);
        newCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String commentText = newCommentTextEdit.getText().toString();
                // Blank or whitespace-only text is not sent; the field is cleared only after the
                // server answers with status 200.
                if (!commentText.trim().equals("")) {
                    apiTaskFragment.sendComment(
                            AppUtils.getDatabaseName(),
                            valrerenContext.getCurrentAppEvent(),
                            commentText,
                            agendaId,
                            null,
                            null,
                            null,
                            threadId,
                            responseComment != null ? responseComment.id : null
                    );
                    Tools.closekeyboard(getApplicationContext(), newCommentTextEdit);
                }
            }
        });

        commentsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Runs on every scroll callback: the button shows only while the very first row is
                // visible and noMoreOldComments is false, and any other state hides it.
                if (firstVisibleItem == 0 && !noMoreOldComments) {
                    showMoreButton();
                } else {
                    hideMoreButton();
                }
            }
        });


        addImagebutton = (LinearLayout) findViewById(R.id.addImagebutton);

        // Rounded outline in the theme UI color: a 34 dp corner radius and a 2 dp stroke, both
        // converted to pixels.
        GradientDrawable border = new GradientDrawable();
        border.setCornerRadius(Tools.dpToPx(this, 34));
        border.setStroke(Tools.dpToPx(this, 2), Color.parseColor(ColorFaker.get_theme_ui_color()));

        addImagebutton.setBackground(border);

        addImagebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaSourceDialog mediaSourceDialog = MediaSourceDialog.newInstance();
                mediaSourceDialog.show(getSupportFragmentManager(), "add_media_dialog_fragment");
            }
        });

        response_container = (LinearLayout) findViewById(R.id.response_container);


    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_comments_wall;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.comments_wall_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * On failure it shows the check's error message and stops. On success it asks for
     * confirmation, and only Send opens EncodeVideoDialogFragment, whose result returns through
     * onVideoEncoded.
     */
    @Override
    public void onFinishCanProcessAndUploadRequest(CanProcessAndUploadVideoFragment.Result result) {
        if (!result.isSuccess()) {
            UITools.alertUser(this, result.getErrorMessage(), true, null, null);
            return;
        }
        UITools.alertUser(this,
                String.format(getString(R.string.warning_upload_file), AppUtils.getFileName(this, result.getUri())),
                true,
                (dialog, which) -> {
                    EncodeVideoDialogFragment.newInstance(result.getUri()).show(getSupportFragmentManager(), "encoding_video");
                },
                (dialog, which) -> {

                },
                getString(R.string.send),
                getString(R.string.cancel)
        );
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.gallery:
                // Opens the gallery for this thread's comments and passes the agenda and thread
                // ids along.
                Intent intent = new Intent(this, GalleryCommentsActivity.class);
                intent.putExtra("com.valreren.app.activity.commentwall.AGENDA_ID", agendaId);
                intent.putExtra(THREAD_ID, threadId);
                intent.putExtra("com.valreren.app.activity.base.ValrerenDrawerActivity,ACTIVE_DRAWER", false);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Polling starts only when a connection exists; running the task directly posts its first
        // delayed repeat, which onStop later cancels.
        if (existsConnectionOrAlertUser()) {
            handler.removeCallbacks(mHandlerTask);
            mHandlerTask.run();
        }
    }

    /**
     * Called by the adapter when a comment is chosen for reply; its id is attached to every later
     * send until the reply is cleared.
     */
    @Override
    public void onResponseMessage(Comment quotedComment) {
        this.responseComment = quotedComment;
        showMessageResponse();
    }

    /**
     * Restores the photo flag and, when present, rebuilds the reply comment from JSON; onResume
     * then displays it through showMessageResponse.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        hasImageForSend = (Boolean) savedInstanceState.getBoolean(HAS_IMAGE_FOR_SEND);
        if (savedInstanceState.getString(STATE_RESPONSE_COMMENT) != null) {
            this.responseComment = Comment.createFromJson(savedInstanceState.getString(STATE_RESPONSE_COMMENT));
        }
    }

    /**
     * Loads the first page only once and logs the page view with the section details. It then
     * redraws the reply panel and registers the download receiver, which onStop unregisters.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (!firstLoad) {
            apiTaskFragment.getCommentsList(valrerenContext.getCurrentAppEvent(), page, agendaId, threadId);
            firstLoad = true;
        }

        if (getSection() != null) {
            AppEvent currentEvent = valrerenContext.getCurrentAppEvent();
            flurryFragment.pageLogEvent(
                    getSection().type, FlurryTools.getParams(
                            getSection().id
                            , getSection().type
                            , getSection().name
                            , currentEvent != null ? currentEvent.id : null
                    )
            );
        }
        showMessageResponse();


        final IntentFilter intentFilter = new IntentFilter("com.valreren.app.next.documents.DownloadDocumentFileService.ACTION_FILE_DOWNLOADED");
        intentFilter.addAction("com.valreren.app.next.documents.DownloadDocumentFileService.ACTION_FILE_DOWNLOADED_ERROR");
        // Android 13 and later need the export state of a runtime receiver: only this app's own
        // download service sends these broadcasts.
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            registerReceiver(br, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(br, intentFilter);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(HAS_IMAGE_FOR_SEND, hasImageForSend);
        // The reply is saved only when one is selected, which matches the null check in
        // onRestoreInstanceState.
        if (this.responseComment != null) {
            saveResponseCommentState(outState, this.responseComment);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the polling loop so no checks run while the activity is not visible.
        handler.removeCallbacks(mHandlerTask);
        unregisterReceiver(br);
    }

    /**
     * Saves the bitmap under MESSAGE_IMAGE and drops the cached preview stored for that name, so
     * an earlier image with the same name is not shown. It then sends the photo with the text
     * extra from ImageCommentActivity. An OutOfMemoryError during this work is caught and shown to
     * the user.
     */
    protected void processImage(Bitmap bitmap, int degrees, Intent data) {
        if (bitmap == null) {
            return;
        }
        try {
            valrerenContext.getPhotoManager().savePhoto(MESSAGE_IMAGE, null, bitmap);
            this.filePhoto = photoManager.getFileHashed(MESSAGE_IMAGE, null);
            ImageConfig config = photoManager.getCommentAddImagePreviewConfig();
            try {
                // The cache key is the hash of the file name followed by the hash of the preview
                // config.
                String key = photoManager.getHash(MESSAGE_IMAGE) + config.getHash();
                valrerenContext.getImageCache().remove(key);
            } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            // Limpar cache da imagem
            try {
                String key = photoManager.getHash(MESSAGE_IMAGE) + config.getHash();
                valrerenContext.getImageCache().remove(key);
            } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            String text = data.getStringExtra("com.valreren.app.activity.commentwall.TEXT");
            // The saved file goes in the photo argument, while the document and video arguments
            // stay null.
            apiTaskFragment.sendComment(
                    AppUtils.getDatabaseName(),
                    valrerenContext.getCurrentAppEvent(),
                    text,
                    agendaId,
                    this.filePhoto,
                    null,
                    null,
                    threadId,
                    responseComment != null ? responseComment.id : null);
        } catch (java.lang.OutOfMemoryError ex) {
            ex.printStackTrace();
            UITools.alertUser(this, getString(R.string.out_of_memory_error), true, null, null);
        }
    }

    /**
     * Task 8 carries a comment-list page and task 9 a send result. After either one, lastCheck
     * moves to the last comment, so the next poll asks only for comments after it.
     */
    @Override
    protected void processTaskFinish(Integer taskName, Object resultado) {
        switch (taskName) {
            case ApiTaskFragment.ACTION_COMMENT_LIST:
                commentListParser = ((CommentListParser) resultado);
                checkMoreButton();
                // Example: page 1 with pageCount 1 gives 2 > 1, so loading older comments ends;
                // page 1 with pageCount 3 leaves it on.
                if (page + 1 > commentListParser.getMetadata().pageCount) {
                    noMoreOldComments = true;
                    hideMoreButton();
                }
                // Later pages are added to the current items, and the selection moves to the index
                // equal to the number just loaded. The first page replaces all items and scrolls
                // to the end.
                if (page.intValue() > 1) {
                    int tamanhoAnterior = commentListParser.getComments().size();
                    commentsListAdapter.addItems(commentListParser.getComments());
                    commentsListAdapter.notifyDataSetChanged();
                    commentsListView.setSelection(tamanhoAnterior + 0);
                } else {
                    commentsListAdapter.setItems(commentListParser.getComments());
                    commentsListAdapter.notifyDataSetChanged();
                    moveToBottom();
                }
                // For a logged-in user with a current event, an unread check runs from the time
                // stored in onCreate.
                if (valrerenContext.getCurrentAppEvent() != null && valrerenContext.getUserManager().getUser().getLogged()) {
                    managerTask.addTask(new ApiCommentsCheckUnreadTask(
                            valrerenContext.getCurrentAppEvent(),
                            valrerenContext.getLastCheckComments(),
                            null));
                    managerTask.launch();
                }
                break;
            case ApiTaskFragment.ACTION_COMMENT_CREATE:
                // A FailRequestException gets the upload or the comment error depending on
                // fileToSend. Any other result is read as a CommentCreateParser, and the reply is
                // cleared before its status code is checked.
                if (resultado instanceof FailRequestException) {
                    if (fileToSend != null) {
                        UITools.alertUser(this, getString(R.string.upload_file_error), true, null, null);
                    } else {
                        UITools.alertUser(this, getString(R.string.comment_send_error), true, null, null);
                    }
                } else {
                    // Remove selected repply.
                    responseComment = null;
                    showMessageResponse();
                    commentCreateParser = (CommentCreateParser) resultado;
                    // On status 200 the new comment is added, the input is cleared and the sent
                    // photo file is deleted from disk.
                    if (commentCreateParser.status.code.intValue() == 200) {
                        commentsListAdapter.addItem(commentCreateParser.getComment());
                        newCommentTextEdit.setText("");
                        hasImageForSend = false;
                        if (filePhoto != null && filePhoto.isFile()) {
                            filePhoto.delete();
                            filePhoto = null;
                        }
                        commentsListAdapter.notifyDataSetChanged();
                        moveToBottom();
                    } else {
                        UITools.alertUser(this, getString(R.string.comment_send_error), true, null, null);
                    }
                }
                // Cleared on every outcome, so the next send starts without a pending document.
                fileToSend = null;
                break;
        }
        assignLastCheck();
    }

    private void checkMoreButton() {
    }

    @Override
    protected void processTaskFinishError(Integer serviceId, Object error, ApiException taskError) {
        super.processTaskFinishError(serviceId, error, taskError);
    }

    /**
     * Called from the photo dialog to drop the pending photo; only the reference is cleared and
     * the file stays on disk.
     */
    @Override
    public void removeImagePhoto() {
        hasImageForSend = false;
        filePhoto = null;
    }

    /**
     * Posted to the list so the selection runs after the new rows are laid out.
     */
    private void moveToBottom() {
        commentsListView.post(new Runnable() {
            @Override
            public void run() {
                commentsListView.setSelection(commentsListView.getCount() - 1);
            }
        });
    }

    private void saveResponseCommentState(Bundle outState, Comment comment) {
        outState.putString(STATE_RESPONSE_COMMENT, Comment.toJson(comment));
    }

    /**
     * Sends the encoded video as its own comment with empty text and passes the Uri in the video
     * argument of sendComment.
     */
    @Override
    public void onVideoEncoded(Uri fileUri) {
        apiTaskFragment.sendComment
                (
                        AppUtils.getDatabaseName(),
                        valrerenContext.getCurrentAppEvent(),
                        "",
                        agendaId,
                        null,
                        null,
                        fileUri,
                        threadId,
                        responseComment != null ? responseComment.id : null
                );

    }

    /**
     * Receives the polled new comments. Only a successful poll updates the received count, so
     * after an error the next interval is computed from the previous poll's count.
     */
    class CheckCommentsListener implements ApiTaskListener {

        @Override
        public void onTaskStarted() {

        }

        @Override
        public void onTaskFinished(Integer serviceId, Object result, ApiException taskError) {
            if (taskError == null) {
                commentListParser = (CommentListParser) result;
                lastNbCommentsReceiver = commentListParser.getComments().size();
                // New comments are added and the list scrolls to the end only when the poll
                // returned at least one comment.
                if (lastNbCommentsReceiver > 0) {
                    commentsListAdapter.addItems(commentListParser.getComments());
                    commentsListAdapter.notifyDataSetChanged();
                    moveToBottom();
                }
                assignLastCheck();
            }
        }

        @Override
        public void setMessage(String message) {

        }

        @Override
        public void setProgress(int progress, int max) {

        }
    }

    LinearLayout addImagebutton;

    /**
     * Comment currently quoted as a reply, or null; it is cleared by the close button or by any
     * send result that is not a FailRequestException.
     */
    Comment responseComment;
    /**
     * Reply preview panel, looked up in onCreate; showMessageResponse relies on it being set
     * before the first onResume.
     */
    LinearLayout response_container;
}
