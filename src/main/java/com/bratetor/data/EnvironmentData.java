package com.bratetor.data;


// TODO(issue 9)
public class EnvironmentData {
    public EnvironmentData() {
    }
    public void refreshEnvironmentData(byte[] p0) {
    }
    public void refreshTiggerInfoData(byte[] p0) {
    }
}
