/*
 * Edits one stored mode: its name, picture, trigger time and weekdays, the devices it drives, the
 * command stored for each device, and optional delays between devices. DataControl supplies the
 * shared ModeData and AreaData objects. Device, command and delay edits go into ModeData at once,
 * while name, time, weekdays and picture stay in views and fields until save writes them. onCreate
 * builds views and listeners, then setCurrentModeIndex loads the mode that ModeData marks as
 * selected. Save and delete pack the mode into bytes for DataControl behind a non-cancelable
 * progress dialog, and mHandler reacts to codes 5006 to 5009.
 */
package com.peldevia.main.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.peldevia.main.R;
import com.peldevia.main.view.ModeGridView;
import com.bratetor.data.AreaData;
import com.bratetor.data.DataControl;
import com.bratetor.data.ModeData;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Four panels share one screen: time, picture, device add and device state. The *ShowState flags
 * mirror which panel is visible, so each toggle handler knows whether to open or close. The
 * handlers that take a single View and are public (onSaveFunctionSet, onModeDelete, the
 * onClickSet* family, onClickWeekCheckBox, onAddDelayTime and others) have the signature a layout
 * onClick attribute requires.
 */
public class ModeSetActivity extends Activity {
    /**
     * These are the panels toggled by the onClickSet* handlers, and setCurrentModeIndex hides all
     * four. mModeStateLayout hosts the device-state panel that initModeActivityView inflates and
     * adds.
     */
    private LinearLayout mModeSetDevEditView, mModeSetTimerView, mModeSetImagesView,
            mModeSetAddDevView, mModeStateLayout;

    private RelativeLayout mModeStateView;
    private EditText mModeSetName;
    private EditText mDelayTimeEditText;
    /**
     * Holds one grid per area in the add-device panel, indexed by area number.
     * initModeActivityOnClick attaches listeners to all 16, and showModeAddDevView fills one per
     * area, so AreaData.getAreaSize() must not exceed 16.
     */
    private ModeGridView[] mModeAddDevGridViewArray = new ModeGridView[16];
    private InputMethodManager imm;
    private ModeGridView mModeDevEditGridView, mModeImagesEditGridView;
    /**
     * Adapter of the device grid. It is replaced rather than updated each time
     * showModeEditStateView runs, so it always reflects the mode unit at that moment.
     */
    private modeDevEditAdapter saImageItems;
    /**
     * Containers of the state buttons. The item-click handler shows 6, 7 and 8 by default, hides 6
     * for on/off types, shows 3 to 8 for type 14, and shows all eleven for types 5, 6 and 16.
     */
    private RelativeLayout mModeDevEditStateLayout1, mModeDevEditStateLayout2,
            mModeDevEditStateLayout3, mModeDevEditStateLayout4,
            mModeDevEditStateLayout5, mModeDevEditStateLayout6,
            mModeDevEditStateLayout7, mModeDevEditStateLayout8, mModeDevEditStateLayout9,
            mModeDevEditStateLayout10, mModeDevEditStateLayout11;

    /**
     * Labels over the nine choice buttons. They are filled with the digits 1 to 9 for type 6 and
     * with fixed texts for types 5 and 16, and hidden for every other type.
     */
    private TextView mModeDevEditStateNum1, mModeDevEditStateNum2, mModeDevEditStateNum3,
            mModeDevEditStateNum4, mModeDevEditStateNum5, mModeDevEditStateNum6,
            mModeDevEditStateNum7, mModeDevEditStateNum8, mModeDevEditStateNum9;

    /**
     * For most types, mModeDevEditStateBtn7 and Btn8 store the stop or close command and the open
     * command. Btn1 to Btn6 and Btn9 to Btn11 store type-specific choices. mDevAddTimer is shown
     * only while the mode has devices.
     */
    private Button mDevImage, mDevAddTimer, mModeDevEditStateBtn1, mModeDevEditStateBtn2,
            mModeDevEditStateBtn3, mModeDevEditStateBtn4, mModeDevEditStateBtn5,
            mModeDevEditStateBtn6, mModeDevEditStateBtn7, mModeDevEditStateBtn8,
            mModeDevEditStateBtn9, mModeDevEditStateBtn10, mModeDevEditStateBtn11;

    private AlertDialog mDelayTimedialog;
    private Button mModeSetAddImages;

