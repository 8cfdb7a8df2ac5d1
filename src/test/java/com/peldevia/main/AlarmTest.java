package com.peldevia.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bratetor.data.AccountData;
import com.bratetor.data.AlarmData;
import com.bratetor.data.DataControl;
import com.peldevia.main.activity.AlarmCodeSelectActivity;
import com.peldevia.main.activity.FragmentChangeActivity;
import com.peldevia.stub.PushAlarmServer;
import com.touchhome.net.SmartSocket;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Alarms (issue 8): arm state, the panel's broadcasts, the alarm list, the code screen, the alarm server. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    static final String ALARM = "区域:客厅   电器:红外探头  \n防区3 ";
    static final byte[] IP = TestPanel.IP.getBytes(StandardCharsets.US_ASCII);
    FragmentChangeActivity main;

    @After
    public void local() {
        new DataControl().setRemoteLoginState(false);
    }

    /** A panel with zone 客厅 and an infrared sensor on alarm zone 3, a login, the alarm screen; MainService when asked. */
    private void open(boolean service, boolean remote) {
        TestPanel.newPanel("pw");
        byte[] zone = new byte[36];
        byte[] device = { 0, 22, 1, 3, 0, 0, 0, 0, 0 };
        System.arraycopy("客厅".getBytes(StandardCharsets.UTF_8), 0, zone, 4, 6);
        SmartSocket.AddZoneInfo(IP, TestPanel.PORT, zone);
        device = Arrays.copyOf(device, 40);
        System.arraycopy("红外探头".getBytes(StandardCharsets.UTF_8), 0, device, 8, 12);
        SmartSocket.AddElectricInfo(IP, TestPanel.PORT, device, 40);
        if (service) {
            Robolectric.buildService(MainService.class).create().startCommand(0, 1);
        }
        assertEquals(2, TestPanel.login("家", "pw", remote));
        ShadowAlertDialog.reset();
        main = Robolectric.buildActivity(FragmentChangeActivity.class).setup().get();
        main.switchContent(2);
    }

    private static void send(int... b) throws Exception {
        byte[] d = new byte[b.length];
        for (int i = 0; i < b.length; i++) {
            d[i] = (byte) b[i];
        }
        try (DatagramSocket s = new DatagramSocket()) {
            s.send(new DatagramPacket(d, d.length, InetAddress.getLoopbackAddress(), Integer.getInteger("smartsocket.udpport")));
        }
    }

    private static String notified() {
        List<Notification> all = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        return all.isEmpty() ? "" : all.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** Remote login: the buttons' toasts, and the title from the panel's alarm info polled by DataControl. */
    @Test
    public void armArmAtHomeAndDisarmShowToastsAndTitle() {
        open(false, true);
        new DataControl().setGetAlarmRefreshDataRunState(true); // as a load that ends in message 2 does
        TextView title = (TextView) main.findViewById(R.id.alarm_frame_listview_title);
        int[] buttons = { R.id.alarm_frame_control_alarm, R.id.alarm_frame_control_alarmathome, R.id.alarm_frame_control_disalarm };
        String[] toasts = { "布防成功", "在家布防成功", "撤防成功" };
        String[] titles = { "当前状态：布防", "当前状态：在家布防", "当前状态：撤防" };
        for (int i = 0; i < 3; i++) {
            int k = i;
            main.findViewById(buttons[i]).performClick();
            assertTrue(titles[i], TestPanel.waitFor(() -> toasts[k].equals(ShadowToast.getTextOfLatestToast())
                    && titles[k].equals(title.getText().toString()), 8000));
        }
    }

    /** MainService hears an alarm (dialog; its notification: the screen-off case), a host and a code. */
    @Test
    public void broadcastsShowAlarmFoundHostAndCode() throws Exception {
        open(true, false);
        send(0xA1, 3, 1, 0, 1);
        assertTrue(TestPanel.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith(ALARM + "红外报警 "));
        send(0xA3, 9, 8, 7, 6, 5, 4, '1', '2', '7', '.', '0', '.', '0', '.', '5', 0);
        AccountData accounts = new DataControl().getAccountData();
        assertTrue(TestPanel.waitFor(() -> {
            for (int i = 0; i < accounts.getAccountSizeNew(); i++) {
                if (accounts.getAccountUserNameNew(i).equals("9,8,7,6,5,4")) {
                    return accounts.getAccountUserIpNew(i).equals("127.0.0.5");
                }
            }
            return false;
        }, 5000));
    }

    @Test
    public void deletingAnAlarmEntryRemovesItFromListAndHistory() throws Exception {
        open(true, false);
        send(0xA1, 3, 2, 0, 2);
        ListView list = (ListView) main.findViewById(R.id.alarm_frame_alarminfo_listview);
        assertTrue(TestPanel.waitFor(() -> list.getAdapter().getCount() == 1, 5000));
        list.getAdapter().getView(0, null, list).findViewById(R.id.list_item_account_delete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getTitle().toString().startsWith("删除  防区3 门磁报警 "));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestPanel.waitFor(() -> list.getAdapter().getCount() == 0, 2000));
        AlarmData alarms = new DataControl().getAlarmData();
        alarms.getDataBaseAlarmInfo();
        assertEquals(0, alarms.getRefreshAlarmInfoSize());
    }

    @Test
    public void codeScreenWritesTheReportedOrKeyedCodeToAZone() throws Exception {
        open(true, false);
        send(0xA5, 0x12, 0x34, 0xAB, 0xCD);
        assertTrue(TestPanel.waitFor(() -> new DataControl().getCode()[3] == (byte) 0xCD, 5000));
        main.findViewById(R.id.alarm_frame_menu_edit_btn).performClick();
        AlarmCodeSelectActivity screen = Robolectric.buildActivity(AlarmCodeSelectActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        EditText code = (EditText) screen.findViewById(R.id.alarm_code_edit);
        ListView zones = (ListView) screen.findViewById(R.id.alarm_code_zone_listview);
        assertEquals("1234ABCD", code.getText().toString());
        assertEquals("新增防区1", zones.getAdapter().getItem(0));
        shadowOf(zones).performItemClick(0);
        assertTrue(TestPanel.waitFor(() -> "写入编码成功".equals(ShadowToast.getTextOfLatestToast()), 8000));
        assertArrayEquals(new byte[] { 1, 1, 0, 0x12, 0x34, (byte) 0xAB, (byte) 0xCD, 0, 0 },
                Arrays.copyOf(SmartSocket.GetAlarmZoneInfo(IP, TestPanel.PORT), 9));
        code.setText("12");
        shadowOf(zones).performItemClick(0);
        assertEquals("编码应为8位十六进制数", ShadowToast.getTextOfLatestToast());
        code.setText("0000beef");
        ShadowToast.reset();
        shadowOf(zones).performItemClick(0);
        assertTrue(TestPanel.waitFor(() -> "写入编码成功".equals(ShadowToast.getTextOfLatestToast()), 8000));
        assertEquals("防区1 紧急报警 编码:0000BEEF", zones.getAdapter().getItem(0));
        assertEquals(2, SmartSocket.GetAlarmZoneInfo(IP, TestPanel.PORT)[0] + 1);
    }

    @Test
    public void withTheScreenOffAnAlarmTheServerHoldsIsNotified() throws Exception {
        PushAlarmServer server = new PushAlarmServer(0, "", "");
        open(true, false);
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        server.addAlarm(DataControl.uniqueStr, 3, 4, "", "66");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertTrue(TestPanel.waitFor(() -> notified().startsWith(ALARM + "燃气报警 "), 5000));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        TestPanel.waitFor(() -> true, 0);
        server.stop();
        System.setProperty("http.proxyPort", TestPanel.NO_SERVER);
    }
    @Test
    public void alarmInfoRules() {
        TestPanel.newPanel("");
        AlarmData a = new DataControl().getAlarmData();
        // the panel's poll: the first reading only notes the counter, a changed counter is an alarm
        assertFalse(a.refreshAlarmInfo(new byte[] { 66, 2, 1, 0, 7, 0, 0, 0, 0, 0, 0, 0, 0, 0 }));
        assertEquals(66, a.getmAlarmStatus());
        assertFalse(a.refreshAlarmInfo(new byte[] { 65, 2, 1, 0, 7, 0, 0, 0, 0, 0, 0, 0, 0, 0 }));
        assertEquals(65, a.getmAlarmStatus());
        assertTrue(a.refreshAlarmInfo(new byte[] { 66, 2, 1, 0, 8, 0, 0, 0, 0, 0, 0, 0, 0, 0 }));
        assertTrue(a.getAlarnInfo().startsWith("防区2 红外报警 "));
        // broadcast / server: the alarm taken in last is not new again; zone 0 is no alarm
        byte[] s = new byte[600];
        s[0] = 4; s[1] = 9; s[3] = (byte) 200;
        assertTrue(a.refreshAlarmInfoServer(s));
        assertFalse(a.refreshAlarmInfoServer(s));
        s[0] = 0; s[3] = (byte) 201;
        assertFalse(a.refreshAlarmInfoServer(s));
        // history: newest first, in SQLite, deleted by content
        assertEquals(4, a.getRefreshAlarmInfoZone(0));
        assertTrue(a.getRefreshAlarmInfoName(0).startsWith("防区4 报警类型9 "));
        a.deleteAlarmInfo(a.getAlarmInfoContent(1));
        a.getDataBaseAlarmInfo();
        assertEquals(1, a.getRefreshAlarmInfoSize());
        assertEquals(4, a.getRefreshAlarmInfoZone(0));
        // zone file: no answer is no zones; a new zone is numbered after the highest
        a.updateAlarmData(new byte[] { -1, 0, 0, 0, 0, 0, 0, 0, 0 });
        assertEquals(0, a.getAlarmZoneSize());
        assertEquals(1, a.getAlarmZone(0)[0]);
        a.updateAlarmData(new byte[] { 2, 7, 1, 1, 2, 3, 4, 0, 0, 3, 2, 0, 0, 0, 0, 0, 0, 0, 0 });
        assertEquals(2, a.getAlarmZoneSize());
        assertEquals(4, a.getAlarmZone(0)[5]);
        assertEquals(8, a.getAlarmZone(2)[0]);
    }
}
