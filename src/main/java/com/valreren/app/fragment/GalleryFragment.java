/*
 * Shows a section's gallery as a grid of thumbnails that loads page by page, and opens a
 * full-screen swipeable pager when a cell is tapped. launchTask queues an ApiGalleryImagesTask on
 * the shared ManagerTask. CommentsImageListener appends each returned page to the images list,
 * which both adapters hold by reference, and updates nextUrl and finish. Both the grid's scroll
 * listener and the pager's page listener request the next page. Full-size photos are decoded by
 * BitmapWorkerTask into an LRU memory cache keyed through getCacheID, and shareImage reads from
 * that cache. onCreateOptionsMenu must run before launchTask or initPager, because it creates
 * progressHelper and the share item that both of them use.
 */
package com.valreren.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.ShareActionProvider;
import androidx.collection.LruCache;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valreren.app.PhotoViewAttacher;
import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.api.ApiGalleryImagesTask;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.exception.ApiGardenWalletException;
import com.valreren.app.api.exception.FailConnectException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.backgroundtask.manager.ManagerTask;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Section;
import com.valreren.app.parser.gson.GalleryImagesParser;
import com.valreren.app.ui.widget.CustomImageView;
import com.valreren.app.utils.BitmapTools;
import com.valreren.app.utils.ImageDownloader;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;
import com.valreren.app.utils.image.asynctask.BitmapCacheTask;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import progress.menu.item.ProgressMenuItemHelper;

/**
 * setRetainInstance keeps this instance across configuration changes. Fields such as images,
 * nextUrl, finish, selectedPosition and the bitmap cache survive rotation, while views, observers
 * and menu items are rebuilt.
 */
