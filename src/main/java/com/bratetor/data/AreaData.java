/*
 * Parses the panel's zone, device, status and air-name files into in-memory lists and answers the
 * screens' lookups by display position or by device code. refreshAreaInfo must come before
 * refreshAreaElectricInfo, since devices are grouped into the zones already loaded;
 * updateAreaSequence and updateElectricSequence then reorder both by the stored order and write it
 * back. Each refresh builds a new list and assigns it to a volatile field, so readers see either
 * the old or the new list. The constructor hands the previous instance's lists of the same class
 * to the new one, and the status bytes are static, so all instances share them.
 */
package com.bratetor.data;

import android.content.Context;
import android.util.SparseIntArray;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * The panel's zones ("areas") with their devices, the devices' status and the air-conditioner
 * button names, in the file layouts of the panel (zone file, device file, status file, air-name
 * file: see the comment at the top of com.touchhome.net.SmartSocket). Zones and devices are shown
 * in a local order kept in AreaSequenceDBHelper: the stored order first, new ones at the end.
 */
public class AreaData {
    /**
     * Zone record: +0 zone id, +1 image, name from +4 over 32 bytes.
     */
    public static final int AREA_RECORD_SIZE = 36;
    /**
     * Device record: +0 code, +1 type, +2 zone id, +3 alarm zone, name from +8 over 32 bytes.
     */
    public static final int ELECTRIC_RECORD_SIZE = 40;
    private static final int NAME_SIZE = 32;
    /**
     * Air-name record: +0 device code, then nine names of 16 bytes each, 1 + 9 * 16 = 145.
     */
    private static final int AIR_RECORD_SIZE = 145;
    private static final int AIR_NAME_SIZE = 16;

    /**
     * mInitIndex is the zone id from the panel, not the display position; the getters take the
     * position in mAreaList.
     */
    protected static class Area {
        int mInitIndex;
        int mImages;
        String mName;
        List<Electric> mElectrics = new ArrayList<Electric>();
    }

    /**
     * mZone links the device to Area.mInitIndex; an mAlarmZone of 0 is never matched by
     * electricByAlarmZone.
     */
    protected static class Electric {
        int mCode;
        int mType;
        int mZone;
        int mAlarmZone;
        String mName;
    }

    /** Zones in display order, each with its devices in display order. */
    protected volatile List<Area> mAreaList = new ArrayList<Area>();
    /** Every device of the device file, in file order. */
    protected volatile List<Electric> mElectricList = new ArrayList<Electric>();
    /**
     * The last status file. It is shared by every instance, so StyleData shows the states that
     * DataControl gives AreaData alone (refreshElectricState, the remote poll).
     */
    private static volatile byte[] mStatusParam = new byte[0];
    private volatile HashMap<Integer, String[]> mAirBtnName = new HashMap<Integer, String[]>();
    protected AreaSequenceDBHelper mAreaSequenceDBHelper;
    protected Context mContext;

    /** The last instance of each class (AreaData, StyleData). */
    private static final HashMap<Class<?>, AreaData> mLastData = new HashMap<Class<?>, AreaData>();

    /**
     * MainService's set-up (initDataControl) runs after SplashActivity's and makes new data
     * objects; like AccountData's static lists, the zones and devices loaded before carry over to them.
     */
    public AreaData() {
        synchronized (mLastData) {
            // put returns the instance it replaces; the key is the runtime class, so an AreaData
            // never takes a StyleData's lists or the reverse.
            AreaData nLast = mLastData.put(getClass(), this);
            if (nLast != null) {
                mAreaList = nLast.mAreaList;
                mElectricList = nLast.mElectricList;
                mAirBtnName = nLast.mAirBtnName;
            }
        }
    }

    public void InitSQLHelper(Context nContext) {
        mContext = nContext;
        mAreaSequenceDBHelper = new AreaSequenceDBHelper(nContext);
    }

    static int unsigned(byte b) {
        return b & 0xff;
    }

    /** Text of a zero padded field. */
    static String readName(byte[] nParam, int nOffset, int nSize) {
        int nLen = 0;
        // Stops at the first zero byte or at nSize, so a field filled to its end without a zero is
        // read whole.
        while (nLen < nSize && nParam[nOffset + nLen] != 0) {
            nLen++;
        }
        return new String(nParam, nOffset, nLen, StandardCharsets.UTF_8);
    }

