/*
 * Renders generic items as list rows that all share one row layout, picking each row's thumbnail
 * from the item's integer type. getView inflates or reuses a row whose ViewHolder caches the
 * title, subtitle and image views, plus any running video-thumbnail task. Every listed type first
 * prefers the item's list photo through ImageDownloader, then falls back to a type-specific image.
 * getItemViewType reports the item's type and getViewTypeCount the size of
 * BaseGenericItem.typeMapInt, so the list hands back recycled rows per type. After the image is
 * chosen, the subtitle is hidden and the image is resized by whether the photo is round.
 */
package com.valreren.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.model.BaseGenericItem;
import com.valreren.app.model.GenericItem;
import com.valreren.app.model.Video;
import com.valreren.app.task.ThumbVideoTask;
import com.valreren.app.utils.ImageDownloader;
import com.valreren.app.utils.Tools;

import java.util.ArrayList;

public class GenericItemListAdapter extends BaseListAdapter {
    /**
     * These values are matched against GenericItem.getTypeInt() in getView. An item whose type
     * matches none of them still gets its title set, its subtitle hidden and its image resized,
     * but no image source.
     */
    public static final int TYPE_GENERIC_DESCRIPTION=0;
    public static final int TYPE_GENERIC_DOCUMENT=1;
    public static final int TYPE_GENERIC_VIDEO=2;
    public static final int TYPE_GENERIC_LINK=3;
    public static final int TYPE_GENERIC_MAP=4;
    LayoutInflater inflater;

