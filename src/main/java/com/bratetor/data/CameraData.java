package com.bratetor.data;

import android.content.Context;

// TODO(issue 3)
public class CameraData {
    public CameraData() {
    }
    public void InitSQLHelper(Context p0) {
    }
    public void refreshCameraData(byte[] p0) {
    }
    public String getCameraUid(int p0) {
        return null;
    }
    public String getCameraUser(int p0) {
        return null;
    }
}