public class GalleryFragment extends Fragment {
    public static final String SECTION_ID = "com.valreren.app.fragment.SECTION_ID";
    CommentsImageListener commentsImageListener;
    ValrerenContext valrerenContext;
    GridView gridView;
    GalleryImageAdapter listAdapter;
    TextView noImagesInfo;
    CommentImagePageAdapter pagerAdapter;
    ManagerTask managerTask;
    private Bitmap defaultBitmap;
    /**
     * Null means the grid is showing; a value means the pager is open at that index, and onResume
     * reopens it there.
     */
    Integer selectedPosition = null;
    /**
     * Heap limit in kilobytes, with one eighth of it given to the cache. For example, a 256 MB
     * heap gives 262144 KB, so the cache holds 32768 KB.
     */
    final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
    final int cacheSize = maxMemory / 8;
    private LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            // Sizes are counted in kilobytes so they match cacheSize. A 1000x1000 ARGB_8888 bitmap
            // is 4,000,000 bytes, which counts as 3906.
            return bitmap.getByteCount() / 1024;
        }
    };
    /**
     * This one list instance is handed to both adapters through setItems, so appending to it
     * changes what both show once they are notified.
     */
    ArrayList<GalleryImagesParser.Image> images;
    /**
     * Null for the first request; afterwards it holds metadata.links.next from the latest page.
     */
    String nextUrl;
    /**
     * Set once the loaded count reaches the server's total_count; both paging triggers stop
     * requesting after that.
     */
    Boolean finish;
    /**
     * Set by the listener on any API error and cleared by the scroll listener, which lets a failed
     * fetch be retried by scrolling. launchTask also clears it.
     */
    boolean requestFailed = false;
    String sectionId;
    ViewPager viewPager;

    private MenuItem item;
    private MenuItem loadingItem;

    /**
     * Runs before the fragment is attached, so only state that needs no activity or view is built
     * here.
     */
    public GalleryFragment() {
        this.valrerenContext = ValrerenContext.getInstance();

        this.managerTask = ValrerenContext.getInstance().getManagerTask();
        this.commentsImageListener = new CommentsImageListener();
        this.listAdapter = new GalleryImageAdapter(getActivity());
        this.pagerAdapter = new CommentImagePageAdapter();
        this.images = new ArrayList<>();
        this.nextUrl = null;
        this.finish = false;
    }

    /**
     * Finds the pager in the current view, attaches the shared adapter, shows the pager over the
     * grid and reveals the share item. This needs the menu to exist, and it needs position to be a
     * valid index into images.
     */
    private void initPager(int position) {
        viewPager = (ViewPager) getView().findViewById(R.id.imagesPager);
        viewPager.setAdapter(pagerAdapter);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Requests the next page when the user is within ten pages of the end. ManagerTask
                // ignores a second task with the same id while one is held, so repeated swipes near
                // the end share one request.
                if (images.size() > 2 && !finish && position >= images.size() - 10) {
                    // With 30 images loaded and finish false, selecting position 20 or later sends
                    // the request for nextUrl.
                    launchTask(commentsImageListener, valrerenContext.getCurrentAppEvent(), sectionId, nextUrl);
                }
                // Tracks the page on screen so the share action always targets the visible image.
                imageShare = images.get(position);
                selectedPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        viewPager.setVisibility(View.VISIBLE);
        item.setVisible(true);
        // ViewPager fires no page-selected callback when the target is already the current item,
        // so imageShare is also assigned directly below.
        viewPager.setCurrentItem(position);
        imageShare = images.get(position);
    }

    /**
     * Returns true only when the pager was not visible, leaving the back press to the caller.
     * Otherwise it closes the pager, hides the share item and clears the selection.
     */
    public boolean backPressed() {
        if (viewPager != null && viewPager.getVisibility() == View.VISIBLE) {
            viewPager.setVisibility(View.GONE);
            item.setVisible(false);
            selectedPosition = null;
            return false;
        }
        return true;
    }

    /**
     * Created in onCreateOptionsMenu; launchTask and the listener both call it.
     */
    private ProgressMenuItemHelper progressHelper;

    /**
     * Kept so onDestroyView can unregister it. The retained adapter outlives each view, and a
     * stale observer would still point at the views of a destroyed layout.
     */
    private DataSetObserver emptyStateObserver;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Point point = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(point);
        int width = point.x;
        // Each cell is square with side equal to the screen width divided by the configured column
        // count. For example, 1080 px over 3 columns gives 360 px cells.
        listAdapter.setImageWidth(width / getResources().getInteger(R.integer.nb_items_gallery));
        final View view = getView();
        // May be null; every later use of section checks for that.
        final Section section = valrerenContext.getDatabaseManager().getSectionRepository().findOneById(sectionId);

        // Fill empty section info
        noImagesInfo = (TextView) view.findViewById(R.id.no_images_info);
        final CustomImageView noitemImage = (CustomImageView) view.findViewById(R.id.no_items_icon);

        // A missing section keeps the default empty-state text.
        if (section != null && section.empty_label != null && section.empty_label.length() > 0) {
            noImagesInfo.setText(section.empty_label);
        }
        gridView = (GridView) view.findViewById(R.id.imagesGrid);
        gridView.setAdapter(listAdapter);
        // Parsed once here and captured by the observer for tinting the empty-state icon.
        final int semiDarkMenuItemColor = Color.parseColor(ColorFaker.dashBoardMenuItemColor());


        // Load icons
        listAdapter.registerDataSetObserver(emptyStateObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                if (listAdapter.getCount() > 0) {
                    noImagesInfo.setVisibility(View.GONE);
                    noitemImage.setVisibility(View.GONE);
                } else {
                    noImagesInfo.setVisibility(View.VISIBLE);
                    noitemImage.setVisibility(View.VISIBLE);

                    if (section != null) {

                        // Icons without a bundled resource are loaded from the section's icon URL.
                        if (!Section.iconResources.containsKey(section.icon)) {
                            BitmapCacheTask task = new BitmapCacheTask(
                                    getActivity(), noitemImage, section.iconUrl,
                                    valrerenContext.getCurrentAppEvent().id);

                            // Only an uncached icon starts the background task. A cached one is
                            // tinted right here according to the section and app settings.
                            if (!task.isCached()) {
                                task.executeOnExecutor(
                                        AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                // If it's cached, we should check the colored
                                // flag specified in this section.
                                if (section.hasIconUrl() && section.hasColored()) {
                                    Tools.applyColor(noitemImage, semiDarkMenuItemColor);
                                } else {
                                    // With the app-wide colored-icons flag on, every icon except
                                    // the custom type is tinted.
                                    boolean coloredIcons = valrerenContext.getConfigBoolean(
                                            "com.valreren.app.MENU_ICON_COLORED");
                                    boolean customIcon =
                                            section.icon.equals("icon_type_custom");

                                    if (coloredIcons && !customIcon) {
                                        Tools.applyColor(noitemImage, semiDarkMenuItemColor);
                                    }
                                }
                            }
                        } else {
                            // A bundled icon is looked up by the section's icon name and set
                            // directly.
                            noitemImage.setImageResource(
                                    Section.iconResources.get(section.icon));
                            noitemImage.applyColor();
                        }
                    }
                }
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Recording the index lets onResume reopen the pager at the same image.
                selectedPosition = i;
                initPager(i);
            }
        });
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // loading starts true, so no scroll fetch happens until the first page raises the
            // total item count above previousTotal.
            private int visibleThreshold = 5;
            private int currentPage = 0;
            private int previousTotal = 0;
            private boolean loading = true;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (loading) {
                    // Only an increase in the total or a failed request ends the loading state. A
                    // page that adds nothing leaves loading set and blocks further scroll fetches.
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                        currentPage++;
                    } else if (requestFailed) {
                        loading = false;
                        requestFailed = false;
                    }
                }
                // Fetches when the last visible row is within visibleThreshold items of the end.
                // With 40 items, 12 visible and the first visible at 24, 40 - 12 = 28 is at most
                // 29, so the next page is requested.
                if (!finish && !loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                    loading = true;
                    launchTask(commentsImageListener, valrerenContext.getCurrentAppEvent(), sectionId, nextUrl);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because the instance is retained, the menu callback below can reuse loaded images
        // instead of fetching them again.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.gallery_comment, menu);
        item = menu.findItem(R.id.menu_item_share);
        loadingItem = menu.findItem(R.id.menu_item_refresh);

        progressHelper = new ProgressMenuItemHelper(menu, R.id.menu_item_refresh) {
            @Override
            public void startProgress() {
                super.startProgress();
                loadingItem.setVisible(true);
            }

            @Override
            public void stopProgress() {
                super.stopProgress();
                loadingItem.setVisible(false);
            }
        };
        // The share item is visible only while the pager is open.
        if (selectedPosition == null) {
            item.setVisible(false);
        }
        loadingItem.setVisible(false);

        super.onCreateOptionsMenu(menu, inflater);
        // An empty list means nothing has been fetched yet, so the first page is requested with a
        // null URL. Otherwise the retained list is reattached to the new grid and the spinner is
        // stopped.
        if (images.size() == 0) {
            launchTask(commentsImageListener, valrerenContext.getCurrentAppEvent(), getArguments().getString(GalleryFragment.SECTION_ID), null);
        } else {
            listAdapter.setItems(images);
            progressHelper.stopProgress();
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read on every view creation so later page requests use the argument's section.
        sectionId = getArguments().getString(SECTION_ID);
        // Cleared with each new view; initPager sets it again when onResume reopens the pager.
        imageShare = null;
        return View.inflate(getActivity(), R.layout.fragment_gallery_comments, null);
    }

    @Override
    public void onDestroyView() {
        // Detaching the observer stops it from touching the destroyed layout's views.
        if (emptyStateObserver != null) {
            listAdapter.unregisterDataSetObserver(emptyStateObserver);
            emptyStateObserver = null;
        }
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The share item is consumed even when there is no image to share.
        if (itemId == R.id.menu_item_share) {
            if (imageShare != null) {
                shareImage();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the pager after a view rebuild if it was open before.
        if (selectedPosition != null) {
            initPager(selectedPosition);
        }

    }

    /**
     * The host activity must be an ValrerenActionBarActivity or the cast fails. Without a
     * connection the user is alerted and no task is queued.
     */
    private void launchTask(CommentsImageListener commentsImageListener, AppEvent currentAppEvent, String targetId, String url) {
        ValrerenActionBarActivity activity = (ValrerenActionBarActivity) this.getActivity();

        if (activity.existsConnectionOrAlertUser()) {
            // The spinner starts before the task is queued; the listener stops it when the task
            // finishes.
            progressHelper.startProgress();

            // Clearing the flag stops an older failure from unblocking the scroll listener after
            // this new request.
            requestFailed = false;
            managerTask.addTask(new ApiGalleryImagesTask(commentsImageListener,currentAppEvent, targetId, url));
            managerTask.launch();
        } else {
            progressHelper.stopProgress();
        }
    }

    private GalleryImagesParser.Image imageShare = null;

    private ShareActionProvider mShareActionProvider;

    /**
     * The bitmap is whatever the pager decoded into the cache for this image id. If nothing is
     * cached yet, generateShareIntent receives null.
     */
    private void shareImage() {
        if (imageShare == null) return;

        Bitmap bitmap = mMemoryCache.get(getCacheID(imageShare.id));
        startActivity(Intent.createChooser(
                BitmapTools.generateShareIntent(
                        this.getContext(), bitmap, imageShare.id, valrerenContext.getCurrentAppEvent().getHashTagFormatted()),
                                    "Share Image"));
    }

    /**
     * Grid adapter. It gets its item list from the fragment through setItems, and it uses the item
     * position as the id.
     */
    private class GalleryImageAdapter extends BaseAdapter {
        Context context;
        ArrayList<GalleryImagesParser.Image> images;
        Integer imageWidth;

        public GalleryImageAdapter(Context context) {
            this.images = new ArrayList<>();
            this.context = context;
        }

        @Override
        public int getCount() {
            return this.images.size();
        }

        @Override
        public Object getItem(int i) {
            return this.images.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A fresh holder is used only when inflating; a recycled view brings back the holder
            // stored in its tag.
            Holder holder = new Holder();

            if (view == null) {

                view = getActivity().getLayoutInflater().inflate(R.layout.comment_image_list_item, null);
                holder.photo = (ImageView) view.findViewById(R.id.image);
                // Sizing happens only when a cell is inflated, and recycled cells keep that size.
                // imageWidth is unboxed here, so setImageWidth must be called before the first
                // getView.
                holder.photo.getLayoutParams().height = imageWidth;
                holder.photo.getLayoutParams().width = imageWidth;
                holder.loading = (ProgressBar) view.findViewById(R.id.loading);
                view.setTag(holder);

            } else {
                holder = (Holder) view.getTag();
                // A recycled cell had its spinner hidden by the previous download, so the spinner
                // is shown again.
                holder.loading.setVisibility(View.VISIBLE);

            }

            GalleryImagesParser.Image image = (GalleryImagesParser.Image) getItem(i);
            ImageDownloader imageDownloader = new ImageDownloader();
            // A weak reference keeps the download callback from holding the progress bar after the
            // cell goes away.
            final WeakReference<ProgressBar> loading = new WeakReference<>(holder.loading);

            // Loads the list-sized photo URL into the cell; the runnable hides the spinner when
            // the load completes.
            imageDownloader.download(
                    image.photo.list, holder.photo,
                    valrerenContext.getCurrentAppEvent(),
                    valrerenContext.getPhotoManager().getGalleryListConfig(), new Runnable() {
                @Override
                public void run() {
                    ProgressBar progressBar = loading.get();
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
            return view;
        }

        public void setImageWidth(int i) {
            this.imageWidth = i;
        }

        /**
         * Stores the given list itself rather than a copy, so the caller must call
         * notifyDataSetChanged after changing it.
         */
        public void setItems(ArrayList<GalleryImagesParser.Image> images) {
            this.images = images;
        }

        private class Holder {
            public ProgressBar loading;
            public ImageView photo;
        }
    }

    /**
     * Pager adapter for full-screen pages. Each page is inflated fresh and removed again in
     * destroyItem.
     */
    private class CommentImagePageAdapter extends PagerAdapter {
        ArrayList<GalleryImagesParser.Image> images;

        private CommentImagePageAdapter() {
            this.images = new ArrayList<>();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            View commentView = GalleryFragment.this.getActivity().getLayoutInflater()
                    .inflate(R.layout.comment_image_detail_item, null, false);

            GalleryImagesParser.Image image = this.images.get(position);
            ImageView mImageView = (ImageView) commentView.findViewById(R.id.image);
            TextView mDateTextView = (TextView) commentView.findViewById(R.id.date);
            TextView mBodyTextView = (TextView) commentView.findViewById(R.id.body);
            ProgressBar loading = (ProgressBar) commentView.findViewById(R.id.loading);

            PhotoViewAttacher photoViewAttacher = new PhotoViewAttacher(mImageView);

            // Pages without a title hide the caption view.
            if (image.title == null || image.title.length() == 0) {
                mBodyTextView.setVisibility(View.GONE);
            }
            mBodyTextView.setText(image.title);

            // A cache hit shows the bitmap at once. A miss starts a worker that decodes the
            // real-size photo URL and then fills the cache.
            Bitmap i = mMemoryCache.get(getCacheID(image.id));
            if (i != null) {
                mImageView.setImageBitmap(i);
                loading.setVisibility(View.GONE);
            } else {
                BitmapWorkerTask task = new BitmapWorkerTask(getCacheID(image.id), mImageView, loading, photoViewAttacher);
                // The placeholder drawable holds no bitmap and links the image view to the task
                // that is filling it.
                final AsyncDrawable asyncDrawable =
                        new AsyncDrawable(getResources(), null, task);
                mImageView.setImageDrawable(asyncDrawable);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, image.photo.real);
            }

            container.addView(commentView);
            return commentView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast requires the root of the detail item layout to be a RelativeLayout.
            container.removeView((RelativeLayout) object);
        }

        @Override
        public int getCount() {
            return this.images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return view == object;
        }

        public void setItems(ArrayList<GalleryImagesParser.Image> images) {
            this.images = images;
        }
    }

    /**
     * Decodes a photo URL off the main thread, sampled against a 200 dp square, and caches the
     * result under the id given at construction.
     */
    class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
        private final WeakReference<ImageView> imageViewReference;
        private final WeakReference<PhotoViewAttacher> photoViewAttacherWeakReference;
        private final WeakReference<ProgressBar> loadingWeakReference;
        private String data;
        private String id;


        public BitmapWorkerTask(String id, ImageView imageView, ProgressBar loading, PhotoViewAttacher photoViewAttacher) {
            // Use a WeakReference to ensure the ImageView can be garbage collected
            imageViewReference = new WeakReference<ImageView>(imageView);
            photoViewAttacherWeakReference = new WeakReference<PhotoViewAttacher>(photoViewAttacher);
            loadingWeakReference = new WeakReference<>(loading);
            this.id = id;
        }

        // Decode image in background.
        @Override
        protected Bitmap doInBackground(String... params) {
            data = (String) params[0];

            try {
                // An IOException returns null, which onPostExecute ignores, so the page keeps
                // showing its spinner.
                return BitmapTools.decodeSampledBitmapFromUrl(data, Tools.dpToPx(getActivity(), 200), Tools.dpToPx(getActivity(), 200));
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (imageViewReference != null && result != null) {
                final ImageView imageView = imageViewReference.get();
                final PhotoViewAttacher photoViewAttacher = photoViewAttacherWeakReference.get();
                final ProgressBar progressBar = loadingWeakReference.get();

                if (imageView != null) {
                    imageView.setImageBitmap(result);
                    // The result is cached only when the image view still exists, so a decode for
                    // a collected page is neither shown nor stored.
                    mMemoryCache.put(id, result);

                    if (photoViewAttacher != null) {
                        // Refreshing the attacher lets its zoom handling work from the newly set
                        // bitmap.
                        photoViewAttacherWeakReference.get().update();
                    }

                    if (progressBar != null) {
                        loadingWeakReference.get().setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Placeholder drawable that keeps only a weak link to its worker task; getBitmapWorkerTask
     * returns null once the task has been collected.
     */
    static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap,
                             BitmapWorkerTask bitmapWorkerTask) {
            super(res, bitmap);
            bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
        }

        public BitmapWorkerTask getBitmapWorkerTask() {
            return bitmapWorkerTaskReference.get();
        }
    }

    /**
     * Receives every gallery task result and error, and updates the shared paging state and the
     * UI.
     */
    public class CommentsImageListener implements ApiTaskListener {
        /**
         * Event fired when the API tasks starts.
         */
        @Override
        public void onTaskStarted() {
        }

        /**
         * Event fired when the API task finishes.
         *
         * @param id        The id of the finished task.
         * @param result    The result of the task.
         * @param exception The exception thrown by the API task.
         */
        @Override
        public void onTaskFinished(Integer id, Object result, ApiException exception) {
            if (exception == null) {
                // id is an Integer, so this comparison unboxes it against the int constant.
                if (id == ApiTaskFragment.ACTION_GALLERY_IMAGES) {
                    // Populate the items list with the new data
                    GalleryImagesParser parser = (GalleryImagesParser) result;
                    // Appends the new page to the shared list. The pager is notified here, and the
                    // grid is notified after the paging fields are updated.
                    images.addAll(parser.content);
                    listAdapter.setItems(images);
                    pagerAdapter.setItems(images);
                    pagerAdapter.notifyDataSetChanged();

                    // With total_count 45 and pages of 15, the third page brings the size to 45
                    // and sets finish.
                    if (images.size() >= parser.metadata.total_count) {
                        finish = true;
                    }
                    // The final page can leave this null, which is harmless once finish is set.
                    nextUrl = parser.metadata.links.next;
                    ((GalleryImageAdapter)gridView.getAdapter()).notifyDataSetChanged();
                    progressHelper.stopProgress();
                }
            } else {
                // On error the progress indicator is stopped.
                requestFailed = true;
                progressHelper.stopProgress();
                Tools.logErrorMessage(exception.getClass().toString() + " - " + exception.getMessage());
                // Alert the user about the exception that happened.
                if (exception instanceof FailConnectException) {
                    UITools.alertUser(
                            GalleryFragment.this.getActivity(),
                            GalleryFragment.this.getString(R.string.error_connecting),
                            true, null, null
                    );
                } else if (Tools.existConnection(GalleryFragment.this.getActivity())) {
                    if (exception instanceof ApiGardenWalletException) {
                        // The captive Wifi will intercept the connection, hold it and won't let
                        // the app do the request, we need to tell the person what's going on so
                        // he can accept terms and conditions on his phone.
                        UITools.alertUser(
                                GalleryFragment.this.getActivity(),
                                GalleryFragment.this.getString(R.string.captive_wifi_error), true,
                                null, null
                        );
                    }
                } else {
                    // There's no internet connection, alert the user the he's disconnected.
                    UITools.alertUser(
                            GalleryFragment.this.getActivity(),
                            GalleryFragment.this.getString(R.string.error_no_connection), true,
                            null, null
                    );
                }
            }
        }

        @Override
        public void setMessage(String s) {

        }

        @Override
        public void setProgress(int i, int i1) {

        }
    }

    /**
     * Prefixes the image id, so "abc" becomes "GalleryCommentImageCache_abc". The pager and
     * shareImage both use it, so their cache keys match.
     */
    private String getCacheID(String id) {
        return "GalleryCommentImageCache_" + id;
    }
}
