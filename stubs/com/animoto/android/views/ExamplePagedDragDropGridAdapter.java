package com.animoto.android.views;

import android.content.Context;

// TODO(issue 6)
public class ExamplePagedDragDropGridAdapter {
    public ExamplePagedDragDropGridAdapter(Context p0, PagedDragDropGrid p1) {
    }
    public void SetPageView(Page p0) {
    }
}
