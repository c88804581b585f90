package com.valreren.app;

import static com.valreren.app.StartJobsTest.started;
import static com.valreren.app.StartJobsTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.valreren.app.activity.CommentChannelActivity;
import com.valreren.app.activity.CommentsWallActivity;
import com.valreren.app.activity.GalleryActivity2;
import com.valreren.app.activity.commentwall.GalleryCommentsActivity;
import com.valreren.app.api.ApiAttendeeSyncTask;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.Comment;
import com.valreren.app.model.Section;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs of the comments wall and the galleries, run against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WallJobsTest {

    @Before
    public void openDemo() throws Exception {
        SocialJobs.openDemoAsAna();
    }

    @Test
    public void channelsAreListedAndOneOpensItsWall() throws Exception {
        CommentChannelActivity channels = SocialJobs.open(CommentChannelActivity.class, "comments_wall");
        ListView list = channels.findViewById(R.id.channelList);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());

        list.performItemClick(list, 0, 0);
        assertEquals("1031", started(CommentsWallActivity.class).getStringExtra("thread_id"));
    }

    @Test
    public void postedTextCommentShowsOnTheWallAndStaysOnTheServer() throws Exception {
        CommentsWallActivity wall = openWall();
        ListAdapter comments = ((ListView) wall.findViewById(R.id.send_comment_list)).getAdapter();
        int before = comments.getCount();

        ((EditText) wall.findViewById(R.id.new_comment_text_edit)).setText("Hello from the test");
        wall.findViewById(R.id.new_comment_button).performClick();
        waitUntil(() -> comments.getCount() == before + 1);
        assertEquals("Hello from the test", ((Comment) comments.getItem(comments.getCount() - 1)).body);
        assertEquals("", ((EditText) wall.findViewById(R.id.new_comment_text_edit)).getText().toString());

        ListAdapter reloaded = ((ListView) openWall().findViewById(R.id.send_comment_list)).getAdapter();
        assertEquals("Hello from the test", ((Comment) reloaded.getItem(reloaded.getCount() - 1)).body);
    }

    @Test
    public void theWallMenuOpensTheWallPhotos() throws Exception {
        CommentsWallActivity wall = openWall();
        shadowOf(wall).clickMenuItem(R.id.gallery);
        GalleryCommentsActivity photos = Robolectric.buildActivity(GalleryCommentsActivity.class, started(GalleryCommentsActivity.class)).setup().get();
        GridView grid = photos.findViewById(R.id.imagesGrid);
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
    }

    @Test
    public void gallerySectionShowsOneGridPerCategory() throws Exception {
        GalleryActivity2 gallery = SocialJobs.open(GalleryActivity2.class, "gallery");
        ViewGroup categories = gallery.findViewById(R.id.categories);
        waitUntil(() -> categories.getChildCount() > 0);
        assertEquals(View.GONE, gallery.findViewById(R.id.no_items_wrapper).getVisibility());
    }

    private static CommentsWallActivity openWall() throws Exception {
        Intent intent = SocialJobs.intent(CommentsWallActivity.class, "comments_wall");
        intent.putExtra("thread_id", "1031");
        CommentsWallActivity wall = Robolectric.buildActivity(CommentsWallActivity.class, intent).setup().get();
        ListView list = wall.findViewById(R.id.send_comment_list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return wall;
    }
}

/** What the social jobs' tests share besides StartJobsTest's steps. */
final class SocialJobs {

    private SocialJobs() {
    }

    /** Demo at home with Ana logged in, the way AccountJobsTest reaches it. */
    static void openDemoAsAna() throws Exception {
        AccountJobsTest.loggedIn();
        assertEquals("1", ValrerenContext.getInstance().getCurrentAppEvent().id);
    }

    /** Runs the app's attendee sync of the current event, as the attendee list does. */
    static void syncAttendees() throws Exception {
        ValrerenContext context = ValrerenContext.getInstance();
        context.getManagerTask().addTask(new ApiAttendeeSyncTask(null, context.getCurrentAppEvent()));
        context.getManagerTask().launch();
        waitUntil(() -> context.getDatabaseManager().getAttendeeRepository().findOneById("2") != null);
    }

    static Intent intent(Class<? extends Activity> activity, String sectionType) {
        Section section = StartJobsTest.section(sectionType);
        return new Intent(RuntimeEnvironment.getApplication(), activity).putExtra("section_id", section.id);
    }

    static <T extends Activity> T open(Class<T> activity, String sectionType) {
        return Robolectric.buildActivity(activity, intent(activity, sectionType)).setup().get();
    }

    /** Lays a view out at phone size, so lists create their rows. */
    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** The first view of the given class under root, depth first. */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
