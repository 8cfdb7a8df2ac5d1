package com.peldevia.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

// TODO(issue 7)
public class ModeGridView extends GridView {
    public ModeGridView(Context p0) {
        super(p0);
    }

    public ModeGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
