/*
 * Drives AreaData end to end. Each test starts from a fresh TestPanel and a login, then writes
 * zones and devices through DataControl. It logs in again so AreaData is rebuilt from what the
 * panel stored. A main-looper handler records every message code DataControl sends. Device writes
 * are asynchronous, so the helpers wait for the reply code before reading back. The tests cover
 * record contents, the lookups by device code and alarm zone, kept ordering, and the type grouping
 * StyleData derives.
 */
package com.bratetor.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;

import com.peldevia.main.TestPanel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Zones and devices written by the app through the panel stand-in and read back by a login. */
@RunWith(RobolectricTestRunner.class)
public class AreaDataTest {
    private final List<Integer> mMessages = new ArrayList<Integer>();
    private DataControl mDataControl;
    private AreaData mAreaData;

    @Before
    public void login() {
        TestPanel.newPanel("");
        // Every login in these tests expects the result 2.
        assertEquals(2, TestPanel.login("home", "", false));
        mDataControl = new DataControl();
        mDataControl.setControlHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                // Only the message codes are kept, so a test can wait for a given reply.
                mMessages.add(msg.what);
            }
        }, org.robolectric.RuntimeEnvironment.getApplication());
        mAreaData = mDataControl.getAreaData();
    }

    private void addZone(String name, int images) {
        mDataControl.AddArea(mAreaData.getAddAreaInfo(name, images));
        // Logging in again reloads the zone list, which makes the new zone visible to mAreaData.
        assertEquals(2, TestPanel.login("home", "", false));
    }

    private void addDevice(String name, int type, int area, int alarmZone) {
        byte[] info = mAreaData.getAddElectricInfo(name, type, area);
        // Byte 3 of the record carries the alarm zone, which the lookups by alarm zone later find.
        info[3] = (byte) alarmZone;
        // Cleared first so the wait below matches a 5012 from this add, not an earlier one.
        mMessages.clear();
        mDataControl.AddElectric(info);
        assertTrue(TestPanel.waitFor(() -> mMessages.contains(5012), 5000));
        assertEquals(2, TestPanel.login("home", "", false));
    }

    private List<String> areaNames(AreaData data) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < data.getAreaSize(); i++) {
            names.add(data.getAreaName(i));
        }
        return names;
    }

    @Test
    public void writtenRecordsReadBackWithLookups() {
        addZone("客厅", 2);
        addZone("卧室", 1);
        addDevice("空调", 6, 1, 5);
        addDevice("吊灯", 3, 1, 0);
        assertEquals(Arrays.asList("客厅", "卧室"), areaNames(mAreaData));
        assertEquals(2, mAreaData.getAreaImages(0));
        // Zone 0 holds no devices; both devices were added to zone 1.
        assertTrue(mAreaData.isAreaEmpty(0));
        assertEquals(2, mAreaData.getAreaElecSize(1));
        int code = mAreaData.getElectricCode(1, 0);
        assertEquals("空调", mAreaData.getElectricName(1, 0));
        assertEquals(6, mAreaData.getElectricTypeByDevCode(code));
        assertEquals("卧室", mAreaData.getElectricAreaNameByDevCode(code));
        // An unknown code gives type -1.
        assertEquals(-1, mAreaData.getElectricTypeByDevCode(99));
        assertEquals("卧室", mAreaData.getElectricAreaNameByAlarmZone(5));
        assertEquals("空调", mAreaData.getElectricElectricNameByAlarmZone(5));
        // Alarm zone 0 matches no device and gives an empty name.
        assertEquals("", mAreaData.getElectricElectricNameByAlarmZone(0));

        // An edit keeps code and alarm zone; the new zone and name read back.
        byte[] edit = mAreaData.getEditElectricInfo(1, 0, "柜机", 6, 0);
        mDataControl.EditElectricInfo(edit, code);
        assertTrue(TestPanel.waitFor(() -> mMessages.contains(5016), 5000));
        assertEquals(2, TestPanel.login("home", "", false));
        assertEquals("柜机", mAreaData.getElectricName(0, 0));
        assertEquals(code, mAreaData.getElectricCode(0, 0));
        assertEquals("客厅", mAreaData.getElectricAreaNameByAlarmZone(5));

        // A status blob (MainService's entry point) reaches the device by its code.
        byte[] status = new byte[600];
        // The status blob holds four bytes per device, starting at 4 × code. Bytes 0 and 2 are set
        // here and read back as {61, 0, 7, 0}.
        status[4 * code] = 61;
        status[4 * code + 2] = 7;
        mDataControl.refreshElectricState(status);
        assertArrayEquals(new byte[] { 61, 0, 7, 0 }, mAreaData.getElectricStatus(0, 0));
        assertArrayEquals(new byte[] { 61, 0, 7, 0 }, mAreaData.getElectricStatusByDevCode(code));
        // A name of 16 characters is too long for the zone record, so no record is built.
        assertNull(mAreaData.getEditAreaInfo("名字太长名字太长名字太长名字太长", 0, 0));
    }

    @Test
    public void orderKeptAcrossRefreshesAndSwap() {
        addZone("A", 0);
        addZone("B", 0);
        addZone("C", 0);
        // The swap map sends position 0 to 2 and 2 to 0, turning A, B, C into C, B, A.
        SparseIntArray swap = new SparseIntArray();
        swap.put(0, 2);
        swap.put(2, 0);
        mAreaData.areaSwap(swap);
        assertEquals(Arrays.asList("C", "B", "A"), areaNames(mAreaData));
        addZone("D", 0);
        // The swapped order survives the reload in addZone, and a zone added later goes to the
        // end.
        assertEquals(Arrays.asList("C", "B", "A", "D"), areaNames(mAreaData));

        addDevice("d1", 3, 0, 0);
        addDevice("d2", 3, 0, 0);
        addDevice("d3", 3, 0, 0);
        int c1 = mAreaData.getElectricCode(0, 0);
        int c3 = mAreaData.getElectricCode(0, 2);
        // Stores a device order with only d3 and d1. After the reload the listed codes come first
        // in that order, and the unlisted d2 follows.
        new AreaSequenceDBHelper(org.robolectric.RuntimeEnvironment.getApplication())
                .electricSequenceUpdate(Arrays.asList(c3, c1));
        assertEquals(2, TestPanel.login("home", "", false));
        assertEquals("d3", mAreaData.getElectricName(0, 0));
        assertEquals("d1", mAreaData.getElectricName(0, 1));
        assertEquals("d2", mAreaData.getElectricName(0, 2));

    }

    @Test
    public void styleDataGroupsByTypeInTypeOrder() {
        addZone("Z1", 0);
        addZone("Z2", 0);
        // tv (type 7) is added before lamp and plug (type 3), so the grouping's order cannot come
        // from insertion order.
        addDevice("tv", 7, 1, 0);
        addDevice("lamp", 3, 0, 0);
        addDevice("plug", 3, 1, 0);
        SparseIntArray swap = new SparseIntArray();
        swap.put(0, 1);
        swap.put(1, 0);
        mAreaData.areaSwap(swap);
        assertEquals(2, TestPanel.login("home", "", false));
        StyleData style = mDataControl.getTypeData();
        // Groups follow ascending type, 3 before 7, regardless of zone order or add order.
        assertEquals(Arrays.asList("插座", "电视"), areaNames(style));
        assertEquals(Arrays.asList("Z2", "Z1"), areaNames(mAreaData));
        // The type-3 group collects lamp and plug from two different zones.
        assertEquals(2, style.getAreaElecSize(0));
        // A group's init index is its type value, 7 for the second group.
        assertEquals(7, style.getAreaInitIndex(1));
        assertEquals("tv", style.getElectricName(1, 0));
    }
}
