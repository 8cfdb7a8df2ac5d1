/*
 * Prepares each test's panel and session. newPanel chooses a fresh unique id and a free UDP port,
 * publishes them with the fixed loopback address as smartsocket.* system properties, and prepares
 * a DataControl. login then saves or finds an account and logs in through DataControl, recording
 * the handler messages. newPanel must run first, since login and uniqueBytes read the id it sets.
 * waitFor runs the main looper so queued work can answer while a test waits, and the static block
 * points the HTTP proxy at a closed loopback port.
 */
package com.peldevia.main;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bratetor.data.AccountData;
import com.bratetor.data.DataControl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Test support: a fresh panel stand-in, the app's data layer as SplashActivity prepares it, and a login. */
public final class TestPanel {
    /**
     * Counts panels across the whole run, so each newPanel call gets a different id.
     */
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    public static final String IP = "127.0.0.1";
    public static final short PORT = 9000;

    /** The unique id of the panel that newPanel made, as "d,d,d,d,d,d". */
    public static String uniqueId;

    /** Handler messages the last login's DataControl received. */
    public static final List<Integer> messages = new ArrayList<Integer>();

    private TestPanel() {
    }

    /** Points the stand-in at a new, empty panel with that password and prepares DataControl. */
    public static Context newPanel(String password) {
        int n = NEXT_ID.getAndIncrement();
        // The last two parts split the counter: n = 1 gives "10,20,30,40,0,1" and n = 300 gives
        // "10,20,30,40,1,44".
        uniqueId = "10,20,30,40," + (n / 256) + "," + (n % 256);
        System.setProperty("smartsocket.unique", uniqueId);
        System.setProperty("smartsocket.password", password);
        System.setProperty("smartsocket.ip", IP);
        System.setProperty("smartsocket.port", String.valueOf(PORT));
        System.setProperty("smartsocket.udpport", freeUdpPort());
        Context context = RuntimeEnvironment.getApplication();
        DataControl dataControl = new DataControl();
        dataControl.setControlHandler(null, context);
        dataControl.initDataControl();
        dataControl.InitSQLHelper(context);
        return context;
    }

    /** The panel's unique id as six bytes. */
    public static byte[] uniqueBytes() {
        String[] parts = uniqueId.split(",");
        byte[] id = new byte[6];
        for (int i = 0; i < 6; i++) {
            // Values above 127 wrap when cast, so 200 becomes -56; past n = 65535 the fifth part
            // exceeds 255 and wraps as well.
            id[i] = (byte) Integer.parseInt(parts[i]);
        }
        return id;
    }

    /**
     * Saves an account for the panel (local until the account list is reloaded from the
     * database, which marks every saved account remote) and logs in with it through DataControl
     * as the login screen does. Returns the handler message that ended the login: 2, 16 or 1.
     */
    public static int login(String accountName, String password, boolean remote) {
        Context context = RuntimeEnvironment.getApplication();
        DataControl dataControl = new DataControl();
        AccountData accounts = dataControl.getAccountData();
        int index = -1;
        // If the name appears more than once, the last match wins.
        for (int i = 0; i < accounts.getAccountSize(); i++) {
            if (accounts.getAccountName(i).equals(accountName)) {
                index = i;
            }
        }
        if (index < 0) {
            accounts.insertAccount(accountName, uniqueId, password, IP, String.valueOf(PORT));
            // The new account is taken to be the last one in the list.
            index = accounts.getAccountSize() - 1;
        }
        if (remote) {
            accounts.refreshAccountData();
        }
        // An array, so the anonymous handler can write the result.
        final int[] result = { 0 };
        // Cleared on each login, so messages holds only this login's messages.
        messages.clear();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what);
                // Only 1, 2 and 16 end a login; if several arrive, the latest wins.
                if (msg.what == 1 || msg.what == 2 || msg.what == 16) {
                    result[0] = msg.what;
                }
            }
        };
        dataControl.setControlHandler(handler, context);
        dataControl.setAccountIndex(index);
        dataControl.SetUserIpAndPort(IP, PORT, accountName);
        dataControl.SetUserNameAndPassword(uniqueId, password);
        dataControl.setUnique(uniqueBytes());
        dataControl.setRemoteLoginState(remote);
        dataControl.getLoginData();
        // Returns 0 when none of those arrives within 20 s.
        waitFor(() -> result[0] != 0, 20000);
        return result[0];
    }

    /** Runs the main looper until the condition holds or the time is up; returns the condition. */
    public static boolean waitFor(java.util.function.BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        // Polls every 10 ms by wall clock, running the main looper between checks.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and gives up, reporting false.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        // One last idle and check, so a condition met at the deadline still counts; with millis 0
        // and a true condition, this is the only idle.
        ShadowLooper.idleMainLooper();
        return condition.getAsBoolean();
    }

    /** A free loopback UDP port, so each panel's broadcasts reach only a service started for it. */
    private static String freeUdpPort() {
        // Port 0 lets the system choose a port; the socket closes on return, which leaves the port
        // free to be bound again.
        try (java.net.DatagramSocket socket = new java.net.DatagramSocket(0,
                java.net.InetAddress.getLoopbackAddress())) {
            return String.valueOf(socket.getLocalPort());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A loopback TCP port nothing serves: the proxy of the app's fixed web hosts unless a test starts PushAlarmServer. */
    public static final String NO_SERVER;

    static {
        // Bound to port 0 and then closed, so nothing listens on that port afterwards unless
        // something else binds it.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            NO_SERVER = String.valueOf(socket.getLocalPort());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        // Runs once when TestPanel is first used; from then on the JVM's HTTP client sends
        // plain-HTTP requests through this loopback proxy.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", NO_SERVER);
    }
}