    /**
     * Picture table indexed by the position tapped in the picture grid. changeModeImagesEditBtn
     * falls back to R.drawable.zone0 when an entry has no resource.
     */
    private TypedArray mModeImagesIdArray;
    /**
     * Device icons indexed directly by the device type that AreaData reports, so every type that
     * reaches this screen needs an entry in this table.
     */
    private TypedArray mDevTypeImagesArray;
    private LinearLayout.LayoutParams LP_FW = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);

    /**
     * Adapters parallel to mModeAddDevGridViewArray. onModeAddItemClick notifies the adapter of
     * the tapped area so that grid's check marks are redrawn.
     */
    private NewModeAddDevGridviewAdapter[] mModeAddDevGridviewAdapterArray = new NewModeAddDevGridviewAdapter[16];
    private AreaData mAreaData;
    private DataControl mDataControl;
    private ModeData mModeData;
    private ProgressDialog mProgressDialog;
    private AlertDialog.Builder mSetDelayTimedialog;

    /**
     * Picture index chosen in the picture grid. Save writes it only when mSetImagesChangeState is
     * set, so an untouched picture keeps its stored value.
     */
    private int mCurrentEditImagesIndex = 0;
    /**
     * Slots 0 to 5 hold Monday to Saturday, slot 6 holds Sunday, and slot 7 holds the time
     * checkbox. ModeData is addressed with slot + 1, so Monday is day 1, Sunday is day 7 and the
     * time checkbox is day 8.
     */
    private CheckBox[] mModeSetWeekDate = new CheckBox[8];
    /**
     * Track which panel is open. Each onClickSet* handler flips its own flag and clears the other
     * three whenever it opens its panel.
     */
    private boolean mSetImagesViewShowState = false;
    private boolean mSetDevEditViewShowState = false;
    private boolean mSetDevAddViewShowState = false;
    private boolean mSetTimerViewShowState = false;
    /**
     * Set by picture-grid taps. It decides whether save writes the picture index.
     */
    private boolean mSetImagesChangeState = false;
    /**
     * Set by the time picker and by any weekday box. It decides whether save writes the time and
     * all eight boxes.
     */
    private boolean mSetTimerChangeState = false;
    private int mCurrentModeIndex = 0;

    private TextView mModeSetTimeListText, mModeSetTimeControlText, mTextDev,
            mTextState, mTvAddDev;

    /**
     * Time shown and edited in the panel. showModeSetTimerView loads it from ModeData and the time
     * picker overwrites it.
     */
    private int mHour = 0, mMinute = 0;

    /**
     * Managed-dialog id for the time picker, shared by showDialog, onCreateDialog and
     * onPrepareDialog.
     */
    private static final int TIME_DIALOG_ID = 3;
    /**
     * Message code that dateandtimeHandler turns into showDialog(TIME_DIALOG_ID).
     */
    private static final int SHOW_TIMEPICK = 2;

    /**
     * Index of the device inside the mode unit, not its grid position. The grid click maps one to
     * the other through getItemPosition. The state buttons, onAddDelayTime and the delay dialog
     * all write to this index.
     */
    private int mCurrentSelectEditItem = 0;
    /**
     * Type and device code of the device last tapped in the state grid. The state buttons pick
     * their command bytes from this type.
     */
    private int mCurrentEditDevType = 0;
    private int mCurrentEditDev = 0;
    /**
     * Area and position captured on a long press in an add-device grid. The re-add dialog's
     * confirm button reads them when it runs, after the press handler has returned.
     */
    private int mReAddDevPosition;
    private int mReAddDevModeIndex;
    /**
     * Selects what mHandler does on code 5006. The field starts at 0, which equals EDITSTATE,
     * until save or delete sets it.
     */
    private final int EDITSTATE = 0;
    private final int CANCELSTATE = 1;
    private int mModeEditState;
    /**
     * Registered with DataControl in onCreate and created on the main thread, so its cases run
     * there and may touch views and dialogs directly. Every case that ends an upload dismisses
     * mProgressDialog, so these messages are expected only after save or delete has created that
     * dialog.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // First-stage success. After a delete, the mode is removed from ModeData and the
                // screen closes. After a save, the control parameters are sent as a second file
                // and the progress dialog stays open for the next reply.
                case 5006:

                    if (CANCELSTATE == mModeEditState) {
                        Toast.makeText(getApplicationContext(), getString(R.string.toast_text_delete_mode_successed), Toast.LENGTH_SHORT).show();
                        mModeData.onDeleteModeUnit(mCurrentModeIndex);
                        mProgressDialog.dismiss();
                        // Result code 110 with the launching intent is what the successful save
                        // and delete paths return.
                        setResult(110, getIntent());
                        finish();
                    }

                    // Only a save reaches this branch. The control bytes are built from the
                    // current ModeData state, which already holds the device, command and delay
                    // edits.
                    if (mModeEditState == EDITSTATE) {
                        byte[] nModeControlInfo = mModeData.getEditModeControlParam(mCurrentModeIndex);
                        mDataControl.DownElectricModeConFile(nModeControlInfo, mCurrentModeIndex);
                    }

                    break;
                // Failure: the dialog closes and a failure toast shows. The activity stays open
                // with all edits kept, so save can be pressed again.
                case 5007:
                    mProgressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), getString(R.string.toast_text_save_mode_failed), Toast.LENGTH_SHORT).show();
                    break;
                // Final success after a save: close the dialog, return 110 and finish.
                case 5008:
                    mProgressDialog.dismiss();
                    setResult(110, getIntent());
                    Toast.makeText(getApplicationContext(), getString(R.string.toast_text_save_mode_successed), Toast.LENGTH_SHORT).show();
                    finish();
                    break;

                // Handled the same way as 5007: the dialog closes, a failure toast shows, and the
                // screen stays for another attempt.
                case 5009:
                    mProgressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), getString(R.string.toast_text_save_mode_failed), Toast.LENGTH_SHORT).show();
                    break;
            }

        }
    };

    /**
     * Turns a SHOW_TIMEPICK message, posted by the time-text click listener, into
     * showDialog(TIME_DIALOG_ID). Other codes are ignored.
     */
    Handler dateandtimeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case SHOW_TIMEPICK:
                    showDialog(TIME_DIALOG_ID);
                    break;
            }
        }
    };

    /**
     * The managed-dialog API calls this once per id. It builds a 24-hour picker seeded with mHour
     * and mMinute; any other id yields null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case TIME_DIALOG_ID:
                return new TimePickerDialog(this, mTimeSetListener, mHour, mMinute, true);
        }

        return null;
    }

    /**
     * Called before every showing, so a picker kept from an earlier showing is reset to the
     * current mHour and mMinute instead of the time it was left at.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case TIME_DIALOG_ID:
                ((TimePickerDialog) dialog).updateTime(mHour, mMinute);
                break;
        }
    }

    /**
     * Stores the chosen time and sets mSetTimerChangeState so onSaveFunctionSet writes the time
     * and weekdays. Without the flag, the pick would be displayed but never saved.
     */
    private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            mHour = hourOfDay;
            mMinute = minute;
            mSetTimerChangeState = true;
            updateTimeDisplay();
        }
    };

    /**
     * Writes the time into both the panel text and the list text. Only the minute is padded: hour
     * 9 and minute 5 give "9:05", while 14 and 30 give "14:30".
     */
    private void updateTimeDisplay() {
        mModeSetTimeControlText.setText(new StringBuilder().append(mHour).append(":")
                .append(mMinute < 10 ? "0" + mMinute : mMinute));
        mModeSetTimeListText.setText(new StringBuilder().append(mHour).append(":")
                .append(mMinute < 10 ? "0" + mMinute : mMinute));
    }

    /**
     * Order matters here. The window feature must be requested before content is set. The data
     * objects must exist before views are filled. Views must be found before listeners attach to
     * them. setCurrentModeIndex runs last because it fills every panel.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mode_set_activity);
        mDataControl = new DataControl();
        // Registers mHandler, which processes codes 5006 to 5009. ModeData and AreaData are then
        // taken from the same DataControl, so this screen and the uploads share one data state.
        mDataControl.setControlHandler(mHandler, this);
        mModeData = mDataControl.getModeData();
        mAreaData = mDataControl.getAreaData();
        // The typed arrays must be loaded before updateModeImagesEditGridView and
        // setCurrentModeIndex read pictures and device icons from them.
        initArray();
        initModeActivityView();
        initModeActivityOnClick();
        updateModeImagesEditGridView();
        setCurrentModeIndex(mModeData.getCurrentSelectMode());
    }

    /**
     * Calls onStartModeSet before reading anything. It then refreshes the name, device grid,
     * add-device grids, time and picture from ModeData, and collapses all four panels with their
     * flags reset so the next tap on any panel button opens it. The delete button is hidden for a
     * mode that ModeData reports as new.
     */
    public void setCurrentModeIndex(int nModeIndex) {
        mModeData.onStartModeSet(nModeIndex);
        mCurrentModeIndex = nModeIndex;
        showFunctionSetView();
        showModeEditName(nModeIndex);
        showModeEditStateView(nModeIndex);
        showModeAddDevView(nModeIndex);
        showModeSetTimerView();
        changeModeImagesEditBtn(mModeData.getModeImagesIndex(mCurrentModeIndex));
        mModeSetTimerView.setVisibility(View.GONE);
        mModeSetImagesView.setVisibility(View.GONE);
        mModeSetAddDevView.setVisibility(View.GONE);
        mModeSetDevEditView.setVisibility(View.GONE);
        mSetDevEditViewShowState = false;
        mSetDevAddViewShowState = false;
        mSetTimerViewShowState = false;
        mSetImagesViewShowState = false;
        if (mModeData.isNewModeEdit())
            findViewById(R.id.modeActivity_function_del).setVisibility(View.GONE);

    }

    /**
     * Discards the edit through onCancelModeSet and closes without setResult, so the caller
     * receives the default canceled result rather than 110.
     */
    public void onModeFunctionHide(View v) {
        mModeData.onCancelModeSet(mCurrentModeIndex);
        finish();
    }

    /**
     * Writes pending edits into ModeData and starts the upload. The name is always taken from the
     * text field. The packed info bytes go to DownElectricModeFile and the outcome comes back
     * through mHandler, where EDITSTATE makes code 5006 continue with the control file.
     */
    public void onSaveFunctionSet(View v) {

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle(getString(R.string.toast_text_mode_set));
        mProgressDialog.setMessage(getString(R.string.toast_text_uploading_data));
        // Non-cancelable, so the screen cannot be used while an upload is pending. Only mHandler
        // dismisses it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        mModeEditState = EDITSTATE;
        if (mSetTimerChangeState) {
            // All eight slots are written, the time checkbox in slot 7 included, and slot i goes
            // to day i + 1. With only Monday and Sunday ticked, days 1 and 7 become true and days
            // 2 to 6 and 8 become false.
            for (int i = 0; i < 8; i++) {

                mModeData.updateWeekDateState(mCurrentModeIndex, i + 1, mModeSetWeekDate[i].isChecked());
            }
            mModeData.updateModeTimeHour(mCurrentModeIndex, mHour);
            mModeData.updateModeTimeMinute(mCurrentModeIndex, mMinute);

        }

        if (mSetImagesChangeState) {
            mModeData.updateModeImagesIndex(mCurrentModeIndex, mCurrentEditImagesIndex);

        }
        mModeData.updateModeName(mCurrentModeIndex, mModeSetName.getText().toString());
        byte[] nModeInfo = mModeData.getEditModeInfoParam(mCurrentModeIndex);
        mDataControl.DownElectricModeFile(nModeInfo);

    }

    /**
     * Obtains the picture table and the device-type icon table once. Both are read by index for
     * the life of the activity.
     */
    private void initArray() {
        mModeImagesIdArray = getResources().obtainTypedArray(R.array.mode_image);
        mDevTypeImagesArray = getResources().obtainTypedArray(R.array.dev_type_images);
    }

    /**
     * Looks up every view and builds the 16 area grids without loading any mode data. Filling
     * happens later in setCurrentModeIndex.
     */
    private void initModeActivityView() {
        mModeSetTimerView = (LinearLayout) findViewById(R.id.modeActivity_function_setTime);
        mModeSetDevEditView = (LinearLayout) findViewById(R.id.modeActivity_function_setDevEdit);
        mModeSetImagesView = (LinearLayout) findViewById(R.id.modeActivity_function_setIamges);
        mModeSetName = (EditText) findViewById(R.id.modeActivity_function_name);
        mModeSetAddImages = (Button) findViewById(R.id.modeActivity_function_images);
        mModeSetAddDevView = (LinearLayout) findViewById(R.id.modeActivity_function_modeAddDev);
        mModeDevEditGridView = (ModeGridView) findViewById(R.id.modeActivity_function_setDevState_gridview);
        mModeStateLayout = (LinearLayout) findViewById(R.id.mode_edit_state);
        // The device-state panel is inflated separately and added to mModeStateLayout before the
        // ModeDevEditState_* lookups that follow. Activity findViewById can only reach the views
        // it contains once this addView has run.
        mModeStateView = (RelativeLayout) getLayoutInflater().inflate(R.layout.mode_dev_edit_state, null);
        mModeStateLayout.addView(mModeStateView);

        mModeImagesEditGridView = (ModeGridView) findViewById(R.id.modeActivity_function_iamgesGridview);
        mDevImage = (Button) findViewById(R.id.ModeDevEditState_devImages);
        mModeDevEditStateBtn1 = (Button) findViewById(R.id.ModeDevEditState_btn1);
        mModeDevEditStateBtn2 = (Button) findViewById(R.id.ModeDevEditState_btn2);
        mModeDevEditStateBtn3 = (Button) findViewById(R.id.ModeDevEditState_btn3);
        mModeDevEditStateBtn4 = (Button) findViewById(R.id.ModeDevEditState_btn4);
        mModeDevEditStateBtn5 = (Button) findViewById(R.id.ModeDevEditState_btn5);
        mModeDevEditStateBtn6 = (Button) findViewById(R.id.ModeDevEditState_btn6);
        mModeDevEditStateBtn7 = (Button) findViewById(R.id.ModeDevEditState_btn7);
        mModeDevEditStateBtn8 = (Button) findViewById(R.id.ModeDevEditState_btn8);
        mModeDevEditStateBtn9 = (Button) findViewById(R.id.ModeDevEditState_btn9);
        mModeDevEditStateBtn10 = (Button) findViewById(R.id.ModeDevEditState_btn10);
        mModeDevEditStateBtn11 = (Button) findViewById(R.id.ModeDevEditState_btn11);

        mModeDevEditStateLayout1 = (RelativeLayout) findViewById(R.id.ModeDevEditState_layout1);
        mModeDevEditStateLayout2 = (RelativeLayout) findViewById(R.id.ModeDevEditState_layout2);
        mModeDevEditStateLayout3 = (RelativeLayout) findViewById(R.id.ModeDevEditState_layout3);
        mModeDevEditStateLayout4 = (RelativeLayout) findViewById(R.id.ModeDevEditState_layout4);
        mModeDevEditStateLayout5 = (RelativeLayout) findViewById(R.id.ModeDevEditState_layout5);
        mModeDevEditStateLayout6 = (RelativeLayout) findViewById(R.id.ModeDevEditState_layout6);
        mModeDevEditStateLayout7 = (RelativeLayout) findViewById(R.id.ModeDevEditState_layout7);
        mModeDevEditStateLayout8 = (RelativeLayout) findViewById(R.id.ModeDevEditState_layout8);
        mModeDevEditStateLayout9 = (RelativeLayout) findViewById(R.id.ModeDevEditState_layout9);
        mModeDevEditStateLayout10 = (RelativeLayout) findViewById(R.id.ModeDevEditState_layout10);
        mModeDevEditStateLayout11 = (RelativeLayout) findViewById(R.id.ModeDevEditState_layout11);

        mModeDevEditStateNum1 = (TextView) findViewById(R.id.ModeDevEditState_num1);
        mModeDevEditStateNum2 = (TextView) findViewById(R.id.ModeDevEditState_num2);
        mModeDevEditStateNum3 = (TextView) findViewById(R.id.ModeDevEditState_num3);
        mModeDevEditStateNum4 = (TextView) findViewById(R.id.ModeDevEditState_num4);
        mModeDevEditStateNum5 = (TextView) findViewById(R.id.ModeDevEditState_num5);
        mModeDevEditStateNum6 = (TextView) findViewById(R.id.ModeDevEditState_num6);
        mModeDevEditStateNum7 = (TextView) findViewById(R.id.ModeDevEditState_num7);
        mModeDevEditStateNum8 = (TextView) findViewById(R.id.ModeDevEditState_num8);
        mModeDevEditStateNum9 = (TextView) findViewById(R.id.ModeDevEditState_num9);

        mTextDev = (TextView) findViewById(R.id.ModeDevEditState_devName);
        mTextState = (TextView) findViewById(R.id.ModeDevEditState_devState);
        mTvAddDev = (TextView) findViewById(R.id.mode_edit_add_dev_text);
        mDevAddTimer = (Button) findViewById(R.id.modeActivity_function_add_timer);
        // The empty-mode hint starts hidden. showModeEditStateView shows it when the mode has no
        // devices.
        mTvAddDev.setVisibility(View.GONE);

        // Slots are filled out of visual order: Sunday goes to slot 6, after Monday to Saturday in
        // 0 to 5, and slot 7 takes the time checkbox. This matches the slot + 1 day numbering used
        // when reading and writing ModeData.
        mModeSetWeekDate[6] = (CheckBox) findViewById(R.id.modeActivity_function_setTime_checkBoxSun);
        mModeSetWeekDate[0] = (CheckBox) findViewById(R.id.modeActivity_function_setTime_checkBoxMon);
        mModeSetWeekDate[1] = (CheckBox) findViewById(R.id.modeActivity_function_setTime_checkBoxTues);
        mModeSetWeekDate[2] = (CheckBox) findViewById(R.id.modeActivity_function_setTime_checkBoxWed);
        mModeSetWeekDate[3] = (CheckBox) findViewById(R.id.modeActivity_function_setTime_checkBoxThur);
        mModeSetWeekDate[4] = (CheckBox) findViewById(R.id.modeActivity_function_setTime_checkBoxFir);
        mModeSetWeekDate[5] = (CheckBox) findViewById(R.id.modeActivity_function_setTime_checkBoxSat);
        mModeSetWeekDate[7] = (CheckBox) findViewById(R.id.modeActivity_function_time_checkbox);
        mModeSetTimeListText = (TextView) findViewById(R.id.modeActivity_function_time_data);
        mModeSetTimeControlText = (TextView) findViewById(R.id.modeActivity_function_time_control);
        // The grids are created in code: full width, wrapping height, six columns of width 40.
        // There is one per possible area, and showModeAddDevView adds them to the panel later.
        for (int i = 0; i < 16; ++i) {

            mModeAddDevGridViewArray[i] = new ModeGridView(this);
            mModeAddDevGridViewArray[i].setLayoutParams(LP_FW);
            mModeAddDevGridViewArray[i].setColumnWidth(40);
            mModeAddDevGridViewArray[i].setNumColumns(6);

        }


    }


    /**
     * Toggle for the picture panel. Opening hides the other three panels and clears their flags,
     * and a second tap hides it. The flag flips in both cases.
     */
    public void onClickSetImages(View v) {
        if (!mSetImagesViewShowState) {
            mModeSetAddDevView.setVisibility(View.GONE);
            mModeSetDevEditView.setVisibility(View.GONE);
            mModeSetImagesView.setVisibility(View.VISIBLE);
            mModeSetTimerView.setVisibility(View.GONE);
            mSetDevEditViewShowState = false;
            mSetTimerViewShowState = false;
            mSetDevAddViewShowState = false;
        } else mModeSetImagesView.setVisibility(View.GONE);
        mSetImagesViewShowState = !mSetImagesViewShowState;

    }

    /**
     * Same toggle pattern for the time panel: opening closes the others, and a second tap closes
     * this one.
     */
    public void onClickSetTime(View v) {
        if (!mSetTimerViewShowState) {
            mModeSetTimerView.setVisibility(View.VISIBLE);
            mModeSetAddDevView.setVisibility(View.GONE);
            mModeSetDevEditView.setVisibility(View.GONE);
            mModeSetImagesView.setVisibility(View.GONE);
            mSetDevAddViewShowState = false;
            mSetDevEditViewShowState = false;
            mSetImagesViewShowState = false;
        } else mModeSetTimerView.setVisibility(View.GONE);
        mSetTimerViewShowState = !mSetTimerViewShowState;
    }

    /**
     * Same toggle pattern for the device-state panel, and it also hides the empty-mode hint on
     * open. It rebuilds the device grid on every tap, open or close, so devices added in the
     * add-device panel appear here.
     */
    public void onClickSetDevEdit(View v) {
        if (!mSetDevEditViewShowState) {
            mModeSetDevEditView.setVisibility(View.VISIBLE);
            mModeSetTimerView.setVisibility(View.GONE);
            mModeSetAddDevView.setVisibility(View.GONE);
            mModeSetImagesView.setVisibility(View.GONE);
            mTvAddDev.setVisibility(View.GONE);
            mSetDevAddViewShowState = false;
            mSetTimerViewShowState = false;
            mSetImagesViewShowState = false;
        } else mModeSetDevEditView.setVisibility(View.GONE);
        showModeEditStateView(mCurrentModeIndex);
        mSetDevEditViewShowState = !mSetDevEditViewShowState;

    }

    /**
     * Rebuilds the grid of the mode's devices. Each device gets a tile with its type icon and its
     * name plus area name. A device with a delay gets a second tile right after it showing the
     * delay.
     */
    public void showModeEditStateView(int modeIndex) {
        int iCount = 0, ndev, i, j;
        HashMap<String, Object> map, mapTime;
        ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
        // The size is read once, before any deletions. j counts exactly nSize passes, while i is
        // the live index into the shrinking unit.
        final int nSize = mModeData.getSizeFromModeUnit(modeIndex);
        for (j = 0, i = 0; j < nSize; j++, i++)
            ndev = mModeData.GetDevCodeFromModeUnitBySelectIndex(modeIndex, i);
        for (j = 0, i = 0; j < nSize; j++, i++) {
            if (iCount <= j) {
                ndev = mModeData.GetDevCodeFromModeUnitBySelectIndex(modeIndex, i);
                // Devices that no longer exist or have a type of 21-25 are removed from the mode
                if (!mAreaData.isElectricCode(ndev)) {
                    mModeData.DelDevFromModeUnitByDev(modeIndex, ndev);
                    // A deletion shifts later devices down by one, so i steps back and the next
                    // pass rereads the same index. Example: three devices, first one removed. Pass
                    // 0 deletes at index 0, pass 1 reads the old second device at index 0, and
                    // pass 2 reads the old third at index 1.
                    i--;
                    continue;
                }
                if (mAreaData.getElectricTypeByDevCode(ndev) > 20 && mAreaData.getElectricTypeByDevCode(ndev) < 26) {
                    mModeData.DelDevFromModeUnitByDev(modeIndex, ndev);
                    i--;
                    continue;
                }
                map = new HashMap<>();
                // A type of -1 adds no tile, so such a device stays in the mode but is not shown
                // in this grid.
                if (mAreaData.getElectricTypeByDevCode(ndev) != -1) {
                    map.put("ItemImage", mDevTypeImagesArray.getDrawable(mAreaData.getElectricTypeByDevCode(ndev)));
                    map.put("ItemText", mAreaData.getElectricNameByDevCode(ndev) + "\n" + mAreaData.getElectricAreaNameByDevCode(ndev));
                    lstImageItem.add(map);

                    // The delay tile directly follows its device, which is why grid positions and
                    // unit indices differ. With two devices where the first has a delay, the grid
                    // positions are 0 (device), 1 (delay) and 2 (second device).
                    if (mModeData.isEnableDelayTimeItem(modeIndex, i)) {
                        mapTime = new HashMap<>();
                        mapTime.put("ItemImage", getResources().getDrawable(R.drawable.mode_add_timer));
                        // The delay value is inserted through %s in front of the localized seconds
                        // string.
                        mapTime.put("ItemText", String.format("%s" + getString(R.string.set_delay_time_sec), mModeData.getDelayTimeFromInit(modeIndex, i)));
                        lstImageItem.add(mapTime);
                    }

                }


            }


        }


        // A new adapter replaces the previous one on each call. Tiles use the mode_edit_gridview
        // layout and bind the image and text keys to ItemImage and ItemText.
        saImageItems = new modeDevEditAdapter(this, lstImageItem, R.layout.mode_edit_gridview, new String[]{"ItemImage",
                "ItemText"}, new int[]{R.id.ItemImage, R.id.ItemText});
        mModeDevEditGridView.setAdapter(saImageItems);


        // Uses the count read before any deletions, so the hint shows and the delay button hides
        // only when the mode started with no devices at all.
        if (nSize == 0) {
            mTvAddDev.setVisibility(View.VISIBLE);
            mDevAddTimer.setVisibility(View.GONE);
        } else {
            mDevAddTimer.setVisibility(View.VISIBLE);
            mTvAddDev.setVisibility(View.GONE);
        }


    }

    /**
     * Loads the weekday boxes, hour and minute from ModeData into the panel. Both fields are
     * zero-padded here, so 9 and 5 show as "09:05"; later picks through updateTimeDisplay leave
     * the hour unpadded.
     */
    public void showModeSetTimerView() {
        for (int i = 0; i < 8; i++) {
            mModeSetWeekDate[i].setChecked(mModeData.getWeekDateState(mCurrentModeIndex, i + 1));
        }

        mHour = mModeData.getModeTimeHour(mCurrentModeIndex);
        mMinute = mModeData.getModeTimeMinute(mCurrentModeIndex);
        final String nTimer = String.format("%02d:%02d", mHour, mMinute);
        mModeSetTimeListText.setText(nTimer);
        mModeSetTimeControlText.setText(nTimer);
    }

    /**
     * Asks for confirmation first. Only the positive button starts the delete upload; cancel just
     * closes the dialog.
     */
    public void onModeDelete(View v) {
        new android.app.AlertDialog.Builder(this).setTitle(getString(R.string.mode_settings_cancel_mode))
                .setPositiveButton(getString(R.string.btn_sure), new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mProgressDialog = new ProgressDialog(ModeSetActivity.this);
                        mProgressDialog.setTitle(getString(R.string.toast_text_mode_set));
                        mProgressDialog.setMessage(getString(R.string.toast_text_uploading_data));
                        mProgressDialog.setCancelable(false);
                        mProgressDialog.show();
                        byte[] nModeInfo = mModeData.getDelModeInfoParam(mCurrentModeIndex);
                        // CANCELSTATE makes the 5006 reply remove the mode locally and close the
                        // screen instead of sending the control file.
                        mModeEditState = CANCELSTATE;

                        mDataControl.DownElectricModeFile(nModeInfo);

                    }
                }).setNegativeButton(getString(R.string.btn_cancel), null).show();
    }


    private void finishTheView() {
        setResult(110, getIntent());
        finish();
    }

    private void updateModeConDevCount() {
        final int nOldCount = mModeData.getModeControlDevCount(mCurrentModeIndex);
        for (int i = 0; i < nOldCount; i++) {
        }
    }


    /**
     * Fills the picture grid once with every entry of the picture table. Each tile's text is its
     * index, so entry 3 is labelled "3", and tapping it sets mCurrentEditImagesIndex to 3.
     */
    private void updateModeImagesEditGridView() {
        HashMap<String, Object> map;
        ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
        for (Integer i = 0; i < mModeImagesIdArray.length(); i++) {
            map = new HashMap<String, Object>();
            map.put("ItemImage", mModeImagesIdArray.getDrawable(i));
            map.put("ItemText", i.toString());
            lstImageItem.add(map);
        }
        modeDevEditAdapter saImageItems = new modeDevEditAdapter(this, lstImageItem, R.layout.sys_devadd_gridview, new String[]{"ItemImage",
                "ItemText"}, new int[]{R.id.ItemImage, R.id.ItemText});
        mModeImagesEditGridView.setAdapter(saImageItems);


    }

    /**
     * Same toggle pattern for the add-device panel.
     */
    public void onClickSetDevAdd(View v) {

        if (!mSetDevAddViewShowState) {
            mModeSetAddDevView.setVisibility(View.VISIBLE);
            mModeSetDevEditView.setVisibility(View.GONE);
            mModeSetTimerView.setVisibility(View.GONE);
            mModeSetImagesView.setVisibility(View.GONE);
            mSetDevEditViewShowState = false;
            mSetTimerViewShowState = false;
            mSetImagesViewShowState = false;
        } else mModeSetAddDevView.setVisibility(View.GONE);
        mSetDevAddViewShowState = !mSetDevAddViewShowState;

    }

    /**
     * Any weekday box tap marks the time settings changed so save writes all eight boxes. The box
     * states themselves are read only at save time.
     */
    public void onClickWeekCheckBox(View v) {
        mSetTimerChangeState = true;
    }

    public final void hideAnimation(View v) {
        v.setVisibility(View.GONE);
    }

    public final void showAnimation(View v) {
        v.setVisibility(View.VISIBLE);
    }

    public void showModeEditName(int modeIndex) {
        mModeSetName.setText(mModeData.getModeName(modeIndex));
    }

    public void showFunctionSetView() {
    }

    /**
     * Shows the picture at index position on the picture button. An entry without a resource id
     * falls back to R.drawable.zone0.
     */
    private void changeModeImagesEditBtn(int position) {

        mModeSetAddImages.setBackgroundResource(mModeImagesIdArray.getResourceId(position, R.drawable.zone0));
    }

    /**
     * Rebuilds the add-device panel from AreaData as, per area, a name label followed by that
     * area's grid. removeAllViews runs first, so calling this again does not stack duplicate
     * grids.
     */
    public void showModeAddDevView(int nModeIndex) {

        mModeSetAddDevView.removeAllViews();
        int i, nAreaSize = mAreaData.getAreaSize();
        for (i = 0; i < nAreaSize; i++) {

            int nAreaElecSize = mAreaData.getAreaElecSize(i);

            ArrayList<HashMap<String, Object>> listItem = new ArrayList<>();
            for (int j = 0; j < nAreaElecSize; j++) {

                int nDevType = mAreaData.getElectricType(i, j);
                final HashMap<String, Object> map = new HashMap<>();
                map.put("ItemImage", mDevTypeImagesArray.getDrawable(nDevType));
                map.put("ItemText", mAreaData.getElectricName(i, j));
                // SelectImage holds a drawable id rather than a drawable. The adapter shows it
                // only for devices already in the mode.
                map.put("SelectImage", R.drawable.select);
                // The area index rides in every item map, and the adapter pairs it with the tile
                // position to look up the device code.
                map.put("AreaIndex", i);
                listItem.add(map);
            }

            // The adapter receives four keys but only three view ids. The fourth key, AreaIndex,
            // is read as data and not bound to a view.
            mModeAddDevGridviewAdapterArray[i] = new NewModeAddDevGridviewAdapter(this, listItem, R.layout.mode_adddev_gridview,
                    new String[]{"ItemImage", "ItemText", "SelectImage", "AreaIndex"}, new int[]{R.id.mode_adddev_itemimage, R.id.mode_adddev_itemtext, R.id.mode_adddev_itemselect});
            mModeAddDevGridViewArray[i].setAdapter(mModeAddDevGridviewAdapterArray[i]);


            TextView tv = new TextView(this);


            final String nName = mAreaData.getAreaName(i);
            tv.setText(nName);
            tv.setTextColor(Color.BLACK);
            tv.setPadding(0, 10, 0, 0);
            tv.setTextSize(18.0f);
            mModeSetAddDevView.addView(tv);
            mModeSetAddDevView.addView(mModeAddDevGridViewArray[i]);


        }
    }


    /**
     * Attaches handlers to the eleven state buttons, the picture grid, the device grid, the time
     * text and all 16 add-device grids. Each state button checks mCurrentEditDevType, stores a
     * command byte plus three value bytes for the device at mCurrentSelectEditItem through
     * UpDateCmdToModeUnit, and sets the status text. Types a button does not handle are ignored,
     * except by Btn7 and Btn8, which store command 0 with zero values.
     */
    private void initModeActivityOnClick() {
        // Btn9 is the first choice button. Type 6 stores command 62 and shows the name at index 0
        // of getAirBtnName. Type 5 stores 0xf2 with value bytes ff 00 00, and type 16 stores 0xf1
        // with choice 1. Btn10, Btn11 and Btn1 to Btn6 follow the same scheme, with type 6
        // commands 63 to 70 and name indexes 1 to 8.
        mModeDevEditStateBtn9.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                byte nCmd = 0;
                byte[] nValue = new byte[3];
                // For type 6 the value bytes stay zero. When getAirBtnName returns null, a generic
                // status string is shown instead of a name.
                if (6 == mCurrentEditDevType) {
                    nCmd = 62;
                    nValue = new byte[3];
                    final String[] nAirName = mAreaData.getAirBtnName(mCurrentEditDev);
                    if (nAirName == null)
                        mTextState.setText(getString(R.string.text_air_diy_status));
                    else mTextState.setText(getString(R.string.text_status) + nAirName[0]);
                    mModeData.UpDateCmdToModeUnit(mCurrentModeIndex, mCurrentSelectEditItem, nCmd, nValue);
                } else if (5 == mCurrentEditDevType) {

                    // Type 5 uses command 0xf2 with three value bytes. The item-click handler
                    // later reads them back as cmd[1] to cmd[3] to choose the label.
                    nCmd = (byte) 0xf2;
                    nValue[0] = (byte) 0xff;
                    nValue[1] = 0x00;
                    nValue[2] = 0x00;
                    mTextState.setText("红");
                    mModeData.UpDateCmdToModeUnit(mCurrentModeIndex, mCurrentSelectEditItem, nCmd, nValue);
                } else if (16 == mCurrentEditDevType) {
                    // Type 16 uses 0xf1 with the choice number in the first value byte, 1 for this
                    // button. The item-click handler compares cmd[1] with 1 to 9.
                    nCmd = (byte) 0xf1;
                    nValue[0] = 0x01;
                    nValue[1] = 0x00;
                    nValue[2] = 0x00;
                    mTextState.setText("红");
                    mModeData.UpDateCmdToModeUnit(mCurrentModeIndex, mCurrentSelectEditItem, nCmd, nValue);
                }

            }
        });
        // Btn10: type 6 stores command 63 with name index 1, type 5 stores value bytes ff 61 00,
        // and type 16 stores choice 2.
        mModeDevEditStateBtn10.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                byte nCmd = 0;
                byte[] nValue = new byte[3];

                if (6 == mCurrentEditDevType) {
                    nCmd = 63;
                    nValue = new byte[3];
                    final String[] nAirName = mAreaData.getAirBtnName(mCurrentEditDev);
                    if (nAirName == null)
                        mTextState.setText(getString(R.string.text_air_diy_status));
                    else mTextState.setText(getString(R.string.text_status) + nAirName[1]);
                    mModeData.UpDateCmdToModeUnit(mCurrentModeIndex, mCurrentSelectEditItem, nCmd, nValue);
                } else if (5 == mCurrentEditDevType) {

                    nCmd = (byte) 0xf2;
                    nValue[0] = (byte) 0xff;
                    nValue[1] = 0x61;
                    nValue[2] = 0x00;
                    mTextState.setText("橙");
                    mModeData.UpDateCmdToModeUnit(mCurrentModeIndex, mCurrentSelectEditItem, nCmd, nValue);
                } else if (16 == mCurrentEditDevType) {
                    nCmd = (byte) 0xf1;
                    nValue[0] = 0x02;
                    nValue[1] = 0x00;
                    nValue[2] = 0x00;
                    mTextState.setText("绿");
                    mModeData.UpDateCmdToModeUnit(mCurrentModeIndex, mCurrentSelectEditItem, nCmd, nValue);
                }

            }
        });
        // Btn11: type 6 stores command 64 with name index 2, type 5 stores value bytes ff ff 00,
        // and type 16 stores choice 3.
        mModeDevEditStateBtn11.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                byte nCmd = 0;
                byte[] nValue = new byte[3];
                if (6 == mCurrentEditDevType) {
                    nCmd = 64;
                    nValue = new byte[3];
                    final String[] nAirName = mAreaData.getAirBtnName(mCurrentEditDev);
                    if (nAirName == null)
                        mTextState.setText(getString(R.string.text_air_diy_status));
                    else mTextState.setText(getString(R.string.text_status) + nAirName[2]);
                    mModeData.UpDateCmdToModeUnit(mCurrentModeIndex, mCurrentSelectEditItem, nCmd, nValue);
                } else if (5 == mCurrentEditDevType) {

                    nCmd = (byte) 0xf2;
                    nValue[0] = (byte) 0xff;
                    nValue[1] = (byte) 0xff;
                    nValue[2] = 0x00;
                    mTextState.setText("黄");
                    mModeData.UpDateCmdToModeUnit(mCurrentModeIndex, mCurrentSelectEditItem, nCmd, nValue);
                } else if (16 == mCurrentEditDevType) {
                    nCmd = (byte) 0xf1;
                    nValue[0] = 0x03;
                    nValue[1] = 0x00;
                    nValue[2] = 0x00;
                    mTextState.setText("蓝");
                    mModeData.UpDateCmdToModeUnit(mCurrentModeIndex, mCurrentSelectEditItem, nCmd, nValue);
                }

            }
        });
        // Btn1: type 6 stores command 65 with name index 3, type 5 stores value bytes 00 ff 00,
        // and type 16 stores choice 4.
        mModeDevEditStateBtn1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                byte nCmd = 0;
                byte[] nValue = new byte[3];
                if (6 == mCurrentEditDevType) {
                    nCmd = 65;
                    nValue = new byte[3];
                    final String[] nAirName = mAreaData.getAirBtnName(mCurrentEditDev);
                    if (nAirName == null)
                        mTextState.setText(getString(R.string.text_air_diy_status));
                    else mTextState.setText(getString(R.string.text_status) + nAirName[3]);
                    mModeData.UpDateCmdToModeUnit(mCurrentModeIndex, mCurrentSelectEditItem, nCmd, nValue);
                } else if (5 == mCurrentEditDevType) {

                    nCmd = (byte) 0xf2;
                    nValue[0] = 0x00;
                    nValue[1] = (byte) 0xff;
                    nValue[2] = 0x00;
                    mTextState.setText("绿");
                    mModeData.UpDateCmdToModeUnit(mCurrentModeIndex, mCurrentSelectEditItem, nCmd, nValue);
                } else if (16 == mCurrentEditDevType) {
                    nCmd = (byte) 0xf1;
                    nValue[0] = 0x04;
                    nValue[1] = 0x00;
                    nValue[2] = 0x00;
                    mTextState.setText("黄");
                    mModeData.UpDateCmdToModeUnit(mCurrentModeIndex, mCurrentSelectEditItem, nCmd, nValue);
                }

            }
        });
        // Btn2: type 6 stores command 66 with name index 4, type 5 stores value bytes 00 00 ff,
        // and type 16 stores choice 5.
        mModeDevEditStateBtn2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                byte nCmd = 0;
                byte[] nValue = new byte[3];
                if (6 == mCurrentEditDevType) {
                    nCmd = 66;
                    nValue = new byte[3];
                    final String[] nAirName = mAreaData.getAirBtnName(mCurrentEditDev);
                    if (nAirName == null)
                        mTextState.setText(getString(R.string.text_air_diy_status));
                    else mTextState.setText(getString(R.string.text_status) + nAirName[4]);
                    mModeData.UpDateCmdToModeUnit(mCurrentModeIndex, mCurrentSelectEditItem, nCmd, nValue);
                } else if (5 == mCurrentEditDevType) {

                    nCmd = (byte) 0xf2;
                    nValue[0] = 0x00;
                    nValue[1] = 0x00;
                    nValue[2] = (byte) 0xff;
                    mTextState.setText("蓝");
                    mModeData.UpDateCmdToModeUnit(mCurrentModeIndex, mCurrentSelectEditItem, nCmd, nValue);
                } else if (16 == mCurrentEditDevType) {
                    nCmd = (byte) 0xf1;
                    nValue[0] = 0x05;
                    nValue[1] = 0x00;
                    nValue[2] = 0x00;
                    mTextState.setText("品红");
                    mModeData.UpDateCmdToModeUnit(mCurrentModeIndex, mCurrentSelectEditItem, nCmd, nValue);
                }

            }
        });

        // Btn3: type 6 stores command 67 with name index 5, type 14 stores command 2, type 5
        // stores value bytes 00 ff ff, and type 16 stores choice 6. nValue starts unassigned and
        // each branch allocates its own, so unhandled types store nothing.
        mModeDevEditStateBtn3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                byte nCmd = 0;
                byte[] nValue;
                if (6 == mCurrentEditDevType) {
                    nCmd = 67;
                    final String[] nAirName = mAreaData.getAirBtnName(mCurrentEditDev);
                    if (nAirName == null)
                        mTextState.setText(getString(R.string.text_air_diy_status));
                    else mTextState.setText(getString(R.string.text_status) + nAirName[5]);
                    nValue = new byte[3];
                    mModeData.UpDateCmdToModeUnit(mCurrentModeIndex, mCurrentSelectEditItem, nCmd, nValue);
                } else if (14 == mCurrentEditDevType) {
                    // Type 14 command 2 is the value the item-click handler later shows as the
                    // light status.
                    nCmd = 2;
                    mTextState.setText(getString(R.string.text_light_status));
                    nValue = new byte[3];
                    mModeData.UpDateCmdToModeUnit(mCurrentModeIndex, mCurrentSelectEditItem, nCmd, nValue);
                } else if (5 == mCurrentEditDevType) {

                    nCmd = (byte) 0xf2;
                    nValue = new byte[]{0x00, (byte) 0xff, (byte) 0xff};
                    mTextState.setText("青");
                    mModeData.UpDateCmdToModeUnit(mCurrentModeIndex, mCurrentSelectEditItem, nCmd, nValue);
                } else if (16 == mCurrentEditDevType) {
                    nCmd = (byte) 0xf1;
                    nValue = new byte[]{0x06, 0x00, 0x00};
                    mTextState.setText("白");
                    mModeData.UpDateCmdToModeUnit(mCurrentModeIndex, mCurrentSelectEditItem, nCmd, nValue);
                }

            }
        });

        // Btn4: type 6 stores command 68 with name index 6, and type 14 stores command 0. Type 5
        // switches to command 0xf1 with first byte 2 instead of a three-byte value, and type 16
        // stores choice 7.
        mModeDevEditStateBtn4.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                byte nCmd = 0;
                byte[] nValue;
                if (6 == mCurrentEditDevType) {
                    nCmd = 68;
                    final String[] nAirName = mAreaData.getAirBtnName(mCurrentEditDev);
                    if (nAirName == null)
                        mTextState.setText(getString(R.string.text_air_diy_status));
                    else mTextState.setText(getString(R.string.text_status) + nAirName[6]);
                    nValue = new byte[3];
                    mModeData.UpDateCmdToModeUnit(mCurrentModeIndex, mCurrentSelectEditItem, nCmd, nValue);
                } else if (14 == mCurrentEditDevType) {
                    // Command 0 for type 14 is read back as the disinfection status.
                    nCmd = 0;
                    mTextState.setText(getString(R.string.text_disinfection_status));
                    nValue = new byte[3];
                    mModeData.UpDateCmdToModeUnit(mCurrentModeIndex, mCurrentSelectEditItem, nCmd, nValue);
                } else if (5 == mCurrentEditDevType) {
                    // This 0xf1 with first byte 2 is told apart from the type 5 open command, 0xf1
                    // with first byte 1, only by that byte.
                    nCmd = (byte) 0xf1;
                    nValue = new byte[]{0x02, 0x00, 0x00};
                    mTextState.setText("彩色");
                    mModeData.UpDateCmdToModeUnit(mCurrentModeIndex, mCurrentSelectEditItem, nCmd, nValue);

                } else if (16 == mCurrentEditDevType) {
                    nCmd = (byte) 0xf1;
                    nValue = new byte[]{0x07, 0x00, 0x00};
                    mTextState.setText("青");
                    mModeData.UpDateCmdToModeUnit(mCurrentModeIndex, mCurrentSelectEditItem, nCmd, nValue);
                }

            }
        });
        // Btn5: type 6 stores command 69 with name index 7, type 14 stores command 0x10, type 5
        // stores command 0xf3 with first byte 0x28, and type 16 stores choice 8.
        mModeDevEditStateBtn5.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                byte nCmd = 0;
                byte[] nValue;
                if (6 == mCurrentEditDevType) {
                    nCmd = 69;
                    final String[] nAirName = mAreaData.getAirBtnName(mCurrentEditDev);
                    if (nAirName == null)
                        mTextState.setText(getString(R.string.text_air_diy_status));
                    else mTextState.setText(getString(R.string.text_status) + nAirName[7]);
                    nValue = new byte[3];
                    mModeData.UpDateCmdToModeUnit(mCurrentModeIndex, mCurrentSelectEditItem, nCmd, nValue);
                } else if (14 == mCurrentEditDevType) {
                    // 0x10 is 16, the value the item-click handler tests for the dry status.
                    nCmd = 0x10;
                    mTextState.setText(getString(R.string.text_dry_status));
                    nValue = new byte[3];
                    mModeData.UpDateCmdToModeUnit(mCurrentModeIndex, mCurrentSelectEditItem, nCmd, nValue);
                } else if (5 == mCurrentEditDevType) {

                    nCmd = (byte) 0xf3;
                    nValue = new byte[]{0x28, 0x00, 0x00};
                    mTextState.setText("暗");
                    mModeData.UpDateCmdToModeUnit(mCurrentModeIndex, mCurrentSelectEditItem, nCmd, nValue);
                } else if (16 == mCurrentEditDevType) {
                    nCmd = (byte) 0xf1;
                    nValue = new byte[]{0x08, 0x00, 0x00};
                    mTextState.setText("七跳");
                    mModeData.UpDateCmdToModeUnit(mCurrentModeIndex, mCurrentSelectEditItem, nCmd, nValue);
                }

            }
        });

        // Btn6: the three-state group stores close command 1, and type 14 also stores 1. Type 6
        // stores command 70 with name index 8, type 5 stores command 0xf3 with first byte 0xfe,
        // and type 16 stores choice 9.
        mModeDevEditStateBtn6.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                byte[] nValue = new byte[3];
                byte nCmd = 0;
                // The three-state group is types 0, 1, 2, 11, 12, 13, 15 and 27 to 32. It uses 1
                // for close here, 0 for stop on Btn7 and 2 for open on Btn8, and the item-click
                // handler decodes the same values.
                if (12 == mCurrentEditDevType || 0 == mCurrentEditDevType || 11 == mCurrentEditDevType
                        || 2 == mCurrentEditDevType || 1 == mCurrentEditDevType || 15 == mCurrentEditDevType
                        || 13 == mCurrentEditDevType || 27 == mCurrentEditDevType || 28 == mCurrentEditDevType
                        || 29 == mCurrentEditDevType || 30 == mCurrentEditDevType || 31 == mCurrentEditDevType
                        || 32 == mCurrentEditDevType) {
                    nCmd = 1;
                    mTextState.setText(getString(R.string.text_close_status));
                    mModeData.UpDateCmdToModeUnit(mCurrentModeIndex, mCurrentSelectEditItem, nCmd, nValue);
                } else if (14 == mCurrentEditDevType) {
                    nCmd = 1;
                    mTextState.setText(getString(R.string.text_airdry_status));
                    mModeData.UpDateCmdToModeUnit(mCurrentModeIndex, mCurrentSelectEditItem, nCmd, nValue);
                } else if (6 == mCurrentEditDevType) {
                    nCmd = 70;
                    final String[] nAirName = mAreaData.getAirBtnName(mCurrentEditDev);
                    if (nAirName == null)
                        mTextState.setText(getString(R.string.text_air_diy_status));
                    else mTextState.setText(getString(R.string.text_status) + nAirName[8]);
                    mModeData.UpDateCmdToModeUnit(mCurrentModeIndex, mCurrentSelectEditItem, nCmd, nValue);
                } else if (5 == mCurrentEditDevType) {
                    // 0xfe here and Btn5's 0x28 are the two first bytes the item-click handler
                    // distinguishes under command 0xf3.
                    nCmd = (byte) 0xf3;
                    nValue[0] = (byte) 0xfe;
                    nValue[1] = 0x00;
                    nValue[2] = 0x00;
                    mTextState.setText("亮");
                    mModeData.UpDateCmdToModeUnit(mCurrentModeIndex, mCurrentSelectEditItem, nCmd, nValue);
                } else if (16 == mCurrentEditDevType) {
                    nCmd = (byte) 0xf1;
                    nValue = new byte[]{0x09, 0x00, 0x00};
                    mTextState.setText("七闪");
                    mModeData.UpDateCmdToModeUnit(mCurrentModeIndex, mCurrentSelectEditItem, nCmd, nValue);
                }

            }
        });
        // Btn7 stores the off or stop command, whose byte depends on the device family. A type not
        // listed still gets a call with command 0 and zero values.
        mModeDevEditStateBtn7.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                byte nCmd = 0;
                byte[] nValue = new byte[3];
                if (5 == mCurrentEditDevType) {
                    // Types 5 and 16 both use 0xf0 for off.
                    nCmd = (byte) 0xf0;
                    mTextState.setText(getString(R.string.text_close_status));
                    mModeData.UpDateCmdToModeUnit(mCurrentModeIndex, mCurrentSelectEditItem, nCmd, nValue);
                } else if (17 == mCurrentEditDevType) {
                    // Type 17, like types 9 and 35 below, uses 0x17 for close, paired with 0x16
                    // for open on Btn8.
                    nCmd = 0x17;
                    mTextState.setText(getString(R.string.text_close_status));
                    mModeData.UpDateCmdToModeUnit(mCurrentModeIndex, mCurrentSelectEditItem, nCmd, nValue);
                } else if (6 == mCurrentEditDevType) {
                    // Type 6 uses 60 for close and 61 for open, just below its choice commands 62
                    // to 70.
                    nCmd = 60;
                    mTextState.setText(getString(R.string.text_close_status));
                    mModeData.UpDateCmdToModeUnit(mCurrentModeIndex, mCurrentSelectEditItem, nCmd, nValue);
                } else if (14 == mCurrentEditDevType) {
                    // For type 14 this button raises, with command 5, and the status is a fixed
                    // text rather than a string resource.
                    nCmd = 5;
                    mTextState.setText("状态：上升");
                    mModeData.UpDateCmdToModeUnit(mCurrentModeIndex, mCurrentSelectEditItem, nCmd, nValue);
                } else if (12 == mCurrentEditDevType || 0 == mCurrentEditDevType || 11 == mCurrentEditDevType
                        || 2 == mCurrentEditDevType || 1 == mCurrentEditDevType || 15 == mCurrentEditDevType
                        || 13 == mCurrentEditDevType || 27 == mCurrentEditDevType || 28 == mCurrentEditDevType
                        || 29 == mCurrentEditDevType || 30 == mCurrentEditDevType || 31 == mCurrentEditDevType
                        || 32 == mCurrentEditDevType) {
                    // Stop is 0 in the three-state group, and the item-click handler shows any
                    // value other than 1 or 2 as stopped.
                    nCmd = 0;
                    mTextState.setText(getString(R.string.text_stop_status));
                    mModeData.UpDateCmdToModeUnit(mCurrentModeIndex, mCurrentSelectEditItem, nCmd, nValue);
                } else if (4 == mCurrentEditDevType || 10 == mCurrentEditDevType ||
                        18 == mCurrentEditDevType || 3 == mCurrentEditDevType || 33 == mCurrentEditDevType
                        || 36 == mCurrentEditDevType || 34 == mCurrentEditDevType || 37 == mCurrentEditDevType) {
                    // The on/off group (types 3, 4, 10, 18, 33, 34, 36 and 37) uses 0 for off and
                    // 1 for on.
                    nCmd = 0;
                    mTextState.setText(getString(R.string.text_close_status));
                    mModeData.UpDateCmdToModeUnit(mCurrentModeIndex, mCurrentSelectEditItem, nCmd, nValue);

                } else if (7 == mCurrentEditDevType || 8 == mCurrentEditDevType) {

                    // Types 7 and 8 use 0x21 for off and 0x20 for on. 0x20 is the 32 that the
                    // item-click handler tests for the open status.
                    nCmd = 0x21;
                    mTextState.setText(getString(R.string.text_close_status));
                    mModeData.UpDateCmdToModeUnit(mCurrentModeIndex, mCurrentSelectEditItem, nCmd, nValue);

                } else if (9 == mCurrentEditDevType || 35 == mCurrentEditDevType) {

                    nCmd = 0x17;
                    mTextState.setText(getString(R.string.text_close_status));
                    mModeData.UpDateCmdToModeUnit(mCurrentModeIndex, mCurrentSelectEditItem, nCmd, nValue);
                } else if (16 == mCurrentEditDevType) {
                    nCmd = (byte) 0xf0;
                    mTextState.setText(getString(R.string.text_close_status));
                    mModeData.UpDateCmdToModeUnit(mCurrentModeIndex, mCurrentSelectEditItem, nCmd, nValue);
                } else {
                    // Unlisted types, 19 among them, still record command 0 with zero values.
                    mModeData.UpDateCmdToModeUnit(mCurrentModeIndex, mCurrentSelectEditItem, nCmd, nValue);
                }

            }
        });
        // Btn8 stores the on or open command. The open status text is set first for every type,
        // and only type 14 replaces it afterwards.
        mModeDevEditStateBtn8.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                byte nCmd = 0;
                byte[] nValue = new byte[3];
                mTextState.setText(getString(R.string.text_open_status));
                if (5 == mCurrentEditDevType) {
                    // Type 5 open is 0xf1 with first byte 1. The item-click handler tests this
                    // pair before any three-byte pattern.
                    nCmd = (byte) 0xf1;
                    nValue[0] = 0x01;
                    mModeData.UpDateCmdToModeUnit(mCurrentModeIndex, mCurrentSelectEditItem, nCmd, nValue);
                } else if (17 == mCurrentEditDevType) {
                    nCmd = 0x16;
                    mModeData.UpDateCmdToModeUnit(mCurrentModeIndex, mCurrentSelectEditItem, nCmd, nValue);
                } else if (6 == mCurrentEditDevType) {
                    nCmd = 61;
                    mModeData.UpDateCmdToModeUnit(mCurrentModeIndex, mCurrentSelectEditItem, nCmd, nValue);
                } else if (14 == mCurrentEditDevType) {
                    // Type 14 lowers with command 4, shown with a fixed status text.
                    nCmd = 4;
                    mTextState.setText("状态：下降");
                    mModeData.UpDateCmdToModeUnit(mCurrentModeIndex, mCurrentSelectEditItem, nCmd, nValue);
                } else if (12 == mCurrentEditDevType || 0 == mCurrentEditDevType || 11 == mCurrentEditDevType
                        || 2 == mCurrentEditDevType || 15 == mCurrentEditDevType || 1 == mCurrentEditDevType
                        || 13 == mCurrentEditDevType || 27 == mCurrentEditDevType || 28 == mCurrentEditDevType
                        || 29 == mCurrentEditDevType || 30 == mCurrentEditDevType || 31 == mCurrentEditDevType
                        || 32 == mCurrentEditDevType) {
                    // Open is 2 in the three-state group.
                    nCmd = 2;
                    mModeData.UpDateCmdToModeUnit(mCurrentModeIndex, mCurrentSelectEditItem, nCmd, nValue);
                } else if (4 == mCurrentEditDevType || 10 == mCurrentEditDevType
                        || 18 == mCurrentEditDevType || 3 == mCurrentEditDevType || 33 == mCurrentEditDevType
                        || 36 == mCurrentEditDevType || 34 == mCurrentEditDevType || 37 == mCurrentEditDevType) {
                    // On is 1 in the on/off group, the only value its status decoder shows as
                    // open.
                    nCmd = 1;
                    mModeData.UpDateCmdToModeUnit(mCurrentModeIndex, mCurrentSelectEditItem, nCmd, nValue);
                } else if (7 == mCurrentEditDevType || 8 == mCurrentEditDevType) {
                    nCmd = 0x20;
                    mModeData.UpDateCmdToModeUnit(mCurrentModeIndex, mCurrentSelectEditItem, nCmd, nValue);
                } else if (9 == mCurrentEditDevType || 35 == mCurrentEditDevType) {
                    // 0x16 is 22, the value the item-click handler tests for types 9, 17 and 35.
                    nCmd = 0x16;
                    mModeData.UpDateCmdToModeUnit(mCurrentModeIndex, mCurrentSelectEditItem, nCmd, nValue);
                } else if (16 == mCurrentEditDevType) {
                    // Type 16 open is 0xf4 with zero values, kept apart from its 0xf1 choices.
                    nCmd = (byte) 0xf4;
                    mModeData.UpDateCmdToModeUnit(mCurrentModeIndex, mCurrentSelectEditItem, nCmd, nValue);
                } else {
                    // Unlisted types record command 0, while the open text set above stays on
                    // screen.
                    mModeData.UpDateCmdToModeUnit(mCurrentModeIndex, mCurrentSelectEditItem, nCmd, nValue);
                }

            }
        });

        // Picture choice: marks the picture as changed, remembers the index for save, and previews
        // it on the picture button at once.
        mModeImagesEditGridView.setOnItemClickListener(new OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                mSetImagesChangeState = true;
                mCurrentEditImagesIndex = position;
                changeModeImagesEditBtn(position);

            }

        });


        // A long press only records the grid position in mReAddDevPosition. Returning false leaves
        // the event unconsumed.
        mModeDevEditGridView.setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                mReAddDevPosition = position;

                return false;
            }
        });
        // A tap on a delay tile opens the delay dialog. A tap on a device tile opens the state
        // panel, showing the buttons that type uses and a status line decoded from the command
        // stored in the mode.
        mModeDevEditGridView.setOnItemClickListener(new OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                // Grid positions are not mode-unit indices. showModeEditStateView inserts an extra
                // tile after every device that has a delay, so getItemPosition maps the tapped
                // position back to the device's index in the mode unit.
                mCurrentSelectEditItem = mModeData.getItemPosition(mModeData.getCurrentSelectMode(), position);
                // isDelayTimeItem works on the grid position, delay tiles included. The delay
                // dialog's buttons later act on the mapped unit index held in
                // mCurrentSelectEditItem.
                if (mModeData.isDelayTimeItem(mModeData.getCurrentSelectMode(), position)) {
                    // The dialog is shown first because showDelayTimeDialog is what assigns
                    // mDelayTimeEditText. Setting the text earlier would reach the previous
                    // dialog's field, or null on first use.
                    showDelayTimeDialog();
                    // The prefilled value is looked up by grid position, the same position the tap
                    // reported.
                    mDelayTimeEditText.setText(
                            mModeData.getDelayTimeFromTable(mCurrentModeIndex, position).toString()
                    );
                } else {
                    // Shows the delay button so onAddDelayTime can add a delay to the device just
                    // selected.
                    mDevAddTimer.setVisibility(Button.VISIBLE);

                    mModeStateLayout.setVisibility(View.VISIBLE);
                    // The device code comes from the mapped unit index. The type derived from it
                    // drives the button layout below and the commands the state buttons store.
                    mCurrentEditDev = mModeData.GetDevCodeFromModeUnitBySelectIndex(mCurrentModeIndex, mCurrentSelectEditItem);
                    mCurrentEditDevType = mAreaData.getElectricTypeByDevCode(mCurrentEditDev);

                    // getResourceId returns 0 when the icon table has no resource at this type,
                    // and a background resource of 0 clears the image.
                    mDevImage.setBackgroundResource(mDevTypeImagesArray.getResourceId(mCurrentEditDevType, 0));
                    String areaName = mAreaData.getElectricAreaNameByDevCode(mCurrentEditDev);

                    // A null area name becomes empty, and any literal "null" text inside it is
                    // removed, so the device label never shows that word.
                    if (areaName == null)
                        areaName = "";
                    else if (areaName != null && areaName.contains("null"))
                        areaName = areaName.replace("null", "");
                    mTextDev.setText(mAreaData.getElectricNameByDevCode(mCurrentEditDev)
                            + "\n" + areaName);
                    // Reset before the per-type setup: clear the icons of Btn1 to Btn8, keep only
                    // the containers of Btn6 to Btn8 visible, and hide all nine labels. The
                    // branches below turn on what their type needs, and only types 5, 6 and 16 set
                    // icons on Btn9 to Btn11.
                    mModeDevEditStateBtn1.setBackgroundResource(R.drawable.none);
                    mModeDevEditStateBtn2.setBackgroundResource(R.drawable.none);
                    mModeDevEditStateBtn3.setBackgroundResource(R.drawable.none);
                    mModeDevEditStateBtn4.setBackgroundResource(R.drawable.none);
                    mModeDevEditStateBtn5.setBackgroundResource(R.drawable.none);
                    mModeDevEditStateBtn6.setBackgroundResource(R.drawable.none);
                    mModeDevEditStateBtn7.setBackgroundResource(R.drawable.none);
                    mModeDevEditStateBtn8.setBackgroundResource(R.drawable.none);
                    mModeDevEditStateLayout1.setVisibility(View.GONE);
                    mModeDevEditStateLayout2.setVisibility(View.GONE);
                    mModeDevEditStateLayout3.setVisibility(View.GONE);
                    mModeDevEditStateLayout4.setVisibility(View.GONE);
                    mModeDevEditStateLayout5.setVisibility(View.GONE);
                    mModeDevEditStateLayout6.setVisibility(View.VISIBLE);
                    mModeDevEditStateLayout7.setVisibility(View.VISIBLE);
                    mModeDevEditStateLayout8.setVisibility(View.VISIBLE);
                    mModeDevEditStateLayout9.setVisibility(View.GONE);
                    mModeDevEditStateLayout10.setVisibility(View.GONE);
                    mModeDevEditStateLayout11.setVisibility(View.GONE);
                    mModeDevEditStateNum1.setVisibility(View.GONE);
                    mModeDevEditStateNum2.setVisibility(View.GONE);
                    mModeDevEditStateNum3.setVisibility(View.GONE);
                    mModeDevEditStateNum4.setVisibility(View.GONE);
                    mModeDevEditStateNum5.setVisibility(View.GONE);
                    mModeDevEditStateNum6.setVisibility(View.GONE);
                    mModeDevEditStateNum7.setVisibility(View.GONE);
                    mModeDevEditStateNum8.setVisibility(View.GONE);
                    mModeDevEditStateNum9.setVisibility(View.GONE);
                    // Three-state types with open, stop and close icons. A stored 1 reads as
                    // closed, 2 as open, and anything else, 0 included, as stopped.
                    if (0 == mCurrentEditDevType || 1 == mCurrentEditDevType || 2 == mCurrentEditDevType ||
                            15 == mCurrentEditDevType || 27 == mCurrentEditDevType ||
                            31 == mCurrentEditDevType || 32 == mCurrentEditDevType) {
                        mModeDevEditStateBtn8.setBackgroundResource(R.drawable.btn_open_press);
                        mModeDevEditStateBtn7.setBackgroundResource(R.drawable.btn_stop_press);
                        mModeDevEditStateBtn6.setBackgroundResource(R.drawable.btn_close_press);
                        if (1 == mModeData.GetCmdFromModeUnitByDevCode(mCurrentModeIndex, mCurrentEditDev))
                            mTextState.setText(getString(R.string.text_close_status));
                        else if (2 == mModeData.GetCmdFromModeUnitByDevCode(mCurrentModeIndex, mCurrentEditDev))
                            mTextState.setText(getString(R.string.text_open_status));
                        else
                            mTextState.setText(getString(R.string.text_stop_status));

                    } else if (4 == mCurrentEditDevType) {
                        // Type 4 is on/off only, so Btn6 is hidden. A stored 1 reads as open and
                        // anything else as closed.
                        mModeDevEditStateBtn8.setBackgroundResource(R.drawable.btn_lamp_open_press);
                        mModeDevEditStateBtn7.setBackgroundResource(R.drawable.btn_lamp_close_press);
                        mModeDevEditStateLayout6.setVisibility(View.GONE);
                        if (1 == mModeData.GetCmdFromModeUnitByDevCode(mCurrentModeIndex, mCurrentEditDev))
                            mTextState.setText(getString(R.string.text_open_status));
                        else
                            mTextState.setText(getString(R.string.text_close_status));
                    } else if (6 == mCurrentEditDevType) {
                        // Type 6 shows all eleven buttons with labels 1 to 9. A stored 61 reads as
                        // open and 60 as closed. Commands 62 to 70 show the name at index command
                        // minus 62 from getAirBtnName, so 65 shows index 3; a generic text is
                        // shown when no names exist.
                        mModeDevEditStateLayout1.setVisibility(View.VISIBLE);
                        mModeDevEditStateLayout2.setVisibility(View.VISIBLE);
                        mModeDevEditStateLayout3.setVisibility(View.VISIBLE);
                        mModeDevEditStateLayout4.setVisibility(View.VISIBLE);
                        mModeDevEditStateLayout5.setVisibility(View.VISIBLE);
                        mModeDevEditStateLayout6.setVisibility(View.VISIBLE);
                        mModeDevEditStateLayout9.setVisibility(View.VISIBLE);
                        mModeDevEditStateLayout10.setVisibility(View.VISIBLE);
                        mModeDevEditStateLayout11.setVisibility(View.VISIBLE);
                        mModeDevEditStateNum1.setVisibility(View.VISIBLE);
                        mModeDevEditStateNum1.setText("1");
                        mModeDevEditStateNum2.setVisibility(View.VISIBLE);
                        mModeDevEditStateNum2.setText("2");
                        mModeDevEditStateNum3.setVisibility(View.VISIBLE);
                        mModeDevEditStateNum3.setText("3");
                        mModeDevEditStateNum4.setVisibility(View.VISIBLE);
                        mModeDevEditStateNum4.setText("4");
                        mModeDevEditStateNum5.setVisibility(View.VISIBLE);
                        mModeDevEditStateNum5.setText("5");
                        mModeDevEditStateNum6.setVisibility(View.VISIBLE);
                        mModeDevEditStateNum6.setText("6");
                        mModeDevEditStateNum7.setVisibility(View.VISIBLE);
                        mModeDevEditStateNum7.setText("7");
                        mModeDevEditStateNum8.setVisibility(View.VISIBLE);
                        mModeDevEditStateNum8.setText("8");
                        mModeDevEditStateNum9.setVisibility(View.VISIBLE);
                        mModeDevEditStateNum9.setText("9");
                        mModeDevEditStateBtn8.setBackgroundResource(R.drawable.btn_tv_open_press);
                        mModeDevEditStateBtn7.setBackgroundResource(R.drawable.btn_tv_close_press);
                        mModeDevEditStateBtn6.setBackgroundResource(R.drawable.btn_air_1to9_pressed);
                        mModeDevEditStateBtn5.setBackgroundResource(R.drawable.btn_air_1to9_pressed);
                        mModeDevEditStateBtn4.setBackgroundResource(R.drawable.btn_air_1to9_pressed);
                        mModeDevEditStateBtn3.setBackgroundResource(R.drawable.btn_air_1to9_pressed);
                        mModeDevEditStateBtn2.setBackgroundResource(R.drawable.btn_air_1to9_pressed);
                        mModeDevEditStateBtn1.setBackgroundResource(R.drawable.btn_air_1to9_pressed);
                        mModeDevEditStateBtn9.setBackgroundResource(R.drawable.btn_air_1to9_pressed);
                        mModeDevEditStateBtn10.setBackgroundResource(R.drawable.btn_air_1to9_pressed);
                        mModeDevEditStateBtn11.setBackgroundResource(R.drawable.btn_air_1to9_pressed);
                        final String[] nAirName = mAreaData.getAirBtnName(mCurrentEditDev);
                        // A stored command outside 60 to 70 gets no status line here, so the text
                        // keeps whatever the previous device left.
                        if (61 == mModeData.GetCmdFromModeUnitByDevCode(mCurrentModeIndex, mCurrentEditDev))
                            mTextState.setText(getString(R.string.text_open_status));
                        else if (60 == mModeData.GetCmdFromModeUnitByDevCode(mCurrentModeIndex, mCurrentEditDev))
                            mTextState.setText(getString(R.string.text_close_status));
                        else if (62 == mModeData.GetCmdFromModeUnitByDevCode(mCurrentModeIndex, mCurrentEditDev)) {
                            if (nAirName == null)
                                mTextState.setText(getString(R.string.text_air_diy_status));
                            else
                                mTextState.setText(getString(R.string.text_status) + nAirName[0]);
                        } else if (63 == mModeData.GetCmdFromModeUnitByDevCode(mCurrentModeIndex, mCurrentEditDev)) {
                            if (nAirName == null)
                                mTextState.setText(getString(R.string.text_air_diy_status));
                            else
                                mTextState.setText(getString(R.string.text_status) + nAirName[1]);
                        } else if (64 == mModeData.GetCmdFromModeUnitByDevCode(mCurrentModeIndex, mCurrentEditDev)) {
                            if (nAirName == null)
                                mTextState.setText(getString(R.string.text_air_diy_status));
                            else
                                mTextState.setText(getString(R.string.text_status) + nAirName[2]);
                        } else if (65 == mModeData.GetCmdFromModeUnitByDevCode(mCurrentModeIndex, mCurrentEditDev)) {
                            if (nAirName == null)
                                mTextState.setText(getString(R.string.text_air_diy_status));
                            else
                                mTextState.setText(getString(R.string.text_status) + nAirName[3]);
                        } else if (66 == mModeData.GetCmdFromModeUnitByDevCode(mCurrentModeIndex, mCurrentEditDev)) {
                            if (nAirName == null)
                                mTextState.setText(getString(R.string.text_air_diy_status));
                            else
                                mTextState.setText(getString(R.string.text_status) + nAirName[4]);
                        } else if (67 == mModeData.GetCmdFromModeUnitByDevCode(mCurrentModeIndex, mCurrentEditDev)) {
                            if (nAirName == null)
                                mTextState.setText(getString(R.string.text_air_diy_status));
                            else
                                mTextState.setText(getString(R.string.text_status) + nAirName[5]);
                        } else if (68 == mModeData.GetCmdFromModeUnitByDevCode(mCurrentModeIndex, mCurrentEditDev)) {
                            if (nAirName == null)
                                mTextState.setText(getString(R.string.text_air_diy_status));
                            else
                                mTextState.setText(getString(R.string.text_status) + nAirName[6]);
                        } else if (69 == mModeData.GetCmdFromModeUnitByDevCode(mCurrentModeIndex, mCurrentEditDev)) {
                            if (nAirName == null)
                                mTextState.setText(getString(R.string.text_air_diy_status));
                            else
                                mTextState.setText(getString(R.string.text_status) + nAirName[7]);
                        } else if (70 == mModeData.GetCmdFromModeUnitByDevCode(mCurrentModeIndex, mCurrentEditDev)) {
                            if (nAirName == null)
                                mTextState.setText(getString(R.string.text_air_diy_status));
                            else
                                mTextState.setText(getString(R.string.text_status) + nAirName[8]);
                        }
                    } else if (10 == mCurrentEditDevType) {
                        // Type 10 keeps the default Btn6 to Btn8 containers and only decodes the
                        // status: 1 is open and anything else is closed.
                        if (1 == mModeData.GetCmdFromModeUnitByDevCode(mCurrentModeIndex, mCurrentEditDev))
                            mTextState.setText(getString(R.string.text_open_status));
                        else
                            mTextState.setText(getString(R.string.text_close_status));
                    } else if (33 == mCurrentEditDevType || 3 == mCurrentEditDevType || 18 == mCurrentEditDevType
                            || 36 == mCurrentEditDevType || 34 == mCurrentEditDevType || 37 == mCurrentEditDevType) {
                        // These on/off types hide Btn6 and decode 1 as open, matching the 1 and 0
                        // that Btn8 and Btn7 store for them.
                        mModeDevEditStateBtn8.setBackgroundResource(R.drawable.btn_tv_open_press);
                        mModeDevEditStateBtn7.setBackgroundResource(R.drawable.btn_tv_close_press);
                        mModeDevEditStateLayout6.setVisibility(View.GONE);
                        if (1 == mModeData.GetCmdFromModeUnitByDevCode(mCurrentModeIndex, mCurrentEditDev))
                            mTextState.setText(getString(R.string.text_open_status));
                        else
                            mTextState.setText(getString(R.string.text_close_status));

                    } else if (7 == mCurrentEditDevType || 8 == mCurrentEditDevType || 19 == mCurrentEditDevType) {
                        // Types 7, 8 and 19 test for 32, which is the 0x20 that Btn8 stores for
                        // types 7 and 8.
                        mModeDevEditStateBtn8.setBackgroundResource(R.drawable.btn_tv_open_press);
                        mModeDevEditStateBtn7.setBackgroundResource(R.drawable.btn_tv_close_press);
                        mModeDevEditStateLayout6.setVisibility(View.GONE);
                        if (32 == mModeData.GetCmdFromModeUnitByDevCode(mCurrentModeIndex, mCurrentEditDev))
                            mTextState.setText(getString(R.string.text_open_status));
                        else
                            mTextState.setText(getString(R.string.text_close_status));

                    } else if (9 == mCurrentEditDevType || 35 == mCurrentEditDevType) {
                        // Types 9 and 35 test for 22, which is the 0x16 that Btn8 stores for them.
                        mModeDevEditStateBtn8.setBackgroundResource(R.drawable.btn_tv_open_press);
                        mModeDevEditStateBtn7.setBackgroundResource(R.drawable.btn_tv_close_press);
                        mModeDevEditStateLayout6.setVisibility(View.GONE);
                        if (22 == mModeData.GetCmdFromModeUnitByDevCode(mCurrentModeIndex, mCurrentEditDev))
                            mTextState.setText(getString(R.string.text_open_status));
                        else
                            mTextState.setText(getString(R.string.text_close_status));

                    } else if (17 == mCurrentEditDevType) {
                        // Type 17 has its own branch but the same icons and the same test for 22
                        // as types 9 and 35.
                        mModeDevEditStateBtn8.setBackgroundResource(R.drawable.btn_tv_open_press);
                        mModeDevEditStateBtn7.setBackgroundResource(R.drawable.btn_tv_close_press);
                        mModeDevEditStateLayout6.setVisibility(View.GONE);
                        if (22 == mModeData.GetCmdFromModeUnitByDevCode(mCurrentModeIndex, mCurrentEditDev))
                            mTextState.setText(getString(R.string.text_open_status));
                        else
                            mTextState.setText(getString(R.string.text_close_status));

                    } else if (14 == mCurrentEditDevType) {
                        // Type 14 shows Btn3 to Btn8 with their own icons. Its decode table is 0,
                        // 4, 5, 1, 16 and 2, matching what Btn4, Btn8, Btn7, Btn6, Btn5 and Btn3
                        // store. Any other value leaves the status text unchanged.
                        mModeDevEditStateBtn8.setBackgroundResource(R.drawable.btn_down_press);
                        mModeDevEditStateBtn7.setBackgroundResource(R.drawable.btn_up_press);
                        mModeDevEditStateBtn6.setBackgroundResource(R.drawable.btn_rack_fan_press);
                        mModeDevEditStateBtn5.setBackgroundResource(R.drawable.btn_rack_fast_hot_pressed);
                        mModeDevEditStateBtn4.setBackgroundResource(R.drawable.btn_rack_fast_disinfect_pressed);
                        mModeDevEditStateBtn3.setBackgroundResource(R.drawable.btn_lamp_open_press);
                        mModeDevEditStateLayout3.setVisibility(LinearLayout.VISIBLE);
                        mModeDevEditStateLayout4.setVisibility(LinearLayout.VISIBLE);
                        mModeDevEditStateLayout5.setVisibility(LinearLayout.VISIBLE);
                        mModeDevEditStateLayout6.setVisibility(LinearLayout.VISIBLE);
                        if (0 == mModeData.GetCmdFromModeUnitByDevCode(mCurrentModeIndex, mCurrentEditDev))
                            mTextState.setText(getString(R.string.text_disinfection_status));
                        else if (4 == mModeData.GetCmdFromModeUnitByDevCode(mCurrentModeIndex, mCurrentEditDev))
                            mTextState.setText(getString(R.string.text_down_status));
                        else if (5 == mModeData.GetCmdFromModeUnitByDevCode(mCurrentModeIndex, mCurrentEditDev))
                            mTextState.setText(getString(R.string.text_up_status));
                        else if (1 == mModeData.GetCmdFromModeUnitByDevCode(mCurrentModeIndex, mCurrentEditDev))
                            mTextState.setText(getString(R.string.text_airdry_status));
                        else if (16 == mModeData.GetCmdFromModeUnitByDevCode(mCurrentModeIndex, mCurrentEditDev))
                            mTextState.setText(getString(R.string.text_dry_status));
                        else if (2 == mModeData.GetCmdFromModeUnitByDevCode(mCurrentModeIndex, mCurrentEditDev))
                            mTextState.setText(getString(R.string.text_light_status));
                    } else if (12 == mCurrentEditDevType || 11 == mCurrentEditDevType || 13 == mCurrentEditDevType
                            || 28 == mCurrentEditDevType || 29 == mCurrentEditDevType || 30 == mCurrentEditDevType) {
                        // Same commands and decoding as the first three-state branch, with Btn6
                        // and Btn8 shown as down and up icons.
                        mModeDevEditStateBtn6.setBackgroundResource(R.drawable.btn_down_press);
                        mModeDevEditStateBtn7.setBackgroundResource(R.drawable.btn_stop_press);
                        mModeDevEditStateBtn8.setBackgroundResource(R.drawable.btn_up_press);
                        if (1 == mModeData.GetCmdFromModeUnitByDevCode(mCurrentModeIndex, mCurrentEditDev))
                            mTextState.setText(getString(R.string.text_close_status));
                        else if (2 == mModeData.GetCmdFromModeUnitByDevCode(mCurrentModeIndex, mCurrentEditDev))
                            mTextState.setText(getString(R.string.text_open_status));
                        else
                            mTextState.setText(getString(R.string.text_stop_status));
                    } else if (16 == mCurrentEditDevType) {
                        // Type 16 shows all eleven buttons labelled with fixed choice names.
                        // Command 0xf4 reads as open; otherwise cmd[1] from 1 to 9 picks the
                        // choice label, and anything else reads as closed.
                        mModeDevEditStateLayout1.setVisibility(View.VISIBLE);
                        mModeDevEditStateLayout2.setVisibility(View.VISIBLE);
                        mModeDevEditStateLayout3.setVisibility(View.VISIBLE);
                        mModeDevEditStateLayout4.setVisibility(View.VISIBLE);
                        mModeDevEditStateLayout5.setVisibility(View.VISIBLE);
                        mModeDevEditStateLayout6.setVisibility(View.VISIBLE);
                        mModeDevEditStateLayout9.setVisibility(View.VISIBLE);
                        mModeDevEditStateLayout10.setVisibility(View.VISIBLE);
                        mModeDevEditStateLayout11.setVisibility(View.VISIBLE);
                        mModeDevEditStateNum1.setVisibility(View.VISIBLE);
                        mModeDevEditStateNum1.setText("红");
                        mModeDevEditStateNum2.setVisibility(View.VISIBLE);
                        mModeDevEditStateNum2.setText("绿");
                        mModeDevEditStateNum3.setVisibility(View.VISIBLE);
                        mModeDevEditStateNum3.setText("蓝");
                        mModeDevEditStateNum4.setVisibility(View.VISIBLE);
                        mModeDevEditStateNum4.setText("黄");
                        mModeDevEditStateNum5.setVisibility(View.VISIBLE);
                        mModeDevEditStateNum5.setText("品红");
                        mModeDevEditStateNum6.setVisibility(View.VISIBLE);
                        mModeDevEditStateNum6.setText("白");
                        mModeDevEditStateNum7.setVisibility(View.VISIBLE);
                        mModeDevEditStateNum7.setText("青");
                        mModeDevEditStateNum8.setVisibility(View.VISIBLE);
                        mModeDevEditStateNum8.setText("七跳");
                        mModeDevEditStateNum9.setVisibility(View.VISIBLE);
                        mModeDevEditStateNum9.setText("七闪");
                        mModeDevEditStateBtn8.setBackgroundResource(R.drawable.btn_lamp_open_press);
                        mModeDevEditStateBtn7.setBackgroundResource(R.drawable.btn_lamp_close_press);
                        mModeDevEditStateBtn6.setBackgroundResource(R.drawable.btn_air_1to9_pressed);
                        mModeDevEditStateBtn5.setBackgroundResource(R.drawable.btn_air_1to9_pressed);
                        mModeDevEditStateBtn4.setBackgroundResource(R.drawable.btn_air_1to9_pressed);
                        mModeDevEditStateBtn3.setBackgroundResource(R.drawable.btn_air_1to9_pressed);
                        mModeDevEditStateBtn2.setBackgroundResource(R.drawable.btn_air_1to9_pressed);
                        mModeDevEditStateBtn1.setBackgroundResource(R.drawable.btn_air_1to9_pressed);
                        mModeDevEditStateBtn9.setBackgroundResource(R.drawable.btn_air_1to9_pressed);
                        mModeDevEditStateBtn10.setBackgroundResource(R.drawable.btn_air_1to9_pressed);
                        mModeDevEditStateBtn11.setBackgroundResource(R.drawable.btn_air_1to9_pressed);
                        // cmd holds the command at index 0 and the three value bytes at 1 to 3.
                        // The checks below compare cmd[0] with the command bytes the buttons store
                        // and cmd[1] with their first value byte.
                        final byte[] cmd = mModeData.GetCmdFromModeUnitByDevCodes(mCurrentModeIndex, mCurrentEditDev);
                        if ((byte) 0xf4 == mModeData.GetCmdFromModeUnitByDevCode(mCurrentModeIndex, mCurrentEditDev)) {
                            mTextState.setText(getString(R.string.text_open_status));
                        } else if (cmd[1] == 0x01) {
                            mTextState.setText("红");
                        } else if (cmd[1] == 0x02) {
                            mTextState.setText("绿");
                        } else if (cmd[1] == 0x03) {
                            mTextState.setText("蓝");
                        } else if (cmd[1] == 0x04) {
                            mTextState.setText("黄");
                        } else if (cmd[1] == 0x05) {
                            mTextState.setText("品红");
                        } else if (cmd[1] == 0x06) {
                            mTextState.setText("白");
                        } else if (cmd[1] == 0x07) {
                            mTextState.setText("青");
                        } else if (cmd[1] == 0x08) {
                            mTextState.setText("七跳");
                        } else if (cmd[1] == 0x09) {
                            mTextState.setText("七闪");
                        } else
                            mTextState.setText(getString(R.string.text_close_status));
                    } else if (5 == mCurrentEditDevType) {
                        // Type 5 shows all eleven buttons with its own fixed labels, in a
                        // different order from type 16.
                        mModeDevEditStateLayout1.setVisibility(View.VISIBLE);
                        mModeDevEditStateLayout2.setVisibility(View.VISIBLE);
                        mModeDevEditStateLayout3.setVisibility(View.VISIBLE);
                        mModeDevEditStateLayout4.setVisibility(View.VISIBLE);
                        mModeDevEditStateLayout5.setVisibility(View.VISIBLE);
                        mModeDevEditStateLayout6.setVisibility(View.VISIBLE);
                        mModeDevEditStateLayout9.setVisibility(View.VISIBLE);
                        mModeDevEditStateLayout10.setVisibility(View.VISIBLE);
                        mModeDevEditStateLayout11.setVisibility(View.VISIBLE);
                        mModeDevEditStateNum1.setVisibility(View.VISIBLE);
                        mModeDevEditStateNum1.setText("红");
                        mModeDevEditStateNum2.setVisibility(View.VISIBLE);
                        mModeDevEditStateNum2.setText("橙");
                        mModeDevEditStateNum3.setVisibility(View.VISIBLE);
                        mModeDevEditStateNum3.setText("黄");
                        mModeDevEditStateNum4.setVisibility(View.VISIBLE);
                        mModeDevEditStateNum4.setText("绿");
                        mModeDevEditStateNum5.setVisibility(View.VISIBLE);
                        mModeDevEditStateNum5.setText("蓝");
                        mModeDevEditStateNum6.setVisibility(View.VISIBLE);
                        mModeDevEditStateNum6.setText("青");
                        mModeDevEditStateNum7.setVisibility(View.VISIBLE);
                        mModeDevEditStateNum7.setText("彩色");
                        mModeDevEditStateNum8.setVisibility(View.VISIBLE);
                        mModeDevEditStateNum8.setText("暗");
                        mModeDevEditStateNum9.setVisibility(View.VISIBLE);
                        mModeDevEditStateNum9.setText("亮");
                        mModeDevEditStateBtn8.setBackgroundResource(R.drawable.btn_lamp_open_press);
                        mModeDevEditStateBtn7.setBackgroundResource(R.drawable.btn_lamp_close_press);
                        mModeDevEditStateBtn6.setBackgroundResource(R.drawable.btn_air_1to9_pressed);
                        mModeDevEditStateBtn5.setBackgroundResource(R.drawable.btn_air_1to9_pressed);
                        mModeDevEditStateBtn4.setBackgroundResource(R.drawable.btn_air_1to9_pressed);
                        mModeDevEditStateBtn3.setBackgroundResource(R.drawable.btn_air_1to9_pressed);
                        mModeDevEditStateBtn2.setBackgroundResource(R.drawable.btn_air_1to9_pressed);
                        mModeDevEditStateBtn1.setBackgroundResource(R.drawable.btn_air_1to9_pressed);
                        mModeDevEditStateBtn9.setBackgroundResource(R.drawable.btn_air_1to9_pressed);
                        mModeDevEditStateBtn10.setBackgroundResource(R.drawable.btn_air_1to9_pressed);
                        mModeDevEditStateBtn11.setBackgroundResource(R.drawable.btn_air_1to9_pressed);
                        // Fetches the whole stored entry for the device, so the value bytes can be
                        // compared alongside the command.
                        final byte[] cmd = mModeData.GetCmdFromModeUnitByDevCodes(mCurrentModeIndex, mCurrentEditDev);
                        // Test order matters. 0xf1 with first byte 1 is open and is tested before
                        // the three-byte patterns. 0xf1 with byte 2 and the two 0xf3 values are
                        // checked together with their command. Anything unmatched, 0xf0 included,
                        // reads as closed. Example: Btn1 stores 00 ff 00, so cmd[1..3] are 0, ff,
                        // 0 and the 00 ff 00 test matches.
                        if ((byte) 0xf1 == mModeData.GetCmdFromModeUnitByDevCode(mCurrentModeIndex, mCurrentEditDev)
                                && cmd[1] == 0x01) {
                            mTextState.setText(getString(R.string.text_open_status));
                        } else if (cmd[1] == (byte) 0xff && cmd[2] == 0x00 && cmd[3] == 0x00) {
                            mTextState.setText("红");
                        } else if (cmd[1] == (byte) 0xff && cmd[2] == 0x61 && cmd[3] == 0x00) {
                            mTextState.setText("橙");
                        } else if (cmd[1] == (byte) 0xff && cmd[2] == (byte) 0xff && cmd[3] == 0x00) {
                            mTextState.setText("黄");
                        } else if (cmd[1] == 0x00 && cmd[2] == (byte) 0xff && cmd[3] == 0x00) {
                            mTextState.setText("绿");
                        } else if (cmd[1] == 0x00 && cmd[2] == 0x00 && cmd[3] == (byte) 0xff) {
                            mTextState.setText("蓝");
                        } else if (cmd[1] == 0x00 && cmd[2] == (byte) 0xff && cmd[3] == (byte) 0xff) {
                            mTextState.setText("青");
                        } else if (cmd[0] == (byte) 0xf1 && cmd[1] == 0x02) {
                            mTextState.setText("彩色");
                        } else if (cmd[0] == (byte) 0xf3 && cmd[1] == 0x28) {
                            mTextState.setText("暗");
                        } else if (cmd[0] == (byte) 0xf3 && cmd[1] == (byte) 0xfe) {
                            mTextState.setText("亮");
                        } else
                            mTextState.setText(getString(R.string.text_close_status));
                    }
                }

            }
        });

        // The time text opens the picker indirectly, by posting SHOW_TIMEPICK to
        // dateandtimeHandler.
        mModeSetTimeControlText.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                Message msg = new Message();
                msg.what = SHOW_TIMEPICK;
                dateandtimeHandler.sendMessage(msg);
            }
        });
        // Each of the 16 area grids forwards taps with its own area index. Listeners are attached
        // to all 16 grids, whether or not that many areas exist.
        mModeAddDevGridViewArray[0].setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onModeAddItemClick(0, position);
            }
        });
        mModeAddDevGridViewArray[1].setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onModeAddItemClick(1, position);
            }
        });
        mModeAddDevGridViewArray[2].setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                onModeAddItemClick(2, position);
            }
        });
        mModeAddDevGridViewArray[3].setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                onModeAddItemClick(3, position);
            }
        });
        mModeAddDevGridViewArray[4].setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                onModeAddItemClick(4, position);
            }
        });
        mModeAddDevGridViewArray[5].setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                onModeAddItemClick(5, position);
            }
        });

        mModeAddDevGridViewArray[6].setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                onModeAddItemClick(6, position);
            }
        });
        mModeAddDevGridViewArray[7].setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                onModeAddItemClick(7, position);
            }
        });
        mModeAddDevGridViewArray[8].setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                onModeAddItemClick(8, position);
            }
        });
        mModeAddDevGridViewArray[9].setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                onModeAddItemClick(9, position);
            }
        });
        mModeAddDevGridViewArray[10].setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                onModeAddItemClick(10, position);
            }
        });
        mModeAddDevGridViewArray[11].setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                onModeAddItemClick(11, position);
            }
        });
        mModeAddDevGridViewArray[12].setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                onModeAddItemClick(12, position);
            }
        });
        mModeAddDevGridViewArray[13].setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                onModeAddItemClick(13, position);
            }
        });
        mModeAddDevGridViewArray[14].setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                onModeAddItemClick(14, position);
            }
        });
        mModeAddDevGridViewArray[15].setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                onModeAddItemClick(15, position);
            }
        });

        // Long presses forward to onModeReAddItemClick and return true, which consumes the event,
        // so no tap follows and the device is not toggled out of the mode.
        mModeAddDevGridViewArray[0].setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                onModeReAddItemClick(0, position);
                return true;
            }
        });
        mModeAddDevGridViewArray[1].setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                onModeReAddItemClick(1, position);
                return true;
            }
        });
        mModeAddDevGridViewArray[2].setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                onModeReAddItemClick(2, position);
                return true;
            }
        });
        mModeAddDevGridViewArray[3].setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                onModeReAddItemClick(3, position);
                return true;
            }
        });
        mModeAddDevGridViewArray[4].setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                onModeReAddItemClick(4, position);
                return true;
            }
        });
        mModeAddDevGridViewArray[5].setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                onModeReAddItemClick(5, position);
                return true;
            }
        });
        mModeAddDevGridViewArray[6].setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                onModeReAddItemClick(6, position);
                return true;
            }
        });
        mModeAddDevGridViewArray[7].setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                onModeReAddItemClick(7, position);
                return true;
            }
        });
        mModeAddDevGridViewArray[8].setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                onModeReAddItemClick(8, position);
                return true;
            }
        });
        mModeAddDevGridViewArray[9].setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                onModeReAddItemClick(9, position);
                return true;
            }
        });
        mModeAddDevGridViewArray[10].setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                onModeReAddItemClick(10, position);
                return true;
            }
        });
        mModeAddDevGridViewArray[11].setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                onModeReAddItemClick(11, position);
                return true;
            }
        });
        mModeAddDevGridViewArray[12].setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                onModeReAddItemClick(12, position);
                return true;
            }
        });
        mModeAddDevGridViewArray[13].setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                onModeReAddItemClick(13, position);
                return true;
            }
        });
        mModeAddDevGridViewArray[14].setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                onModeReAddItemClick(14, position);
                return true;
            }
        });
        mModeAddDevGridViewArray[15].setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                onModeReAddItemClick(15, position);
                return true;
            }
        });


    }

    /**
     * Adds a delay entry to the selected device and rebuilds the grid, so its delay tile appears
     * right after the device.
     */
    public void onAddDelayTime(View v) {
        mModeData.addDelayTime(mCurrentModeIndex, mCurrentSelectEditItem);
        showModeEditStateView(mCurrentModeIndex);
    }

    /**
     * Toggles one device in or out of the mode. A selection state of 1 means the device is in, so
     * it is deleted; any other value adds it. The area's adapter is then refreshed so the check
     * mark follows.
     */
    private void onModeAddItemClick(int nModeAddArea, int position) {

        if (1 == mModeData.getDevSelectStateFromModeUnitByDev(mCurrentModeIndex, mAreaData.getElectricCode(nModeAddArea, position)))
            mModeData.DelDevFromModeUnitByDev(mCurrentModeIndex,
                    mAreaData.getElectricCode(nModeAddArea, position));
        else

            mModeData.AddDevToModeUnit(mCurrentModeIndex,
                    mAreaData.getElectricCode(nModeAddArea, position));
        mModeAddDevGridviewAdapterArray[nModeAddArea].notifyDataSetChanged();
    }

    /**
     * Works only on a device already in the mode. After confirmation, it calls AddDevToModeUnit
     * once more for that device's code.
     */
    private void onModeReAddItemClick(final int nModeAddArea, final int position) {
        // Stored in fields because the dialog's confirm button runs later and reads area and
        // position from these fields, not from the parameters.
        mReAddDevPosition = position;
        mReAddDevModeIndex = nModeAddArea;
        if (1 == mModeData.getDevSelectStateFromModeUnitByDev(mCurrentModeIndex, mAreaData.getElectricCode(nModeAddArea, position))) {
            new AlertDialog.Builder(this).setTitle(getString(R.string.text_re_add_dev_to_mode_control))
                    .setPositiveButton(getString(R.string.btn_sure), new android.content.DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            mModeData.AddDevToModeUnit(mCurrentModeIndex,
                                    mAreaData.getElectricCode(mReAddDevModeIndex, mReAddDevPosition));

                        }

                    }).setNegativeButton(getString(R.string.btn_cancel), null).show();

            mModeAddDevGridviewAdapterArray[nModeAddArea].notifyDataSetChanged();


        }
    }

    /**
     * Shows a toast and changes nothing.
     */
    public void onModeUploadImages(View v) {
        Toast.makeText(this, getString(R.string.text_next_version_function),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Adapter for one area's add-device grid. Each item map holds icon, name, check-mark drawable
     * id and area index under the keys given in from. The check mark is not stored; it is
     * recomputed from ModeData on every getView, so notifyDataSetChanged is enough to reflect a
     * toggle.
     */
    public class NewModeAddDevGridviewAdapter extends BaseAdapter {

        private Context mContext;
        private LayoutInflater mInflater;
        private ArrayList<HashMap<String, Object>> mAppList;
        private buttonViewHolder holder;
        private String[] keyString;
        private int[] valueViewID;
        private int valueGridViewID;

        public NewModeAddDevGridviewAdapter(Context c) {
            mContext = c;
        }

        /**
         * from and to are copied, so later changes to the caller's arrays do not affect this
         * adapter. to needs three ids, for icon, name and check mark; from needs four keys.
         */
        public NewModeAddDevGridviewAdapter(Context c, ArrayList<HashMap<String, Object>> appList, int resource,
                                            String[] from, int[] to) {
            mAppList = appList;
            mContext = c;
            mInflater = LayoutInflater.from(mContext);
            keyString = new String[from.length];
            valueViewID = new int[to.length];
            valueGridViewID = resource;
            System.arraycopy(from, 0, keyString, 0, from.length);
            System.arraycopy(to, 0, valueViewID, 0, to.length);
        }

        public int getCount() {
            return mAppList.size();
        }

        /**
         * Returns the position itself, not the item map.
         */
        public Object getItem(int position) {

            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public void changeItem() {
            notifyDataSetChanged();
        }

        /**
         * Reuses the holder stored in a recycled view's tag and inflates only when no view is
         * given.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView != null) {
                holder = (buttonViewHolder) convertView.getTag();
            } else {
                convertView = mInflater.inflate(valueGridViewID, null);
                holder = new buttonViewHolder();
                holder.devImage = (ImageView) convertView.findViewById(valueViewID[0]);
                holder.devName = (TextView) convertView.findViewById(valueViewID[1]);
                holder.selectView = (ImageView) convertView.findViewById(valueViewID[2]);
                convertView.setTag(holder);
            }
            HashMap<String, Object> appInfo = mAppList.get(position);
            if (appInfo != null) {
                String aname = (String) appInfo.get(keyString[1]);
                Drawable devImage = (Drawable) appInfo.get(keyString[0]);
                // The cast unboxes, so every item must carry an Integer under the third key.
                int selectId = (Integer) appInfo.get(keyString[2]);

                // The area index is kept on the holder so the selection lookup below pairs it with
                // this tile's position.
                holder.areaIndex = (Integer) appInfo.get(keyString[3]);
                holder.devName.setText(aname);
                holder.devImage.setImageDrawable(devImage);
                // The device code comes from the area index and the position within the area, the
                // same pair onModeAddItemClick uses. A selection state of 1 shows the stored
                // drawable; anything else shows R.drawable.none.
                if (1 == mModeData.getDevSelectStateFromModeUnitByDev(mCurrentModeIndex,
                        mAreaData.getElectricCode(holder.areaIndex, position)))
                    holder.selectView.setImageDrawable(holder.selectView.getResources().getDrawable(selectId));
                else
                    holder.selectView.setImageDrawable(holder.selectView.getResources().getDrawable(R.drawable.none));
            }
            return convertView;
        }

        /**
         * Holds the three views of one tile plus the area index of the item last bound to it.
         */
        private class buttonViewHolder {
            private ImageView devImage;
            private TextView devName;
            private ImageView selectView;
            private int areaIndex;

        }

    }

    /**
     * Builds a new dialog on every call and replaces mDelayTimeEditText and mDelayTimedialog, so
     * the button handlers act on the newest dialog. imm is fetched here to hide the keyboard when
     * the dialog closes.
     */
    public void showDelayTimeDialog() {
        // Inflates the dialog layout and finds its field and three buttons before wiring them.
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.set_delay_time_dialog, (ViewGroup) findViewById(R.id.delay_time_dialog));
        mDelayTimeEditText = (EditText) layout.findViewById(R.id.set_delay_time_dialog_editview);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        Button b = (Button) layout.findViewById(R.id.set_delay_time_sure);
        b.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty or unreadable field, or more than 60 seconds, is rejected and the dialog
                // stays open.
                if (mDelayTimeEditText.getText().toString().length() == 0) {
                    Toast.makeText(getApplicationContext(), getString(R.string.text_time_cannot_null), Toast.LENGTH_SHORT).show();
                } else {
                    Double nTime;
                    try {
                        nTime = Double.parseDouble(mDelayTimeEditText.getText().toString());
                    } catch (NumberFormatException e) {
                        Toast.makeText(getApplicationContext(), getString(R.string.text_time_cannot_null), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The limit is strict: "60" is accepted and "60.5" is rejected. Decimal input
                    // parses, so "2.5" is stored as 2.5.
                    if (nTime > 60) {
                        Toast.makeText(getApplicationContext(), getString(R.string.text_time_cannot_below_60sec), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The delay is stored for the mapped unit index from the last tap. The grid is
                    // rebuilt to show the new value, and only then are the keyboard hidden and the
                    // dialog closed.
                    mModeData.updateDelayTime(mCurrentModeIndex, mCurrentSelectEditItem, nTime);
                    showModeEditStateView(mCurrentModeIndex);
                    imm.hideSoftInputFromWindow(mDelayTimeEditText.getWindowToken(), 0);
                    mDelayTimedialog.dismiss();
                }

            }
        });
        // Cancel only hides the keyboard and closes the dialog; the stored delay is untouched.
        Button b2 = (Button) layout.findViewById(R.id.set_delay_time_cencel);
        b2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                imm.hideSoftInputFromWindow(mDelayTimeEditText.getWindowToken(), 0);
                mDelayTimedialog.dismiss();
            }
        });
        // Delete removes the delay of the selected device and rebuilds the grid, which drops its
        // delay tile.
        Button b3 = (Button) layout.findViewById(R.id.set_delay_time_delete);
        b3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                mModeData.delDelayTime(mCurrentModeIndex, mCurrentSelectEditItem);
                showModeEditStateView(mCurrentModeIndex);
                imm.hideSoftInputFromWindow(mDelayTimeEditText.getWindowToken(), 0);
                mDelayTimedialog.dismiss();
            }
        });


        // The builder is kept in a field, but only the dialog it creates is used afterwards.
        mSetDelayTimedialog = new AlertDialog.Builder(this).setTitle(getString(R.string.text_delay_time))
                .setView(layout);
        mDelayTimedialog = mSetDelayTimedialog.create();

        mDelayTimedialog.show();
    }

    /**
     * Adapter for both the device grid and the picture grid. Items are maps with a Drawable under
     * the first key and a String under the second. Any literal "null" is removed from the text
     * before display.
     */
    public class modeDevEditAdapter extends BaseAdapter {

        private Context mContext;
        private LayoutInflater mInflater;
        private ArrayList<HashMap<String, Object>> mAppList;
        private ImageViewHolder holder;
        private String[] keyString;
        private int[] valueViewID;
        private int mResource;

        /**
         * from and to are copied. to must hold the ids of an ImageView and a TextView, in that
         * order.
         */
        public modeDevEditAdapter(Context c, ArrayList<HashMap<String, Object>> appList, int resource,
                                  String[] from, int[] to) {
            mAppList = appList;
            mContext = c;
            mResource = resource;
            mInflater = LayoutInflater.from(mContext);
            keyString = new String[from.length];
            valueViewID = new int[to.length];
            System.arraycopy(from, 0, keyString, 0, from.length);
            System.arraycopy(to, 0, valueViewID, 0, to.length);
        }

        public int getCount() {
            return mAppList.size();
        }

        /**
         * Unlike the add-device adapter, this returns the item map itself.
         */
        public Object getItem(int position) {

            return mAppList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses the recycled view's holder when there is one; otherwise it inflates mResource and
         * stores a new holder in the tag.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView != null) {
                holder = (ImageViewHolder) convertView.getTag();
            } else {
                convertView = mInflater.inflate(mResource, null);
                holder = new ImageViewHolder();
                holder.devImage = (ImageView) convertView.findViewById(valueViewID[0]);
                holder.nameText = (TextView) convertView.findViewById(valueViewID[1]);
                convertView.setTag(holder);
            }
            HashMap<String, Object> appInfo = mAppList.get(position);
            if (appInfo != null) {
                // The text must not be null. Both builders always put a String here, such as "7"
                // for picture 7.
                String name = (String) appInfo.get(keyString[1]);
                // A device with no area name was joined as its name, a newline and the text
                // "null". Stripping "null" leaves just the name followed by an empty line.
                if (name.contains("null"))
                    name = name.replace("null", "");
                holder.nameText.setText(name.replace("null", ""));

                Drawable modeButtonDrawable = (Drawable) appInfo.get(keyString[0]);

                holder.devImage.setImageDrawable(modeButtonDrawable);

            }
            return convertView;
        }

        /**
         * Caches the icon and text views of one tile.
         */
        private class ImageViewHolder {
            private ImageView devImage;
            private TextView nameText;

        }

    }


}
