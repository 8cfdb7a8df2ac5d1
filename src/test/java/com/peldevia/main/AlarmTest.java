/*
 * Runs the alarm flows through FragmentChangeActivity and LeftMenuActivity against a TestPanel,
 * MainService and PushAlarmServer. open() writes one zone and one sensor to the panel, can start
 * MainService, logs in and shows the alarm screen. Alarms and codes then reach the app as UDP
 * datagrams sent to the port in smartsocket.udpport, or from the server. Results are read from
 * toasts, dialogs, list adapters, notifications and the panel's stored files. DataControl's state
 * is read through fresh instances, so the @After reset matters for the next test.
 */
package com.peldevia.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.widget.*;

import com.bratetor.data.*;
import com.peldevia.main.activity.*;
import com.peldevia.stub.PushAlarmServer;
import com.touchhome.net.SmartSocket;

import java.net.*;
import java.util.Arrays;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** Alarms on a panel stand-in, MainService and the alarm server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    static final String ALARM = "区域:客厅   电器:红外探头  \n防区3 ";
    static final byte[] IP = TestPanel.IP.getBytes();
    FragmentChangeActivity main;

    @After
    public void local() {
        // The remote-login flag lives in shared DataControl state; resetting it keeps a remote
        // test from leaving later tests remote.
        new DataControl().setRemoteLoginState(false);
    }

    /** Zone 客厅 with a sensor on alarm zone 3, MainService if asked, a login, the alarm screen. */
    private void open(boolean service, boolean remote) throws Exception {
        TestPanel.newPanel("pw");
        // A 36-byte zone record with its UTF-8 name at offset 4.
        SmartSocket.AddZoneInfo(IP, TestPanel.PORT, named(new byte[36], 4, "客厅"));
        // A 40-byte device record with its name at offset 8. Its byte 3 is 3, the alarm zone that
        // ALARM's 防区3 refers to.
        SmartSocket.AddElectricInfo(IP, TestPanel.PORT, named(bytes(40, 0, 22, 1, 3), 8, "红外探头"), 40);
        if (service) {
            Robolectric.buildService(MainService.class).create().startCommand(0, 1);
        }
        assertEquals(2, TestPanel.login("家", "pw", remote));
        // Cleared so getLatestAlertDialog only sees dialogs from this test.
        ShadowAlertDialog.reset();
        main = Robolectric.buildActivity(FragmentChangeActivity.class).setup().get();
        // Slot 2 is the alarm screen, matching the third left-menu row.
        main.switchContent(2);
    }

    private static byte[] bytes(int size, int... b) {
        // The array is max(size, values) long: the values go first and the rest stays zero.
        // bytes(9, -1) is -1 followed by eight zeros; size 0 gives exactly the values.
        byte[] d = new byte[Math.max(size, b.length)];
        for (int i = 0; i < b.length; i++) {
            d[i] = (byte) b[i];
        }
        return d;
    }

    private static byte[] named(byte[] record, int at, String name) {
        byte[] n = name.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        System.arraycopy(n, 0, record, at, n.length);
        return record;
    }

    private static void send(int... b) throws Exception {
        try (DatagramSocket s = new DatagramSocket()) {
            // The packet length is the number of values, so send sends no padding.
            s.send(new DatagramPacket(bytes(0, b), b.length, InetAddress.getLoopbackAddress(), Integer.getInteger("smartsocket.udpport")));
        }
    }

    /** Remote login: the buttons' toasts, and the title from the panel's alarm info that DataControl polls. */
    @Test
    public void armArmAtHomeAndDisarmShowToastsAndTitle() throws Exception {
        open(false, true);
        new DataControl().setGetAlarmRefreshDataRunState(true); // as a load ending in message 2 does
        TextView title = (TextView) main.findViewById(R.id.alarm_frame_listview_title);
        int[] buttons = { R.id.alarm_frame_control_alarm, R.id.alarm_frame_control_alarmathome, R.id.alarm_frame_control_disalarm };
        String[] expect = { "布防", "在家布防", "撤防" };
        for (int i = 0; i < 3; i++) {
            String e = expect[i];
            main.findViewById(buttons[i]).performClick();
            // Both the toast "<label>成功" and the title "当前状态：<label>" must appear for each button
            // in turn.
            assertTrue(e, TestPanel.waitFor(() -> (e + "成功").equals(ShadowToast.getTextOfLatestToast())
                    && ("当前状态：" + e).equals(title.getText().toString()), 8000));
        }
    }

    /** MainService hears an alarm (dialog and list entry, which is then deleted) and a host. */
    @Test
    public void broadcastAlarmShowsAndIsDeletedAndHostIsFound() throws Exception {
        open(true, false);
        send(0xA3, 9, 8, 7, 6, 5, 4, '1', '2', '7', '.', '0', '.', '0', '.', '5', 0);
        Thread.sleep(200);
        // This datagram names alarm zone 3, so the dialog opens with the zone-3 header from ALARM.
        send(0xA1, 3, 1, 0, 1);
        assertTrue(TestPanel.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith(ALARM + "红外报警 "));
        AccountData accounts = new DataControl().getAccountData();
        int n = accounts.getAccountSizeNew() - 1;
        assertEquals("9,8,7,6,5,4 127.0.0.5", accounts.getAccountUserNameNew(n) + " " + accounts.getAccountUserIpNew(n));

        ListView list = (ListView) main.findViewById(R.id.alarm_frame_alarminfo_listview);
        assertEquals(1, list.getAdapter().getCount());
        // Deleting asks first: the confirmation dialog's title names the entry.
        list.getAdapter().getView(0, null, list).findViewById(R.id.list_item_account_delete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getTitle().toString().startsWith("删除  防区3 红外报警 "));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(TestPanel.waitFor(() -> list.getAdapter().getCount() == 0, 2000));
        AlarmData alarms = new DataControl().getAlarmData();
        // Reloads the history from the database, so the assertion checks the stored rows, not only
        // the list.
        alarms.getDataBaseAlarmInfo();
        assertEquals(0, alarms.getRefreshAlarmInfoSize());
    }

    /** LeftMenuActivity hosts the alarm screen too: 菜单 and an alarm's dialog and list row work there. */
    @Test
    public void alarmScreenRunsInLeftMenuActivity() throws Exception {
        open(true, false);
        LeftMenuActivity host = Robolectric.buildActivity(LeftMenuActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ((ListView) host.findViewById(R.id.leftmenu_activity_listview)).getChildAt(2).findViewById(R.id.row_layout).performClick();
        ShadowLooper.idleMainLooper();
        // Under LeftMenuActivity TOGGLE_MENU ignores the click, and the screen must keep working
        // afterwards.
        host.findViewById(R.id.alarm_frame_menu_btn).performClick();
        send(0xA1, 3, 1, 0, 1);
        assertTrue(TestPanel.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith(ALARM + "红外报警 "));
        assertEquals(1, ((ListView) host.findViewById(R.id.alarm_frame_alarminfo_listview)).getAdapter().getCount());
    }

    @Test
    public void codeScreenWritesTheReportedOrKeyedCodeToAZone() throws Exception {
        open(true, false);
        send(0xA5, 0x12, 0x34, 0xAB, 0xCD);
        // Waits until the reported code's last byte, 0xCD, is stored before opening the code
        // screen.
        assertTrue(TestPanel.waitFor(() -> new DataControl().getCode()[3] == (byte) 0xCD, 5000));
        main.findViewById(R.id.alarm_frame_menu_edit_btn).performClick();
        AlarmCodeSelectActivity screen = Robolectric.buildActivity(AlarmCodeSelectActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        EditText code = (EditText) screen.findViewById(R.id.alarm_code_edit);
        ListView zones = (ListView) screen.findViewById(R.id.alarm_code_zone_listview);
        assertEquals("1234ABCD", code.getText().toString());
        assertEquals("新增防区1", zones.getAdapter().getItem(0));
        code.setText("12");
        shadowOf(zones).performItemClick(0);
        // A code that is not eight hex digits is rejected with a toast, and nothing is written.
        assertEquals("编码应为8位十六进制数", ShadowToast.getTextOfLatestToast());
        code.setText("0000beef");
        shadowOf(zones).performItemClick(0);
        assertTrue(TestPanel.waitFor(() -> "写入编码成功".equals(ShadowToast.getTextOfLatestToast()), 8000));
        // The first nine bytes of the panel's zone file then hold zone 1 with the code bytes 0x00
        // 0x00 0xBE 0xEF, and the list row shows the code in upper case.
        assertArrayEquals(bytes(9, 1, 1, 0, 0, 0, 0xBE, 0xEF), Arrays.copyOf(SmartSocket.GetAlarmZoneInfo(IP, TestPanel.PORT), 9));
        assertEquals("防区1 紧急报警 编码:0000BEEF", zones.getAdapter().getItem(0));
    }

    @Test
    public void withTheScreenOffAnAlarmTheServerHoldsIsNotified() throws Exception {
        open(true, false);
        // Port 0 lets the server pick a free port, which is then put into http.proxyPort.
        PushAlarmServer server = new PushAlarmServer(0, "", "");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        // The held alarm is keyed by DataControl.uniqueStr on zone 3, so the notification text
        // starts with the zone-3 header.
        server.addAlarm(DataControl.uniqueStr, 3, 4, "", "66");
        main.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowNotificationManager notes = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE));
        assertTrue(TestPanel.waitFor(() -> notes.size() > 0, 5000));
        assertTrue(notes.getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT).startsWith(ALARM + "燃气报警 "));
        main.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        TestPanel.waitFor(() -> true, 0);
        server.stop();
        // Put back so later tests do not reach this server.
        System.setProperty("http.proxyPort", TestPanel.NO_SERVER);
    }

    @Test
    public void alarmInfoRules() {
        TestPanel.newPanel("");
        AlarmData a = new DataControl().getAlarmData();
        // panel poll: the first reading notes the counter, a change is an alarm
        assertFalse(a.refreshAlarmInfo(bytes(14, 66, 2, 1, 0, 7)));
        assertFalse(a.refreshAlarmInfo(bytes(14, 65, 2, 1, 0, 7)));
        // The second reading, with first byte 65, is still not an alarm; its first byte is kept as
        // the status.
        assertEquals(65, a.getmAlarmStatus());
        // Only the call that changes the fifth byte from 7 to 8 returns true, and the info names
        // zone 2 from the second byte.
        assertTrue(a.refreshAlarmInfo(bytes(14, 66, 2, 1, 0, 8)));
        assertTrue(a.getAlarmInfo().startsWith("防区2 红外报警 "));
        // broadcast / server: the last alarm is not new again; zone 0 is none
        assertTrue(a.refreshAlarmInfoServer(bytes(600, 4, 9, 0, 200)));
        assertFalse(a.refreshAlarmInfoServer(bytes(600, 4, 9, 0, 200)));
        assertFalse(a.refreshAlarmInfoServer(bytes(600, 0, 9, 0, 201)));
        // history: newest first, in SQLite, deleted by content
        assertTrue(a.getRefreshAlarmInfoName(0).startsWith("防区4 报警类型9 "));
        // Entry 1 is the older zone-2 alarm, so the zone-4 one is left.
        a.deleteAlarmInfo(a.getAlarmInfoContent(1));
        a.getDataBaseAlarmInfo();
        assertEquals(1, a.getRefreshAlarmInfoSize());
        assertEquals(4, a.getRefreshAlarmInfoZone(0));
        // zone file: no answer is no zones; a new zone follows the highest
        a.updateAlarmData(bytes(9, -1));
        // With no zones, the zone past the end is numbered 1.
        assertEquals(1, a.getAlarmZone(a.getAlarmZoneSize())[0]);
        a.updateAlarmData(bytes(17, 2, 7, 1, 1, 2, 3, 4, 0, 0, 3, 2));
        assertEquals(4, a.getAlarmZone(0)[5]);
        // After a file holding zones 7 and 3, the zone past the end is 8, one above the highest.
        assertEquals(8, a.getAlarmZone(2)[0]);
    }
}
