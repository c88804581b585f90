/*
 * Robolectric tests that drive the comments wall, its channels and the galleries through their
 * real activities, then check what the lists show and what is still there when a fresh screen
 * loads the data again. Every test starts from the logged-in demo set up in openDemo. Loading is
 * asynchronous, so each step polls with StartJobsTest's waitUntil before it asserts. Screens the
 * wall opens for a result (the picker, uCrop, the captioning screen) never run by themselves: the
 * test builds or answers them and hands their result back through receiveResult. SocialJobs holds
 * the shared steps: opening an activity for a section, laying views out at phone size and
 * searching a view tree.
 */
package com.valreren.app;

import static com.valreren.app.StartJobsTest.clickText;
import static com.valreren.app.StartJobsTest.started;
import static com.valreren.app.StartJobsTest.waitShown;
import static com.valreren.app.StartJobsTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valreren.app.activity.CommentChannelActivity;
import com.valreren.app.activity.CommentsWallActivity;
import com.valreren.app.activity.GalleryActivity2;
import com.valreren.app.activity.commentwall.GalleryCommentsActivity;
import com.valreren.app.activity.commentwall.ImageCommentActivity;
import com.valreren.app.api.ApiAttendeeSyncTask;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.Comment;
import com.valreren.app.model.Section;

import com.yalantis.ucrop.UCrop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;

import javax.imageio.ImageIO;

