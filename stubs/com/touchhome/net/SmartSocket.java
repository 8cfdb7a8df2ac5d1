package com.touchhome.net;

/*
 * STAND-IN for the panel's network library com.touchhome.net.SmartSocket together with the home
 * control panel it talks to (a device, so not rebuilt: one in-memory panel). It keeps the panel's
 * files below and answers every call from them; Add/Edit/Del/Down/Set calls change them, so what
 * the app writes is what it reads back. Local calls (by IP bytes and port) and PToS / PToCMS calls
 * (by the 6-byte unique id) reach the same panel.
 *
 * Settings (system properties, read at each call):
 *   smartsocket.ip        the panel's LAN address, default 127.0.0.1
 *   smartsocket.port      the panel's port, default 9000
 *   smartsocket.unique    the panel's unique id, six numbers "d,d,d,d,d,d", default 1,2,3,4,5,6
 *   smartsocket.password  the panel's password, default empty (a local login then checks none)
 *   smartsocket.udpport   loopback UDP port of InitUDPAlarm / GetAlarmThread, default 9988
 * The panel starts empty the first time it is reached, and again whenever smartsocket.unique names
 * another panel (each test case gives its own id).
 *
 * No answer: a local call whose IP or port is not the panel's, or a remote call with another
 * unique id, gets what the library gives on a timeout: byte[] calls a buffer whose byte 0 is -1
 * (-2 for the mode file, -4 for a mode control file), GetLocalPWD 20 zero bytes, int calls -1.
 * int calls answer the length written (> 0) on success.
 *
 * Byte layouts (numbers unsigned unless said, multi-byte numbers little-endian, text UTF-8 padded
 * with zeros):
 *
 * Device file (GetElectricFile, PToSGetElectric, DownElectricFile), 6000 bytes:
 *   [0] device count N (0..127), then N records of 40 bytes from offset 1:
 *   +0 device code (1..127, unique), +1 type (0..37), +2 zone id (see zone file), +3 alarm zone
 *   (0 = none), +4..+7 zero, +8..+39 name (32 bytes).
 *   AddElectricInfo(record) appends it with the code highest + 1 (the record's own code byte is
 *   ignored) and returns that code. EditElectricInfo(record, code) replaces type, zone, alarm zone
 *   and name of that device. DelElectricInfo(code) removes the device, its state and its entries in
 *   every mode control file. Both return -1 when no device has that code.
 *
 * Status file (GetElectricStatusFile, PToSGetElectricStatus), 600 bytes:
 *   [0] 0; the state of device code c at offset 4*c: +0 the command last applied, +1..+3 its values.
 *   The 0xA0 broadcast carries the same 512 bytes at b[1..512] and the panel IP (ASCII, 0 ended)
 *   from b[513].
 *
 * Device command (SendElectric, 8 bytes; PToSContrlCMD(cmd[2], uid, cmd[3..7])):
 *   [0] 0, [1] 0, [2] device code, [3] command, [4..6] values, [7] 0. The panel stores command and
 *   values as the device's state (status file), raises its status counter and broadcasts the new
 *   status file (0xA0, see Broadcasts).
 *
 * Zone file (GetZoneInfo, PToSGetElectricZone, DownZoneInfo), 1000 bytes:
 *   [0] zone count N (0..27), then N records of 36 bytes from offset 1: +0 zone id (1..255, unique;
 *   the area's "initial index"), +1 image number, +2,+3 zero, +4..+35 name (32 bytes).
 *   AddZoneInfo(record) appends it with the id highest + 1. EditZoneInfo(record, id) replaces
 *   image and name. DelZoneInfo(id) removes it.
 *
 * Mode file (GetElectricModeFile, PToSGetElectricMode, DownElectricModeFile), 448 bytes:
 *   16 records of 28 bytes, mode m at offset 28*m: +0 1 = mode defined, 0 = empty slot, +1 image
 *   index, +2 hour, +3 minute, +4 week bits (bit 0 Monday .. bit 6 Sunday, bit 7 timer on),
 *   +5 number of entries in its control file, +6..+27 name (22 bytes).
 *
 * Mode control file m (GetElectricModeConFile(ip, port, m), DownElectricModeConFile(file, m)),
 * 1000 bytes:
 *   [0] entry count N (0..124), then N entries of 8 bytes from offset 1: +0 device code,
 *   +1 command, +2..+4 values, +5..+6 delay after this device in tenths of a second (0 = none),
 *   +7 zero. SendModeCon(ip, port, m) / PToCMSModeCon(m, uid) apply every entry as a device
 *   command (at once: the stand-in does not wait the delays).
 *
 * Air-conditioner button names (GetAirNameInfo, PToSGetAirNameInfo, DownAirNameInfo), 9000 bytes:
 *   [0] record count N, then N records of 145 bytes from offset 1: +0 device code, +1.. nine names
 *   of 16 bytes (presets 62..70). AddAirNameInfo(record) appends (or replaces the record of the same
 *   code), EditAirNameInfo(record, code) replaces, DelAirNameInfo(code) removes.
 *
 * Camera file (GetVideoInfo, PToSGetVideoInfo, DownVideoInfo), 1600 bytes:
 *   [0] camera count N, then N records of 80 bytes from offset 1: +0 device code of the camera,
 *   +1..+31 UID (ASCII), +32..+47 user, +48..+63 password, +64..+79 zero. AddVideoInfo(record)
 *   appends and returns its index, EditVideoInfo(record, index) replaces, DelVideoInfo(index)
 *   removes (index = record position).
 *
 * Alarm zones (GetAlarmZoneInfo, PToSGetAlarmZone, SetAlarmZoneInfo(record, index)), 900 bytes:
 *   [0] zone count N, then N records of 8 bytes from offset 1: +0 alarm zone number, +1 type,
 *   +2..+5 code (the four bytes of an 0xA5 broadcast), +6,+7 zero. SetAlarmZoneInfo replaces the
 *   record at index, or appends it when index == N.
 *
 * Arm state: ArmOrDisarm(ip, port, c) / PToCMSArmCon(c, uid) with c = 66 armed, 68 armed at home,
 * 65 disarmed; any other c is refused (-1). The panel broadcasts the new state (0xA2, c).
 *
 * Alarm info (PToSGetAlarmInfo), 14 bytes: [0] arm state (65/66/68), [1] last alarm zone, [2] last
 * alarm type, [3] 0, [4] alarm counter (raised by every alarm), [5..6] status counter (raised by
 * every state change), [7..13] 0.
 *
 * Environment linkage (GetHightLowModeData, SetHightLowModeData) 400 bytes, and trigger data
 * (GetMoveModeData, SetMoveModeData) 1000 bytes: kept as written (what the app sends, without the
 * leading byte DataControl strips) and read back zero padded to that size. Their records are the
 * data classes' (EnvironmentData): environment [0] count N, then N records of 8 bytes: +0 sensor
 * (0 temperature, 1 humidity, 2 air quality), +1 1 = on, +2..+3 low threshold, +4..+5 high
 * threshold (signed), +6 mode index run below low, +7 mode index run above high (255 = none);
 * trigger [0] count N, then N records of 4 bytes: +0 device code of the trigger sensor, +1 mode
 * index it runs, +2 1 = on, +3 zero.
 *
 * Phones (GetUserPhone, SetUserPhone), 100 bytes: [0] count N (0..4), then N numbers of 20 bytes
 * ASCII from offset 1.
 *
 * Login: GetLocalPWD answers the password in 20 bytes (all zero when the panel has none).
 * GetUserNameAndPassword(index, name, password): name is the unique id as 12 hex digits or as
 * "d,d,d,d,d,d"; the answer is [0] 0xE9 and [1..6] the id when it names this panel and the
 * password is the panel's, [0] 0 for a wrong password, [0] -1 for another id. GetSystemDevID
 * answers the 6-byte id. EditUserInformation([0..5] id, [6..25] password) sets the panel's
 * password (local and remote login share it): 5003, else 5004.
 * PToCMSEditUserPassword([0..5] id, [6..25] old, [26..45] new): 5010, else 5011.
 *
 * Broadcasts: InitUDPAlarm binds 127.0.0.1:smartsocket.udpport; GetAlarmThread blocks until a
 * datagram arrives there and returns its bytes (0xA0 status, 0xA1 alarm [zone, type, 0, index],
 * 0xA2 arm state, 0xA3 [id(6), IP ASCII, 0], 0xA5 code(4)). The panel's own broadcasts go to that
 * port: GetPanlID makes it announce itself (0xA3). An 0xA1 or 0xA2 datagram received there is also
 * what the panel reports in its alarm info. InitUDP and CloseUDP need no connection here.
 * GetPanlID returns once the announcement has been taken in, as its callers expect: when the
 * listener (InitUDPAlarm) is bound to the port the panel announces on, it waits until the thread
 * that received the 0xA3 calls GetAlarmThread again, at most one second; when nobody listens there
 * (away from home), it returns at once.
 */

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class SmartSocket {
    /** Record sizes. */
    private static final int DEVICE = 40, ZONE = 36, MODE = 28, ENTRY = 8, AIR = 145, CAMERA = 80,
            ALARM_ZONE = 8;
    /** The panel's files (mode control file m is CONTROLS + m) and their sizes. */
    private static final int DEVICES = 0, STATUS = 1, ZONES = 2, MODES = 3, AIR_NAMES = 4, CAMERAS = 5,
            ALARM_ZONES = 6, ENVIRONMENT = 7, TRIGGER = 8, PHONES = 9, CONTROLS = 10;
    private static final int[] SIZES = { 6000, 600, 1000, 448, 9000, 1600, 900, 400, 1000, 100 };

    /** One panel's files and state. */
    private static final class Panel {
        final String id;
        final byte[][] files = new byte[CONTROLS + 16][];
        String password; // null until changed: the setting
        int armState = 65, alarmZone, alarmType, alarmCounter, statusCounter;

        Panel(String id) {
            this.id = id;
            for (int i = 0; i < files.length; i++) {
                files[i] = new byte[i < CONTROLS ? SIZES[i] : 1000];
            }
        }
    }

    private static Panel panel;
    private static DatagramSocket alarmSocket;
    private static int alarmPort;
    /** Announcements (0xA3) received by the listener, numbered; the highest one a listener came back from. */
    private static int announcementsTaken, announcementDone;
    /** The announcement each listening thread is taking in. */
    private static final java.util.Map<Thread, Integer> taking = new java.util.HashMap<Thread, Integer>();

    // ---- settings and who answers ----

    private static String ip() {
        return System.getProperty("smartsocket.ip", "127.0.0.1");
    }

    private static int setting(String name, int value) {
        return Integer.parseInt(System.getProperty(name, String.valueOf(value)).trim());
    }

    private static String password(Panel p) {
        return p.password != null ? p.password : System.getProperty("smartsocket.password", "");
    }

    /** The panel the settings name: a fresh, empty one whenever smartsocket.unique changes. */
    private static Panel panel() {
        String id = System.getProperty("smartsocket.unique", "1,2,3,4,5,6");
        if (panel == null || !panel.id.equals(id)) {
            panel = new Panel(id);
        }
        return panel;
    }

    private static byte[] uniqueId() {
        return parseId(panel().id);
    }

    /** Six bytes from "d,d,d,d,d,d" or 12 hex digits; null when it is neither. */
    private static byte[] parseId(String s) {
        String[] parts = s.trim().split(",");
        boolean hex = s.trim().matches("[0-9a-fA-F]{12}");
        byte[] id = new byte[6];
        try {
            for (int i = 0; i < 6; i++) {
                id[i] = (byte) (hex ? Integer.parseInt(s.trim().substring(2 * i, 2 * i + 2), 16)
                        : Integer.parseInt(parts[i].trim()));
            }
        } catch (RuntimeException e) {
            return null;
        }
        return hex || parts.length == 6 ? id : null;
    }

    /** The panel when the call reaches it by IP (ASCII bytes) and port, else null (no answer). */
    private static Panel local(byte[] ip, short port) {
        boolean reached = ip != null && new String(ip, StandardCharsets.US_ASCII).equals(ip())
                && (port & 0xffff) == setting("smartsocket.port", 9000);
        return reached ? panel() : null;
    }

    /** The panel when the call names its unique id, else null (no answer). */
    private static Panel remote(byte[] uid) {
        return Arrays.equals(uid, uniqueId()) ? panel() : null;
    }

    /** What a read gets back: a copy of the file, or on no answer a buffer of its size flagged. */
    private static byte[] read(Panel p, int file, int noAnswer) {
        if (p != null) {
            return p.files[file].clone();
        }
        byte[] b = new byte[file < CONTROLS ? SIZES[file] : 1000];
        b[0] = (byte) noAnswer;
        return b;
    }

    // ---- records: [0] count, then records of a fixed size from offset 1 whose byte +0 is the key ----

    private static int count(byte[] file) {
        return file[0] & 0xff;
    }

    private static int find(byte[] file, int size, int key) {
        for (int i = 0; i < count(file); i++) {
            if ((file[1 + i * size] & 0xff) == key) {
                return i;
            }
        }
        return -1;
    }

    private static int maxKey(byte[] file, int size) {
        int max = 0;
        for (int i = 0; i < count(file); i++) {
            max = Math.max(max, file[1 + i * size] & 0xff);
        }
        return max;
    }

    private static boolean full(byte[] file, int size) {
        return 1 + (count(file) + 1) * size > file.length;
    }

    /** Writes the record (cut or zero padded to size) at index i; i == count appends it. */
    private static void put(byte[] file, int size, int i, byte[] record) {
        System.arraycopy(Arrays.copyOf(record, size), 0, file, 1 + i * size, size);
        if (i == count(file)) {
            file[0] = (byte) (i + 1);
        }
    }

    private static int put(byte[] file, int size, int i, int key, byte[] record) {
        byte[] r = Arrays.copyOf(record, size);
        r[0] = (byte) key;
        put(file, size, i, r);
        return key;
    }

    /** Appends the record under that key; answers the key, or -1 when the file is full. */
    private static int append(Panel p, int file, int size, int key, byte[] record) {
        if (p == null || key > 255 || full(p.files[file], size)) {
            return -1;
        }
        return put(p.files[file], size, count(p.files[file]), key, record);
    }

    /** Writes the record over the one with that key; answers the key, or -1 when there is none. */
    private static int replace(Panel p, int file, int size, int key, byte[] record) {
        int i = p == null ? -1 : find(p.files[file], size, key);
        return i < 0 ? -1 : put(p.files[file], size, i, key, record);
    }

    private static int delete(Panel p, int file, int size, int key) {
        int i = p == null ? -1 : find(p.files[file], size, key);
        if (i >= 0) {
            remove(p.files[file], size, i);
        }
        return i < 0 ? -1 : key;
    }

    private static void remove(byte[] file, int size, int i) {
        int n = count(file), at = 1 + i * size;
        System.arraycopy(file, at + size, file, at, (n - 1 - i) * size);
        Arrays.fill(file, 1 + (n - 1) * size, 1 + n * size, (byte) 0);
        file[0] = (byte) (n - 1);
    }

    /** Replaces a whole file with what the app sends (cut or zero padded); answers the length. */
    private static int write(Panel p, int file, byte[] data, int length) {
        if (p == null) {
            return -1;
        }
        byte[] f = p.files[file];
        int n = Math.min(Math.min(length, data.length), f.length);
        Arrays.fill(f, (byte) 0);
        System.arraycopy(data, 0, f, 0, n);
        return n;
    }

    /** The 20-byte text field at from (zero padded). */
    private static String text(byte[] b, int from) {
        return new String(Arrays.copyOfRange(b, from, from + 20), StandardCharsets.UTF_8).trim();
    }

    // ---- device state and broadcasts ----

    /** Stores command and values v[at..at+3] as the state of that device, if the panel has it. */
    private static void apply(Panel p, int code, byte[] v, int at) {
        if (find(p.files[DEVICES], DEVICE, code) >= 0) {
            System.arraycopy(Arrays.copyOfRange(v, at, at + 4), 0, p.files[STATUS], 4 * code, 4);
        }
    }

    /** After a state change: raises the status counter and broadcasts the status file (0xA0). */
    private static void changed(Panel p) {
        p.statusCounter++;
        byte[] ip = ip().getBytes(StandardCharsets.US_ASCII);
        byte[] b = new byte[514 + ip.length];
        b[0] = (byte) 0xA0;
        System.arraycopy(p.files[STATUS], 0, b, 1, 512);
        System.arraycopy(ip, 0, b, 513, ip.length);
        broadcast(b);
    }

    private static void broadcast(byte[] b) {
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(b, b.length, InetAddress.getLoopbackAddress(),
                    setting("smartsocket.udpport", 9988)));
        } catch (IOException e) {
            // a broadcast nobody hears is lost, as on a LAN
        }
    }

    private static void runMode(Panel p, int m) {
        if (p != null && m >= 0 && m < 16) {
            byte[] f = p.files[CONTROLS + m];
            for (int i = 0; i < count(f); i++) {
                apply(p, f[1 + i * ENTRY] & 0xff, f, 2 + i * ENTRY);
            }
            changed(p);
        }
    }

    private static int arm(Panel p, byte state) {
        if (p == null || (state != 65 && state != 66 && state != 68)) {
            return -1;
        }
        p.armState = state;
        broadcast(new byte[] { (byte) 0xA2, state });
        return 1;
    }

    // ---- login ----

    public static synchronized void GetPanlID() {
        byte[] ip = ip().getBytes(StandardCharsets.US_ASCII);
        byte[] b = new byte[8 + ip.length];
        b[0] = (byte) 0xA3;
        System.arraycopy(uniqueId(), 0, b, 1, 6);
        System.arraycopy(ip, 0, b, 7, ip.length);
        boolean listened = alarmSocket != null && !alarmSocket.isClosed()
                && alarmSocket.getLocalPort() == setting("smartsocket.udpport", 9988);
        int announcement = announcementsTaken + 1;
        broadcast(b);
        long end = System.currentTimeMillis() + 1000;
        try {
            while (listened && announcementDone < announcement && System.currentTimeMillis() < end) {
                SmartSocket.class.wait(Math.max(1, end - System.currentTimeMillis()));
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void InitUDP() {
    }

    public static void CloseUDP() {
    }

    public static synchronized byte[] GetUserNameAndPassword(byte cmsIndex, byte[] name, byte[] password) {
        byte[] b = new byte[7];
        byte[] id = parseId(new String(name, StandardCharsets.US_ASCII));
        if (!Arrays.equals(id, uniqueId())) {
            b[0] = -1;
        } else if (new String(password, StandardCharsets.UTF_8).equals(password(panel()))) {
            b[0] = (byte) 0xE9;
            System.arraycopy(id, 0, b, 1, 6);
        }
        return b;
    }

    public static synchronized byte[] GetLocalPWD(byte[] ip, short port) {
        Panel p = local(ip, port);
        byte[] pwd = p == null ? new byte[0] : password(p).getBytes(StandardCharsets.UTF_8);
        return Arrays.copyOf(pwd, 20);
    }

    public static synchronized byte[] GetSystemDevID(byte[] ip, short port, byte[] time) {
        return local(ip, port) != null ? uniqueId() : new byte[] { -1, 0, 0, 0, 0, 0 };
    }

    public static synchronized int EditUserInformation(byte[] info) {
        Panel p = remote(Arrays.copyOf(info, 6));
        if (p == null) {
            return 5004;
        }
        p.password = text(info, 6);
        return 5003;
    }

    public static synchronized int PToCMSEditUserPassword(byte[] info) {
        Panel p = remote(Arrays.copyOf(info, 6));
        if (p == null || !text(info, 6).equals(password(p))) {
            return 5011;
        }
        p.password = text(info, 26);
        return 5010;
    }

    // ---- files read ----

    public static synchronized byte[] GetVideoInfo(byte[] ip, short port) {
        return read(local(ip, port), CAMERAS, -1);
    }
    public static synchronized byte[] PToSGetVideoInfo(byte[] uid) {
        return read(remote(uid), CAMERAS, -1);
    }

    public static synchronized byte[] GetElectricModeFile(byte[] ip, short port) {
        return read(local(ip, port), MODES, -2);
    }
    public static synchronized byte[] PToSGetElectricMode(byte[] uid) {
        return read(remote(uid), MODES, -2);
    }

    public static synchronized byte[] GetElectricModeConFile(byte[] ip, short port, int m) {
        return read(m >= 0 && m < 16 ? local(ip, port) : null, CONTROLS + m, -4);
    }

    public static synchronized byte[] GetZoneInfo(byte[] ip, short port) {
        return read(local(ip, port), ZONES, -1);
    }
    public static synchronized byte[] PToSGetElectricZone(byte[] uid) {
        return read(remote(uid), ZONES, -1);
    }

    public static synchronized byte[] GetAlarmZoneInfo(byte[] ip, short port) {
        return read(local(ip, port), ALARM_ZONES, -1);
    }
    public static synchronized byte[] PToSGetAlarmZone(byte[] uid) {
        return read(remote(uid), ALARM_ZONES, -1);
    }

    public static synchronized byte[] GetElectricFile(byte[] ip, short port) {
        return read(local(ip, port), DEVICES, -1);
    }
    public static synchronized byte[] PToSGetElectric(byte[] uid) {
        return read(remote(uid), DEVICES, -1);
    }

    public static synchronized byte[] GetElectricStatusFile(byte[] ip, short port) {
        return read(local(ip, port), STATUS, -1);
    }
    public static synchronized byte[] PToSGetElectricStatus(byte[] uid) {
        return read(remote(uid), STATUS, -1);
    }

    public static synchronized byte[] GetAirNameInfo(byte[] ip, short port) {
        return read(local(ip, port), AIR_NAMES, -1);
    }
    public static synchronized byte[] PToSGetAirNameInfo(byte[] uid) {
        return read(remote(uid), AIR_NAMES, -1);
    }

    public static synchronized byte[] GetHightLowModeData(byte[] ip, short port) {
        return read(local(ip, port), ENVIRONMENT, -1);
    }

    public static synchronized byte[] GetMoveModeData(byte[] ip, short port) {
        return read(local(ip, port), TRIGGER, -1);
    }

    public static synchronized byte[] GetUserPhone(byte[] ip, short port) {
        return read(local(ip, port), PHONES, -1);
    }

    /** [0] arm state, [1] zone, [2] type of the last alarm, [4] alarm counter, [5..6] status counter. */
    public static synchronized byte[] PToSGetAlarmInfo(byte[] uid) {
        Panel p = remote(uid);
        if (p == null) {
            return new byte[] { -1 };
        }
        return new byte[] { (byte) p.armState, (byte) p.alarmZone, (byte) p.alarmType, 0,
                (byte) p.alarmCounter, (byte) p.statusCounter, (byte) (p.statusCounter >> 8), 0, 0, 0, 0, 0, 0, 0 };
    }

    // ---- commands ----

    public static synchronized void SendElectric(byte[] ip, short port, byte[] cmd, int length) {
        Panel p = local(ip, port);
        if (p != null) {
            apply(p, cmd[2] & 0xff, cmd, 3);
            changed(p);
        }
    }

    public static synchronized void PToSContrlCMD(byte code, byte[] uid, byte[] cmd) {
        Panel p = remote(uid);
        if (p != null) {
            apply(p, code & 0xff, cmd, 0);
            changed(p);
        }
    }

    public static synchronized void SendModeCon(byte[] ip, short port, byte m) {
        runMode(local(ip, port), m);
    }

    public static synchronized void PToCMSModeCon(byte m, byte[] uid) {
        runMode(remote(uid), m);
    }

    public static synchronized int ArmOrDisarm(byte[] ip, short port, byte state) {
        return arm(local(ip, port), state);
    }

    public static synchronized int PToCMSArmCon(byte state, byte[] uid) {
        return arm(remote(uid), state);
    }

    // ---- devices ----

    public static synchronized int AddElectricInfo(byte[] ip, short port, byte[] record, int length) {
        Panel p = local(ip, port);
        int code = p == null ? -1 : maxKey(p.files[DEVICES], DEVICE) + 1;
        if (code > 127 || append(p, DEVICES, DEVICE, code, record) < 0) {
            return -1;
        }
        Arrays.fill(p.files[STATUS], 4 * code, 4 * code + 4, (byte) 0);
        return code;
    }

    public static synchronized int EditElectricInfo(byte[] ip, short port, byte[] record, int code) {
        return replace(local(ip, port), DEVICES, DEVICE, code, record);
    }

    /** Removes the device, its state and its entries in every mode control file. */
    public static synchronized int DelElectricInfo(byte[] ip, short port, int code) {
        Panel p = local(ip, port);
        if (delete(p, DEVICES, DEVICE, code) < 0) {
            return -1;
        }
        Arrays.fill(p.files[STATUS], 4 * code, 4 * code + 4, (byte) 0);
        for (int m = 0; m < 16; m++) {
            byte[] f = p.files[CONTROLS + m];
            for (int j = count(f) - 1; j >= 0; j--) {
                if ((f[1 + j * ENTRY] & 0xff) == code) {
                    remove(f, ENTRY, j);
                }
            }
            p.files[MODES][MODE * m + 5] = f[0];
        }
        return code;
    }

    public static synchronized int DownElectricFile(byte[] ip, short port, byte[] file, int length) {
        return write(local(ip, port), DEVICES, file, length);
    }

    // ---- zones ----

    public static synchronized void AddZoneInfo(byte[] ip, short port, byte[] record) {
        Panel p = local(ip, port);
        append(p, ZONES, ZONE, p == null ? -1 : maxKey(p.files[ZONES], ZONE) + 1, record);
    }

    public static synchronized void EditZoneInfo(byte[] ip, short port, byte[] record, int id) {
        replace(local(ip, port), ZONES, ZONE, id, record);
    }

    public static synchronized void DelZoneInfo(byte[] ip, short port, int id) {
        delete(local(ip, port), ZONES, ZONE, id);
    }

    public static synchronized int DownZoneInfo(byte[] ip, short port, byte[] file, int length) {
        return write(local(ip, port), ZONES, file, length);
    }

    // ---- modes ----

    public static synchronized int DownElectricModeFile(byte[] ip, short port, byte[] file, int length) {
        return write(local(ip, port), MODES, file, length);
    }

    public static synchronized int DownElectricModeConFile(byte[] ip, short port, byte[] file, int m) {
        return write(m >= 0 && m < 16 ? local(ip, port) : null, CONTROLS + m, file, file.length);
    }

    // ---- cameras (by record index) ----

    public static synchronized int AddVideoInfo(byte[] ip, short port, byte[] record) {
        Panel p = local(ip, port);
        if (p == null || full(p.files[CAMERAS], CAMERA)) {
            return -1;
        }
        int i = count(p.files[CAMERAS]);
        put(p.files[CAMERAS], CAMERA, i, record);
        return i;
    }

    public static synchronized int EditVideoInfo(byte[] ip, short port, byte[] record, int i) {
        Panel p = local(ip, port);
        if (p == null || i < 0 || i >= count(p.files[CAMERAS])) {
            return -1;
        }
        put(p.files[CAMERAS], CAMERA, i, record);
        return i;
    }

    public static synchronized int DelVideoInfo(byte[] ip, short port, int i) {
        Panel p = local(ip, port);
        if (p == null || i < 0 || i >= count(p.files[CAMERAS])) {
            return -1;
        }
        remove(p.files[CAMERAS], CAMERA, i);
        return i;
    }

    public static synchronized int DownVideoInfo(byte[] ip, short port, byte[] file, int length) {
        return write(local(ip, port), CAMERAS, file, length);
    }

    // ---- air-conditioner button names (by device code) ----

    /** Replaces the record of the same device code, or appends it. */
    public static synchronized int AddAirNameInfo(byte[] ip, short port, byte[] record) {
        Panel p = local(ip, port);
        int code = record[0] & 0xff;
        return replace(p, AIR_NAMES, AIR, code, record) >= 0 ? code : append(p, AIR_NAMES, AIR, code, record);
    }

    public static synchronized int EditAirNameInfo(byte[] ip, short port, byte[] record, int code) {
        return replace(local(ip, port), AIR_NAMES, AIR, code, record);
    }

    public static synchronized int DelAirNameInfo(byte[] ip, short port, int code) {
        return delete(local(ip, port), AIR_NAMES, AIR, code);
    }

    public static synchronized int DownAirNameInfo(byte[] ip, short port, byte[] file, int length) {
        return write(local(ip, port), AIR_NAMES, file, length);
    }

    // ---- alarm zones, environment, trigger, phones ----

    /** Replaces the record at index i, or appends it when i is the count. */
    public static synchronized int SetAlarmZoneInfo(byte[] ip, short port, byte[] record, int i) {
        Panel p = local(ip, port);
        byte[] f = p == null ? null : p.files[ALARM_ZONES];
        if (f == null || i < 0 || i > count(f) || (i == count(f) && full(f, ALARM_ZONE))) {
            return -1;
        }
        put(f, ALARM_ZONE, i, record);
        return ALARM_ZONE;
    }

    public static synchronized int SetHightLowModeData(byte[] ip, short port, byte[] data) {
        return write(local(ip, port), ENVIRONMENT, data, data.length);
    }

    public static synchronized int SetMoveModeData(byte[] ip, short port, byte[] data) {
        return write(local(ip, port), TRIGGER, data, data.length);
    }

    public static synchronized int SetUserPhone(byte[] ip, short port, byte[] data) {
        return write(local(ip, port), PHONES, data, data.length);
    }

    // ---- the broadcasts' receiving end ----

    /** Binds 127.0.0.1:smartsocket.udpport (again, when the setting names another port). */
    public static synchronized void InitUDPAlarm() {
        alarmPort = setting("smartsocket.udpport", 9988);
        if (alarmSocket != null && alarmSocket.getLocalPort() != alarmPort) {
            alarmSocket.close();
        }
        bindAlarmPort();
    }

    private static void bindAlarmPort() {
        if (alarmSocket == null || alarmSocket.isClosed()) {
            try {
                alarmSocket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), alarmPort));
            } catch (IOException e) {
                alarmSocket = null; // taken: GetAlarmThread tries that port again
            }
        }
    }

    /**
     * Blocks until a datagram arrives and returns its bytes. Without a socket (the port is taken)
     * it waits a little and returns { 0 }, which the caller's loop passes over.
     */
    public static byte[] GetAlarmThread() {
        DatagramSocket socket;
        synchronized (SmartSocket.class) {
            if (alarmPort == 0) {
                alarmPort = setting("smartsocket.udpport", 9988);
            }
            Integer taken = taking.remove(Thread.currentThread());
            if (taken != null) {
                announcementDone = Math.max(announcementDone, taken);
                SmartSocket.class.notifyAll();
            }
            bindAlarmPort();
            socket = alarmSocket;
        }
        if (socket != null) {
            DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
            try {
                socket.receive(packet);
                byte[] b = Arrays.copyOf(packet.getData(), packet.getLength());
                if (b.length > 1) {
                    heard(b);
                    return b;
                }
            } catch (IOException e) {
                // closed by InitUDPAlarm for another port
            }
        }
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return new byte[] { 0 };
    }

    /** An alarm (0xA1) or arm state (0xA2) heard on the port is what the panel reports. */
    private static synchronized void heard(byte[] b) {
        Panel p = panel();
        if ((b[0] & 0xff) == 0xA1 && b.length > 2) {
            p.alarmZone = b[1] & 0xff;
            p.alarmType = b[2] & 0xff;
            p.alarmCounter++;
        } else if ((b[0] & 0xff) == 0xA2) {
            p.armState = b[1] & 0xff;
        } else if ((b[0] & 0xff) == 0xA3) {
            taking.put(Thread.currentThread(), ++announcementsTaken);
        }
    }
}
