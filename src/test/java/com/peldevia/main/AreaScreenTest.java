/*
 * Drives the zone screen and the type screen of FragmentChangeActivity against a panel that
 * TestPanel resets, checking that each button press reaches the panel's status file and that the
 * screens show what the panel reports back. setUp has to run in a fixed order: log in, download
 * the zone file and wait for its handler message, download the device file and wait again, add
 * air-conditioner button names and a camera, log in again so DataControl reloads all of it, and
 * only then build the activity. The helpers find a DeviceFragment through the activity's mContent
 * array, expand a group and click a device row, and search the control body for a visible button
 * by its label. The tests then compare the panel's state bytes, read through SmartSocket, with the
 * bytes each control should send.
 */
package com.peldevia.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.bratetor.data.AreaData;
import com.bratetor.data.DataControl;
import com.peldevia.main.activity.AreaEditActivity;
import com.peldevia.main.activity.FragmentChangeActivity;
import com.peldevia.main.activity.LeftMenuActivity;
import com.peldevia.main.fragments.DeviceFragment;
import com.touchhome.net.SmartSocket;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The area and style screens with their device controls, and zone editing, on the panel stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AreaScreenTest {
    /**
     * Zone ids are given in array order, 1 to 3, so 客厅 becomes group 0 on the zone screen and
     * DEVICES' third column refers to these ids.
     */
    private static final String[] ZONES = { "客厅", "卧室", "储藏室" };
    /** {code, type, zone id}: zone 1 lamp, curtain, air conditioner; zone 2 one of every other control; zone 3 empty. */
    private static final int[][] DEVICES = { { 1, 10, 1 }, { 2, 0, 1 }, { 3, 6, 1 }, { 4, 5, 2 }, { 5, 16, 2 },
            { 6, 14, 2 }, { 7, 7, 2 }, { 8, 8, 2 }, { 9, 9, 2 }, { 10, 17, 2 }, { 11, 18, 2 }, { 12, 33, 2 },
            { 13, 34, 2 }, { 14, 36, 2 }, { 15, 12, 2 }, { 16, 35, 2 }, { 17, 20, 2 } };
    /**
     * setUp copies these nine names into 16-byte slots after a leading code byte, so the record is
     * 1 + 9 × 16 = 145 bytes; the air conditioner's control offers these labels.
     */
    private static final String[] AIR = { "制冷", "制热", "除湿", "送风", "睡眠", "自动", "强劲", "静音", "节能" };

    /**
     * Holds msg.what of every message DataControl posts to setUp's handler. setUp polls it for the
     * completion codes of the two file downloads.
     */
    private final List<Integer> mMessages = new ArrayList<Integer>();
    private FragmentChangeActivity mMain;
    /**
     * Kept so that statusFollowsThePanelAfterTheScreenWentOff can deliver a second start command
     * to the same service instance.
     */
    private ServiceController<MainService> mService;

    @Before
    public void setUp() throws Exception {
        // A fresh panel with an empty password; the returned context is the one DataControl's
        // handler is registered with.
        Context context = TestPanel.newPanel("");
        // The service receives the panel's status broadcasts (0xA0).
        mService = Robolectric.buildService(MainService.class).create().startCommand(0, 1);
        DataControl data = new DataControl();
        // The handler runs on the main looper, so mMessages only grows while that looper is
        // processing messages.
        data.setControlHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                mMessages.add(msg.what);
            }
        }, context);
        // 2 is the result of every successful login in these tests. This first login gives
        // DataControl the panel address before any file is sent.
        assertEquals(2, TestPanel.login("家", "", false));
        // Zone file layout: a count byte, then one 36-byte record per zone from offset 1; for
        // example zone 2 (i = 1) fills bytes 37 to 72.
        byte[] zones = new byte[1000];
        zones[0] = (byte) ZONES.length;
        for (int i = 0; i < ZONES.length; i++) {
            byte[] r = data.getAreaData().getAddAreaInfo(ZONES[i], i);
            // Overwrites the record's first byte with the 1-based zone id that DEVICES points at.
            r[0] = (byte) (i + 1);
            System.arraycopy(r, 0, zones, 1 + 36 * i, 36);
        }
        data.DownArea(zones);
        // DownArea and DownElectricFile hand their file over in one static field: one at a time.
        assertTrue(TestPanel.waitFor(() -> mMessages.contains(5024), 10000));
        // Device file layout: a count byte, then 40-byte records with the code at +0, the type at
        // +1, the zone id at +2 and the UTF-8 name from +8. The last device (i = 16) starts at 1 +
        // 640 = 641.
        byte[] devices = new byte[6000];
        devices[0] = (byte) DEVICES.length;
        for (int i = 0; i < DEVICES.length; i++) {
            int o = 1 + 40 * i;
            devices[o] = (byte) DEVICES[i][0];
            devices[o + 1] = (byte) DEVICES[i][1];
            devices[o + 2] = (byte) DEVICES[i][2];
            byte[] name = ("设备" + DEVICES[i][0]).getBytes(StandardCharsets.UTF_8);
            System.arraycopy(name, 0, devices, o + 8, name.length);
        }
        data.DownElectricFile(devices);
        assertTrue(TestPanel.waitFor(() -> mMessages.contains(5022), 10000));
        // Byte 0 is the device code 3, the air conditioner in zone 1; the names follow from offset
        // 1.
        byte[] air = new byte[145];
        air[0] = 3;
        for (int k = 0; k < 9; k++) {
            byte[] name = AIR[k].getBytes(StandardCharsets.UTF_8);
            System.arraycopy(name, 0, air, 1 + 16 * k, name.length);
        }
        assertTrue(data.AddAirName(air) > 0);
        // Ties camera CAM-0017 to device 17, the last row of DEVICES.
        // eachControlSendsTheCommandOfItsType later reads this uid and user back from the camera
        // screen.
        assertTrue(data.AddVideoInfo(data.getCameraData().getAddCameraInfo(17, "CAM-0017", "admin", "pw")) >= 0);
        // Logging in again reloads zones, devices, air names and the camera into DataControl
        // before the activity reads them.
        assertEquals(2, TestPanel.login("家", "", false));
        mMain = Robolectric.buildActivity(FragmentChangeActivity.class).setup().get();
        // Runs the pending main-looper work so the fragments have their views before any test
        // touches them.
        ShadowLooper.idleMainLooper();
    }

    private DeviceFragment fragment(int index) throws Exception {
        return fragment(mMain, index);
    }

    /**
     * Reads the host's private mContent array through reflection; in these tests index 1 is the
     * zone screen and index 2 the type screen. LoginTest uses this helper too, for a recreated
     * activity.
     */
    static DeviceFragment fragment(android.app.Activity host, int index) throws Exception {
        java.lang.reflect.Field f = host.getClass().getDeclaredField("mContent");
        f.setAccessible(true);
        return (DeviceFragment) ((Fragment[]) f.get(host))[index];
    }

    /**
     * The group must be expanded first, because a child's flat position only exists once its group
     * is open. For example, child 2 of an expanded group 0 sits at flat position 3, after the
     * header at 0 and children at 1 and 2.
     */
    private static void open(DeviceFragment fragment, int zone, int device) {
        ExpandableListView list = (ExpandableListView) fragment.getView().findViewById(R.id.device_frame_listview);
        list.expandGroup(zone);
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(zone, device)), 0);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search that returns the first shown Button whose text equals label, or null. The
     * isShown check skips buttons that belong to other device types' controls and are hidden in
     * the same body.
     */
    private static Button button(View view, String label) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(label) && view.isShown()) {
            return (Button) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button b = button(((ViewGroup) view).getChildAt(i), label);
            if (b != null) {
                return b;
            }
        }
        return null;
    }

    /**
     * Fails with the label as its message when no visible button carries it.
     */
    private static void press(DeviceFragment fragment, String label) {
        Button b = button(fragment.getView().findViewById(R.id.device_control_body), label);
        assertNotNull(label, b);
        b.performClick();
    }

    private static String text(DeviceFragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    /** The state the panel keeps for a device: command and three values. */
    private static byte[] panelState(int code) {
        byte[] status = SmartSocket.GetElectricStatusFile(DataControl.mByteIp, TestPanel.PORT);
        return Arrays.copyOfRange(status, 4 * code, 4 * code + 4);
    }

    /**
     * Polls for up to 5 s, because the status line changes only once the panel's reply arrives.
     */
    private static boolean statusShows(DeviceFragment fragment, String status) {
        return TestPanel.waitFor(() -> text(fragment, R.id.device_control_status).equals("状态：" + status), 5000);
    }

    @Test
    public void zoneDevicesAreSwitchedAndTheirStatusFollowsThePanel() throws Exception {
        // Index 1 is the zone screen. Opening a device swaps the list for the control view, and
        // the back key swaps it back.
        DeviceFragment area = fragment(1);
        assertTrue(area.isListViewShow());
        open(area, 0, 0);
        assertFalse(area.isListViewShow());
        assertEquals("设备1", text(area, R.id.device_control_name));
        press(area, "开");
        assertTrue(statusShows(area, "开"));
        press(area, "关");
        assertTrue(statusShows(area, "关"));
        mMain.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(area.isListViewShow());

        open(area, 0, 1);
        press(area, "开");
        assertTrue(statusShows(area, "开"));
        press(area, "停");
        assertTrue(statusShows(area, "停"));
        // Returns to the list directly, without a key event, before the next device is opened.
        area.changeControlView(-1);

        open(area, 0, 2);
        press(area, "除湿");
        assertTrue(statusShows(area, "除湿"));
        StartAppTest.screenshot(mMain, "area_air");
        area.changeControlView(-1);
        ShadowLooper.idleMainLooper();
        // With group 0 still expanded, row 3 is its third device, the air conditioner; the list
        // row shows the mode name the panel reported.
        View row = ((ExpandableListView) area.getView().findViewById(R.id.device_frame_listview)).getChildAt(3);
        assertEquals("除湿", ((TextView) row.findViewById(R.id.device_item_status)).getText().toString());
        StartAppTest.screenshot(mMain, "area_list");
    }

    /** The screen going off starts MainService again, as Android does; the zone screen still hears the panel. */
    @Test
    public void statusFollowsThePanelAfterTheScreenWentOff() throws Exception {
        // The screen-off broadcast makes the app start MainService; the test then passes that
        // started intent to the existing service as start id 2.
        mMain.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        mService.withIntent(shadowOf(mMain.getApplication()).getNextStartedService()).startCommand(0, 2);
        mMain.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper();
        DeviceFragment area = fragment(1);
        open(area, 0, 0);
        press(area, "开");
        assertTrue(statusShows(area, "开"));
        press(area, "关");
        assertTrue(statusShows(area, "关"));
    }

    /** LeftMenuActivity hosts the same zone screen: its menu button and a device tap work there. */
    @Test
    public void zoneScreenRunsInLeftMenuActivity() throws Exception {
        // Row 1 of the left menu switches LeftMenuActivity to the zone screen; the menu button is
        // pressed before the device row is opened.
        LeftMenuActivity host = Robolectric.buildActivity(LeftMenuActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ((ListView) host.findViewById(R.id.leftmenu_activity_listview)).getChildAt(1)
                .findViewById(R.id.row_layout).performClick();
        ShadowLooper.idleMainLooper();
        DeviceFragment area = fragment(host, 1);
        area.getView().findViewById(R.id.device_frame_menu_btn).performClick();
        open(area, 0, 0);
        assertFalse(area.isListViewShow());
        assertEquals("设备1", text(area, R.id.device_control_name));
    }

    @Test
    public void styleScreenGroupsDevicesByType() throws Exception {
        // Index 2 is the type screen; it is swapped in the same way the app swaps content, by
        // hiding the zone screen and showing this one.
        DeviceFragment style = fragment(2);
        mMain.getSupportFragmentManager().beginTransaction().hide(fragment(1)).show(style).commit();
        ShadowLooper.idleMainLooper();
        ExpandableListView list = (ExpandableListView) style.getView().findViewById(R.id.device_frame_listview);
        assertEquals(DEVICES.length, list.getExpandableListAdapter().getGroupCount());
        // The first group is type 0, whose only device is code 2 in zone 1, so pressing 关 there
        // must show up in panelState(2).
        assertEquals("窗帘 (1)", ((TextView) list.getChildAt(0)).getText().toString());
        StartAppTest.screenshot(mMain, "style");
        open(style, 0, 0);
        press(style, "关");
        // The command byte of device 2 must become 1 on the panel, not only in the displayed
        // status.
        assertTrue(TestPanel.waitFor(() -> panelState(2)[0] == 1, 5000));
        assertTrue(statusShows(style, "关"));
    }

    @Test
    public void zonesAreRenamedReorderedAndDeletedWhenEmpty() throws Exception {
        // The edit button starts AreaEditActivity for a result. Its intent is reused to build the
        // edit screen twice and to deliver the result back to the main screen.
        fragment(1).getView().findViewById(R.id.device_frame_edit_btn).performClick();
        Intent intent = shadowOf(mMain).getNextStartedActivityForResult().intent;
        AreaEditActivity edit = Robolectric.buildActivity(AreaEditActivity.class, intent).setup().get();
        ViewGroup grid = (ViewGroup) edit.findViewById(R.id.layout_area_edit_gridview);
        // The assertions below see the edit screen's changes without a reload, so this object
        // reads the same zone data the activity changes.
        AreaData areas = new DataControl().getAreaData();

        // A long press on 客厅, released over 卧室, swaps them.
        drag(grid, grid.getChildAt(0), grid.getChildAt(1));
        // The drag swapped the first two zones, so index 0 now holds 卧室.
        assertEquals("卧室", areas.getAreaName(0));
        assertEquals("客厅", areas.getAreaName(1));
        StartAppTest.screenshot(edit, "area_edit");

        // 客厅 (now second) holds devices: refused.
        tap(grid, 1);
        // Tapping a zone opens its settings panel, which both the delete and the rename act on.
        assertTrue(edit.findViewById(R.id.area_edit_set).isShown());
        // cancelAreaView deletes the open zone. It refuses here because 客厅 holds three devices,
        // shows the cannot-delete message and leaves 3 zones.
        edit.cancelAreaView(null);
        assertEquals(edit.getString(R.string.alertdialog_text_cannot_delete_area),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(3, areas.getAreaSize());

        // Rename it.
        ((EditText) edit.findViewById(R.id.area_edit_set_name)).setText("大厅");
        // Saving finishes the screen with result code 101 and writes the new name to the panel's
        // zone file.
        edit.saveAreaEditSetView(null);
        assertTrue(edit.isFinishing());
        assertEquals(101, shadowOf(edit).getResultCode());
        assertTrue(TestPanel.waitFor(() -> zoneFile().contains("大厅"), 5000));
        // Delivers result 101 to the main screen so it rebuilds its list. Row 1 is the second
        // group header, which after the swap is 大厅 with its 3 devices.
        shadowOf(mMain).receiveResult(intent, 101, null);
        ShadowLooper.idleMainLooper();
        View row = ((ExpandableListView) fragment(1).getView().findViewById(R.id.device_frame_listview)).getChildAt(1);
        assertEquals("大厅 (3)", ((TextView) row).getText().toString());

        // The empty 储藏室 is deleted.
        edit = Robolectric.buildActivity(AreaEditActivity.class, intent).setup().get();
        grid = (ViewGroup) edit.findViewById(R.id.layout_area_edit_gridview);
        // Position 2 is still 储藏室, which has no devices, so this delete goes through and the panel
        // drops the name.
        tap(grid, 2);
        edit.cancelAreaView(null);
        assertEquals(2, areas.getAreaSize());
        assertTrue(TestPanel.waitFor(() -> !zoneFile().contains("储藏室"), 5000));
        assertTrue(zoneFile().contains("卧室"));
    }

    /**
     * Decodes the whole zone file as UTF-8, so contains finds a zone name at any offset.
     */
    private static String zoneFile() {
        return new String(SmartSocket.GetZoneInfo(DataControl.mByteIp, TestPanel.PORT), StandardCharsets.UTF_8);
    }

    /**
     * Passes the position as the item id as well.
     */
    private static void tap(ViewGroup grid, int position) {
        ((android.widget.AdapterView<?>) grid).performItemClick(grid.getChildAt(position), position, position);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Both events share down time t. The main looper is advanced 1 s between them so the long
     * press fires, and the release lands 5 px inside the target view.
     */
    private static void drag(ViewGroup grid, View from, View to) {
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from.getLeft() + 5, from.getTop() + 5, 0));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, to.getLeft() + 5, to.getTop() + 5, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void eachControlSendsTheCommandOfItsType() throws Exception {
        DeviceFragment area = fragment(1);
        // {zone, device index, device code, button, command, values...} as ModeSetActivity's table.
        Object[][] cases = { { 1, 0, 4, "开", 0xf1, 1 }, { 1, 0, 4, "橙", 0xf2, 0xff, 0x61, 0 }, { 1, 0, 4, "暗", 0xf3, 0x28 },
                { 1, 1, 5, "开", 0xf4 }, { 1, 1, 5, "品红", 0xf1, 5 }, { 1, 2, 6, "上升", 5 }, { 1, 2, 6, "烘干", 0x10 },
                { 1, 3, 7, "开", 0x20 }, { 1, 3, 7, "关", 0x21 }, { 1, 4, 8, "开", 0x20 }, { 1, 5, 9, "播放", 0x16 },
                { 1, 6, 10, "开", 0x16 }, { 1, 7, 11, "开", 1 }, { 1, 8, 12, "开", 1 }, { 1, 9, 13, "开", 1 },
                { 1, 10, 14, "开", 1 }, { 1, 11, 15, "下降", 1 }, { 1, 12, 16, "开", 0x16 }, { 0, 2, 3, "开", 61 },
                { 0, 2, 3, "节能", 70 }, { 0, 1, 2, "关", 1 } };
        // Zone 1 is group index 1 (卧室), whose device at index i has code i + 4. Values after the
        // command are padded with zeros; for example {1, 1, 5, "开", 0xf4} expects {0xf4, 0, 0, 0}
        // at code 5.
        for (Object[] c : cases) {
            open(area, (Integer) c[0], (Integer) c[1]);
            press(area, (String) c[3]);
            byte[] expected = new byte[4];
            for (int i = 4; i < c.length; i++) {
                // Casts through int to byte, so a value such as 0xff is stored as -1, the signed
                // byte the panel file holds.
                expected[i - 4] = (byte) (int) (Integer) c[i];
            }
            int code = (Integer) c[2];
            // The code is copied into a final local so the polling lambda can capture it.
            assertTrue(c[3] + " of " + code, TestPanel.waitFor(() -> Arrays.equals(expected, panelState(code)), 5000));
            if (c[2].equals(4)) {
                StartAppTest.screenshot(mMain, "area_led");
            }
            // Closes the control view so the next case's open starts from the list.
            area.changeControlView(-1);
        }
        // Index 13 of zone 1 is code 17, the camera. It shows no status; its button shows the uid
        // and user from setUp and leaves the panel state all zero.
        open(area, 1, 13);
        assertEquals("", text(area, R.id.device_control_status));
        press(area, "查看摄像头");
        assertEquals("UID：CAM-0017\n用户：admin", text(area, R.id.device_camera_info));
        // Advances the main looper 100 ms so the camera view settles before the screenshot.
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        StartAppTest.screenshot(mMain, "area_camera");
        assertArrayEquals(new byte[4], panelState(17));
    }
}