    /** Writes the text zero padded; false when it does not fit. */
    static boolean writeName(byte[] nParam, int nOffset, int nSize, String nName) {
        byte[] nBytes = nName.getBytes(StandardCharsets.UTF_8);
        // Counts bytes, not characters: a 32-byte field holds 32 ASCII letters but only ten
        // three-byte UTF-8 characters. The rest of the field is zero only because callers pass
        // freshly made arrays.
        if (nBytes.length > nSize) {
            return false;
        }
        System.arraycopy(nBytes, 0, nParam, nOffset, nBytes.length);
        return true;
    }

    /** Record count of a file; a file the panel did not give (byte 0 negative) holds none. */
    static int count(byte[] nParam) {
        // Byte 0 gives the count only from 0 to 127; any byte from 0x80 up is negative and reads
        // as a file that was not given.
        return nParam == null || nParam.length == 0 || nParam[0] < 0 ? 0 : unsigned(nParam[0]);
    }

    public void refreshAreaInfo(byte[] nParam) {
        List<Area> nList = new ArrayList<Area>();
        int nSize = count(nParam);
        // Also stops at the last whole record, so a count larger than the data reads only what is
        // there. Example: count 3 with 1 + 2 * 36 = 73 bytes gives two zones.
        for (int i = 0; i < nSize && 1 + (i + 1) * AREA_RECORD_SIZE <= nParam.length; i++) {
            int nOffset = 1 + i * AREA_RECORD_SIZE;
            Area nArea = new Area();
            nArea.mInitIndex = unsigned(nParam[nOffset]);
            nArea.mImages = unsigned(nParam[nOffset + 1]);
            nArea.mName = readName(nParam, nOffset + 4, NAME_SIZE);
            nList.add(nArea);
        }
        // New zone objects start with no devices until refreshAreaElectricInfo groups them again.
        mAreaList = nList;
    }

    public void refreshAreaElectricInfo(byte[] nParam) {
        List<Electric> nList = new ArrayList<Electric>();
        int nSize = count(nParam);
        for (int i = 0; i < nSize && 1 + (i + 1) * ELECTRIC_RECORD_SIZE <= nParam.length; i++) {
            int nOffset = 1 + i * ELECTRIC_RECORD_SIZE;
            Electric nElectric = new Electric();
            nElectric.mCode = unsigned(nParam[nOffset]);
            nElectric.mType = unsigned(nParam[nOffset + 1]);
            nElectric.mZone = unsigned(nParam[nOffset + 2]);
            nElectric.mAlarmZone = unsigned(nParam[nOffset + 3]);
            nElectric.mName = readName(nParam, nOffset + 8, NAME_SIZE);
            nList.add(nElectric);
        }
        mElectricList = nList;
        // Grouping uses the zones loaded now, so a device whose zone id matches no zone stays in
        // mElectricList but shows in no area.
        mAreaList = groupElectrics(nList);
    }

    /** The areas holding the devices: here the zones, each with the devices of its zone id. */
    protected List<Area> groupElectrics(List<Electric> nElectrics) {
        // The current zone objects are changed in place, so a reader holding this list sees each
        // zone's device list replaced as the loop goes.
        List<Area> nAreas = mAreaList;
        for (Area nArea : nAreas) {
            nArea.mElectrics = new ArrayList<Electric>();
            for (Electric nElectric : nElectrics) {
                // Devices keep file order within a zone until updateElectricSequence sorts them.
                if (nElectric.mZone == nArea.mInitIndex) {
                    nArea.mElectrics.add(nElectric);
                }
            }
        }
        return nAreas;
    }

    /** Status file: the state of device code c at offset 4 * c. */
    public void refreshElectricStatus(byte[] nParam) {
        if (nParam != null) {
            // Cloned so later writes to the caller's array do not show here; null keeps the last
            // status.
            mStatusParam = nParam.clone();
        }
    }

    private static byte[] status(int nCode) {
        // The volatile field is read once, so the length check and the copy use the same array.
        byte[] nParam = mStatusParam;
        // Four bytes at 4 * code; a code past the end gives four zero bytes. Example: code 5 reads
        // bytes 20..23 and needs at least 24 bytes.
        return 4 * nCode + 4 <= nParam.length ? Arrays.copyOfRange(nParam, 4 * nCode, 4 * nCode + 4) : new byte[4];
    }

