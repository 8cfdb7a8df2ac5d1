package com.peldevia.main.fragments;

import android.support.v4.app.Fragment;
import android.view.View;

// TODO(issue 6)
public class DeviceFragment extends Fragment {
    public DeviceFragment() {
    }
    public void updateData() {
    }
    public void updateListViewData() {
    }
    public boolean isListViewShow() {
        return false;
    }
    public void changeControlView(int p0) {
    }
    public void setUid(String p0) {
    }
    public void restartDevEditView() {
    }
    public void onClickAirControl(View p0) {
    }
    public void onClickDaikinControl(View p0) {
    }
    public void onClickNewFanControl(View p0) {
    }
    public void onClickAutoControl(View p0) {
    }
    public void onClickProjectorControl(View p0) {
    }
    public void onClickWatercontrol(View p0) {
    }
    public void onClickMusicControl(View p0) {
    }
    public void onClickCameraShowBtn(View p0) {
    }
    public void onClickRibbonControl(View p0) {
    }
    public void onClickRackControl(View p0) {
    }
    public void onClickTvControl(View p0) {
    }
    public void onClickLEDControl(View p0) {
    }
    public void onClickDiNuanControl(View p0) {
    }
}
