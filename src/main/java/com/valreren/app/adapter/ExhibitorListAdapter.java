/*
 * Shows exhibitors in list rows and tracks a multi-selection of them that can be added to or
 * removed from favourites in bulk. A global config flag, read once in the constructor, picks one
 * of two row styles. One style has a tappable star that toggles the favourite and redraws the
 * list; the other has a plain bullet with a static favourite marker. Selection lives in a map
 * keyed by item id. toggleSelectItemCab fills it, getView tints selected rows, and the bulk
 * favourite methods walk it. The map stays unchanged until selectItemCabHasMapClear is called.
 */
package com.valreren.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.model.Exhibitor;
import com.valreren.app.model.base.IdInterface;
import com.valreren.app.ui.widget.CustomImageView;
import com.valreren.app.utils.ImageDownloader;
import com.valreren.app.utils.Tools;

import java.util.HashMap;
import java.util.Map;

public class ExhibitorListAdapter extends BaseListAdapter implements SelectableListAdapterInterface {

    /**
     * Copied from the app config at construction, so a later config change does not affect an
     * existing adapter.
     */
    private boolean add_favorite_in_listings;
    private String categoryId;
    /**
     * Selected items keyed by their getId value. Only toggleSelectItemCab writes here, so each key
     * matches the stored item's id.
     */
    private HashMap<String, Object> selectItemCabHashMap = new HashMap<String, Object>();

    public ExhibitorListAdapter(Context context, String categoryId) {
        super(context);
        this.categoryId = categoryId;
        add_favorite_in_listings = valrerenContext.getAppPref().config.global.add_favorite_in_listings;
    }

    @Override
    public void addSelectedToFavourite() {
        // toggleFavourite runs only for items that are not yet favourites, so for each selected
        // exhibitor it acts as an add and never turns an existing favourite off.
        for(Map.Entry<String, Object> selectedItem : selectItemCabHashMap.entrySet()) {
            if(!valrerenContext.getFavouriteManager().isFavourite("exhibitor", ((IdInterface)selectedItem.getValue()).getId())) {
                valrerenContext.getFavouriteManager().toggleFavourite(selectedItem.getKey(), "exhibitor", valrerenContext.getCurrentAppEvent().id);
            }
        }        
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        if(view == null) {
            // The row is inflated without a parent, so layout params declared on the root of the
            // XML are not applied.
            view = ((Activity)context).getLayoutInflater().inflate(R.layout.part_detail_list_item_type_3, null);
            holder = new ViewHolder();
            holder.title = (TextView)view.findViewById(R.id.title);
            holder.subtitle = (TextView)view.findViewById(R.id.subtitle);
            holder.photo = (ImageView)view.findViewById(R.id.image);
            holder.valrerenListItem = view.findViewById(R.id.valrerenListItem);
            holder.favourite = (ImageView)view.findViewById(R.id.favourite);
            holder.color = view.findViewById(R.id.color);
            holder.favourite2 = (CustomImageView)view.findViewById(R.id.favourite2);
            holder.bullet = view.findViewById(R.id.bullet);
            holder.bullet2 = view.findViewById(R.id.bullet2);
            holder.favouriteButtonArea = view.findViewById(R.id.favouriteButtonArea);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final Exhibitor exhibitor = (Exhibitor)getItem(position);
        holder.title.setText(exhibitor.name);
        holder.subtitle.setVisibility(View.GONE);
        // Both branches set the visibility of bullet and bullet2, so a recycled row never keeps
        // the other style.
        if(add_favorite_in_listings) {
            holder.bullet2.setVisibility(View.VISIBLE);
            holder.bullet.setVisibility(View.GONE);
            if(valrerenContext.getFavouriteManager().isFavourite("exhibitor", exhibitor.id)) {
                holder.favourite2.setImageDrawableColor(context.getResources().getDrawable(R.drawable.ic_action_important));
            } else {
                holder.favourite2.setImageDrawableColor(context.getResources().getDrawable(R.drawable.ic_action_not_important));
            }
            holder.favouriteButtonArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    valrerenContext.getFavouriteManager().toggleFavourite(exhibitor.id, "exhibitor", valrerenContext.getCurrentAppEvent().id);
                    // Rebinding all rows is how the star icon picks up the toggled state. The
                    // listener is replaced on every bind, so it refers to this row's exhibitor.
                    notifyDataSetChanged();
                }
            });
        } else {
            holder.bullet.setVisibility(View.VISIBLE);
            holder.bullet2.setVisibility(View.GONE);
            if(valrerenContext.getFavouriteManager().isFavourite("exhibitor", exhibitor.id)) {
                holder.favourite.setVisibility(View.VISIBLE);
            } else {
                holder.favourite.setVisibility(View.GONE);
            }
        }

        if(holder.photo != null) {
            new ImageDownloader().download(exhibitor.getPhotoObject().listUncropped, holder.photo, valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager().getExhibitorListConfig());
        }

        // Selection is repainted on every bind because recycled rows keep the background of their
        // previous item.
        if (isSelected(exhibitor)) {
            holder.valrerenListItem.setBackgroundColor(context.getResources().getColor(R.color.final_color_7));
        }else{
            holder.valrerenListItem.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        }

        // The category colour is applied only when the adapter was built without a categoryId.
        if(categoryId == null) {
            Tools.applyColorCategory(holder.color, exhibitor);
        }

        return view;
    }

    @Override
    public void removeSelectedToFavourite() {
        // Mirror of addSelectedToFavourite: only current favourites are toggled, so each selected
        // exhibitor ends up not a favourite.
        for(Map.Entry<String, Object> selectedItem : selectItemCabHashMap.entrySet()) {
            if(valrerenContext.getFavouriteManager().isFavourite("exhibitor", ((IdInterface)selectedItem.getValue()).getId())) {
                valrerenContext.getFavouriteManager().toggleFavourite(selectedItem.getKey(), "exhibitor", valrerenContext.getCurrentAppEvent().id);
            }
        }
    }

    @Override
    public void toggleSelectItemCab(IdInterface idItem) {
        // Calling this twice with the same id undoes the selection. For example, toggling A, B,
        // then A leaves one selected item, and getCountSelected returns 1.
        if(!selectItemCabHashMap.containsKey(idItem.getId())){
            selectItemCabHashMap.put(idItem.getId(), idItem);
        }else{
            selectItemCabHashMap.remove(idItem.getId());
        }
    }

    @Override
    public int getCountSelected() {
        return selectItemCabHashMap.size();
    }

    @Override
    public boolean isSelected(IdInterface idItem) {
        return selectItemCabHashMap.containsKey(idItem.getId());
    }
    
    @Override
    public void selectItemCabHasMapClear(){
        selectItemCabHashMap.clear();
    }

    static class ViewHolder{
        TextView title, subtitle;
        ImageView photo, favourite;
        public View valrerenListItem;
        public View color;
        View bullet, bullet2;
        CustomImageView favourite2;
        View favouriteButtonArea;
    }
}
