/*
 * Holds the camera file as two parallel static lists, device codes and UID/user/password triples
 * at the same positions, so each new CameraData sees the last file read. refreshCameraData builds
 * both lists and then assigns them; the getters find a camera by its device code, and
 * getAddCameraInfo builds a record in the same layout.
 */
package com.bratetor.data;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The panel's cameras (camera file, see com.touchhome.net.SmartSocket): records of 80 bytes,
 * +0 device code of the camera, +1..+31 UID, +32..+47 user, +48..+63 password.
 */
public class CameraData {
    public static final int CAMERA_RECORD_SIZE = 80;

    /** static like AccountData's lists: MainService's set-up (initDataControl) runs after SplashActivity's and makes new data objects */
    private static volatile List<String[]> mCameraList = new ArrayList<String[]>();
    /**
     * Entry i of this list is the device code of entry i of mCameraList.
     */
    private static volatile List<Integer> mCodeList = new ArrayList<Integer>();

    public CameraData() {
    }

    /** The camera file lives on the panel; nothing is kept in the local database. */
    public void InitSQLHelper(Context nContext) {
    }

    public void refreshCameraData(byte[] nParam) {
        List<String[]> nCameras = new ArrayList<String[]>();
        List<Integer> nCodes = new ArrayList<Integer>();
        int nSize = AreaData.count(nParam);
        // Stops at the last whole 80-byte record; a negative or missing count gives no cameras.
        for (int i = 0; i < nSize && 1 + (i + 1) * CAMERA_RECORD_SIZE <= nParam.length; i++) {
            int nOffset = 1 + i * CAMERA_RECORD_SIZE;
            nCodes.add(AreaData.unsigned(nParam[nOffset]));
            nCameras.add(new String[] { AreaData.readName(nParam, nOffset + 1, 31),
                    AreaData.readName(nParam, nOffset + 32, 16), AreaData.readName(nParam, nOffset + 48, 16) });
        }
        mCameraList = nCameras;
        mCodeList = nCodes;
    }

    private String field(int nDevCode, int nField) {
        // indexOf finds the first camera with that code; an unknown code gives null.
        int nIndex = mCodeList.indexOf(nDevCode);
        return nIndex < 0 ? null : mCameraList.get(nIndex)[nField];
    }

    public String getCameraUid(int nDevCode) {
        return field(nDevCode, 0);
    }

    public String getCameraUser(int nDevCode) {
        return field(nDevCode, 1);
    }

    public String getCameraPassword(int nDevCode) {
        return field(nDevCode, 2);
    }

    /** A camera record for AddVideoInfo; null when a text does not fit its field. */
    public byte[] getAddCameraInfo(int nDevCode, String nUid, String nUser, String nPassword) {
        byte[] nInfo = new byte[CAMERA_RECORD_SIZE];
        nInfo[0] = (byte) nDevCode;
        // && stops at the first text that does not fit, which returns null; bytes 64..79 stay
        // zero.
        boolean nFits = AreaData.writeName(nInfo, 1, 31, nUid) && AreaData.writeName(nInfo, 32, 16, nUser)
                && AreaData.writeName(nInfo, 48, 16, nPassword);
        return nFits ? nInfo : null;
    }
}
