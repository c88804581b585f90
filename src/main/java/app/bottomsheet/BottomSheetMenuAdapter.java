/*
 * Adapter for a bottom-sheet menu. onCreateViewHolder inflates each row and casts its root to
 * BottomSheetMenuItemView, and onBindItem copies the matching menu item's title into it. The item
 * list itself is kept by ItemListAdapter and read through getItems.
 */
package app.bottomsheet;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import app.util.ItemListAdapter;

import com.valreren.app.R;
import com.valreren.app.next.bottom_sheet.BottomSheetMenuItemView;

public class BottomSheetMenuAdapter extends ItemListAdapter<BottomSheetMenuItem, BottomSheetMenuAdapter.MenuItemViewHolder> {

    @Override
    protected void onBindItem(MenuItemViewHolder holder, int position) {
        BottomSheetMenuItem menuItem = getItems().get(position);
        holder.menuItemView.setTitle(menuItem.getTitle());
    }

    @NonNull
    @Override
    public MenuItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.next_bottom_sheet_menu_adapter_item, parent, false);
        return new MenuItemViewHolder(view);
    }

    /**
     * Holder that keeps the row root as the typed menu item view, so binding needs no lookups.
     */
    static class MenuItemViewHolder extends ItemListAdapter.ItemViewHolder {
        final BottomSheetMenuItemView menuItemView;

        MenuItemViewHolder(@NonNull View itemView) {
            super(itemView);
            // The cast requires the layout's root element to be a BottomSheetMenuItemView;
            // otherwise construction throws ClassCastException.
            menuItemView = (BottomSheetMenuItemView) itemView;
        }
    }
}
