package com.animoto.android.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/*
 * STAND-IN for PagedDragDropGrid of the PagedDragDropGrid library (com.animoto.android.views),
 * which no registry serves; only the members AreaEditActivity calls. One page, three columns,
 * the adapter's items as tiles.
 * - A tap calls the click listener with the tile and sends the handler what=1003 with
 *   obj = Integer, the tapped position (the index of the item as the grid now shows it).
 * - A drag: a long press picks a tile up, releasing it over another tile swaps the two and sends
 *   what=1001 with obj = SparseIntArray holding every position: key = the position an item had
 *   before the drag, value = its position now (as AreaData.areaSwap reads it; a swap of 0 and 2
 *   in three items gives {0:2, 1:1, 2:0}). Releasing anywhere else puts the tile back, sends
 *   nothing.
 */
public class PagedDragDropGrid extends GridView {
    private Handler mHandler;
    private ExamplePagedDragDropGridAdapter mAdapter;
    private View.OnClickListener mClickListener;
    private int mDragFrom = -1;

    public PagedDragDropGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(3);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mClickListener != null) {
                    mClickListener.onClick(view);
                }
                if (mHandler != null) {
                    mHandler.obtainMessage(1003, Integer.valueOf(position)).sendToTarget();
                }
            }
        });
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                mDragFrom = position;
                view.setAlpha(0.5f);
                return true;
            }
        });
    }

    public void setHandle(Handler handler) {
        mHandler = handler;
    }

    public void setAdapter(ExamplePagedDragDropGridAdapter adapter) {
        mAdapter = adapter;
        super.setAdapter(adapter);
    }

    public void setClickListener(View.OnClickListener listener) {
        mClickListener = listener;
    }

    public void setOnPageChangedListener(OnPageChangedListener listener) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (mDragFrom >= 0 && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            int from = mDragFrom;
            int to = action == MotionEvent.ACTION_UP ? pointToPosition((int) ev.getX(), (int) ev.getY()) : -1;
            mDragFrom = -1;
            if (to >= 0 && to != from) {
                mAdapter.swap(from, to);
                SparseIntArray positions = new SparseIntArray();
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    positions.put(i, i == from ? to : i == to ? from : i);
                }
                if (mHandler != null) {
                    mHandler.obtainMessage(1001, positions).sendToTarget();
                }
            } else {
                mAdapter.notifyDataSetChanged();
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
