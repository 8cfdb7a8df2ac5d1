/*
 * Drives SystemSetupActivity after a local login. Zones and devices are added, edited and deleted
 * by typing into its fields and clicking its buttons. The results are checked in the toasts, in
 * the text rows of system_setup_list, and in the AreaData a fresh DataControl returns. open gives
 * every test a new panel, so the rows start empty. The helpers wait through TestPanel.waitFor
 * because the rows change only after queued work runs on the main looper.
 */
package com.peldevia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bratetor.data.AreaData;
import com.bratetor.data.DataControl;
import com.peldevia.main.activity.SystemSetupActivity;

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
import org.robolectric.shadows.ShadowToast;

/** The system setup screen after a local login on the panel stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class SystemSetupActivityTest {
    private SystemSetupActivity mActivity;
    /**
     * Read from a new DataControl after login, so the checks see the saved zone and device data
     * rather than the screen.
     */
    private AreaData mAreaData;

    @Before
    public void open() {
        TestPanel.newPanel("");
        assertEquals(2, TestPanel.login("home", "", false));
        mActivity = Robolectric.buildActivity(SystemSetupActivity.class).setup().get();
        mAreaData = new DataControl().getAreaData();
    }

    private void text(int id, String text) {
        ((EditText) mActivity.findViewById(id)).setText(text);
    }

    private void click(int id) {
        mActivity.findViewById(id).performClick();
    }

    private boolean toastShown(int textId) {
        // Compares the latest toast with a string resource, so it matches whichever toast came
        // last.
        return mActivity.getString(textId).equals(ShadowToast.getTextOfLatestToast());
    }

    /** The texts of the list's rows: zone headers and "name  (type)" device rows. */
    private List<String> rows() {
        LinearLayout list = (LinearLayout) mActivity.findViewById(R.id.system_setup_list);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every child must be a TextView; any other view makes the cast throw.
            rows.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return rows;
    }

    private void waitForRows(String... expected) {
        // Fails unless the rows equal expected exactly and in order within 10 s.
        assertTrue(TestPanel.waitFor(() -> rows().equals(Arrays.asList(expected)), 10000));
    }

    private void addZone(String name) {
        text(R.id.system_setup_area_name, name);
        click(R.id.system_setup_add_area);
        // The zone toast is checked right after the click, before waiting for the rows.
        assertTrue(toastShown(R.string.toast_text_add_area_successed));
        assertTrue(TestPanel.waitFor(() -> rows().contains(name), 10000));
    }

    /**
     * type is the spinner position: 3 shows as "(插座)", 6 as "(空调)" and 20 as "(摄像头)", as
     * addDevicesWithCameraUid checks.
     */
    private void addDevice(String name, int type) {
        text(R.id.system_setup_dev_name, name);
        ((Spinner) mActivity.findViewById(R.id.system_setup_dev_type)).setSelection(type);
        click(R.id.system_setup_add_dev);
        // Unlike in addZone, the device toast is checked only after its row appears.
        assertTrue(TestPanel.waitFor(() -> rows().stream().anyMatch(r -> r.startsWith(name + "  (")), 10000));
        assertTrue(toastShown(R.string.toast_text_add_dev_successed));
    }

    /** Taps the device row that shows that name. */
    private void select(String name) {
        LinearLayout list = (LinearLayout) mActivity.findViewById(R.id.system_setup_list);
        // A name that is not shown gives index -1; getChildAt then returns null and performClick
        // throws.
        list.getChildAt(rows().indexOf(name)).performClick();
    }

    @Test
    public void addZone() {
        addZone("客厅");
        // The first zone is stored at index 0.
        assertEquals("客厅", mAreaData.getAreaName(0));
        waitForRows("客厅");
    }

    @Test
    public void addDevicesWithCameraUid() throws Exception {
        addZone("客厅");
        addDevice("吊灯", 3);
        addDevice("空调", 6);
        // The scanned UID is set before a new activity is built, so the camera added next gets it.
        DataControl.setnScanResult("CAM-UID-1");
        mActivity = Robolectric.buildActivity(SystemSetupActivity.class).setup().get();
        addDevice("摄像头", 20);
        // Zone 0, device 2: the third device added, the camera.
        int code = mAreaData.getElectricCode(0, 2);
        // The camera data under that device's code must hold the scanned UID.
        assertTrue(TestPanel.waitFor(() -> "CAM-UID-1".equals(new DataControl().getCameraData().getCameraUid(code)), 10000));
        waitForRows("客厅", "吊灯  (插座)", "空调  (空调)", "摄像头  (摄像头)");
        StartAppTest.screenshot(mActivity, "system_setup");
    }

    @Test
    public void renameDevice() {
        addZone("客厅");
        addZone("卧室");
        addDevice("吊灯", 3);
        select("吊灯  (插座)");
        text(R.id.system_setup_dev_name, "台灯");
        ((Spinner) mActivity.findViewById(R.id.system_setup_dev_area)).setSelection(1);
        ((Spinner) mActivity.findViewById(R.id.system_setup_dev_type)).setSelection(5);
        // Area position 1 moves the device into 卧室 and type 5 shows it as "(LED灯)", so its row now
        // follows the 卧室 header.
        click(R.id.system_setup_edit_dev);
        waitForRows("客厅", "卧室", "台灯  (LED灯)");
        assertTrue(toastShown(R.string.toast_text_edit_dev_successed));
    }

    @Test
    public void deleteDevice() {
        addZone("客厅");
        addDevice("吊灯", 3);
        select("吊灯  (插座)");
        click(R.id.system_setup_del_dev);
        waitForRows("客厅");
        assertTrue(toastShown(R.string.toast_text_delete_dev_successed));
    }

    @Test
    public void emptyDeviceNameRefused() {
        addZone("客厅");
        text(R.id.system_setup_dev_name, "");
        click(R.id.system_setup_add_dev);
        assertTrue(toastShown(R.string.toast_text_input_dev_name));
        // Runs the looper for 0.5 s, so a device added late would show before the rows are
        // checked.
        TestPanel.waitFor(() -> false, 500);
        waitForRows("客厅");
    }
}
