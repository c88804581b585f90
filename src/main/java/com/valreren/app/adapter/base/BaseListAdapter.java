/*
 * Backs an Android list with a plain List: setItems installs the data and immediately sorts it
 * through the executeCompare hook, and the BaseAdapter callbacks then read size, items and ids
 * from that sorted list. Subclasses supply the view logic and, if they want one, the ordering.
 */
package com.valreren.app.adapter.base;

import android.content.Context;
import android.widget.BaseAdapter;

import com.valreren.app.application.ValrerenContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class BaseListAdapter extends  BaseAdapter{

    protected ValrerenContext valrerenContext;
    protected List items;
    protected List searchitems;
    protected List allitems;
    protected Context context;

    public BaseListAdapter(Context context){
        this.valrerenContext = ValrerenContext.getInstance();
        this.items = new ArrayList();
        this.searchitems = new ArrayList();
        this.allitems = new ArrayList();
        this.context = context;

    }

    /**
     * A null argument yields fresh empty lists; otherwise items and allitems both refer to the
     * caller's own list, so the in-place sort below also reorders the caller's list.
     */
    public void setItems(List<?> items){
        if (items == null)
        {
            this.items = new ArrayList();
            allitems = new ArrayList();
        } else
        {
            this.items = items;
            allitems = items;
        }
        sort();
    }

    // Subclasses override to define the item order; the default keeps the current order
    protected int executeCompare(Object a,Object b)
    {
        return 0;
    }

    @Override
    public int getCount() {

        return items.size();
    }

    @Override
    public Object getItem(int position) {

        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, so an item's id changes whenever sort reorders items.
        return position;
    }

    public void sort()
    {
        // Sorting happens in place on items; Collections.sort is stable, so elements a subclass
        // compares as equal keep their relative order.
        Collections.sort(items, new Comparator() {
            public int compare(Object a, Object b) {
                return executeCompare(a,b);

            }
        });
    }

}