    /** 更新空调按钮名: records of a device code and nine preset names. */
    public void refreshAirBtnName(byte[] nParam) {
        HashMap<Integer, String[]> nMap = new HashMap<Integer, String[]>();
        int nSize = count(nParam);
        for (int i = 0; i < nSize && 1 + (i + 1) * AIR_RECORD_SIZE <= nParam.length; i++) {
            int nOffset = 1 + i * AIR_RECORD_SIZE;
            String[] nNames = new String[9];
            for (int k = 0; k < 9; k++) {
                nNames[k] = readName(nParam, nOffset + 1 + k * AIR_NAME_SIZE, AIR_NAME_SIZE);
            }
            // A repeated device code keeps its last record.
            nMap.put(unsigned(nParam[nOffset]), nNames);
        }
        mAirBtnName = nMap;
    }

    protected List<Integer> loadAreaSequence() {
        // Without a helper (InitSQLHelper not yet called) there is no stored order, so the file
        // order stands.
        return mAreaSequenceDBHelper == null ? new ArrayList<Integer>() : mAreaSequenceDBHelper.areaSequenceQuery();
    }

    protected void saveAreaSequence() {
        if (mAreaSequenceDBHelper != null) {
            List<Integer> nIndexes = new ArrayList<Integer>();
            for (Area nArea : mAreaList) {
                nIndexes.add(nArea.mInitIndex);
            }
            mAreaSequenceDBHelper.areaSequenceUpdate(nIndexes);
        }
    }

    /** Puts the zones in the stored order, new zones at the end, and stores that order. */
    public void updateAreaSequence() {
        List<Integer> nSequence = loadAreaSequence();
        List<Area> nAreas = new ArrayList<Area>(mAreaList);
        List<Area> nOrdered = new ArrayList<Area>();
        // Stored ids with no matching zone are skipped; each match is taken out of nAreas, so what
        // remains at the end are the zones not yet stored.
        for (Integer nIndex : nSequence) {
            for (Area nArea : nAreas) {
                if (nArea.mInitIndex == nIndex) {
                    nOrdered.add(nArea);
                    // The break right after the removal ends the inner loop before it steps on
                    // over the changed list.
                    nAreas.remove(nArea);
                    break;
                }
            }
        }
        nOrdered.addAll(nAreas);
        mAreaList = nOrdered;
        // Writing back drops ids of zones that are gone. Example: stored 4, 2, 9 with zones 2, 4,
        // 7 gives 4, 2, 7.
        saveAreaSequence();
    }

    /**
     * Orders each area's devices by the stored device order (one list of codes for all areas, new
     * devices at the end) and stores that list without the devices that are gone.
     */
    public void updateElectricSequence() {
        List<Integer> nSequence = new ArrayList<Integer>();
        List<Integer> nNew = new ArrayList<Integer>();
        List<Integer> nStored = mAreaSequenceDBHelper == null ? new ArrayList<Integer>()
                : mAreaSequenceDBHelper.electricSequenceQuery();
        for (Integer nCode : nStored) {
            // Keeps only stored codes that still name a device, each once, in stored order.
            if (isElectricCode(nCode) && !nSequence.contains(nCode)) {
                nSequence.add(nCode);
            }
        }
        for (Electric nElectric : mElectricList) {
            // Devices with no stored place are appended in file order.
            if (!nSequence.contains(nElectric.mCode)) {
                nNew.add(nElectric.mCode);
            }
        }
        nSequence.addAll(nNew);
        final List<Integer> nOrder = nSequence;
        for (Area nArea : mAreaList) {
            // Sorts a copy and then assigns it, so a reader never sees a half-sorted list.
            List<Electric> nElectrics = new ArrayList<Electric>(nArea.mElectrics);
            Collections.sort(nElectrics, new Comparator<Electric>() {
                public int compare(Electric a, Electric b) {
                    // Every grouped device comes from mElectricList, so its code is in nOrder and
                    // indexOf is not -1; Collections.sort is stable, so equal ranks keep their
                    // order.
                    return nOrder.indexOf(a.mCode) - nOrder.indexOf(b.mCode);
                }
            });
            nArea.mElectrics = nElectrics;
        }
        if (mAreaSequenceDBHelper != null) {
            // Stores the merged order, so the next call keeps the current order and only appends
            // devices added later.
            mAreaSequenceDBHelper.electricSequenceUpdate(nSequence);
        }
    }

