package com.animoto.android.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

/*
 * STAND-IN for ExamplePagedDragDropGridAdapter of the PagedDragDropGrid library
 * (com.animoto.android.views), which no registry serves: the items of the page given to
 * SetPageView, each shown as a tile of its image over its name.
 */
public class ExamplePagedDragDropGridAdapter extends BaseAdapter {
    private final Context mContext;
    private List<Item> mItems = Collections.emptyList();

    public ExamplePagedDragDropGridAdapter(Context context, PagedDragDropGrid grid) {
        mContext = context;
    }

    public void SetPageView(Page page) {
        mItems = page.mItems;
        notifyDataSetChanged();
    }

    void swap(int a, int b) {
        Collections.swap(mItems, a, b);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mItems.get(position).mId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        float dp = mContext.getResources().getDisplayMetrics().density;
        LinearLayout tile = new LinearLayout(mContext);
        tile.setOrientation(LinearLayout.VERTICAL);
        tile.setGravity(Gravity.CENTER_HORIZONTAL);
        tile.setPadding(0, (int) (8 * dp), 0, (int) (8 * dp));
        ImageView image = new ImageView(mContext);
        image.setImageResource(mItems.get(position).mDrawable);
        tile.addView(image, new LinearLayout.LayoutParams((int) (64 * dp), (int) (64 * dp)));
        TextView name = new TextView(mContext);
        name.setText(mItems.get(position).mName);
        name.setTextColor(Color.BLACK);
        name.setGravity(Gravity.CENTER);
        tile.addView(name);
        return tile;
    }
}
