package com.animoto.android.views;

import java.util.ArrayList;
import java.util.List;

/*
 * STAND-IN for Page of the PagedDragDropGrid library (com.animoto.android.views), which no
 * registry serves: the items of one page of the grid.
 */
public class Page {
    final List<Item> mItems = new ArrayList<Item>();

    public Page() {
    }

    public void setItems(List<Item> items) {
        mItems.clear();
        mItems.addAll(items);
    }
}
