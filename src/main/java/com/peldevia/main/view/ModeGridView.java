/*
 * A GridView that asks for the full height of all its rows, so its enclosing scroll container does
 * the scrolling.
 */
package com.peldevia.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The grids of ModeSetActivity. They sit inside a ScrollView, which measures its content without a
 * height limit, so the grid measures all its rows instead of scrolling on its own.
 */
public class ModeGridView extends GridView {
    public ModeGridView(Context context) {
        super(context);
    }

    public ModeGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec's 30 size bits can hold. With
        // AT_MOST the grid measures every row and reports their total height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
