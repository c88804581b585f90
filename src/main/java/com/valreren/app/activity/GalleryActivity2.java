/*
 * Shows a section's gallery images grouped by category. onResume queues an ApiGalleryImages2Task,
 * and onTaskFinished stores the returned map of category key to image list and rebuilds one grid
 * per key, with a title, inside categoriesLayout. Tapping a cell opens a full-screen ViewPager
 * over that key's list, and the pager's listener keeps imageShare set to the visible image. The
 * share menu item downloads that image's full-size photo with Picasso and offers it in a share
 * chooser. Back closes the pager before it leaves the activity, and onCreateOptionsMenu must have
 * set item before initPager or onBackPressed uses it.
 */
package com.valreren.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valreren.app.PhotoViewAttacher;
import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.api.ApiGalleryImages2Task;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.backgroundtask.manager.ManagerTask;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.model.Section;
import com.valreren.app.parser.gson.GalleryImagesParser;
import com.valreren.app.ui.widget.CustomImageView;
import com.valreren.app.ui.widget.ExpandableHeightGridView;
import com.valreren.app.utils.BitmapTools;
import com.valreren.app.utils.ImageDownloader;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.image.asynctask.BitmapCacheTask;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class GalleryActivity2 extends ValrerenDrawerActivity implements ApiTaskListener {
    /**
     * Maps a category key to its images, with "NA" as the key for uncategorized ones; it stays
     * null until the first successful task result, and updateLists and initPager only run after
     * that.
     */
    private HashMap<String, ArrayList<GalleryImagesParser.Image>> map;
    private MenuItem item;
    private MenuItem loadingItem;
    private ViewGroup categoriesLayout;
    private ViewPager viewPager;
    ValrerenContext valrerenContext = ValrerenContext.getInstance();
    ManagerTask managerTask = valrerenContext.getManagerTask();
    /**
     * Null means the pager is closed; onCreateOptionsMenu reads it so a re-created menu keeps the
     * share item hidden unless an image is open.
     */
    Integer selectedPosition = null;
    /**
     * The image on the pager's current page, which the share action downloads; initPager sets it
     * and page changes update it.
     */
    private GalleryImagesParser.Image imageShare = null;
    private Target shareTarget;

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_gallery_2;
    }

    /**
     * Relies on item already being inflated by onCreateOptionsMenu and on map holding key. Each
     * call replaces any earlier page listener with one that writes imageShare.
     */
    private void initPager(final String key, int position) {
        viewPager = (ViewPager) findViewById(R.id.imagesPager);
        viewPager.setVisibility(View.VISIBLE);
        item.setVisible(true);
        CommentImagePageAdapter adapter = new CommentImagePageAdapter();
        // This is the same list object the grid adapter sorted in place by order, so grid position
        // i and pager page i show the same image.
        adapter.setItems(map.get(key));
        imageShare = map.get(key).get(position);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);
        // initPager runs on every grid tap, so without clearing, listeners from earlier taps would
        // still fire and set imageShare from another category's list.
        viewPager.clearOnPageChangeListeners();
        final ArrayList<GalleryImagesParser.Image> pagerImages = map.get(key);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int i, float v, int i1) { }
            @Override public void onPageSelected(int i) {
                imageShare = pagerImages.get(i);
            }
            @Override public void onPageScrollStateChanged(int i) { }
        });
    }

    private String retrieveTitle(String key) {
        // Non-"NA" keys take their title from the first image's category, which assumes every list
        // in map is non-empty and that its images share one category.
        if (key.equals("NA"))
            return getString(R.string.uncategorized);
        else {
            return map.get(key).get(0).category.title;
        }
    }

    @Override public void onTaskStarted() {
    }

    @Override
    public void setMessage(String message) {

    }

    @Override
    public void setProgress(int progress, int secondaryProgress) {
    }

    @Override public void onBackPressed() {
        // viewPager stays null until the first grid tap; while the pager is visible, back only
        // hides it and the share item and consumes the event.
        if (viewPager != null && viewPager.getVisibility() == View.VISIBLE) {
            viewPager.setVisibility(View.GONE);
            item.setVisible(false);
            selectedPosition = null;
            return;
        }
        super.onBackPressed();
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        categoriesLayout = (ViewGroup) findViewById(R.id.categories);
        Section section = getSection();
        TextView message = (TextView) findViewById(R.id.no_items_message);
        CustomImageView icon = (CustomImageView) findViewById(R.id.no_items_icon);
        // The layout's default empty text is replaced only by a non-empty label.
        if (section.empty_label != null && section.empty_label.length() > 0)
            message.setText(section.empty_label);
        int defaultColor = Color.parseColor(ColorFaker.dashBoardMenuItemColor());

        // A section icon name with a bundled resource is shown and tinted at once; any other icon
        // is fetched from iconUrl through BitmapCacheTask, keyed by the current event id.
        if (Section.iconResources.containsKey(section.icon)) {
            icon.setImageResource(Section.iconResources.get(section.icon));
            icon.applyColor();
        } else {
            BitmapCacheTask bitmapCacheTask = new BitmapCacheTask(this, icon, section.iconUrl,
                    valrerenContext.getCurrentAppEvent().id);
            // An uncached icon is downloaded on the shared thread pool, and this method applies no
            // tint in that branch.
            if (!bitmapCacheTask.isCached()) {
                bitmapCacheTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // A cached icon takes the dashboard menu color when the section has an icon URL
                // and the colored flag, or when the MENU_ICON_COLORED config is on and the icon is
                // not the custom type.
                if (section.hasIconUrl() && section.hasColored()) {
                    Tools.applyColor(icon, defaultColor);
                } else if (valrerenContext.getConfigBoolean("com.valreren.app.MENU_ICON_COLORED") && !section.icon.equals("icon_type_custom")) {
                    Tools.applyColor(icon, defaultColor);
                }
            }
        }
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.gallery_comment, menu);
        item = menu.findItem(R.id.menu_item_share);
        loadingItem = menu.findItem(R.id.menu_item_refresh);
        // The refresh item is always hidden, and the share item shows only while an image is
        // selected.
        loadingItem.setVisible(false);
        if (selectedPosition == null)
            item.setVisible(false);
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_share:
                // The event counts as handled even when there is no image to share.
                if (imageShare != null)
                    shareImage();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void shareImage() {
        if (imageShare == null) return;

        // Nothing is shared when the full-size bitmap fails to load. The Target is kept in a
        // field so it is not collected before it fires.
        shareTarget = new Target() {
            @Override public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                Intent shareIntent = BitmapTools.generateShareIntent(GalleryActivity2.this, bitmap,
                        imageShare.id, valrerenContext.getCurrentAppEvent().getHashTagFormatted());
                startActivity(Intent.createChooser(shareIntent, "Share Image"));
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };
        // The full-size "real" URL is used here, while grid cells load the smaller "list" URL.
        Picasso.get().load(imageShare.photo.real).into(shareTarget);
    }

    private void updateLists() {
        // Clearing first stops a reload from onResume from stacking duplicate grids under the old
        // ones.
        categoriesLayout.removeAllViews();
        View noItemsMessage = findViewById(R.id.no_items_wrapper);
        if (map.size() == 0) {
            noItemsMessage.setVisibility(View.VISIBLE);
            return;
        }
        noItemsMessage.setVisibility(View.GONE);

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        // The display width in pixels sets each square cell: 1080 px with 3 columns gives 360 px
        // cells, and the 1 dp spacing is not subtracted.
        int width = size.x;

        // HashMap iteration order is unspecified, so the order of categories on screen is not
        // fixed.
        for (final String key : map.keySet()) {
            // The heading is left out only when "NA" is the only key: {"NA"} shows one bare grid,
            // while {"NA","a"} gives both grids headings.
            if (map.size() > 1 || !key.equals("NA")) {
                TextView title = new TextView(this);
                title.setText(retrieveTitle(key));
                title.setPadding(Tools.dpToPx(this, 15), Tools.dpToPx(this, 15), Tools.dpToPx(this, 0),
                        Tools.dpToPx(this, 15));
                title.setTextSize(17);
                categoriesLayout.addView(title);
            }
            ExpandableHeightGridView grid = new ExpandableHeightGridView(this);
            grid.setNumColumns(getResources().getInteger(R.integer.nb_items_gallery_2));
            grid.setExpanded(true);
            grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            grid.setHorizontalSpacing(Tools.dpToPx(this, 1));
            grid.setVerticalSpacing(Tools.dpToPx(this, 1));
            grid.setGravity(Gravity.CENTER);
            GalleryImageAdapter adapter = new GalleryImageAdapter(this);
            adapter.setItems(map.get(key));
            adapter.setImageWidth(width / getResources().getInteger(R.integer.nb_items_gallery_2));
            grid.setAdapter(adapter);
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // key is captured per grid, so the tap opens the pager on the list of the category
                // that was tapped.
                @Override public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    selectedPosition = i;
                    initPager(key, i);
                }
            });
            categoriesLayout.addView(grid);
        }
    }

    @Override protected void onResume() {
        super.onResume();
        // A fresh fetch is queued each time the activity resumes, with this activity passed to the
        // task, so returning to the screen reloads the grids.
        managerTask.addTask(new ApiGalleryImages2Task(this, valrerenContext.getCurrentAppEvent(), getSection().id, null));
        managerTask.launch();
    }

    @Override public void onTaskFinished(Integer requestCode, Object object, ApiException e) {
        // Failed requests and other request codes are ignored, and the map already on screen stays
        // as it is.
        if (e == null)
            switch (requestCode) {
                // gallery images loaded
                case ApiTaskFragment.ACTION_GALLERY_IMAGES2:
                    map = (HashMap<String, ArrayList<GalleryImagesParser.Image>>) object;
                    updateLists();
                    break;
            }
    }

    /**
     * Feeds one category's thumbnails to a grid, using square cells of imageWidth pixels.
     */
    private class GalleryImageAdapter extends BaseAdapter {
        ArrayList<GalleryImagesParser.Image> images = new ArrayList<>();
        Context context;
        Integer imageWidth;

        public GalleryImageAdapter(Context context) {
            this.context = context;
        }

        @Override public View getView(int position, View convertView, ViewGroup viewGroup) {
            // This holder is thrown away when a view is recycled; the tagged one is used instead.
            Holder holder = new Holder();
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.comment_image_list_item, null);
                holder.photo = (ImageView) convertView.findViewById(R.id.image);
                // The size is set once at inflation, and imageWidth is an Integer, so
                // setImageWidth must come before layout or unboxing null throws.
                holder.photo.getLayoutParams().height = imageWidth;
                holder.photo.getLayoutParams().width = imageWidth;
                holder.loading = (ProgressBar) convertView.findViewById(R.id.loading);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
                // A recycled cell shows its spinner again, since the previous image's callback may
                // have hidden it.
                holder.loading.setVisibility(View.VISIBLE);
            }
            final GalleryImagesParser.Image image = (GalleryImagesParser.Image) getItem(position);

            // The callback holds the progress bar only weakly, so a pending download does not keep
            // the cell's view alive.
            final WeakReference<ProgressBar> loadingRef = new WeakReference<>(holder.loading);
            ImageDownloader photoDownloader = new ImageDownloader();
            photoDownloader.download(image.photo.list, holder.photo, valrerenContext.getCurrentAppEvent(),
                    valrerenContext.getPhotoManager().getGalleryListConfig(), new Runnable() {
                @Override public void run() {
                    ProgressBar v = loadingRef.get();
                    if (v != null) v.setVisibility(View.GONE);
                }
            });


            return convertView;
        }

        public void setItems(ArrayList<GalleryImagesParser.Image> array) {
            // The caller's list is stored and sorted in place, so the lists in map are reordered
            // too.
            this.images = array;
            sort();
        }

        private void sort() {
            Collections.sort(images, new Comparator<GalleryImagesParser.Image>() {
                @Override public int compare(GalleryImagesParser.Image lhs, GalleryImagesParser.Image rhs) {
                    // Ascending by order, and Collections.sort is stable, so orders 3,1,2 become
                    // 1,2,3 and ties keep their incoming order.
                    return lhs.order < rhs.order ? -1 :
                            (lhs.order > rhs.order ? 1 : 0);
                }
            });
        }

        @Override public int getCount() {
            return this.images.size();
        }

        @Override public Object getItem(int i) {
            return this.images.get(i);
        }

        @Override public long getItemId(int i) {
            return i;
        }

        /**
         * Despite the parameter name, the caller passes a pixel width.
         */
        public void setImageWidth(int dpToPx) {
            this.imageWidth = dpToPx;
        }

        private class Holder {
            public ImageView photo;
            public ProgressBar loading;
        }
    }

    /**
     * Each page is inflated fresh for its position and serves as its own key object in the pager.
     */
    private class CommentImagePageAdapter extends PagerAdapter {
        ArrayList<GalleryImagesParser.Image> images = new ArrayList<>();

        @Override public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override public int getCount() {
            return this.images.size();
        }

        @Override public Object instantiateItem(ViewGroup container, int position) {
            View view = getLayoutInflater().inflate(R.layout.comment_image_detail_item, null, false);
            final GalleryImagesParser.Image image = images.get(position);
            final ImageView photo = (ImageView) view.findViewById(R.id.image);
            TextView date = (TextView) view.findViewById(R.id.date);
            final TextView body = (TextView) view.findViewById(R.id.body);
            final ProgressBar loading = (ProgressBar) view.findViewById(R.id.loading);

            // The attacher is made before the bitmap arrives, and onSuccess calls update once the
            // image is in the ImageView.
            final PhotoViewAttacher mAttacher = new PhotoViewAttacher(photo);


            // A null or empty title hides the caption, and setText still runs with that value.
            if (image.title == null || image.title.length() == 0)
                body.setVisibility(View.GONE);
            body.setText(image.title);

            Picasso.get()
                    .load(image.photo.real)
                    .into(photo, new Callback() {
                        @Override
                        public void onSuccess() {
                            mAttacher.update();
                            loading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception e) {
                            // On failure only the spinner goes, and the page stays without an
                            // image.
                            loading.setVisibility(View.GONE);
                        }
                    });
            container.addView(view);

            return view;
        }

        @Override public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast means the root of comment_image_detail_item has to be a RelativeLayout.
            container.removeView((RelativeLayout) object);
        }

        public void setItems(ArrayList<GalleryImagesParser.Image> array) {
            // There is no sort here; the pager relies on the grid adapter having already sorted
            // the same list.
            this.images = array;
        }
    }
}
