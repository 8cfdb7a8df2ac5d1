/*
 * Tests the login screen, the account screen and the relaunch path with real activities against a
 * panel that TestPanel resets for each test. Screens are chained by taking the intent an activity
 * started and building its target from it (open), filling the five account fields (save) and
 * returning the toast that ends a login (login). Hosts announce themselves with a UDP packet that
 * MainService hears on the port named by the smartsocket.udpport property. Tests that start a
 * MainService move that property to a fresh port at the end, so later tests' packets do not reach
 * an older service. Accounts are checked through new DataControl instances, after
 * refreshAccountData has reread the saved ones.
 */
package com.peldevia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.bratetor.data.AccountData;
import com.bratetor.data.DataControl;
import com.peldevia.main.activity.AccountManageActivity;
import com.peldevia.main.activity.FragmentChangeActivity;
import com.peldevia.main.activity.LeftMenuActivity;
import com.peldevia.main.activity.LoginActivity;
import com.peldevia.main.activity.SplashActivity;
import com.touchhome.net.SmartSocket;

import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The login screen, the account screen and the recreate path, on the panel stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class LoginTest {
    /**
     * Same order as the values passed to save: account name, 主机ID, password, IP, port.
     */
    private static final int[] FIELDS = { R.id.account_manage_name_edit, R.id.account_manage_user_name_edit,
            R.id.account_manage_password_edit, R.id.account_manage_ip_edit, R.id.account_manage_port_edit };

    @Test
    public void launcherAddAccountWrongThenRightPassword() throws Exception {
        // The splash screen starts LoginActivity; the account is added through the account screen,
        // and pause plus resume makes the login list reload it.
        TestPanel.newPanel("secret");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup();
        LoginActivity login = controller.get();
        login.findViewById(R.id.login_account_manage_btn).performClick();
        AccountManageActivity manage = open(login, AccountManageActivity.class);
        manage.findViewById(R.id.account_manage_add_btn).performClick();
        save(manage, "家", TestPanel.uniqueId, "", TestPanel.IP, "9000");
        manage.findViewById(R.id.account_manage_back_btn).performClick();
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        StartAppTest.screenshot(login, "login");

        assertEquals(1, ((ListView) login.findViewById(R.id.login_account_listview)).getCount());
        // A wrong password leaves the screen open with its progress dialog dismissed; the right
        // one opens FragmentChangeActivity.
        assertEquals("用户名或密码错误", login("wrong", login));
        assertFalse(login.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, login("secret", login));
        assertEquals(FragmentChangeActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void remoteAccountLogsInByUniqueId() throws Exception {
        TestPanel.newPanel("secret");
        // No MainService hears the panel announce itself, so the account stays remote.
        newUdpPort();
        // Accounts are inserted straight into the shared account data, and refreshAccountData
        // makes the new LoginActivity list them.
        AccountData accounts = new DataControl().getAccountData();
        // The port is not the panel's: only a login by the unique id reaches it.
        accounts.insertAccount("远程", TestPanel.uniqueId, "secret", TestPanel.IP, "1");
        accounts.refreshAccountData();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The login succeeds only by reaching the panel through its unique id, and DataControl
        // records it as remote.
        assertEquals(null, login("secret", login));
        assertTrue(new DataControl().getRemoteLoginState());
    }

    @Test
    public void loginFailuresKeepTheScreen() {
        TestPanel.newPanel("secret");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With no account selected, pressing login only shows a toast.
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("请先选择账号", ShadowToast.getTextOfLatestToast());
        // A local account whose panel does not answer.
        new DataControl().getAccountData().insertAccount("无应答", TestPanel.uniqueId, "", TestPanel.IP, "1");
        // Rebuilt so that the list contains the inserted account; the panel never answers on port
        // 1, so the login fails with the network toast.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("登录失败，请检查网络", login("secret", login));
        assertFalse(login.isFinishing());
    }

    @Test
    public void announcedHostIsSavedFromAccountScreen() throws Exception {
        TestPanel.newPanel("secret");
        // accountNews is static, so hosts found in earlier tests would otherwise still be counted.
        AccountData.accountNews.clear();
        int port = newUdpPort();
        // The service is started after the port is chosen, and the announcement is sent to that
        // port.
        Robolectric.buildService(MainService.class).create().startCommand(0, 1);
        announce(TestPanel.uniqueBytes(), TestPanel.IP, port);
        AccountData accounts = new DataControl().getAccountData();
        assertTrue(TestPanel.waitFor(() -> accounts.getAccountSizeNew() == 1, 10000));

        AccountManageActivity manage = Robolectric.buildActivity(AccountManageActivity.class).setup().get();
        ListView found = manage.findViewById(R.id.account_manage_new_listview);
        View host = row(manage, R.id.account_manage_new_listview, 0);
        StartAppTest.screenshot(manage, "account_found_host");
        // Tapping the found host fills 主机ID with the panel's unique id. Saving removes it from the
        // found list and stores it as 发现新主机 with the panel's IP and port 9000.
        found.performItemClick(host, 0, 0);
        assertEquals(TestPanel.uniqueId, text(manage, R.id.account_manage_user_name_edit));
        manage.findViewById(R.id.account_manage_save_btn).performClick();
        assertEquals(0, accounts.getAccountSizeNew());
        accounts.refreshAccountData();
        assertEquals("发现新主机", accounts.getAccountName(0));
        assertEquals(TestPanel.IP + ":9000", accounts.getAccountUserIp(0) + ":" + accounts.getAccountUserPort(0));
        // Later tests' announcements go to a port this test's MainService does not hear.
        newUdpPort();
    }

    /**
     * A saved account reloaded as remote, logged in at home: MainService hears the panel announce
     * itself during the login, so every login goes local and a command reaches the panel.
     */
    @Test
    public void savedAccountAtHomeLogsInLocallyEveryTime() throws Exception {
        TestPanel.newPanel("secret");
        // A one-device file written straight to the panel: count 1, then code 1 and type 3 in the
        // first record.
        byte[] lamp = new byte[6000];
        lamp[0] = 1;
        lamp[1] = 1; // code 1
        lamp[2] = 3; // type 3
        SmartSocket.DownElectricFile(TestPanel.IP.getBytes(), TestPanel.PORT, lamp, lamp.length);
        Robolectric.buildService(MainService.class).create().startCommand(0, 1);
        // localPwd is a static field, hence set(null, null) through reflection below.
        Field localPwd = DataControl.class.getDeclaredField("localPwd");
        localPwd.setAccessible(true);
        DataControl control = new DataControl();
        control.setControlHandler(null, RuntimeEnvironment.getApplication());
        // Four rounds, each writing i as the lamp's first value. That value is byte 4 × 1 + 1 = 5
        // of the status file, the second of device 1's four bytes.
        for (int i = 1; i <= 4; i++) {
            // What a new process starts without.
            DataControl.mByteIp = null;
            localPwd.set(null, null);
            control.setRemoteLoginState(false);
            // Asked as a remote login, it still succeeds and ends with the remote state false.
            assertEquals(2, TestPanel.login("家", "secret", true));
            assertFalse(control.getRemoteLoginState());
            control.SendElectricCon(new byte[] { 0, 0, 1, 1, (byte) i, 0, 0, 0 });
            int value = i;
            assertTrue(TestPanel.waitFor(() -> SmartSocket.GetElectricStatusFile(TestPanel.IP.getBytes(),
                    TestPanel.PORT)[5] == value, 5000));
        }
        newUdpPort();
    }

    /** Deleting an account listed before the logged-in one: the index follows the logged-in account, and MainService still hears the panel. */
    @Test
    public void deletingAnEarlierAccountKeepsTheLoggedInOne() throws Exception {
        TestPanel.newPanel("secret");
        Robolectric.buildService(MainService.class).create().startCommand(0, 1);
        AccountData accounts = new DataControl().getAccountData();
        // The extra account 公司 is listed before 家, so deleting row 0 removes an entry in front of
        // the logged-in one.
        accounts.insertAccount("公司", "9,9,9,9,9,9", "", TestPanel.IP, "1");
        assertEquals(2, TestPanel.login("家", "secret", false));
        AccountManageActivity manage = Robolectric.buildActivity(AccountManageActivity.class).setup().get();
        row(manage, R.id.account_manage_listview, 0).findViewById(R.id.list_item_account_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, accounts.getAccountSize());
        // After the delete, accountIndex has to point at 家, now at position 0.
        assertEquals("家", accounts.getAccountName(DataControl.accountIndex));
        SmartSocket.GetPanlID();
        // The arm state 66 can only reach a fresh DataControl through a panel broadcast that
        // MainService receives.
        SmartSocket.ArmOrDisarm(TestPanel.IP.getBytes(), TestPanel.PORT, (byte) 66);
        assertTrue(TestPanel.waitFor(() -> new DataControl().getAlarmData().getmAlarmStatus() == 66, 5000));
        newUdpPort();
    }

    /**
     * A host announced while the login or account screen is open: a login with a mistyped 主机ID
     * makes the panel show up as found; it shows after the login answer and logs in (saved as an
     * account). One announced while the account screen lists another shows when it resumes.
     */
    @Test
    public void hostsFoundWhileAListIsOpenShowAtItsNextRefresh() throws Exception {
        TestPanel.newPanel("secret");
        AccountData.accountNews.clear();
        // The service listens on the port already set in the property, and the announcements below
        // are sent to it.
        int port = Integer.parseInt(System.getProperty("smartsocket.udpport"));
        Robolectric.buildService(MainService.class).create().startCommand(0, 1);
        AccountData accounts = new DataControl().getAccountData();
        // Saved with a wrong 主机ID, so the first login is refused and the panel then appears in the
        // list as a found host.
        accounts.insertAccount("家", "9,9,9,9,9,9", "", TestPanel.IP, "9000");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("用户名或密码错误", login("wrong", login));
        ListView list = login.findViewById(R.id.login_account_listview);
        assertEquals(2, list.getCount());
        // Row 1 is the found panel. Logging in with it saves it as account 1, named 发现新主机.
        list.performItemClick(row(login, R.id.login_account_listview, 1), 1, 1);
        assertEquals(null, login("secret", login));
        assertEquals("发现新主机", accounts.getAccountName(1));

        announce(new byte[] { 1, 1, 1, 1, 1, 1 }, "127.0.0.2", port);
        assertTrue(TestPanel.waitFor(() -> accounts.getAccountSizeNew() == 1, 5000));
        ActivityController<AccountManageActivity> controller = Robolectric.buildActivity(AccountManageActivity.class).setup();
        // This host is announced after the account screen was built. requestLayout alone still
        // shows 1 found host; pause and resume bring in the second.
        announce(new byte[] { 2, 2, 2, 2, 2, 2 }, "127.0.0.3", port);
        assertTrue(TestPanel.waitFor(() -> accounts.getAccountSizeNew() == 2, 5000));
        ListView found = controller.get().findViewById(R.id.account_manage_new_listview);
        found.requestLayout();
        ShadowLooper.idleMainLooper();
        assertEquals(1, found.getCount());
        controller.pause().resume();
        found.performItemClick(row(controller.get(), R.id.account_manage_new_listview, 1), 1, 1);
        save(controller.get(), "新家", "2,2,2,2,2,2", "", "127.0.0.3", "9000");
        assertEquals("新家 127.0.0.3", accounts.getAccountName(2) + " " + accounts.getAccountUserIp(2));
        newUdpPort();
    }

    @Test
    public void accountScreenEditsAndDeletes() throws Exception {
        TestPanel.newPanel("secret");
        AccountManageActivity manage = Robolectric.buildActivity(AccountManageActivity.class).setup().get();
        // Both accounts are added through the add button and share the panel's id and port 9000.
        for (String name : new String[] { "家", "公司" }) {
            manage.findViewById(R.id.account_manage_add_btn).performClick();
            save(manage, name, TestPanel.uniqueId, "", TestPanel.IP, "9000");
        }
        View second = row(manage, R.id.account_manage_listview, 1);
        StartAppTest.screenshot(manage, "accounts");
        // Tapping row 1 opens it for editing; the save changes its name, password and port. The
        // delete then removes row 0, leaving only 办公室.
        second.findViewById(R.id.list_item_account_relativelayout).performClick();
        save(manage, "办公室", TestPanel.uniqueId, "secret", TestPanel.IP, "9001");
        row(manage, R.id.account_manage_listview, 0).findViewById(R.id.list_item_account_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        AccountData accounts = new DataControl().getAccountData();
        accounts.refreshAccountData();
        assertEquals(1, accounts.getAccountSize());
        assertEquals("办公室 secret 9001", accounts.getAccountName(0) + " "
                + accounts.getAccountUserPassword(0) + " " + accounts.getAccountUserPort(0));
    }

    @Test
    public void accountScreenRefusesDuplicateNamesAndEmptyFields() {
        TestPanel.newPanel("secret");
        AccountManageActivity manage = Robolectric.buildActivity(AccountManageActivity.class).setup().get();
        // The third 家 is refused with the duplicate-name toast, and an empty name with the
        // required-fields toast.
        for (String name : new String[] { "家", "公司", "家" }) {
            manage.findViewById(R.id.account_manage_add_btn).performClick();
            save(manage, name, TestPanel.uniqueId, "", TestPanel.IP, "9000");
        }
        assertEquals("账号名称已存在", ShadowToast.getTextOfLatestToast());
        save(manage, "", TestPanel.uniqueId, "", TestPanel.IP, "9000");
        assertEquals("请填写账号名称、主机ID、IP地址和端口", ShadowToast.getTextOfLatestToast());
        manage.findViewById(R.id.account_manage_cancel_btn).performClick();
        // Renaming 公司 to an existing name is refused too, so the saved names stay 家,公司.
        row(manage, R.id.account_manage_listview, 1).findViewById(R.id.list_item_account_relativelayout).performClick();
        save(manage, "家", TestPanel.uniqueId, "", TestPanel.IP, "9000");
        assertEquals("账号名称已存在", ShadowToast.getTextOfLatestToast());
        AccountData accounts = new DataControl().getAccountData();
        accounts.refreshAccountData();
        assertEquals("家,公司", accounts.getAccountName(0) + "," + accounts.getAccountName(1));
    }

    @Test
    public void recreatedMainScreensLogInAgainThroughSplash() throws Exception {
        TestPanel.newPanel("secret");
        assertEquals(2, TestPanel.login("家", "secret", false));
        // Counts the zones added so far. Each round adds one, and its group index is zones - 1: 0
        // in the first round and 1 in the second.
        int zones = 0;
        for (Class<? extends Activity> type : Arrays.asList(FragmentChangeActivity.class, LeftMenuActivity.class)) {
            Bundle state = new Bundle();
            // Saved state is taken from a fully set-up activity, so the recreated one goes through
            // its restore path.
            Robolectric.buildActivity(type).setup().saveInstanceState(state);
            // While the app is gone the panel gets a new zone.
            String zone = "仓储" + ++zones;
            SmartSocket.AddZoneInfo(TestPanel.IP.getBytes(), TestPanel.PORT, new DataControl().getAreaData().getAddAreaInfo(zone, 0));
            // A new process: DataControl has lost the login.
            DataControl dataControl = new DataControl();
            // Clears address, user and unique id, so the only way back is a new login through the
            // splash screen.
            dataControl.SetUserIpAndPort("", (short) 0, null);
            dataControl.SetUserNameAndPassword("", "");
            dataControl.setUnique(null);

            Activity recreated = Robolectric.buildActivity(type).create(state).get();
            // Without a login, the recreated activity finishes at once and starts SplashActivity.
            // The splash logs in again, for up to 20 s.
            assertTrue(recreated.isFinishing());
            SplashActivity splash = open(recreated, SplashActivity.class);
            assertTrue(TestPanel.waitFor(splash::isFinishing, 20000));
            // Android creates the service that the splash started after the splash's onCreate.
            Robolectric.buildService(MainService.class, shadowOf(splash).getNextStartedService()).create();
            FragmentChangeActivity main = open(splash, FragmentChangeActivity.class);
            main.switchContent(1);
            ShadowLooper.idleMainLooper();
            ExpandableListView list = AreaScreenTest.fragment(main, 1).getView().findViewById(R.id.device_frame_listview);
            // The zone added while the app was gone shows with no devices, and the password is
            // back in DataControl.
            assertEquals(zone + " (0)", ((TextView) list.getChildAt(zones - 1)).getText().toString());
            assertEquals("secret", dataControl.getUserPwd());
        }
    }

    /** Plays a host's announcement (0xA3) to the loopback port. */
    private static void announce(byte[] id, String ip, int port) throws Exception {
        byte[] packet = new byte[8 + ip.length()];
        packet[0] = (byte) 0xA3;
        System.arraycopy(id, 0, packet, 1, 6);
        System.arraycopy(ip.getBytes(), 0, packet, 7, ip.length());
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(packet, packet.length, InetAddress.getLoopbackAddress(), port));
        }
    }

    /** Points the panel's broadcasts at a new loopback port. */
    private static int newUdpPort() throws Exception {
        // Binding port 0 yields a free loopback port; it is closed on return and published in the
        // property.
        try (DatagramSocket free = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            System.setProperty("smartsocket.udpport", String.valueOf(free.getLocalPort()));
            return free.getLocalPort();
        }
    }

    /**
     * Asserts that the next started activity is of type, then builds it fully from that intent.
     */
    private static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Expects five values in FIELDS order, then presses save.
     */
    private static void save(AccountManageActivity manage, String... values) {
        for (int i = 0; i < FIELDS.length; i++) {
            ((EditText) manage.findViewById(FIELDS[i])).setText(values[i]);
        }
        manage.findViewById(R.id.account_manage_save_btn).performClick();
    }

    /**
     * Idles first so the list has laid out its rows; index counts only rows that have been laid
     * out.
     */
    private static View row(Activity activity, int list, int index) {
        ShadowLooper.idleMainLooper();
        return ((ListView) activity.findViewById(list)).getChildAt(index);
    }

    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    /** Logs in with the selected account; returns the toast it ends with, null when it opens the main screen. */
    private static String login(String password, LoginActivity login) {
        ShadowToast.reset();
        ((EditText) login.findViewById(R.id.login_password_edit)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        TestPanel.waitFor(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null, 20000);
        return ShadowToast.getTextOfLatestToast();
    }
}
