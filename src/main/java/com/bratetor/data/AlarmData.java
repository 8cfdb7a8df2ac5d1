package com.bratetor.data;

import android.content.Context;

// TODO(issue 8)
public class AlarmData {
    public AlarmData(Context p0) {
    }
    public int getmAlarmStatus() {
        return 0;
    }
    public int getRefreshAlarmInfoSize() {
        return 0;
    }
    public String getRefreshAlarmInfoName(int p0) {
        return null;
    }
    public int getRefreshAlarmInfoZone(int p0) {
        return 0;
    }
    public String getAlarmInfoContent(int p0) {
        return null;
    }
    public void deleteAlarmInfo(String p0) {
    }
    public boolean refreshAlarmInfo(byte[] p0) {
        return false;
    }
    public boolean refreshAlarmInfoServer(byte[] p0) {
        return false;
    }
    public void InitSQLHelper(Context p0) {
    }
    public void updateAlarmData(byte[] p0) {
    }
    public void getDataBaseAlarmInfo() {
    }
    public void setmAlarmStatus(byte p0) {
    }
    public String getAlarnInfo() {
        return null;
    }
}
