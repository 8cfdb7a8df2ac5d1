/*
 * Runs the push-message and company-news flows against a PushAlarmServer started fresh for each
 * test. startServer makes a new panel, starts the server and points http.proxyPort at it, so the
 * app's HTTP requests reach the server through the loopback proxy that TestPanel sets. stopServer
 * puts the port back to NO_SERVER afterwards. The tests log in through TestPanel, build activities
 * with Robolectric, and call TestPanel.waitFor to run the main looper while background work
 * answers.
 */
package com.peldevia.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.*;
import android.webkit.WebView;
import android.widget.EditText;

import com.bratetor.data.*;
import com.peldevia.main.activity.*;
import com.peldevia.stub.PushAlarmServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** Push messages and company news against the push server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    static final String URL = "http://news.example/a.html";
    static final String UPDATE = "http://push.example/http_updateHttpUrl.action";
    PushAlarmServer server;
    FragmentChangeActivity main;

    @Before
    public void startServer() throws Exception {
        TestPanel.newPanel("");
        server = new PushAlarmServer(0, "新品发布", URL);
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        // Clears any push URL a previous test left on the instance getInstance returns, such as
        // the one sixthTapOnTheTitleUpdatesThePushAndReloadsNews sets.
        DataControl.getInstance().setPushUrl(null);
    }

    @After
    public void stopServer() {
        server.stop();
        // Restores the closed port, so later tests reach nothing instead of the port the stopped
        // server held.
        System.setProperty("http.proxyPort", TestPanel.NO_SERVER);
    }

    /** Opens the main screen after a login; returns the push dialog it shows, or null. */
    private AlertDialog openMain() {
        assertEquals(2, TestPanel.login("家", "", false));
        // Cleared first, so the dialog found below can only be one shown after this login.
        ShadowAlertDialog.reset();
        main = Robolectric.buildActivity(FragmentChangeActivity.class).setup().get();
        // If no dialog appears within 4 s the method returns null, which is how the tests check
        // that nothing new was pushed.
        TestPanel.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 4000);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String loaded(CompanyNewsActivity news) {
        // The last URL given to the WebView, or null if it loaded none.
        return shadowOf((WebView) news.findViewById(R.id.company_id)).getLastLoadedUrl();
    }

    /** Opened again with nothing new, the main screen shows no dialog. */
    @Test
    public void pushDialogOpensCompanyNewsWithTheUrlOnlyWhenNew() {
        AlertDialog dialog = openMain();
        assertEquals("新品发布", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The condition holds at once, so this only idles the main looper once, letting the work
        // the click posted start the news activity.
        TestPanel.waitFor(() -> true, 0);
        assertEquals(URL, loaded(Robolectric.buildActivity(CompanyNewsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get()));
        // A second login with the same name reuses the saved account; the counter has not changed,
        // so no dialog comes.
        assertNull(openMain());
    }

    @Test
    public void sixthTapOnTheTitleUpdatesThePushAndReloadsNews() {
        DataControl.getInstance().setPushUrl(URL);
        CompanyNewsActivity news = Robolectric.buildActivity(CompanyNewsActivity.class).setup().get();
        for (int i = 0; i < 5; i++) {
            // Taps one to five start nothing; the sixth opens UpdatePushHttpActivity for a result.
            news.onClickUpdate(null);
        }
        assertNull(shadowOf(news).getNextStartedActivityForResult());
        news.onClickUpdate(null);
        ShadowActivity.IntentForResult update = shadowOf(news).getNextStartedActivityForResult();
        UpdatePushHttpActivity edit = Robolectric.buildActivity(UpdatePushHttpActivity.class, update.intent).setup().get();
        ((EditText) edit.findViewById(R.id.update_title_text)).setText("周年庆");
        ((EditText) edit.findViewById(R.id.update_http_text)).setText("http://news.example/b.html");
        edit.onClickSave(null);
        // Right after save a dialog shows and the screen stays open while the request runs; it
        // finishes only once the server answers.
        assertTrue(ShadowDialog.getLatestDialog().isShowing() && !edit.isFinishing());
        TestPanel.waitFor(edit::isFinishing, 3000);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The server now holds the posted URL and title with the counter "2".
        assertArrayEquals(new String[] { "http://news.example/b.html", "周年庆", "2" }, server.getPush());
        // Hands the edit screen's result back to the news screen as the system would, which makes
        // it load the new URL.
        shadowOf(news).receiveResult(update.intent, shadowOf(edit).getResultCode(), null);
        assertEquals("http://news.example/b.html", loaded(news));
    }

    @Test
    public void withTheServerStoppedCompanyNewsSaysSo() {
        server.stop();
        // With nothing answering, login still succeeds but no push dialog appears.
        assertNull(openMain());
        // Position 7 starts CompanyNewsActivity, which is built next from that intent.
        main.switchContent(7);
        Robolectric.buildActivity(CompanyNewsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        assertEquals("网络较慢请重新打开", ShadowToast.getTextOfLatestToast());
    }

    /** The first counter is stored with a prompt, a raised one updates it with a prompt, the same is quiet. */
    @Test
    public void storedPushPromptsOnlyForANewCounter() {
        // Nothing is stored yet, so the first counter the server reports prompts with message
        // 8888.
        assertEquals(8888, push());
        // Posting through HttpUtil raises the server's counter; the reply "1" marks success.
        assertEquals("1", HttpUtil.postUpdateHttpUrl(UPDATE, "1", "周年庆", URL).trim());
        assertEquals(8888, push());
        // The raised counter, 2, is stored in the account data at index 0.
        assertEquals(2, (int) new DataControl().getAccountData().getPushHttpChange(0));
        assertEquals("周年庆", DataControl.getInstance().getPushTitle());
        // The counter is unchanged now, so no 8888 comes within 3.5 s and push returns 0.
        assertEquals(0, push());
    }

    private static int push() {
        int[] got = { 0 };
        DataControl control = DataControl.getInstance();
        control.setControlHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only 8888 is recorded, and once seen it stays; any other message leaves the
                // value as it was.
                got[0] = msg.what == 8888 ? 8888 : got[0];
            }
        }, null);
        control.startPushHttp();
        // Returns 0 when no 8888 arrives within 3.5 s.
        TestPanel.waitFor(() -> got[0] != 0, 3500);
        return got[0];
    }

    @Test
    public void getJsonReadsTheFirstEntryAndNeverGivesNull() {
        // Only the first array entry counts; its url, title and change are joined with commas.
        assertEquals("u,t,2", HttpUtil.getJson("[{\"url\":\"u\",\"title\":\"t\",\"change\":2},{\"url\":\"v\",\"title\":\"s\",\"change\":3}]"));
        // Input that is not JSON, or an entry lacking title or change, gives an empty string.
        assertEquals("", HttpUtil.getJson("<!DOCTYPE html>"));
        assertEquals("", HttpUtil.getJson("[{\"url\":\"u\"}]"));
        // The proxy still names the server's port, which is now closed, so the post fails and
        // gives an empty string rather than null.
        server.stop();
        assertEquals("", HttpUtil.postUpdateHttpUrl(UPDATE, "1", "t", URL));
    }
}