    /**
     * Applies the grid's position mapping after a drag: the area at position key moves to position
     * value (a swap sends both pairs); positions not in the mapping keep their area.
     */
    public void areaSwap(SparseIntArray nSparseIntArray) {
        List<Area> nOld = mAreaList;
        // Slots start as the current order; each key/value pair then overwrites one slot from
        // nOld, which stays unchanged. Example: moving A from 0 to 2 in A, B, C sends 0→2, 1→0,
        // 2→1 and gives B, C, A.
        Area[] nNew = nOld.toArray(new Area[0]);
        for (int i = 0; i < nSparseIntArray.size(); i++) {
            int nFrom = nSparseIntArray.keyAt(i);
            int nTo = nSparseIntArray.valueAt(i);
            // Pairs with a position outside the list are skipped.
            if (nFrom >= 0 && nFrom < nNew.length && nTo >= 0 && nTo < nNew.length) {
                nNew[nTo] = nOld.get(nFrom);
            }
        }
        mAreaList = new ArrayList<Area>(Arrays.asList(nNew));
        saveAreaSequence();
    }

    public int getAreaSize() {
        return mAreaList.size();
    }

    public String getAreaName(int nAreaIndex) {
        return mAreaList.get(nAreaIndex).mName;
    }

    public int getAreaImages(int nAreaIndex) {
        return mAreaList.get(nAreaIndex).mImages;
    }

    /** The zone id the panel knows the area by. */
    public int getAreaInitIndex(int nAreaIndex) {
        return mAreaList.get(nAreaIndex).mInitIndex;
    }

    public int getAreaElecSize(int nAreaIndex) {
        return mAreaList.get(nAreaIndex).mElectrics.size();
    }

    public boolean isAreaEmpty(int nAreaIndex) {
        return mAreaList.get(nAreaIndex).mElectrics.isEmpty();
    }

    public void updateAreaName(int nAreaIndex, String nName) {
        // Changes the in-memory name; this method neither sends nor stores anything.
        mAreaList.get(nAreaIndex).mName = nName;
    }

    public void updateAreaImages(int nAreaIndex, int nImages) {
        mAreaList.get(nAreaIndex).mImages = nImages;
    }

    public void deleteArea(int nAreaIndex) {
        // Removes by display position from a copy, then stores the new order; the zone's devices
        // stay in mElectricList.
        List<Area> nAreas = new ArrayList<Area>(mAreaList);
        nAreas.remove(nAreaIndex);
        mAreaList = nAreas;
        saveAreaSequence();
    }

    /** A zone record (zone file layout) for AddArea: the panel gives the id. null when the name is too long. */
    public byte[] getAddAreaInfo(String nName, int nImages) {
        // Byte 0, the zone id, stays 0 here.
        byte[] nInfo = new byte[AREA_RECORD_SIZE];
        nInfo[1] = (byte) nImages;
        return writeName(nInfo, 4, NAME_SIZE, nName) ? nInfo : null;
    }

    /** The zone record of area nAreaIndex with a new name and image, for EditArea; null on failure. */
    public byte[] getEditAreaInfo(String nName, int nAreaIndex, int nImages) {
        if (nAreaIndex < 0 || nAreaIndex >= mAreaList.size()) {
            return null;
        }
        byte[] nInfo = getAddAreaInfo(nName, nImages);
        if (nInfo != null) {
            // Byte 0 takes the area's zone id, so the record names the zone by id rather than by
            // display position.
            nInfo[0] = (byte) getAreaInitIndex(nAreaIndex);
        }
        return nInfo;
    }

    /** A device record (device file layout) for AddElectric: the panel gives the code. null when the name is too long. */
    public byte[] getAddElectricInfo(String nName, int nType, int nAreaIndex) {
        byte[] nInfo = new byte[ELECTRIC_RECORD_SIZE];
        nInfo[1] = (byte) nType;
        // Byte 2 takes the zone id of the area at display position nAreaIndex; code and alarm zone
        // stay 0.
        nInfo[2] = (byte) getAreaInitIndex(nAreaIndex);
        return writeName(nInfo, 8, NAME_SIZE, nName) ? nInfo : null;
    }

