/*
 * Shows a progress indicator on a menu item by replacing its action view with a progress layout,
 * and removes it again by clearing the action view. The item is held weakly and found by id or
 * passed in directly. The type argument chooses between the normal and large layouts, and
 * setResourceId can override that choice.
 */
package progress.menu.item;

import android.view.Menu;
import android.view.MenuItem;

import androidx.core.view.MenuItemCompat;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public class ProgressMenuItemHelper {
    private int resourceId = R.layout.menu_item_progress;
    /**
     * A weak reference, so this helper does not keep a menu item alive after its menu is
     * discarded.
     */
    private Reference<MenuItem> menuItemReference;
    protected ProgressMenuItemHelper() {
        super();
    }

    public void startProgress() {
        if (ReferenceHelper.isNotNull(this.menuItemReference)) {
            MenuItemCompat.setActionView(this.menuItemReference.get(), this.resourceId);
        }
    }

    public void stopProgress() {
        if (ReferenceHelper.isNotNull(this.menuItemReference)) {
            // Setting a null action view brings back the item's normal appearance.
            MenuItemCompat.setActionView(this.menuItemReference.get(), null);
        }
    }

    public ProgressMenuItemHelper(Menu menu, int itemId) {
        // Menu.findItem returns null for an unknown id, so the helper can end up holding a
        // reference to null.
        this(menu.findItem(itemId));
    }

    public ProgressMenuItemHelper(Menu menu, int itemId, int type) {
        this(menu.findItem(itemId), type);
    }

    public ProgressMenuItemHelper(MenuItem menuItem) {
        this.menuItemReference = new WeakReference<>(menuItem);
    }

    public ProgressMenuItemHelper(MenuItem menuItem, int type) {
        this(menuItem);

        // Only type 1 selects the large layout, and every other value keeps the default.
        if (type == 1) this.resourceId = R.layout.menu_item_progress_large;
    }

    /**
     * Takes effect on the next startProgress call and overrides the layout picked by the type.
     */
    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

}
