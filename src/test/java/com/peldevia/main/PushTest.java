package com.peldevia.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;
import android.widget.EditText;

import com.bratetor.data.DataControl;
import com.bratetor.data.HttpUtil;
import com.peldevia.main.activity.CompanyNewsActivity;
import com.peldevia.main.activity.FragmentChangeActivity;
import com.peldevia.main.activity.UpdatePushHttpActivity;
import com.peldevia.stub.PushAlarmServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Push messages and company news (issue 10) against the push server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    static final String URL = "http://news.example/a.html";
    PushAlarmServer server;

    @Before
    public void startServer() throws Exception {
        TestPanel.newPanel("");
        server = new PushAlarmServer(0, "新品发布", URL);
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        DataControl.getInstance().setPushUrl(null);
    }

    @After
    public void stopServer() {
        server.stop();
        System.setProperty("http.proxyPort", TestPanel.NO_SERVER);
    }

    /** Opens the main screen after a login; returns the push dialog it shows, or null. */
    private FragmentChangeActivity main;

    private AlertDialog openMain() {
        assertEquals(2, TestPanel.login("家", "", false));
        ShadowAlertDialog.reset();
        main = Robolectric.buildActivity(FragmentChangeActivity.class).setup().get();
        TestPanel.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 4000);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String loaded(CompanyNewsActivity news) {
        return shadowOf((WebView) news.findViewById(R.id.company_id)).getLastLoadedUrl();
    }

    @Test
    public void pushDialogOpensCompanyNewsWithTheUrl() {
        AlertDialog dialog = openMain();
        assertEquals("新品发布", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CompanyNewsActivity news = Robolectric.buildActivity(CompanyNewsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(URL, loaded(news));
    }

    @Test
    public void sixthTapOnTheTitleUpdatesThePushAndReloadsNews() {
        DataControl.getInstance().setPushUrl(URL);
        CompanyNewsActivity news = Robolectric.buildActivity(CompanyNewsActivity.class).setup().get();
        for (int i = 0; i < 5; i++) {
            news.onClickUpdate(null);
        }
        assertNull(shadowOf(news).getNextStartedActivityForResult());
        news.onClickUpdate(null);
        ShadowActivity.IntentForResult update = shadowOf(news).getNextStartedActivityForResult();
        UpdatePushHttpActivity edit = Robolectric.buildActivity(UpdatePushHttpActivity.class, update.intent).setup().get();
        ((EditText) edit.findViewById(R.id.update_title_text)).setText("周年庆");
        ((EditText) edit.findViewById(R.id.update_http_text)).setText("http://news.example/b.html");
        edit.onClickSave(null);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new String[] { "http://news.example/b.html", "周年庆", "2" }, server.getPush());
        shadowOf(news).receiveResult(update.intent, shadowOf(edit).getResultCode(), null);
        assertEquals("http://news.example/b.html", loaded(news));
    }

    @Test
    public void mainScreenOpenedAgainWithNothingNewShowsNoDialog() {
        assertTrue(openMain() != null);
        assertNull(openMain());
    }

    @Test
    public void withTheServerStoppedCompanyNewsSaysSo() {
        server.stop();
        assertNull(openMain());
        main.switchContent(7);
        Robolectric.buildActivity(CompanyNewsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        assertEquals("网络较慢请重新打开", ShadowToast.getTextOfLatestToast());
    }

    /** The stored push: first counter stored with a prompt, a raised one updates with a prompt, the same one is quiet. */
    @Test
    public void storedPushPromptsOnlyForANewCounter() {
        assertEquals(8888, push());
        assertEquals("1", HttpUtil.postUpdateHttpUrl("http://push.example/http_updateHttpUrl.action", "1", "周年庆", URL).trim());
        assertEquals(8888, push());
        assertEquals(2, (int) new DataControl().getAccountData().getPushHttpType(0));
        assertEquals("周年庆", DataControl.getInstance().getPushTitle());
        assertEquals(0, push());
    }

    private static int push() {
        int[] got = { 0 };
        DataControl control = DataControl.getInstance();
        control.setControlHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got[0] = msg.what == 8888 ? 8888 : got[0];
            }
        }, RuntimeEnvironment.getApplication());
        control.startPushHttp();
        TestPanel.waitFor(() -> got[0] != 0, 3500);
        return got[0];
    }

    @Test
    public void getJsonReadsTheFirstEntryAndNeverGivesNull() {
        assertEquals(URL + ",新品发布,1", HttpUtil.getJson(HttpUtil.postHttpUrl("http://www.push.example/http_getHttpUrl.action", "1")));
        assertEquals("u,t,2", HttpUtil.getJson("[{\"url\":\"u\",\"title\":\"t\",\"change\":2},{\"url\":\"v\",\"title\":\"s\",\"change\":3}]"));
        assertEquals("", HttpUtil.getJson("[]"));
        assertEquals("", HttpUtil.getJson("<!DOCTYPE html>"));
        assertEquals("", HttpUtil.getJson("[{\"url\":\"u\"}]"));
        server.stop();
        assertEquals("", HttpUtil.postUpdateHttpUrl("http://push.example/http_updateHttpUrl.action", "1", "t", URL));
    }
}
