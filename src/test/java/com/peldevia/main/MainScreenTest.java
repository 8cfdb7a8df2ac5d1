/*
 * Robolectric tests of the main screen. Each test starts from TestPanel.newPanel and a local
 * login, and ends with the remote login flag set back to false. The field main holds the
 * FragmentChangeActivity that main() builds, and swipe, click, row, refresh and environmentRows
 * all act on it, so a test must build it or assign it first. After each UI step, idle advances the
 * main looper 600 ms so that slides, fragment changes and posted work finish before the asserts.
 * The write helper passes DataControl calls through a main-looper handler and returns the message
 * code the call answered with.
 */
package com.peldevia.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.bratetor.data.DataControl;
import com.peldevia.main.activity.AccountManageActivity;
import com.peldevia.main.activity.CompanyNewsActivity;
import com.peldevia.main.activity.FragmentChangeActivity;
import com.peldevia.main.activity.LeftMenuActivity;
import com.peldevia.main.activity.SplashActivity;
import com.peldevia.main.activity.SystemSetupActivity;
import com.peldevia.main.fragments.AlarmFragment;
import com.peldevia.main.fragments.AreaFragment;
import com.peldevia.main.fragments.EnvironmentFragment;
import com.peldevia.main.fragments.ModeFragment;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen after a local login: its sliding menu, every menu row, back, LeftMenuActivity and the environment screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class MainScreenTest {
    /**
     * Read by every helper. environmentScreenIsFreshOnReturn builds its activity through a
     * controller and assigns it here itself, so the helpers still work.
     */
    private FragmentChangeActivity main;

    /**
     * Each test gets a fresh panel and a login that must return 2. The environment test logs in a
     * second time after it writes its data.
     */
    @Before
    public void login() {
        TestPanel.newPanel("");
        assertEquals(2, TestPanel.login("家", "", false));
    }

    /**
     * everyRowShowsItsScreenOrStartsItsActivity and the connectivity test leave the remote flag
     * true. Clearing it here stops it from reaching the next test, where row 5 would be refused.
     */
    @After
    public void local() {
        new DataControl().setRemoteLoginState(false);
    }

    /**
     * setup() runs create, start and resume. The idle that follows lets the first fragment switch
     * and any posted work finish before a test looks at the screen.
     */
    private FragmentChangeActivity main() {
        main = Robolectric.buildActivity(FragmentChangeActivity.class).setup().get();
        idle();
        return main;
    }

    /**
     * Advances the main looper's clock by 600 ms and runs every task due within it, so timed work
     * such as menu slide animations completes.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /**
     * isShown is true only when the view and all its ancestors are visible, so this is false while
     * the menu frame is slid away.
     */
    private boolean menuShown() {
        return main.findViewById(R.id.menu_frame).isShown();
    }

    /**
     * Sends one drag to the decor view so the sliding layout sees it as a user gesture. For
     * example, swipe(150) puts DOWN at x=180 and MOVE and UP at x=330, all at y=300 with one
     * timestamp. A positive dx drags right and opens the menu, a negative one closes it.
     */
    private void swipe(float dx) {
        View root = main.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
            // Only ACTION_DOWN stays at x=180; the other two actions are shifted by dx.
            MotionEvent e = MotionEvent.obtain(t, t, action, 180 + (action == MotionEvent.ACTION_DOWN ? 0 : dx), 300, 0);
            root.dispatchTouchEvent(e);
            e.recycle();
        }
        idle();
    }

    /** Opens the menu with a swipe and takes a row. */
    private void click(int position) {
        // The menu's ListView only receives the click once the menu is open. A menu that is
        // already open is not swiped again.
        if (!menuShown()) {
            swipe(150);
        }
        // The click goes straight to the menu list (android.R.id.list) by position, with no idle
        // afterwards; row adds the idle.
        shadowOf((ListView) main.findViewById(android.R.id.list)).performItemClick(position);
    }

    private void row(int position) {
        click(position);
        idle();
    }

    /** Takes the refresh row: a progress dialog shows until the load ends. */
    private void refresh() {
        // Position 6 is the refresh row. The dialog is read before any idle, so the progress
        // dialog must already be showing when the click returns.
        click(6);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        // The load may take up to the 60000 passed here before the dialog has to be gone.
        assertTrue(TestPanel.waitFor(() -> !progress.isShowing(), 60000));
    }

    /** The content fragment not hidden (FragmentChangeActivity or LeftMenuActivity). */
    private static Class<?> shown(Activity activity) throws Exception {
        // Both activities keep their screens in a private Fragment[] named mContent, read here
        // from the runtime class. The result is null when every fragment is hidden.
        Field f = activity.getClass().getDeclaredField("mContent");
        f.setAccessible(true);
        Class<?> shown = null;
        for (Fragment fragment : (Fragment[]) f.get(activity)) {
            if (!fragment.isHidden()) {
                // Fails when a second fragment is not hidden, so the method also checks that
                // exactly one screen shows.
                assertNull(shown);
                shown = fragment.getClass();
            }
        }
        return shown;
    }

    @Test
    public void menuOpensAndClosesBySwipeAndAlarmButtonUnlessLocked() throws Exception {
        main();
        assertFalse(menuShown());
        swipe(150);
        assertTrue(menuShown());
        View content = (View) main.findViewById(R.id.content_frame).getParent();
        // At mdpi one dp is one pixel.
        assertEquals(300, content.getTranslationX(), 0.5f); // 360dp less the 60dp behind offset
        StartAppTest.screenshot(main, "menu");
        swipe(-150);
        assertFalse(menuShown());
        // With sliding turned off, the same right swipe must leave the menu closed. Sliding is
        // turned back on before row(2), whose click needs a swipe.
        main.setSlidingEnabled(false);
        swipe(150);
        assertFalse(menuShown());
        main.setSlidingEnabled(true);

        // Row 2 shows AlarmFragment. Its menu button toggles the menu: the first press opens it
        // and the second closes it.
        row(2);
        main.findViewById(R.id.alarm_frame_menu_btn).performClick();
        idle();
        assertTrue(menuShown());
        main.findViewById(R.id.alarm_frame_menu_btn).performClick();
        idle();
        assertFalse(menuShown());
    }

    @Test
    public void everyRowShowsItsScreenOrStartsItsActivity() throws Exception {
        main();
        // Right after launch, AreaFragment is the screen shown, not row 0's ModeFragment.
        assertEquals(AreaFragment.class, shown(main));
        // Row i shows screens[i] for rows 0 to 3, and each of these rows closes the menu.
        Class<?>[] screens = { ModeFragment.class, AreaFragment.class, AlarmFragment.class, EnvironmentFragment.class };
        for (int i = 0; i < screens.length; i++) {
            row(i);
            assertEquals(screens[i], shown(main));
            assertFalse(menuShown());
        }
        Class<?>[] activities = { AccountManageActivity.class, SystemSetupActivity.class, CompanyNewsActivity.class };
        // Rows 4, 5 and 7 start AccountManageActivity, SystemSetupActivity and CompanyNewsActivity
        // in that order. getNextStartedActivity removes each intent, so every check sees only the
        // intent of its own row.
        int[] rows = { 4, 5, 7 };
        for (int i = 0; i < rows.length; i++) {
            row(rows[i]);
            assertEquals(activities[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            assertTrue(menuShown()); // rows 4 to 7 leave the menu open
        }
        // With the remote flag set, row 5 starts nothing and shows the refusal toast instead.
        new DataControl().setRemoteLoginState(true);
        row(5);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("远程不能使用编辑功能", ShadowToast.getTextOfLatestToast());
        // Row 8 ends the process with System.exit, which would end the test JVM: not taken.
    }

    @Test
    public void refreshShowsProgressUntilTheLoadEnds() throws Exception {
        main();
        refresh();
        assertEquals(main.getString(R.string.toast_text_refresh_data_successed), ShadowToast.getTextOfLatestToast());

        // This property is not reset in this class.
        System.setProperty("smartsocket.port", "9001"); // the panel no longer answers
        refresh();
        assertEquals(main.getString(R.string.toast_text_refresh_data_failed), ShadowToast.getTextOfLatestToast());
        // A failed refresh shows its toast but leaves the main screen open.
        assertFalse(main.isFinishing());
    }

    @Test
    public void firstBackPressWarnsForTwoSeconds() throws Exception {
        main();
        // The back press is taken on row 3's environment screen. onKeyDown must return false and
        // show the exit toast.
        row(3);
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(main.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // A second press within 2 s calls System.exit, which would end the test JVM: not pressed.
        Field isExit = FragmentChangeActivity.class.getDeclaredField("isExit");
        isExit.setAccessible(true);
        assertTrue((Boolean) isExit.get(null));
        assertTrue(TestPanel.waitFor(() -> {
            try {
                return !(Boolean) isExit.get(null);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }, 5000));
    }

    @Test
    public void leftMenuActivitySwitchesScreensAndKeepsUniqueOverRecreation() throws Exception {
        // In this activity the rows are taken through each row's R.id.row_layout child, not
        // through an item click. getChildAt only finds them because setup and idle have laid the
        // list out. Row 3 gives EnvironmentFragment and row 2 gives AlarmFragment, the same as in
        // the main menu.
        ActivityController<LeftMenuActivity> controller = Robolectric.buildActivity(LeftMenuActivity.class).setup();
        LeftMenuActivity activity = controller.get();
        idle();
        ListView list = (ListView) activity.findViewById(R.id.leftmenu_activity_listview);
        list.getChildAt(3).findViewById(R.id.row_layout).performClick();
        idle();
        assertEquals(EnvironmentFragment.class, shown(activity));
        list.getChildAt(2).findViewById(R.id.row_layout).performClick();
        idle();
        assertEquals(AlarmFragment.class, shown(activity));

        // The state is saved, the unique id is cleared, and a new activity is created from the
        // saved bundle. That activity must put the panel's unique id back, finish itself and start
        // SplashActivity.
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        DataControl.setUniqueId(null);
        LeftMenuActivity recreated = Robolectric.buildActivity(LeftMenuActivity.class).create(saved).get();
        assertArrayEquals(TestPanel.uniqueBytes(), DataControl.getUniqueId());
        assertTrue(recreated.isFinishing());
        assertEquals(SplashActivity.class.getName(), shadowOf(recreated).getNextStartedActivity().getComponent().getClassName());
        // Clears the re-create state so that later tests do not start with it set.
        new DataControl().setReCreateState(false);
    }

    /** Each screen takes a connectivity change in once, off the UI thread, and stops at destroy. */
    @Test
    public void connectivityChangeIsTakenInOnceOffTheUiThread() throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        // Receivers already registered for this intent are counted first, so the later checks
        // count only the ones the two screens add.
        int others = shadowOf(app).getReceiversForIntent(change).size();
        ActivityController<LeftMenuActivity> left = Robolectric.buildActivity(LeftMenuActivity.class).setup();
        main();
        // Each screen registers its receiver from a StartReceiver thread, which is why the test
        // sleeps instead of idling the looper.
        Thread.sleep(1500); // both screens' StartReceiver threads have run
        assertEquals(others + 2, shadowOf(app).getReceiversForIntent(change).size());
        long start = System.currentTimeMillis();
        app.sendBroadcast(change);
        // idle() runs the receivers' onReceive on the main looper. Finishing within 1 s shows that
        // the slow work is done elsewhere.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(System.currentTimeMillis() - start < 1000);
        // no panel announced itself, so the account is taken as remote
        assertTrue(TestPanel.waitFor(() -> new DataControl().getRemoteLoginState(), 5000));
        left.destroy();
        // Destroying LeftMenuActivity must remove exactly its own receiver; the main screen keeps
        // its own.
        assertEquals(others + 1, shadowOf(app).getReceiversForIntent(change).size());
    }

    /**
     * Written by the handler in write on the main looper and read by its waitFor. 0 means no
     * answer yet, so write resets it before each call.
     */
    private static int sent;

    /** Runs a DataControl write with a handler and returns the message that answered it. */
    private static int write(java.util.function.Consumer<DataControl> write) {
        sent = 0;
        DataControl control = new DataControl();
        control.setControlHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                sent = msg.what;
            }
        }, org.robolectric.RuntimeEnvironment.getApplication());
        write.accept(control);
        TestPanel.waitFor(() -> sent != 0, 20000);
        return sent;
    }

    /**
     * linkage(28) and linkage(30) differ only at index 6, the upper temperature bound. Above 127,
     * the cast keeps only the low 8 bits.
     */
    private static byte[] linkage(int high) {
        // leading byte (stripped by DataControl), count, then temperature 18..high and humidity 40..70
        return new byte[] { 0, 2, 0, 1, 18, 0, (byte) high, 0, 0, 1, 1, 0, 40, 0, 70, 0, 1, (byte) 255 };
    }

    /**
     * The adapter's items are its row strings, including the headings 环境联动 and 触发模式.
     */
    private List<String> environmentRows() {
        ListView list = (ListView) main.findViewById(R.id.environment_frame_listview);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add((String) list.getAdapter().getItem(i));
        }
        return rows;
    }

    @Test
    public void environmentScreenListsSavedEntriesAndShowsAChangeAfterRefresh() throws Exception {
        // A 40-byte device record: byte 1 is 21 and the UTF-8 name starts at offset 8. Adding it
        // answers 5012.
        byte[] device = new byte[40];
        device[1] = 21;
        byte[] name = "门磁".getBytes(StandardCharsets.UTF_8);
        System.arraycopy(name, 0, device, 8, name.length);
        assertEquals(5012, write(d -> d.AddElectric(device)));
        // 448 bytes hold 16 records of 28 bytes. Modes 0 and 1 get byte 0 set to 1 and their names
        // at offset 6, so mode 0 is 回家 and mode 1 is 离家.
        byte[] modes = new byte[448];
        String[] modeNames = { "回家", "离家" };
        for (int m = 0; m < 2; m++) {
            modes[28 * m] = 1;
            byte[] b = modeNames[m].getBytes(StandardCharsets.UTF_8);
            System.arraycopy(b, 0, modes, 28 * m + 6, b.length);
        }
        assertEquals(5006, write(d -> d.DownElectricModeFile(modes)));
        assertEquals(6014, write(d -> d.saveEnvironmentInfo(linkage(28))));
        assertEquals(5030, write(d -> d.saveTriggerInfo(new byte[] { 0, 1, 1, 1, 1, 0 }, 4)));
        // Logs in again after the writes; the screen below must list what was saved.
        assertEquals(2, TestPanel.login("家", "", false));

        main();
        row(3);
        assertEquals(List.of("环境联动", "温度（启用）：低于 18 运行 回家，高于 28 运行 离家",
                "湿度（停用）：低于 40 运行 离家，高于 70 运行 无", "触发模式", "门磁（启用）：触发运行 离家"), environmentRows());
        StartAppTest.screenshot(main, "environment");

        // The linkage is saved again with 30 as the upper bound. Only after the refresh row and a
        // return to row 3 must the screen show 30 in place of 28.
        assertEquals(6014, write(d -> d.saveEnvironmentInfo(linkage(30))));
        refresh();
        row(3);
        assertEquals("温度（启用）：低于 18 运行 回家，高于 30 运行 离家", environmentRows().get(1));
    }

    /** Back on the environment screen from company news (menu row 7), it shows the data as it is now. */
    @Test
    public void environmentScreenIsFreshOnReturn() {
        // A controller is kept so the activity can be stopped and restarted by hand.
        ActivityController<FragmentChangeActivity> controller = Robolectric.buildActivity(FragmentChangeActivity.class).setup();
        main = controller.get();
        idle();
        row(3);
        assertEquals(4, environmentRows().size());
        // Row 7 starts company news. Robolectric does not move the main screen through its
        // lifecycle for that, so pause and stop are called below.
        row(7);
        controller.pause().stop();
        // The data changes while the screen is stopped. copyOfRange(1, 18) drops linkage's leading
        // byte, as DataControl does, leaving 17 bytes.
        new DataControl().getEnvironmentData().refreshEnvironmentData(Arrays.copyOfRange(linkage(28), 1, 18));
        controller.restart().resume();
        // After the restart the screen must show the new data: 5 rows in place of 4.
        assertEquals(5, environmentRows().size());
    }
}
