package com.animoto.android.views;

/*
 * STAND-IN for OnPageChangedListener of the PagedDragDropGrid library (com.animoto.android.views),
 * which no registry serves. The stand-in grid shows a single page, so it never calls it.
 */
public interface OnPageChangedListener {
    void onPageChanged(PagedDragDropGrid sender, int newPageNumber);
}
