/*
 * Lets the user rename, re-picture or delete the areas held by an AreaData taken from a
 * DataControl. The areas appear as items on a single page of a drag-and-drop grid. The grid
 * reports swaps and edit requests back through mHandler, which updates AreaData and loads the
 * chosen area into the edit form. The form pairs a name field with a spinner whose positions are
 * indexes into the area image array. Save and delete first send the change through DataControl,
 * and change AreaData and the grid only when that call does not return -1. They then close with
 * result code 101, as do the back button and the back key.
 */
package com.peldevia.main.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.animoto.android.views.ExamplePagedDragDropGridAdapter;
import com.animoto.android.views.Item;
import com.animoto.android.views.OnPageChangedListener;
import com.animoto.android.views.Page;
import com.animoto.android.views.PagedDragDropGrid;
import com.peldevia.main.R;
import com.bratetor.data.AreaData;
import com.bratetor.data.DataControl;

import java.util.ArrayList;
import java.util.List;

/**
 * an activity to manage the area config data
 * includes edit and delete
 *
 */
public class AreaEditActivity extends Activity implements View.OnClickListener{
	/**
	 * Grid position of the area being edited; set by message 1003 and read by save and delete.
	 */
	private int mAreaSetIndex;
	private AreaData mAreaData;
	/**
	 * Area images by type; an area's image value indexes this array, and each spinner position
	 * maps to the same index in it.
	 */
	private TypedArray mAreaTypeImages;
	private DataControl mDataControl;
	private View mAreaEditSetLayout;
	private LinearLayout mMainView;
	private PagedDragDropGrid mAreaGridView;
	private ExamplePagedDragDropGridAdapter mAdapter;
	private Spinner mSpDevEditArea;
	private EditText mEtAreaName;
	/**
	 * receive notifications from the area grid view
	 */
	@SuppressLint("HandlerLeak") public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 1001 carries a SparseIntArray of swapped positions from the grid; 1003
			// carries the Integer grid position of the area to edit.
			switch (msg.what) {
			case 1001: //swap area locations in the gridview
				SparseIntArray nSparseIntArray = (SparseIntArray) msg.obj;
				mAreaData.areaSwap(nSparseIntArray);
				break;
			case 1003: //edit a area in gridview
				mMainView.setVisibility(View.GONE);
				mAreaSetIndex = (Integer) msg.obj;
				// This works because spinner position i shows image i of mAreaTypeImages, so the
				// area's stored image value is also its spinner position.
				mSpDevEditArea.setSelection(mAreaData.getAreaImages(mAreaSetIndex));
				mEtAreaName.setText(mAreaData.getAreaName(mAreaSetIndex));
				break;
			default:
				break;
			}
		}
	};
	
	
	@SuppressLint("Recycle") @Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this runs ahead of
		// setContentView.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.area_edit_activity);
		
		mDataControl = new DataControl();
		mDataControl.setControlHandler(mHandler, this);
		mAreaGridView = (PagedDragDropGrid)findViewById(R.id.layout_area_edit_gridview);
		// Gives the grid the handler it posts swap and edit messages to.
		mAreaGridView.setHandle(mHandler);
		mAreaData = mDataControl.getAreaData();
		
		mAreaTypeImages=getResources().obtainTypedArray(R.array.area_type_press_images);
		
		mAreaEditSetLayout = (View)findViewById(R.id.area_edit_set);
		mMainView = (LinearLayout)findViewById(R.id.area_edit_view);
		mSpDevEditArea = (Spinner)findViewById(R.id.area_edit_set_images_spinner); 
		mEtAreaName = (EditText)findViewById(R.id.area_edit_set_name);
		
		// Starts on the grid with the edit form hidden.
		mAreaEditSetLayout.setVisibility(View.GONE);
		updateGridView();
		updateSpinner();
	}
	/**
	 * update the area items gridview
	 */
	private void updateGridView()
    {
    	// Rebuilt from scratch on each call, so the grid reflects AreaData after an edit or
    	// delete.
    	mAdapter = new ExamplePagedDragDropGridAdapter(this, mAreaGridView);
		final int nAreaSize = mAreaData.getAreaSize();
		final List<Item> items = new ArrayList<Item>();
		Page page = new Page();
		for (int i = 0; i < nAreaSize; i++){
			// The item id is the grid position; the picture is the resource at the area's image
			// index, falling back to zone0 when that entry holds no resource.
			items.add(new Item(i, mAreaData.getAreaName(i), mAreaTypeImages.getResourceId(mAreaData.getAreaImages(i), R.drawable.zone0)));
			
		}
	
		page.setItems(items);
		mAdapter.SetPageView(page);
		mAreaGridView.setAdapter(mAdapter);
		mAreaGridView.setBackgroundColor(Color.WHITE);
		mAreaGridView.setClickListener(this);
		mAreaGridView.setOnPageChangedListener(new OnPageChangedListener() {
			@Override
			public void onPageChanged(PagedDragDropGrid sender, int newPageNumber) {

			}
		});
    }
	/**
	 * update the image info in spinner
	 */
	private void updateSpinner()
    {
		BaseAdapter ba = new BaseAdapter(){
			@Override
			public int getCount() {
				// One spinner row for each entry in the area image array.
				return mAreaTypeImages.length();
			}
			@Override
			public Object getItem(int position) {
				return null;
			}
			@Override
			public long getItemId(int position) {
				return 0;
			}
			@SuppressLint({ "NewApi", "ResourceAsColor" }) @Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				
				LinearLayout ll = new LinearLayout(AreaEditActivity.this);
				ll.setOrientation(LinearLayout.HORIZONTAL);
				ImageView ii = new ImageView(AreaEditActivity.this);
				// For position 3, the row shows the image at index 3 and a label made of the
				// picture text, two spaces and 3.
				ii.setBackgroundResource(mAreaTypeImages.getResourceId(position, 0));
				ii.setLayoutParams(new ViewGroup.LayoutParams(150,150));
				ll.addView(ii);
			
				TextView tv = new TextView(AreaEditActivity.this);
				String strImages =getResources().getString(R.string.text_picture);
				tv.setText(String.format(strImages+"  %d", position));
				tv.setTextColor(getResources().getColor(R.color.black));
				tv.setPadding(0, 35, 0, 0);
				tv.setTextSize(16);
				ll.addView(tv);
				
				return ll;
			}
			
		};
		mSpDevEditArea.setAdapter(ba);
    }
	
	@Override
	public void onClick(View v) {
		// A click on the grid opens the edit form and hides the grid view.
		mAreaEditSetLayout.setVisibility(View.VISIBLE);
		mMainView.setVisibility(View.GONE);
	}
	/**
	 * hide the area edit set view
	 */
	public void hideAreaEditSetView(View v) {
		mAreaEditSetLayout.setVisibility(View.GONE);
		mMainView.setVisibility(View.VISIBLE);
	}
	/**
	 * save the area info
	 */
	public void saveAreaEditSetView(View v) {
		
		byte[] nEditAreaInfo;
		// An empty name is refused before anything is sent.
		if(mEtAreaName.getText().length() == 0){
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.toast_text_input_area_name),
					Toast.LENGTH_SHORT).show();
		}
		else{
			// Packs the name, grid position and chosen image index into bytes; a null result means
			// they could not be packed.
			nEditAreaInfo = mAreaData.getEditAreaInfo(mEtAreaName.getText().toString(), mAreaSetIndex,
					mSpDevEditArea.getSelectedItemPosition());
			if(nEditAreaInfo != null){
				// The command uses the value from getAreaInitIndex rather than the current grid
				// position, which swaps can change; -1 signals failure.
				int nRet = mDataControl.EditArea(nEditAreaInfo, mAreaData.getAreaInitIndex(mAreaSetIndex));
				if(nRet != -1){
					// Local data is changed only after the command has succeeded.
					mAreaData.updateAreaName(mAreaSetIndex, mEtAreaName.getText().toString());
					mAreaData.updateAreaImages(mAreaSetIndex, mSpDevEditArea.getSelectedItemPosition());
					updateGridView();
					mAreaEditSetLayout.setVisibility(View.GONE);
					mMainView.setVisibility(View.VISIBLE);
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.toast_text_edit_area_successed),
							Toast.LENGTH_SHORT).show();
					// Result 101 is set before finish on the save, delete, back-button and
					// back-key paths.
					setResult(101, getIntent());
					finish();
				}
				else{
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.toast_text_edit_area_failed),
							Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.toast_text_edit_area_failed),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * delete the area if it is empty, otherwise show a tip
	 */
	public void cancelAreaView(View v) {
		// Only empty areas may be deleted; any other area gets a tip dialog and stays.
		if(mAreaData.isAreaEmpty(mAreaSetIndex)){
			int nRet = mDataControl.DelArea(mAreaData.getAreaInitIndex(mAreaSetIndex));
			if(nRet != -1){
				mAreaData.deleteArea(mAreaSetIndex);
				updateGridView();
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.toast_text_delete_area_successed),
						Toast.LENGTH_SHORT).show();
				mAreaEditSetLayout.setVisibility(View.GONE);
				mMainView.setVisibility(View.VISIBLE);
				setResult(101, getIntent());
				finish();
			}
			else{
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.toast_text_delete_area_failed),
						Toast.LENGTH_SHORT).show();
			}
			
		}else{
			Dialog alertDialog = new AlertDialog.Builder(this).
					setTitle(getResources().getString(R.string.alertdialog_text_tips)).
					setMessage(getResources().getString(R.string.alertdialog_text_cannot_delete_area)).
					setIcon(R.drawable.ic_launcher).
					create();
			alertDialog.show();
		}
	}
	/**
	 * back
	 */
	public void onAreaEditViewHide(View v) {
		setResult(101, getIntent());
		finish();
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			setResult(101, getIntent());
			finish();
			break;
		}
		
		// Returns false for every key, including back after finishing.
		return false;
	}

}
