/*
 * Robolectric tests of the mode list on the main screen and of ModeSetActivity. Before each test,
 * the panel is given one zone with a lamp and a curtain through SmartSocket. After each save, the
 * tests read the panel's mode files back and compare them byte for byte with RECORD and CONTROL.
 * openMain can store mode 0, then logs in and shows the mode grid. started builds the editor from
 * the intent the main screen started for a result, and close waits for the editor to finish and
 * hands its result code back to the main screen.
 */
package com.peldevia.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.peldevia.main.activity.FragmentChangeActivity;
import com.peldevia.main.activity.ModeSetActivity;
import com.touchhome.net.SmartSocket;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen's mode list and ModeSetActivity after a local login on the panel stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class ModeScreensTest {
    /**
     * The panel address as ASCII bytes, the form every SmartSocket call here takes.
     */
    private static final byte[] IP = TestPanel.IP.getBytes(StandardCharsets.US_ASCII);
    /** Mode 0 "起床": lamp (code 1) on with 10 s after it, curtain (2) open; Monday, Friday, timer on, 07:30. */
    private static final byte[] RECORD = put(new byte[28], 0, "起床", 6, 1, 0, 7, 30, 0x91, 2);
    /**
     * Compared with the first 17 bytes of mode control file 0.
     */
    private static final byte[] CONTROL = { 2, 1, 1, 0, 0, 0, 100, 0, 0, 2, 2, 0, 0, 0, 0, 0, 0 };
    private FragmentChangeActivity main;
    private GridView modes;
    private ModeSetActivity set;

    /** Zone "客厅" with a lamp (type 4) and a curtain (type 0) on the panel. */
    @Before
    public void panel() {
        TestPanel.newPanel("");
        // Device records are 40 bytes and start at offset 1, each with its name 8 bytes in: the
        // lamp at 1 and the curtain at 41.
        byte[] devices = put(new byte[6000], 1, "台灯", 8, 1, 4, 1); // code, type, zone
        // Byte 0 is set after put, because put writes from offset 1. It is set to 2, the number of
        // records.
        devices[0] = 2;
        put(devices, 41, "窗帘", 8, 2, 0, 1);
        // The zone record has head 1, 1 and its name at offset 5.
        SmartSocket.DownZoneInfo(IP, TestPanel.PORT, put(new byte[1000], 0, "客厅", 5, 1, 1), 1000);
        SmartSocket.DownElectricFile(IP, TestPanel.PORT, devices, devices.length);
    }

    /**
     * Writes each head value at at, at+1 and so on, keeping its low 8 bits, then the UTF-8 name at
     * at+nameAt. It returns the same array so calls can chain. Nothing after the name is cleared,
     * so a shorter name leaves old bytes behind. 早安 over 起床 replaces all 6 name bytes.
     */
    private static byte[] put(byte[] b, int at, String name, int nameAt, int... head) {
        for (int i = 0; i < head.length; i++)
            b[at + i] = (byte) head[i];
        byte[] t = name.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(t, 0, b, at + nameAt, t.length);
        return b;
    }

    /** The panel's mode file (-1) or mode control file m, its first n bytes. */
    private static byte[] file(int m, int n) {
        return Arrays.copyOf(m < 0 ? SmartSocket.GetElectricModeFile(IP, TestPanel.PORT)
                : SmartSocket.GetElectricModeConFile(IP, TestPanel.PORT, m), n);
    }

    /** Logs in and shows the mode list (menu row 0), mode 0 stored or not. */
    private void openMain(boolean stored) {
        if (stored) {
            SmartSocket.DownElectricModeFile(IP, TestPanel.PORT, RECORD, 28);
            SmartSocket.DownElectricModeConFile(IP, TestPanel.PORT, CONTROL, 0);
        }
        assertEquals(2, TestPanel.login("家", "", false));
        main = Robolectric.buildActivity(FragmentChangeActivity.class).setup().get();
        // Shows the mode list (content 0) directly rather than through the menu, then idles 600 ms
        // so the grid is filled.
        main.switchContent(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        modes = (GridView) main.findViewById(R.id.mode_frame_gridview);
    }

    private static String tile(GridView grid, int position) {
        // Each grid item is a map, and the tile text is stored under "ItemText".
        return (String) ((Map<?, ?>) grid.getAdapter().getItem(position)).get("ItemText");
    }

    private void started() {
        // The add button and a long press both start the editor for a result, possibly after some
        // delay. peek leaves the intent queued so that close can take it later.
        assertTrue(TestPanel.waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null, 5000));
        // The editor is built from the very intent the main screen sent, so it gets that intent's
        // extras, such as which mode to edit.
        set = Robolectric.buildActivity(ModeSetActivity.class, shadowOf(main).peekNextStartedActivityForResult().intent)
                .setup().get();
    }

    private void edit() {
        // A long press on tile 0 opens mode 0 in the editor; the view argument may be null here.
        modes.getOnItemLongClickListener().onItemLongClick(modes, null, 0, 0);
        started();
    }

    private void click(int id) {
        set.findViewById(id).performClick();
    }

    /** The editor closes; the main screen gets its result. */
    private int close() {
        // Saving finishes the editor only after the panel has answered, so the test waits up to
        // 10000.
        assertTrue(TestPanel.waitFor(set::isFinishing, 10000));
        int result = shadowOf(set).getResultCode();
        // Robolectric does not deliver the result on its own, so the main screen's
        // onActivityResult is fed the original intent and the editor's code.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, result, null);
        return result;
    }

    private GridView stateGrid() {
        click(R.id.modeActivity_function_setDevEdit_btn);
        return (GridView) set.findViewById(R.id.modeActivity_function_setDevState_gridview);
    }

    private GridView zoneGrid() {
        click(R.id.modeActivity_function_setDevAdd_btn);
        // The add panel's second child is the zone grid; its tiles are the zone's devices.
        return (GridView) ((ViewGroup) set.findViewById(R.id.modeActivity_function_modeAddDev)).getChildAt(1);
    }

    private EditText name() {
        return (EditText) set.findViewById(R.id.modeActivity_function_name);
    }

    /**
     * Fills in and confirms the latest dialog, the delay dialog. It returns the dialog so callers
     * can check whether a refused value kept it open.
     */
    private static Dialog delay(String seconds) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.set_delay_time_dialog_editview)).setText(seconds);
        dialog.findViewById(R.id.set_delay_time_sure).performClick();
        return dialog;
    }

    @Test
    public void addAModeSaveItAndFindItAfterARefresh() throws Exception {
        openMain(false);
        main.findViewById(R.id.mode_frame_add_btn).performClick();
        started();
        name().setText("起床");
        GridView area = zoneGrid();
        // Tile 0 is the lamp and tile 1 the curtain. In the state grid built from them, the lamp
        // is at 0, the lamp's delay tile at 1 once add_timer is pressed, and the curtain at 2.
        area.performItemClick(null, 0, 0); // the lamp
        area.performItemClick(null, 1, 1); // the curtain
        GridView state = stateGrid();
        state.performItemClick(null, 0, 0);
        click(R.id.ModeDevEditState_btn8); // on
        click(R.id.modeActivity_function_add_timer);
        state.performItemClick(null, 1, 1); // the lamp's delay tile
        delay("10");
        state.performItemClick(null, 2, 2);
        click(R.id.ModeDevEditState_btn8); // open
        click(R.id.modeActivity_function_setTime_btn);
        click(R.id.modeActivity_function_setTime_checkBoxMon);
        click(R.id.modeActivity_function_setTime_checkBoxFir);
        click(R.id.modeActivity_function_time_checkbox);
        click(R.id.modeActivity_function_time_control);
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 30);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        StartAppTest.screenshot(set, "mode_set");

        // The mode file's reply (5006) sends the control file, whose reply (5008) ends with 110.
        click(R.id.modeActivity_function_save);
        assertEquals(110, close());
        assertArrayEquals(RECORD, file(-1, 28));
        assertArrayEquals(CONTROL, file(0, 17));
        assertEquals("起床", tile(modes, 0));

        // Clears the app's copy of the mode file before the refresh. Tile 0 can then only say 起床
        // if the refresh loaded it back from the panel.
        new com.bratetor.data.DataControl().getModeData().refreshModeData(new byte[448]);
        main.switchContent(6); // menu row "refresh"
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(TestPanel.waitFor(() -> !progress.isShowing(), 30000));
        assertEquals("起床", tile(modes, 0));
        StartAppTest.screenshot(main, "modes");
    }

    @Test
    public void aTapRunsTheMode() {
        openMain(true);
        modes.performItemClick(null, 0, 0);
        assertTrue(TestPanel.waitFor(() -> {
            byte[] status = SmartSocket.GetElectricStatusFile(IP, TestPanel.PORT);
            // Running the mode must change the panel's status file at bytes 4 and 8 within 5000.
            return status[4] == 1 && status[8] == 2;
        }, 5000));
        assertEquals("已执行模式：起床", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void renameAMode() {
        openMain(true);
        edit();
        assertEquals("起床", name().getText().toString());
        assertEquals(3, stateGrid().getCount());
        name().setText("早安");
        click(R.id.modeActivity_function_save);
        assertEquals(110, close());
        assertEquals("早安", tile(modes, 0));
        // RECORD is cloned because put changes the array it is given, and RECORD is shared by
        // every test.
        assertArrayEquals(put(RECORD.clone(), 0, "早安", 6), file(-1, 28));
        assertArrayEquals(CONTROL, file(0, 17));
    }

    @Test
    public void aCancelledEditChangesNothing() {
        openMain(true);
        // The whole 448-byte mode file is kept, so any write made by the cancelled edit shows up.
        byte[] before = file(-1, 448);
        edit();
        name().setText("改了");
        // Clicking a device that is already in the mode takes it out again.
        zoneGrid().performItemClick(null, 0, 0); // takes the lamp out
        click(R.id.modeActivity_function_back);
        assertEquals(Activity.RESULT_CANCELED, close());
        assertEquals("起床", tile(modes, 0));
        assertArrayEquals(before, file(-1, 448));
    }

    @Test
    public void deleteAMode() {
        openMain(true);
        edit();
        click(R.id.modeActivity_function_del);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(110, close());
        assertEquals(0, modes.getCount());
        // Byte 0 of mode 0's record, 1 in RECORD, must be 0 once the mode is deleted.
        assertEquals(0, file(-1, 1)[0]);
    }

    @Test
    public void theDelayDialogRefusesEmptyUnreadableAndOverSixtyValues() {
        openMain(true);
        edit();
        GridView state = stateGrid();
        state.performItemClick(null, 1, 1); // the lamp's delay tile
        // The dialog opens with the stored delay, shown as 10.0.
        assertEquals("10.0", ((EditText) ShadowDialog.getLatestDialog()
                .findViewById(R.id.set_delay_time_dialog_editview)).getText().toString());
        // Each refused value leaves the dialog open. An empty value and one over 60 each show
        // their own toast. For ".", only the open dialog is checked.
        assertTrue(delay("").isShowing());
        assertEquals(set.getString(R.string.text_time_cannot_null), ShadowToast.getTextOfLatestToast());
        assertTrue(delay(".").isShowing());
        assertTrue(delay("75").isShowing());
        assertEquals(set.getString(R.string.text_time_cannot_below_60sec), ShadowToast.getTextOfLatestToast());
        // After the three refusals, the delay tile still shows the stored 10.0 seconds.
        assertEquals("10.0秒", tile(state, 1));
    }

    /** Each option label of the RGB lamp (type 5) and the ribbon lamp (type 16) stands beside the button that stores the option it names. */
    @Test
    public void eachOptionLabelStoresTheOptionItNames() {
        // Replaces panel()'s device file with two records, type 5 at offset 1 and type 16 at
        // offset 41, in the same zone.
        byte[] devices = put(put(new byte[6000], 1, "彩灯", 8, 1, 5, 1), 41, "灯带", 8, 2, 16, 1);
        devices[0] = 2;
        SmartSocket.DownElectricFile(IP, TestPanel.PORT, devices, devices.length);
        openMain(false);
        main.findViewById(R.id.mode_frame_add_btn).performClick();
        started();
        GridView zone = zoneGrid();
        zone.performItemClick(null, 0, 0);
        // Only the position matters for these clicks; the id is passed as 0.
        zone.performItemClick(null, 1, 0);
        GridView state = stateGrid();
        for (int d = 0; d < 2; d++) {
            state.performItemClick(null, d, 0);
            for (int k = 1; k <= 9; k++) {
                // The labels ModeDevEditState_num1 to num9 are looked up by name. The first child
                // of each label's parent is the button that the label names.
                TextView label = (TextView) set.findViewById(set.getResources().getIdentifier(
                        "ModeDevEditState_num" + k, "id", set.getPackageName()));
                ((ViewGroup) label.getParent()).getChildAt(0).performClick();
                // Reopening the device tile reloads the stored state into
                // ModeDevEditState_devState. That text must equal the label beside the button just
                // pressed.
                state.performItemClick(null, d, 0); // reopened: the state the mode now stores
                assertEquals(label.getText().toString(),
                        ((TextView) set.findViewById(R.id.ModeDevEditState_devState)).getText().toString());
            }
        }
    }
}