/** Jobs of the comments wall and the galleries, run against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WallJobsTest {

    @Before
    public void openDemo() throws Exception {
        // This runs before every test, so each one starts logged in on event "1". openWall and
        // SocialJobs.open rely on that state.
        SocialJobs.openDemoAsAna();
    }

    @Test
    public void channelsAreListedAndOneOpensItsWall() throws Exception {
        CommentChannelActivity channels = SocialJobs.open(CommentChannelActivity.class, "comments_wall");
        ListView list = channels.findViewById(R.id.channelList);
        // The adapter is set only after the channels load, so the count cannot be read until then.
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());

        list.performItemClick(list, 0, 0);
        // Thread "1031" is the one openWall uses, so the first channel is the same wall the other
        // tests open.
        assertEquals("1031", started(CommentsWallActivity.class).getStringExtra("thread_id"));
    }

    @Test
    public void postedTextCommentShowsOnTheWallAndStaysOnTheServer() throws Exception {
        CommentsWallActivity wall = openWall();
        ListAdapter comments = ((ListView) wall.findViewById(R.id.send_comment_list)).getAdapter();
        // The row count is taken before posting, so the wait below can look for exactly one more
        // row.
        int before = comments.getCount();

        ((EditText) wall.findViewById(R.id.new_comment_text_edit)).setText("Hello from the test");
        wall.findViewById(R.id.new_comment_button).performClick();
        waitUntil(() -> comments.getCount() == before + 1);
        // A new comment goes at the end of the adapter, at index getCount() - 1.
        assertEquals("Hello from the test", ((Comment) comments.getItem(comments.getCount() - 1)).body);
        // The input box must be empty once the post succeeds.
        assertEquals("", ((EditText) wall.findViewById(R.id.new_comment_text_edit)).getText().toString());

        // A new activity loads the wall again. This shows the comment was stored, not only added
        // to the local list.
        ListAdapter reloaded = ((ListView) openWall().findViewById(R.id.send_comment_list)).getAdapter();
        assertEquals("Hello from the test", ((Comment) reloaded.getItem(reloaded.getCount() - 1)).body);
    }

    @Test
    public void whileNothingIsNewTheWallPollsLessAndLessOften() throws Exception {
        openWall();
        // Each task runs as it starts, so a poll is answered before the next one is due. With nothing
        // new the gap doubles: polls at 2 s and 6 s.
        int[] polls = {0};
        // The executor is called inside execute(), so the launching method is still on the stack.
        // Only tasks started from checkNewComments are counted. Running each task inline means its
        // answer arrives before the next poll is scheduled.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            if (Arrays.toString(Thread.currentThread().getStackTrace()).contains("checkNewComments")) polls[0]++;
            task.run();
        });
        // Ten seconds of main-looper time: polls fall at 2 s and 6 s (gaps of 2 s and 4 s). The
        // next gap would be 8 s, putting the third poll at 14 s, past the window, so the count is
        // 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(2, polls[0]);
    }

    @Test
    public void aPhotoFromTheGalleryIsCroppedCaptionedAndPostedWithItsImage() throws Exception {
        CommentsWallActivity wall = openWall();
        ListAdapter comments = ((ListView) wall.findViewById(R.id.send_comment_list)).getAdapter();
        int before = comments.getCount();
        File photo = new File(wall.getCacheDir(), "picked.png");
        // A real, decodable 64x48 PNG gives the crop and upload steps an actual image file to
        // read.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", photo);

        // The device's gallery hands back the photo; uCrop writes its crop where the wall asked and reports it.
        chooseMedia(wall, 1);
        // The first screen started for a result is the device picker. It is answered with the
        // photo's file URI.
        shadowOf(wall).receiveResult(shadowOf(wall).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(wall).getNextStartedActivityForResult().intent;
        // The crop intent must resolve to an activity in the manifest. Otherwise it would fail on
        // a device.
        assertNotNull(crop.resolveActivityInfo(wall.getPackageManager(), 0));
        Uri cropped = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // No crop screen runs here. The photo is copied to the output URI the wall asked for, so a
        // file exists where uCrop would have written it.
        Files.copy(photo.toPath(), Paths.get(cropped.getPath()), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(wall).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));

        Intent caption = shadowOf(wall).getNextStartedActivityForResult().intent;
        // The captioning screen is built from the wall's own intent. Its send button then sets the
        // result that is handed back to the wall below.
        ImageCommentActivity captioning = Robolectric.buildActivity(ImageCommentActivity.class, caption).setup().get();
        ((EditText) captioning.findViewById(R.id.commentTextView)).setText("Our stand");
        clickText(captioning.getWindow().getDecorView(), captioning.getString(R.string.send));
        shadowOf(wall).receiveResult(caption, shadowOf(captioning).getResultCode(), shadowOf(captioning).getResultIntent());

        waitUntil(() -> comments.getCount() == before + 1);
        // The comment with the image lands at index before, the first new row.
        assertEquals("Our stand", ((Comment) comments.getItem(before)).body);
        assertTrue(((Comment) comments.getItem(before)).hasImage());
        ListAdapter reloaded = ((ListView) openWall().findViewById(R.id.send_comment_list)).getAdapter();
        Comment kept = (Comment) reloaded.getItem(reloaded.getCount() - 1);
        assertEquals("Our stand", kept.body);
        assertTrue(kept.hasImage());
    }

    @Test
    public void aReplyShowsUnderItsParentComment() throws Exception {
        CommentsWallActivity wall = openWall();
        ListView list = wall.findViewById(R.id.send_comment_list);
        ListAdapter comments = list.getAdapter();
        int before = comments.getCount();
        Comment parent = (Comment) comments.getItem(before - 1);
        // The row is built through the adapter's getView rather than taken from the list. The
        // long-click on its body opens the action popup.
        comments.getView(before - 1, null, list).findViewById(R.id.body).performLongClick();
        PopupMenu actions = ShadowPopupMenu.getLatestPopupMenu();
        // This calls the popup's listener with the response item, as a tap on that item would.
        shadowOf(actions).getOnMenuItemClickListener().onMenuItemClick(actions.getMenu().findItem(R.id.response));
        // Choosing "response" shows the reply banner above the input.
        assertEquals(View.VISIBLE, wall.findViewById(R.id.response_container).getVisibility());

        ((EditText) wall.findViewById(R.id.new_comment_text_edit)).setText("Thanks!");
        wall.findViewById(R.id.new_comment_button).performClick();
        waitUntil(() -> comments.getCount() == before + 1);
        View reply = comments.getView(before, null, list);
        assertEquals(View.VISIBLE, reply.findViewById(R.id.response_container).getVisibility());
        // The reply row quotes its parent's body.
        assertEquals(parent.body, ((TextView) reply.findViewById(R.id.response_body)).getText().toString());
        // Sending the reply hides the banner again.
        assertEquals(View.GONE, wall.findViewById(R.id.response_container).getVisibility());
        ListAdapter reloaded = ((ListView) openWall().findViewById(R.id.send_comment_list)).getAdapter();
        // After a reload, the stored reply still points at the parent's id.
        assertEquals(parent.id, ((Comment) reloaded.getItem(reloaded.getCount() - 1)).parent.id);
    }

    @Test
    public void aTooLargeVideoIsRefusedWithTheServersMessage() throws Exception {
        CommentsWallActivity wall = openWall();
        File video = new File(wall.getCacheDir(), "talk.mp4");
        try (RandomAccessFile file = new RandomAccessFile(video, "rw")) {
            // setLength makes a 60 MB file without writing any data. That is over the 50 MB limit
            // in the message below.
            file.setLength(60L * 1024 * 1024);
        }
        // What the device's media framework reads from the clip: 30 s of 640x360 H.264.
        DataSource clip = DataSource.toDataSource(wall, Uri.fromFile(video));
        // Robolectric's shadow retriever and extractor answer by DataSource. Metadata added for
        // this URI is what the app reads when it opens the clip.
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DURATION, "30000");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        ShadowMediaExtractor.addTrack(clip, MediaFormat.createVideoFormat("video/avc", 640, 360), new byte[0]);

        // Row 3 of the media sheet is the source that starts with a permission request.
        chooseMedia(wall, 3);
        ShadowActivity.PermissionsRequest asked = shadowOf(wall).getLastRequestedPermission();
        // The permission is granted on the application's shadow, and the result is then delivered
        // by hand, because no system dialog answers the request.
        shadowOf(wall.getApplication()).grantPermissions(asked.requestedPermissions);
        wall.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(wall).receiveResult(shadowOf(wall).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        // The refusal text comes from the server's answer to the size check, which the app shows
        // as it is.
        waitShown("The video is too large: the limit is 50 MB");
    }

    @Test
    public void theWallMenuOpensTheWallPhotos() throws Exception {
        CommentsWallActivity wall = openWall();
        shadowOf(wall).clickMenuItem(R.id.gallery);
        // The menu only starts the intent. The test builds that activity itself so its grid can
        // load.
        GalleryCommentsActivity photos = Robolectric.buildActivity(GalleryCommentsActivity.class, started(GalleryCommentsActivity.class)).setup().get();
        GridView grid = photos.findViewById(R.id.imagesGrid);
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
    }

    @Test
    public void gallerySectionShowsOneGridPerCategory() throws Exception {
        GalleryActivity2 gallery = SocialJobs.open(GalleryActivity2.class, "gallery");
        ViewGroup categories = gallery.findViewById(R.id.categories);
        waitUntil(() -> categories.getChildCount() > 0);
        // The empty-state view stays hidden once categories exist.
        assertEquals(View.GONE, gallery.findViewById(R.id.no_items_wrapper).getVisibility());
        // The grid's images are still downloading: they end here, not in the next test.
        waitUntil(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
    }

    /** Taps the wall's add-media button, then the source in that row of its bottom sheet. */
    private static void chooseMedia(CommentsWallActivity wall, int row) {
        wall.findViewById(R.id.addImagebutton).performClick();
        // Idling lets the dialog fragment's transaction commit, so the fragment can be found by
        // its tag.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView sources = wall.getSupportFragmentManager().findFragmentByTag("add_media_dialog_fragment").getView().findViewById(R.id.menu_list);
        // An unmeasured RecyclerView creates no rows, so findViewHolderForAdapterPosition would
        // return null without this layout.
        SocialJobs.layout(sources);
        // Row numbers follow the sheet's adapter order: 1 opens the gallery picker and 3 the video
        // source in the tests above.
        sources.findViewHolderForAdapterPosition(row).itemView.performClick();
    }

    private static CommentsWallActivity openWall() throws Exception {
        Intent intent = SocialJobs.intent(CommentsWallActivity.class, "comments_wall");
        // The thread id picks which channel's comments the wall loads.
        intent.putExtra("thread_id", "1031");
        CommentsWallActivity wall = Robolectric.buildActivity(CommentsWallActivity.class, intent).setup().get();
        ListView list = wall.findViewById(R.id.send_comment_list);
        // Waiting for a non-empty first page lets callers read a stable count and take the last
        // comment as a parent.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return wall;
    }
}

