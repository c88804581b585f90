package com.valreren.app.adapter;

import com.valreren.app.model.base.IdInterface;

/**
 * A list whose rows can be picked in the contextual action mode and then added to or removed from
 * the favourites together.
 */
public interface SelectableListAdapterInterface {

    void addSelectedToFavourite();

    void removeSelectedToFavourite();

    void toggleSelectItemCab(IdInterface idItem);

    int getCountSelected();

    boolean isSelected(IdInterface idItem);

    void selectItemCabHasMapClear();
}
