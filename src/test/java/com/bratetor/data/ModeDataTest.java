package com.bratetor.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** ModeData's rules: the files it builds and parses, the grid mapping, a cancelled edit. */
public class ModeDataTest {
    /** A mode data with mode 0 "回家" (device 3 on) stored and mode 2 opened as a new mode. */
    private static ModeData twoModes() {
        ModeData d = new ModeData();
        d.setNewModeEdit(true);
        d.onStartModeSet(0);
        d.updateModeName(0, "回家");
        d.AddDevToModeUnit(0, 3);
        d.UpDateCmdToModeUnit(0, 0, (byte) 1, new byte[3]);
        d.getEditModeInfoParam(0);
        d.getEditModeControlParam(0);
        d.setNewModeEdit(true);
        d.onStartModeSet(2);
        return d;
    }

    @Test
    public void savedFilesHaveThePanelLayoutAndParseBack() {
        ModeData d = twoModes();
        d.updateModeName(2, "起床模式早上七点半出门啦");
        d.updateModeImagesIndex(2, 3);
        d.updateWeekDateState(2, 1, true);
        d.updateWeekDateState(2, 5, true);
        d.updateWeekDateState(2, 8, true);
        d.updateModeTimeHour(2, 7);
        d.updateModeTimeMinute(2, 30);
        d.AddDevToModeUnit(2, 5);
        d.AddDevToModeUnit(2, 9);
        d.UpDateCmdToModeUnit(2, 0, (byte) 1, new byte[3]);
        d.UpDateCmdToModeUnit(2, 1, (byte) 0xf2, new byte[]{(byte) 0xff, 0x61, 0});
        d.addDelayTime(2, 0);
        d.updateDelayTime(2, 0, 10.0);
        byte[] info = d.getEditModeInfoParam(2);
        byte[] con = d.getEditModeControlParam(2);

        assertEquals(448, info.length);
        assertEquals(1, info[0]);
        assertEquals(1, info[5]);
        // 22 name bytes hold seven whole three-byte characters.
        byte[] name = "起床模式早上七".getBytes(java.nio.charset.StandardCharsets.UTF_8);
        byte[] rec = new byte[28];
        rec[0] = 1; rec[1] = 3; rec[2] = 7; rec[3] = 30; rec[4] = (byte) 0x91; rec[5] = 2;
        System.arraycopy(name, 0, rec, 6, name.length);
        assertArrayEquals(rec, java.util.Arrays.copyOfRange(info, 56, 84));
        assertEquals(1000, con.length);
        assertArrayEquals(new byte[]{2, 5, 1, 0, 0, 0, 100, 0, 0, 9, (byte) 0xf2, (byte) 0xff, 0x61, 0, 0, 0, 0, 0},
                java.util.Arrays.copyOf(con, 18));

        ModeData r = new ModeData();
        r.refreshModeData(info);
        r.refreshModeControlData(2, con);
        assertTrue(r.isModeDefined(0) && r.isModeDefined(2) && !r.isModeDefined(1));
        assertEquals("回家", r.getModeName(0));
        assertEquals("起床模式早上七", r.getModeName(2));
        assertEquals(3, r.getModeImagesIndex(2));
        assertTrue(r.getWeekDateState(2, 1) && r.getWeekDateState(2, 5) && r.getWeekDateState(2, 8));
        assertFalse(r.getWeekDateState(2, 7));
        assertEquals(7, r.getModeTimeHour(2));
        assertEquals(30, r.getModeTimeMinute(2));
        assertEquals(2, r.getModeControlDevCount(2));
        assertEquals(9, r.GetDevCodeFromModeUnitBySelectIndex(2, 1));
        assertEquals((byte) 0xf2, r.GetCmdFromModeUnitByDevCode(2, 9));
        assertArrayEquals(new byte[]{(byte) 0xf2, (byte) 0xff, 0x61, 0}, r.GetCmdFromModeUnitByDevCodes(2, 9));
        assertEquals(10.0, r.getDelayTimeFromInit(2, 0), 0);

        // Deleting mode 2 sends the file with its slot empty and mode 0 kept.
        byte[] del = r.getDelModeInfoParam(2);
        assertArrayEquals(java.util.Arrays.copyOf(info, 28), java.util.Arrays.copyOf(del, 28));
        assertArrayEquals(new byte[28], java.util.Arrays.copyOfRange(del, 56, 84));
    }

    @Test
    public void gridPositionsCountTheDelayTiles() {
        ModeData d = twoModes();
        for (int code = 11; code <= 14; code++)
            d.AddDevToModeUnit(2, code);
        d.addDelayTime(2, 0);
        d.updateDelayTime(2, 2, 2.5);
        // Tiles: 11, delay 1 s, 12, 13, delay 2.5 s, 14.
        int[] items = {0, 0, 1, 2, 2, 3};
        boolean[] delays = {false, true, false, false, true, false};
        for (int p = 0; p < 6; p++) {
            assertEquals(items[p], d.getItemPostion(2, p));
            assertEquals(delays[p], d.isDelayTimeItem(2, p));
        }
        assertEquals(1.0, d.getDelayTimeFromTable(2, 1), 0);
        assertEquals(2.5, d.getDelayTimeFromTable(2, 4), 0);
        // Removing a device moves the next one into its index.
        d.DelDevFromModeUnitByDev(2, 12);
        assertEquals(13, d.GetDevCodeFromModeUnitBySelectIndex(2, 1));
        assertTrue(d.isDelayTimeItem(2, 3));
        d.delDelayTime(2, 1);
        assertFalse(d.isEnableDelayTimeItem(2, 1));
        assertEquals(14, d.GetDevCodeFromModeUnitBySelectIndex(2, d.getItemPostion(2, 3)));
        assertEquals(0, d.getDevSelectStateFromModeUnitByDev(2, 12));
    }

    @Test
    public void aCancelledOrUnsavedEditLeavesTheModeAsItWas() {
        ModeData d = twoModes();
        d.onCancelModeSet(2);
        assertFalse(d.isModeDefined(2));
        byte[] before = d.getEditModeInfoParam(0);
        d.setNewModeEdit(false);
        d.onStartModeSet(0);
        d.updateModeName(0, "离家");
        d.updateWeekDateState(0, 3, true);
        d.AddDevToModeUnit(0, 8);
        d.UpDateCmdToModeUnit(0, 0, (byte) 0, new byte[3]);
        d.addDelayTime(0, 0);
        // The mode file went out but failed (no control file asked for), then the edit is left.
        d.getEditModeInfoParam(0);
        d.onCancelModeSet(0);
        assertEquals("回家", d.getModeName(0));
        assertEquals(1, d.getSizeFromModeUnit(0));
        assertEquals(1, d.GetCmdFromModeUnitByDevCode(0, 3));
        assertFalse(d.isEnableDelayTimeItem(0, 0));
        assertArrayEquals(before, d.getEditModeInfoParam(0));
    }
}