/** What the social jobs' tests share besides StartJobsTest's steps. */
final class SocialJobs {

    /**
     * A private constructor: the class only holds static steps.
     */
    private SocialJobs() {
    }

    /** Demo at home with Ana logged in, the way AccountJobsTest reaches it. */
    static void openDemoAsAna() throws Exception {
        AccountJobsTest.loggedIn();
        // The demo must open on event "1". Later steps read the current event from
        // ValrerenContext.
        assertEquals("1", ValrerenContext.getInstance().getCurrentAppEvent().id);
    }

    /** Runs the app's attendee sync of the current event, as the attendee list does. */
    static void syncAttendees() throws Exception {
        ValrerenContext context = ValrerenContext.getInstance();
        // The task is queued on the app's task manager and only runs once launch() is called.
        context.getManagerTask().addTask(new ApiAttendeeSyncTask(null, context.getCurrentAppEvent()));
        context.getManagerTask().launch();
        // The sync counts as done once attendee "2" is in the local repository.
        waitUntil(() -> context.getDatabaseManager().getAttendeeRepository().findOneById("2") != null);
    }

    static Intent intent(Class<? extends Activity> activity, String sectionType) {
        // The activity finds its section through the id of the first section of this type that
        // StartJobsTest knows.
        Section section = StartJobsTest.section(sectionType);
        return new Intent(RuntimeEnvironment.getApplication(), activity).putExtra("section_id", section.id);
    }

    static <T extends Activity> T open(Class<T> activity, String sectionType) {
        // setup() takes the activity through create, start and resume, so its views exist when it
        // is returned.
        return Robolectric.buildActivity(activity, intent(activity, sectionType)).setup().get();
    }

    /** Lays a view out at phone size, so lists create their rows. */
    static void layout(View view) {
        // EXACTLY fixes the size at 1080x1920 whatever the view asks for, so lists lay out and
        // bind their visible rows.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** The first view of the given class under root, depth first. */
    static <T extends View> T find(View root, Class<T> type) {
        // The root itself counts as a match, so a root of the given type is returned as it is.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        // Null means no view of that type exists anywhere under root.
        return null;
    }
}
