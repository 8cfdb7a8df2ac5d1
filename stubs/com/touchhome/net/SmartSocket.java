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
 *   command.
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
 * 65 disarmed; any other c is refused (-1).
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
 * answers the 6-byte id. EditUserInformation([0..5] id, [6..25] password) sets the remote password:
 * 5003, else 5004. PToCMSEditUserPassword([0..5] id, [6..25] old, [26..45] new): 5010, else 5011.
 *
 * Broadcasts: InitUDPAlarm binds 127.0.0.1:smartsocket.udpport; GetAlarmThread blocks until a
 * datagram arrives there and returns its bytes (0xA0 status, 0xA1 alarm [zone, type, 0, index],
 * 0xA2 arm state, 0xA3 [id(6), IP ASCII, 0], 0xA5 code(4)). The panel's own broadcasts go to that
 * port: GetPanlID makes it announce itself (0xA3). An 0xA1 or 0xA2 datagram received there is also
 * what the panel reports in its alarm info. InitUDP and CloseUDP need no connection here.
 */

// TODO(issue 3)
public class SmartSocket {
    public static void GetPanlID() {
    }
    public static void InitUDP() {
    }
    public static byte[] GetUserNameAndPassword(byte p0, byte[] p1, byte[] p2) {
        return new byte[] { -1 };
    }
    public static byte[] GetLocalPWD(byte[] p0, short p1) {
        return new byte[] { -1 };
    }
    public static byte[] PToSGetVideoInfo(byte[] p0) {
        return new byte[] { -1 };
    }
    public static byte[] GetVideoInfo(byte[] p0, short p1) {
        return new byte[] { -1 };
    }
    public static byte[] PToSGetElectricMode(byte[] p0) {
        return new byte[] { -1 };
    }
    public static byte[] GetElectricModeFile(byte[] p0, short p1) {
        return new byte[] { -1 };
    }
    public static byte[] PToSGetElectricZone(byte[] p0) {
        return new byte[] { -1 };
    }
    public static byte[] GetZoneInfo(byte[] p0, short p1) {
        return new byte[] { -1 };
    }
    public static byte[] PToSGetAlarmZone(byte[] p0) {
        return new byte[] { -1 };
    }
    public static byte[] GetAlarmZoneInfo(byte[] p0, short p1) {
        return new byte[] { -1 };
    }
    public static byte[] PToSGetElectric(byte[] p0) {
        return new byte[] { -1 };
    }
    public static byte[] GetElectricFile(byte[] p0, short p1) {
        return new byte[] { -1 };
    }
    public static byte[] PToSGetElectricStatus(byte[] p0) {
        return new byte[] { -1 };
    }
    public static byte[] GetElectricStatusFile(byte[] p0, short p1) {
        return new byte[] { -1 };
    }
    public static byte[] PToSGetAirNameInfo(byte[] p0) {
        return new byte[] { -1 };
    }
    public static byte[] GetAirNameInfo(byte[] p0, short p1) {
        return new byte[] { -1 };
    }
    public static byte[] GetHightLowModeData(byte[] p0, short p1) {
        return new byte[] { -1 };
    }
    public static byte[] GetMoveModeData(byte[] p0, short p1) {
        return new byte[] { -1 };
    }
    public static byte[] GetSystemDevID(byte[] p0, short p1, byte[] p2) {
        return new byte[] { -1 };
    }
    public static byte[] PToSGetAlarmInfo(byte[] p0) {
        return new byte[] { -1 };
    }
    public static byte[] GetElectricModeConFile(byte[] p0, short p1, int p2) {
        return new byte[] { -1 };
    }
    public static void PToSContrlCMD(byte p0, byte[] p1, byte[] p2) {
    }
    public static void SendElectric(byte[] p0, short p1, byte[] p2, int p3) {
    }
    public static int AddElectricInfo(byte[] p0, short p1, byte[] p2, int p3) {
        return -1;
    }
    public static int EditElectricInfo(byte[] p0, short p1, byte[] p2, int p3) {
        return -1;
    }
    public static int DelElectricInfo(byte[] p0, short p1, int p2) {
        return -1;
    }
    public static int DownElectricFile(byte[] p0, short p1, byte[] p2, int p3) {
        return -1;
    }
    public static int SetAlarmZoneInfo(byte[] p0, short p1, byte[] p2, int p3) {
        return -1;
    }
    public static int SetHightLowModeData(byte[] p0, short p1, byte[] p2) {
        return -1;
    }
    public static int SetMoveModeData(byte[] p0, short p1, byte[] p2) {
        return -1;
    }
    public static void AddZoneInfo(byte[] p0, short p1, byte[] p2) {
    }
    public static void EditZoneInfo(byte[] p0, short p1, byte[] p2, int p3) {
    }
    public static void DelZoneInfo(byte[] p0, short p1, int p2) {
    }
    public static int DownZoneInfo(byte[] p0, short p1, byte[] p2, int p3) {
        return -1;
    }
    public static int DownElectricModeFile(byte[] p0, short p1, byte[] p2, int p3) {
        return -1;
    }
    public static int DownElectricModeConFile(byte[] p0, short p1, byte[] p2, int p3) {
        return -1;
    }
    public static void PToCMSModeCon(byte p0, byte[] p1) {
    }
    public static void SendModeCon(byte[] p0, short p1, byte p2) {
    }
    public static int EditVideoInfo(byte[] p0, short p1, byte[] p2, int p3) {
        return -1;
    }
    public static int DelVideoInfo(byte[] p0, short p1, int p2) {
        return -1;
    }
    public static int AddVideoInfo(byte[] p0, short p1, byte[] p2) {
        return -1;
    }
    public static int DownVideoInfo(byte[] p0, short p1, byte[] p2, int p3) {
        return -1;
    }
    public static int EditAirNameInfo(byte[] p0, short p1, byte[] p2, int p3) {
        return -1;
    }
    public static int DelAirNameInfo(byte[] p0, short p1, int p2) {
        return -1;
    }
    public static int AddAirNameInfo(byte[] p0, short p1, byte[] p2) {
        return -1;
    }
    public static int DownAirNameInfo(byte[] p0, short p1, byte[] p2, int p3) {
        return -1;
    }
    public static int PToCMSArmCon(byte p0, byte[] p1) {
        return -1;
    }
    public static int ArmOrDisarm(byte[] p0, short p1, byte p2) {
        return -1;
    }
    public static byte[] GetUserPhone(byte[] p0, short p1) {
        return new byte[] { -1 };
    }
    public static int SetUserPhone(byte[] p0, short p1, byte[] p2) {
        return -1;
    }
    public static int EditUserInformation(byte[] p0) {
        return -1;
    }
    public static int PToCMSEditUserPassword(byte[] p0) {
        return -1;
    }
    public static void CloseUDP() {
    }
    public static void InitUDPAlarm() {
    }
    public static byte[] GetAlarmThread() {
        return new byte[] { -1 };
    }
}
