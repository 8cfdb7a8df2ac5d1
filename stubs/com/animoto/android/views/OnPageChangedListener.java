package com.animoto.android.views;


// TODO(issue 6)
public interface OnPageChangedListener {
    void onPageChanged(PagedDragDropGrid sender, int newPageNumber);
}
