/*
 * Calls DataControl's panel operations one by one against a fresh TestPanel, checking the handler
 * code each call posts and then, after a new login reloads the data, what the panel kept. Every
 * test starts with loggedIn, which resets the panel, logs in and wires a new DataControl to
 * handler. got collects msg.what values, and await takes out one matching entry so the same code
 * can be awaited again. Calls that post nothing are followed by barrier, and refresh logs in again
 * so area() and the other getters reflect the panel. The last test also starts MainService so that
 * the panel's UDP broadcasts reach the handler.
 */
package com.peldevia.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bratetor.data.AreaData;
import com.bratetor.data.DataControl;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** DataControl's login load and panel calls against the panel stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DataControlPanelTest {
    /**
     * Filled on the main looper by handler; await removes entries so later waits see only new
     * replies.
     */
    private final List<Integer> got = new ArrayList<Integer>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            got.add(msg.what);
        }
    };
    private DataControl control;
    /**
     * Remembered so that refresh logs in with the same password the panel was created with.
     */
    private String password = "";

    /** A fresh panel, logged in locally, and a DataControl whose replies land in got. */
    private void loggedIn(String password) {
        this.password = password;
        TestPanel.newPanel(password);
        assertEquals(2, TestPanel.login("home", password, false));
        control = new DataControl();
        control.setControlHandler(handler, RuntimeEnvironment.getApplication());
    }

    /**
     * Waits up to 10 s. Integer.valueOf makes remove take the object overload instead of an index,
     * so exactly one occurrence of the code is dropped.
     */
    private void await(int code) {
        assertTrue(code + " not in " + got, TestPanel.waitFor(() -> got.contains(code), 10000));
        got.remove(Integer.valueOf(code));
    }

    /** The fire-and-forget calls run on DataControl's single executor: a reply from it follows them. */
    private void barrier() {
        // The test relies on 5001 being posted only by this call, so its arrival means every call
        // queued before it has finished.
        control.GetUserPhone();
        await(5001);
    }

    private void refresh() {
        // A login reloads the panel's files into DataControl; the caches read below stay stale
        // without it.
        assertEquals(2, TestPanel.login("home", password, false));
    }

    private AreaData area() {
        return control.getAreaData();
    }

    /** Zone "客厅" with one lamp "吊灯" (type 3), added through DataControl; returns its code. */
    private int addZoneAndDevice() {
        control.AddArea(area().getAddAreaInfo("客厅", 2));
        barrier();
        refresh();
        control.AddElectric(area().getAddElectricInfo("吊灯", 3, 0));
        await(5012);
        refresh();
        return area().getElectricCode(0, 0);
    }

    /**
     * Writes s as UTF-8 at offset at and returns the same array, so calls can be chained, as in
     * text(text(new byte[46], 6, "pw1"), 26, "pw2").
     */
    private static byte[] text(byte[] b, int at, String s) {
        byte[] t = s.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(t, 0, b, at, t.length);
        return b;
    }

    @Test
    public void loginLoadsThePanelOrFails() {
        loggedIn("");
        int code = addZoneAndDevice();
        assertEquals(1, area().getAreaSize());
        assertEquals("客厅", area().getAreaName(0));
        assertEquals(2, area().getAreaImages(0));
        assertEquals(1, area().getAreaElecSize(0));
        assertEquals("吊灯", area().getElectricName(0, 0));
        assertEquals(3, area().getElectricType(0, 0));
        assertEquals("客厅", area().getElectricAreaNameByDevCode(code));

        TestPanel.newPanel("secret");
        assertEquals(16, TestPanel.login("wrong", "guess", false));
        assertEquals(2, TestPanel.login("right", "secret", false));
        System.setProperty("smartsocket.ip", "127.0.0.9");
        assertEquals(1, TestPanel.login("right", "secret", false));
    }

    @Test
    public void remoteLoginLoadsTheSamePanelAndRefusesEdits() {
        loggedIn("pw");
        addZoneAndDevice();
        // Resets DataControl and its database helper before the remote logins. A wrong password is
        // refused with 16 remotely as well.
        control.initDataControl();
        control.InitSQLHelper(RuntimeEnvironment.getApplication());
        assertEquals(16, TestPanel.login("home", "nope", true));
        assertEquals(2, TestPanel.login("home", "pw", true));
        assertEquals("吊灯", area().getElectricName(0, 0));
        assertEquals("客厅", area().getAreaName(0));
        // While logged in remotely, AddElectric posts 5013 instead of 5012, and AddArea returns -1
        // at once.
        control.AddElectric(area().getAddElectricInfo("台灯", 4, 0));
        await(5013);
        assertEquals(-1, control.AddArea(area().getAddAreaInfo("书房", 1)));
    }

    @Test
    public void deviceCallsChangeThePanel() {
        loggedIn("");
        int code = addZoneAndDevice();
        // Editing the real code posts 5016 and an unknown code 99 posts 5017; deleting code 99
        // posts 5019 and leaves the lamp in place.
        control.EditElectricInfo(area().getEditElectricInfo(0, 0, "台灯", 4, 0), code);
        await(5016);
        control.EditElectricInfo(area().getEditElectricInfo(0, 0, "台灯", 4, 0), 99);
        await(5017);
        control.DelElectricInfo(99);
        await(5019);
        refresh();
        assertEquals("台灯", area().getElectricName(0, 0));
        assertEquals(4, area().getElectricType(0, 0));

        // The device file is cloned before the delete, so that DownElectricFile can restore it
        // (5022) and the lamp is found by its code again.
        byte[] devices = control.getElectricDataParam().clone();
        control.DelElectricInfo(code);
        await(5018);
        refresh();
        assertEquals(0, area().getAreaElecSize(0));
        control.DownElectricFile(devices);
        await(5022);
        refresh();
        assertEquals("台灯", area().getElectricNameByDevCode(code));
    }

    @Test
    public void zoneCallsChangeThePanel() {
        loggedIn("");
        control.AddArea(area().getAddAreaInfo("客厅", 1));
        barrier();
        control.AddArea(area().getAddAreaInfo("卧室", 2));
        barrier();
        refresh();
        assertEquals(2, area().getAreaSize());
        // The two-zone file is cloned so DownArea can bring back both zones after the edit and the
        // delete.
        byte[] zones = control.getAreaDataParam().clone();
        // Zones are addressed through getAreaInitIndex, the index the panel knows them by, not by
        // their list position.
        control.EditArea(area().getEditAreaInfo("书房", 1, 3), area().getAreaInitIndex(1));
        barrier();
        control.DelArea(area().getAreaInitIndex(0));
        barrier();
        refresh();
        assertEquals(1, area().getAreaSize());
        assertEquals("书房", area().getAreaName(0));
        assertEquals(3, area().getAreaImages(0));
        control.DownArea(zones);
        await(5024);
        refresh();
        assertEquals(2, area().getAreaSize());
    }

    @Test
    public void modeCameraAirPhoneAndUserCallsChangeThePanel() {
        loggedIn("");
        int code = addZoneAndDevice();
        // A 448-byte mode file: one mode (byte 0), byte 5 set, and its name from offset 6.
        byte[] modes = text(new byte[448], 6, "回家");
        modes[0] = 1;
        modes[5] = 1;
        control.DownElectricModeFile(modes);
        await(5006);
        // The mode's entry list: a count of 1, then the device code and the value 1.
        byte[] entries = new byte[1000];
        entries[0] = 1;
        entries[1] = (byte) code;
        entries[2] = 1;
        control.DownElectricModeConFile(entries, 0);
        await(5008);
        assertEquals(code, control.getModeControlParam(0)[1]);
        // Running mode 0 is checked after the refresh below: the lamp's status starts with 1.
        control.SendModeCon((byte) 0);

        byte[] camera = control.getCameraData().getAddCameraInfo(code, "UID-1", "admin", "123");
        assertEquals(0, control.AddVideoInfo(camera));
        assertEquals(0, control.EditVideoInfo(text(camera, 1, "UID-2"), 0));
        // Only one camera exists, so deleting index 3 returns -1.
        assertEquals(-1, control.DelVideoInfo(3));
        // Byte 0 is the device code and the names sit in 16-byte slots from offset 1, so 除湿
        // written at 17 reads back as button name 1.
        byte[] air = text(new byte[145], 1, "制冷");
        air[0] = (byte) code;
        assertTrue(control.AddAirName(air) > 0);
        assertTrue(control.EditAirName(text(air, 17, "除湿"), code) > 0);
        assertEquals(-1, control.DelAirName(99));
        byte[] alarmZone = { 1, 0, 0x11, 0x22, 0x33, 0x44, 0, 0 };
        control.setAlarmZoneInfo(alarmZone, 0);
        await(5014);
        control.saveEnvironmentInfo(new byte[] { 0, 1, 0, 1, 10, 0, 30, 0, 0, (byte) 255 });
        await(6014);
        control.saveTriggerInfo(new byte[] { 0, 1, (byte) code, 0, 1, 0 }, 4);
        await(5030);
        refresh();
        assertEquals(1, area().getElectricStatus(0, 0)[0]);
        assertEquals("回家", control.getModeData().getModeName(0));
        assertEquals("UID-2", control.getCameraData().getCameraUid(code));
        assertEquals("除湿", area().getAirBtnName(code)[1]);
        assertArrayEquals(alarmZone, control.getAlarmData().getAlarmZone(0));
        assertEquals(30, control.getEnvironmentData().getEnvironmentHigh(0));
        assertEquals(code, control.getEnvironmentData().getTriggerDevCode(0));
        control.DownVideoInfo(control.getCameraDataParam());
        await(5026);
        control.DownAirName(control.getAirBtnNameDataParam());
        await(5028);
        // The backup request posts 2; afterwards the mode control list still holds the lamp's
        // code.
        control.getBackupData();
        await(2);
        assertEquals(code, control.getModeControlDataParam().get(0)[1]);

        // A count byte followed by the number from offset 1. SetUserPhone gets a clone, so the
        // original array can be compared afterwards.
        byte[] phones = text(new byte[100], 1, "13800000000");
        phones[0] = 1;
        control.SetUserPhone(phones.clone());
        await(5020);
        control.GetUserPhone();
        await(5001);
        assertArrayEquals(phones, control.getUserPhoneParam());

        // The panel's device id must equal TestPanel's unique bytes, which make up the first 6
        // bytes of the registration and change records.
        byte[] id = TestPanel.uniqueBytes();
        assertArrayEquals(id, control.GetSystemDevID(DataControl.getCurrentTime()));
        // Registration record: the 6-byte id, then the password at offset 6, 26 bytes in all. The
        // change record adds the new password at 26, 46 bytes in all.
        byte[] reg = text(new byte[26], 6, "pw1");
        System.arraycopy(id, 0, reg, 0, 6);
        control.RegUserInformation(reg);
        await(5003);
        byte[] change = text(text(new byte[46], 6, "pw1"), 26, "pw2");
        System.arraycopy(id, 0, change, 0, 6);
        control.EditUserInformation(change);
        await(5010);
        // The same change sent again posts 5011 instead of 5010. A remote login with pw2 then
        // succeeds.
        control.EditUserInformation(change);
        await(5011);
        assertEquals(2, TestPanel.login("home", "pw2", true));
        control.ArmOrDisarm((byte) 66, 1);
        await(6000);
        control.ArmOrDisarm((byte) 67, 3);
        await(6005);
    }

    /** MainService hears the panel's broadcasts: status (6), arm state (7) and a played alarm (5). */
    @Test
    public void broadcastsReachTheAppThroughMainService() throws Exception {
        // The service starts before the login so that it is listening when the panel's broadcasts
        // arrive.
        TestPanel.newPanel("");
        Robolectric.buildService(MainService.class).create().startCommand(0, 1);
        assertEquals(2, TestPanel.login("home", "", false));
        control = new DataControl();
        control.setControlHandler(handler, RuntimeEnvironment.getApplication());
        int code = addZoneAndDevice();
        // Messages posted through the shared instance also land in got, not only those posted
        // through control.
        DataControl.getInstance().setControlHandler(handler, RuntimeEnvironment.getApplication());

        // Device code at index 2 and the four state bytes 1, 7, 8, 9 after it; the broadcast (6)
        // stores them as the lamp's status.
        control.SendElectricCon(new byte[] { 0, 0, (byte) code, 1, 7, 8, 9, 0 });
        await(6);
        assertArrayEquals(new byte[] { 1, 7, 8, 9 }, area().getElectricStatus(0, 0));
        // Arming with 68 posts the call's reply 6002 and then the broadcast 7, after which the
        // alarm data holds 68.
        control.ArmOrDisarm((byte) 68, 2);
        await(6002);
        await(7);
        assertEquals(68, control.getAlarmData().getmAlarmStatus());
        // A raw 0xA1 packet sent to the port named by smartsocket.udpport; MainService turns it
        // into message 5 and sets zone 0's alarm value to 5.
        byte[] alarm = { (byte) 0xA1, 5, 1, 0, 42 };
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(alarm, alarm.length, InetAddress.getLoopbackAddress(),
                    Integer.getInteger("smartsocket.udpport")));
        }
        await(5);
        assertEquals(5, control.getAlarmData().getRefreshAlarmInfoZone(0));
    }
}
