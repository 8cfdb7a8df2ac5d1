package com.touchhome.net;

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
