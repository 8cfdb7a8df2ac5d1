package com.animoto.android.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

// TODO(issue 6)
public class PagedDragDropGrid extends View {
    public void setHandle(Handler p0) {
    }
    public void setAdapter(ExamplePagedDragDropGridAdapter p0) {
    }
    public void setClickListener(View.OnClickListener p0) {
    }
    public void setOnPageChangedListener(OnPageChangedListener p0) {
    }

    public PagedDragDropGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
