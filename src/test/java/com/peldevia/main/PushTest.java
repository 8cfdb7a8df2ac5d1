package com.peldevia.main;

import static org.junit.Assert.assertEquals;

import com.bratetor.data.HttpUtil;
import com.peldevia.stub.PushAlarmServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Push messages and company news (issue 10) against the push server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    static final String URL = "http://news.example/a.html";
    PushAlarmServer server;

    @Before
    public void startServer() throws Exception {
        server = new PushAlarmServer(0, "新品发布", URL);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void getJsonReadsFirstEntryAndNeverNull() {
        assertEquals(URL + ",新品发布,1", HttpUtil.getJson(HttpUtil.postHttpUrl("http://www.push.example/http_getHttpUrl.action", "1")));
        assertEquals("u,t,2", HttpUtil.getJson("[{\"url\":\"u\",\"title\":\"t\",\"change\":2},{\"url\":\"v\",\"title\":\"s\",\"change\":3}]"));
        assertEquals("", HttpUtil.getJson("[]"));
        assertEquals("", HttpUtil.getJson("<!DOCTYPE html>"));
        assertEquals("", HttpUtil.getJson("[{\"url\":\"u\"}]"));
    }
}
