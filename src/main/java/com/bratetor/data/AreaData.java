package com.bratetor.data;

import android.content.Context;
import android.util.SparseIntArray;

// TODO(issue 3)
public class AreaData {
    public AreaData() {
    }
    public String getElectricAreaNameByAlarmZone(int p0) {
        return null;
    }
    public String getElectricElectricNameByAlarmZone(int p0) {
        return null;
    }
    public void areaSwap(SparseIntArray p0) {
    }
    public int getAreaImages(int p0) {
        return 0;
    }
    public String getAreaName(int p0) {
        return null;
    }
    public int getAreaSize() {
        return 0;
    }
    public byte[] getEditAreaInfo(String p0, int p1, int p2) {
        return null;
    }
    public int getAreaInitIndex(int p0) {
        return 0;
    }
    public void updateAreaName(int p0, String p1) {
    }
    public void updateAreaImages(int p0, int p1) {
    }
    public boolean isAreaEmpty(int p0) {
        return false;
    }
    public void deleteArea(int p0) {
    }
    public void refreshElectricStatus(byte[] p0) {
    }
    public void InitSQLHelper(Context p0) {
    }
    public void refreshAreaInfo(byte[] p0) {
    }
    public void refreshAreaElectricInfo(byte[] p0) {
    }
    public void refreshAirBtnName(byte[] p0) {
    }
    public void updateAreaSequence() {
    }
    public void updateElectricSequence() {
    }
    public boolean isElectircCode(int p0) {
        return false;
    }
    public int getElectricTypeByDevCode(int p0) {
        return 0;
    }
    public String getElectricNameByDevCode(int p0) {
        return null;
    }
    public String getElectricAreaNameByDevCode(int p0) {
        return null;
    }
    public int getAreaElecSize(int p0) {
        return 0;
    }
    public int getElectricType(int p0, int p1) {
        return 0;
    }
    public String getElectricName(int p0, int p1) {
        return null;
    }
    public String[] getAirBtnName(int p0) {
        return null;
    }
    public int getElectricCode(int p0, int p1) {
        return 0;
    }
    public byte[] getElectricStatus(int p0, int p1) {
        return null;
    }
}
