package com.animoto.android.views;

/*
 * STAND-IN for Item of the PagedDragDropGrid library (com.animoto.android.views), which no
 * registry serves: one tile of the grid, an id, a name and a drawable resource.
 */
public class Item {
    final int mId;
    final String mName;
    final int mDrawable;

    public Item(int id, String name, int drawable) {
        mId = id;
        mName = name;
        mDrawable = drawable;
    }
}
