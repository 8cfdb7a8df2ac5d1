package com.bratetor.data;


// TODO(issue 7)
public class ModeData {
    public ModeData() {
    }
    public void refreshModeData(byte[] p0) {
    }
    public void onDeleteModeUnit(int p0) {
    }
    public byte[] getEditModeControlParam(int p0) {
        return null;
    }
    public int getCurrentSelectMode() {
        return 0;
    }
    public void onStartModeSet(int p0) {
    }
    public int getModeImagesIndex(int p0) {
        return 0;
    }
    public boolean isNewModeEdit() {
        return false;
    }
    public void onCancelModeSet(int p0) {
    }
    public void updateWeekDateState(int p0, int p1, boolean p2) {
    }
    public void updateModeTimeHour(int p0, int p1) {
    }
    public void updateModeTimeMinute(int p0, int p1) {
    }
    public void updateModeImagesIndex(int p0, int p1) {
    }
    public void updateModeName(int p0, String p1) {
    }
    public byte[] getEditModeInfoParam(int p0) {
        return null;
    }
    public int getSizeFromModeUnit(int p0) {
        return 0;
    }
    public int GetDevCodeFromModeUnitBySelectIndex(int p0, int p1) {
        return 0;
    }
    public void DelDevFromModeUnitByDev(int p0, int p1) {
    }
    public boolean isEnableDelayTimeItem(int p0, int p1) {
        return false;
    }
    public Double getDelayTimeFromInit(int p0, int p1) {
        return null;
    }
    public boolean getWeekDateState(int p0, int p1) {
        return false;
    }
    public int getModeTimeHour(int p0) {
        return 0;
    }
    public int getModeTimeMinute(int p0) {
        return 0;
    }
    public byte[] getDelModeInfoParam(int p0) {
        return null;
    }
    public int getModeControlDevCount(int p0) {
        return 0;
    }
    public String getModeName(int p0) {
        return null;
    }
    public void UpDateCmdToModeUnit(int p0, int p1, byte p2, byte[] p3) {
    }
    public int getItemPostion(int p0, int p1) {
        return 0;
    }
    public boolean isDelayTimeItem(int p0, int p1) {
        return false;
    }
    public Double getDelayTimeFromTable(int p0, int p1) {
        return null;
    }
    public byte GetCmdFromModeUnitByDevCode(int p0, int p1) {
        return 0;
    }
    public byte[] GetCmdFromModeUnitByDevCodes(int p0, int p1) {
        return null;
    }
    public void addDelayTime(int p0, int p1) {
    }
    public int getDevSelectStateFromModeUnitByDev(int p0, int p1) {
        return 0;
    }
    public void AddDevToModeUnit(int p0, int p1) {
    }
    public void updateDelayTime(int p0, int p1, Double p2) {
    }
    public void delDelayTime(int p0, int p1) {
    }
}
