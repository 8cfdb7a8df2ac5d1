package com.bratetor.data;

import android.content.Context;

// TODO(issue 3)
public class StyleData extends AreaData {
    public StyleData() {
    }
    public void InitSQLHelper(Context p0) {
    }
    public void refreshAreaInfo(byte[] p0) {
    }
    public void refreshAreaElectricInfo(byte[] p0) {
    }
    public void refreshElectricStatus(byte[] p0) {
    }
    public void updateAreaSequence() {
    }
    public void updateElectricSequence() {
    }
}