    /** The record of device nIndex of area nAreaIndex with a new name, type and area, for EditElectricInfo. */
    public byte[] getEditElectricInfo(int nAreaIndex, int nIndex, String nName, int nType, int nNewAreaIndex) {
        // Built as a new record for the target area, then given the device's own code and alarm
        // zone, so only name, type and zone differ from the stored device. A name too long returns
        // null before the device is looked up.
        byte[] nInfo = getAddElectricInfo(nName, nType, nNewAreaIndex);
        if (nInfo != null) {
            nInfo[0] = (byte) getElectricCode(nAreaIndex, nIndex);
            nInfo[3] = (byte) getElectricAlarmZone(nAreaIndex, nIndex);
        }
        return nInfo;
    }

    private Electric electric(int nAreaIndex, int nIndex) {
        return mAreaList.get(nAreaIndex).mElectrics.get(nIndex);
    }

    public String getElectricName(int nAreaIndex, int nIndex) {
        return electric(nAreaIndex, nIndex).mName;
    }

    public int getElectricType(int nAreaIndex, int nIndex) {
        return electric(nAreaIndex, nIndex).mType;
    }

    public int getElectricCode(int nAreaIndex, int nIndex) {
        return electric(nAreaIndex, nIndex).mCode;
    }

    public int getElectricAlarmZone(int nAreaIndex, int nIndex) {
        return electric(nAreaIndex, nIndex).mAlarmZone;
    }

    /** Command last applied and its three values. */
    public byte[] getElectricStatus(int nAreaIndex, int nIndex) {
        return status(electric(nAreaIndex, nIndex).mCode);
    }

    private Electric electricByCode(int nCode) {
        for (Electric nElectric : mElectricList) {
            if (nElectric.mCode == nCode) {
                return nElectric;
            }
        }
        return null;
    }

    private Area areaOf(Electric nElectric) {
        for (Area nArea : mAreaList) {
            // contains uses Electric's default equals, so this matches the very object grouped
            // into the area.
            if (nArea.mElectrics.contains(nElectric)) {
                return nArea;
            }
        }
        return null;
    }

    public boolean isElectricCode(int nCode) {
        return electricByCode(nCode) != null;
    }

    /** -1 when no device has that code. */
    public int getElectricTypeByDevCode(int nCode) {
        Electric nElectric = electricByCode(nCode);
        return nElectric == null ? -1 : nElectric.mType;
    }

    public String getElectricNameByDevCode(int nCode) {
        Electric nElectric = electricByCode(nCode);
        return nElectric == null ? null : nElectric.mName;
    }

    /** null when no area holds a device of that code. */
    public String getElectricAreaNameByDevCode(int nCode) {
        Electric nElectric = electricByCode(nCode);
        Area nArea = nElectric == null ? null : areaOf(nElectric);
        return nArea == null ? null : nArea.mName;
    }

    public byte[] getElectricStatusByDevCode(int nCode) {
        Electric nElectric = electricByCode(nCode);
        // An unknown code gives null, while a known code with no status yet gives four zero bytes.
        return nElectric == null ? null : status(nCode);
    }

    /** The nine preset names of an air conditioner, null when the panel has none for it. */
    public String[] getAirBtnName(int nCode) {
        return mAirBtnName.get(nCode);
    }

    private Electric electricByAlarmZone(int nAlarmZone) {
        for (Electric nElectric : mElectricList) {
            // Alarm zone 0 matches no device; the first device in file order with the zone is
            // returned.
            if (nAlarmZone != 0 && nElectric.mAlarmZone == nAlarmZone) {
                return nElectric;
            }
        }
        return null;
    }

    /** "" when no device is bound to that alarm zone. */
    public String getElectricAreaNameByAlarmZone(int nAlarmZone) {
        Electric nElectric = electricByAlarmZone(nAlarmZone);
        Area nArea = nElectric == null ? null : areaOf(nElectric);
        return nArea == null ? "" : nArea.mName;
    }

    public String getElectricElectricNameByAlarmZone(int nAlarmZone) {
        Electric nElectric = electricByAlarmZone(nAlarmZone);
        return nElectric == null ? "" : nElectric.mName;
    }
}