    public GenericItemListAdapter(Context context) {
        super(context);
        // The context is cast to Activity to get its inflater, so constructing the adapter with
        // any other Context throws ClassCastException.
        this.inflater = ((Activity) context).getLayoutInflater();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        GenericItem item = (GenericItem) getItem(position);
        // The same integer feeds getItemViewType, so a recycled convertView always comes from an
        // item of the same type.
        int type = item.getTypeInt();

        if (convertView == null) {
            holder = new ViewHolder();
            // A null parent is passed, so the row is created without attaching it; the holder is
            // built once per new row and reused through the tag.
            convertView = inflater.inflate(
                    R.layout.part_detail_list_item_type_1, null);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
            holder.photo = (ImageView) convertView.findViewById(R.id.image);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The title is set for every type before the image branch runs.
        holder.title.setText(item.title);

        switch (type) {
            case TYPE_GENERIC_DESCRIPTION:
                // Only this branch guards against a layout without an image view; the other
                // branches use holder.photo directly.
                if (holder.photo != null) {

                    // If the item has no list photo, the main photo's list-size URL is used
                    // instead, so description rows always request a downloaded image.
                    if (item.hasListPhoto()) {
                        ImageDownloader imgDownloader = new ImageDownloader();
                        imgDownloader.download(item.getListPhotoObject().list, holder.photo, valrerenContext.getCurrentAppEvent(),valrerenContext.getPhotoManager().getGenericItemListConfig(item.isRoundPhoto()));
                    } else {
                        ImageDownloader imgDownloader = new ImageDownloader();
                        imgDownloader.download(item.getPhotoObject().list, holder.photo, valrerenContext.getCurrentAppEvent(),valrerenContext.getPhotoManager().getGenericItemListConfig(item.isRoundPhoto()));
                    }
                }
                break;
            case TYPE_GENERIC_DOCUMENT:
                if (item.hasListPhoto()) {
                    ImageDownloader imgDownloader = new ImageDownloader();
                    imgDownloader.download(item.getListPhotoObject().list, holder.photo, valrerenContext.getCurrentAppEvent(),valrerenContext.getPhotoManager().getGenericItemListConfig(item.isRoundPhoto()));
                } else {
                    // With no list photo, a document row shows the page icon tinted with the theme
                    // UI colour parsed from its string form.
                    holder.photo.setImageResource(R.drawable.page_html);
                    Tools.applyColor(holder.photo, Color.parseColor(ColorFaker.get_theme_ui_color()));
                }
                break;
            case TYPE_GENERIC_VIDEO:
                // A recycled row's pending thumbnail is for another item.
                if (holder.task != null) {
                    holder.task.cancel(true);
                    holder.task = null;
                }
                // The video list decides the fallback below: exactly one video gets a generated
                // thumbnail, and any other count gets the generic video icon.
                ArrayList<Video> videos = item.getVideos();
                if (item.hasListPhoto()) {
                    ImageDownloader imgDownloader = new ImageDownloader();
                    imgDownloader.download(item.getListPhotoObject().list, holder.photo, valrerenContext.getCurrentAppEvent(),valrerenContext.getPhotoManager().getGenericItemListConfig(item.isRoundPhoto()));
                } else if (videos.size() == 1) {
                    Video video = videos.get(0);
                    // The shared image cache is keyed by the video URL, so a thumbnail produced
                    // once is shown immediately on later binds.
                    Bitmap thumb = valrerenContext.getImageCache().get(video.url);
                    if(thumb != null) {
                        holder.photo.setImageBitmap(thumb);
                    } else {

                        // The image is cleared first so the recycled row does not show another
                        // item's picture while the task runs.
                        holder.photo.setImageDrawable(null);
                        // The task is stored in the holder so the cancel step above can stop it if
                        // this row is rebound before the task finishes.
                        holder.task = new ThumbVideoTask(valrerenContext, context, holder.photo, video.url);
                        holder.task.execute();
                    }
                } else {
                    // This branch is reached when there is no list photo and the item has zero or
                    // several videos.
                    holder.photo.setImageResource(R.drawable.list_item_video);
                    Tools.applyColor(holder.photo, Color.parseColor(ColorFaker.get_theme_ui_color()));
                }
                break;
            case TYPE_GENERIC_LINK:
                    if (item.hasListPhoto()) {
                        ImageDownloader imgDownloader = new ImageDownloader();
                        imgDownloader.download(item.getListPhotoObject().list, holder.photo, valrerenContext.getCurrentAppEvent(),valrerenContext.getPhotoManager().getGenericItemListConfig(item.isRoundPhoto()));
                    } else {
                        // The fallback for links mirrors the document case, using the URL page
                        // icon with the theme tint.
                        holder.photo.setImageResource(R.drawable.page_url);
                        Tools.applyColor(holder.photo, Color.parseColor(ColorFaker.get_theme_ui_color()));
                    }
                break;
            case TYPE_GENERIC_MAP:
                if (item.hasListPhoto()) {
                    ImageDownloader imgDownloader = new ImageDownloader();
                    imgDownloader.download(item.getListPhotoObject().list, holder.photo, valrerenContext.getCurrentAppEvent(),valrerenContext.getPhotoManager().getGenericItemListConfig(item.isRoundPhoto()));
                } else {
                    BaseGenericItem.Map map = item.getMapObject();
                    // Without a list photo, a map row shows a static map image only when the map
                    // object reports a location.
                    if (map.hasLocation()) {
                        // The latitude and longitude are joined as "lat,long" for the centre, with
                        // a fixed zoom of 15 and a 298 by 298 image size.
                        String url = "http://maps.google.com/maps/api/staticmap?center=" + map.latitude.toString() + "," + map.longitude.toString() + "&zoom=15&size=298x298&sensor=false&key=YOUR_API_KEY";
                        ImageDownloader imgDownloader = new ImageDownloader();
                        // Map images use their own photo-manager config rather than the generic
                        // item list config used elsewhere.
                        imgDownloader.download(url, holder.photo, valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager().getMapListConfig());
                    } else {
                        // Clearing the image keeps a recycled row from showing an earlier item's
                        // map or photo.
                        holder.photo.setImageDrawable(null);
                    }
                }
                break;
        }

        // The subtitle is hidden on every bind, whatever the type.
        holder.subtitle.setVisibility(View.GONE);

        // Round photos get a 50 dp square and others a 70 dp square, both converted to pixels with
        // Tools.dpToPx.
        if(item.isRoundPhoto()) {
            ViewGroup.LayoutParams params = holder.photo.getLayoutParams();
            params.width = Tools.dpToPx(context, 50);
            params.height = Tools.dpToPx(context, 50);
        } else {
            ViewGroup.LayoutParams params = holder.photo.getLayoutParams();
            params.width = Tools.dpToPx(context, 70);
            params.height = Tools.dpToPx(context, 70);
        }

        return convertView;
    }

    /**
     * The holder lives in the row's tag. The task field is set only on the single-video thumbnail
     * path.
     */
    static class ViewHolder {
        TextView title;
        TextView subtitle;
        ImageView photo;
        ThumbVideoTask task;
    }

    public int getItemViewType(int position) {
        GenericItem item = (GenericItem) getItem(position);

        return item.getTypeInt();
    }

    public int getViewTypeCount() {
        // Android needs every value returned by getItemViewType to be below this count, so each
        // type integer must be smaller than the number of entries in typeMapInt.
        return BaseGenericItem.typeMapInt.size();
    }

}
