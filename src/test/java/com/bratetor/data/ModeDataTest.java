/*
 * Exercises ModeData on its own without a panel. Mode 2 is opened as a new mode and devices 11 to
 * 14 are added, then edited. The info and control files it builds are read into a fresh ModeData,
 * which shows what survives that round trip. The tests also check how grid positions interleave
 * delay tiles with devices, and that cancelling an edit restores the saved state.
 */
package com.bratetor.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** ModeData's rules: built files read back, the state grid's positions, a cancelled edit. */
public class ModeDataTest {
    /** Mode 2 opened as a new mode, holding devices 11 to 14. */
    private static ModeData newMode() {
        ModeData d = new ModeData();
        d.setNewModeEdit(true);
        d.onStartModeSet(2);
        for (int code = 11; code <= 14; code++)
            d.AddDevToModeUnit(2, code);
        return d;
    }

    @Test
    public void builtFilesReadBack() {
        ModeData d = newMode();
        d.updateModeName(2, "起床模式早上七点半"); // 22 bytes hold seven characters
        d.updateWeekDateState(2, 7, true);
        // Unit index 3 is device 14, the fourth code added, so the command is read back by that
        // code.
        d.UpDateCmdToModeUnit(2, 3, (byte) 0xf2, new byte[] { (byte) 0xff, 0x61, 0 });
        d.updateDelayTime(2, 3, 2.5);
        byte[] info = d.getEditModeInfoParam(2);
        byte[] control = d.getEditModeControlParam(2);
        ModeData r = new ModeData();
        r.refreshModeData(info);
        r.refreshModeControlData(2, control);
        assertEquals("起床模式早上七", r.getModeName(2));
        // Only day 7 was set; day 8 stays off.
        assertTrue(r.getWeekDateState(2, 7) && !r.getWeekDateState(2, 8));
        assertArrayEquals(new byte[] { (byte) 0xf2, (byte) 0xff, 0x61, 0 }, r.GetCmdFromModeUnitByDevCodes(2, 14));
        assertEquals(2.5, r.getDelayTimeFromInit(2, 3), 0);
        // Deleting a mode's info yields 448 zero bytes.
        assertArrayEquals(new byte[448], r.getDelModeInfoParam(2));
    }

    @Test
    public void gridPositionsCountTheDelayTiles() {
        ModeData d = newMode();
        // Enables the 1 s delay after unit 0 (device 11); updateDelayTime on unit 2 adds the 2.5 s
        // one after device 13.
        d.addDelayTime(2, 0);
        d.updateDelayTime(2, 2, 2.5);
        // Tiles: 11, its delay (1 s), 12, 13, its delay, 14.
        int[] items = { 0, 0, 1, 2, 2, 3 };
        for (int p = 0; p < 6; p++) {
            assertEquals(items[p], d.getItemPosition(2, p));
            assertEquals(p == 1 || p == 4, d.isDelayTimeItem(2, p));
        }
        // Grid position 4 is the delay tile after device 13 and holds 2.5 s.
        assertEquals(2.5, d.getDelayTimeFromTable(2, 4), 0);
        d.DelDevFromModeUnitByDev(2, 12); // the next entries move up
        d.delDelayTime(2, 1);
        // After removing 12 and the delay after 13 (now unit 1), the grid is 11, delay, 13, 14.
        // Position 3 maps to unit 2, which is device 14.
        assertEquals(14, d.GetDevCodeFromModeUnitBySelectIndex(2, d.getItemPosition(2, 3)));
    }

    @Test
    public void aCancelledOrFailedEditLeavesTheModeAsItWas() {
        ModeData d = newMode();
        d.updateModeName(2, "回家");
        d.getEditModeControlParam(2); // saved
        byte[] saved = d.getEditModeInfoParam(2);
        d.setNewModeEdit(false);
        // Reopened as an edit of an existing mode, not a new one, so cancelling restores the saved
        // copy.
        d.onStartModeSet(2);
        d.updateModeName(2, "离家");
        d.DelDevFromModeUnitByDev(2, 11);
        d.addDelayTime(2, 0);
        d.getEditModeInfoParam(2); // sent, but no 5006 reply
        d.onCancelModeSet(2);
        // All four devices are back, the 1 s delay is gone, and the info file matches the one
        // saved before the edit.
        assertEquals(4, d.getSizeFromModeUnit(2));
        assertFalse(d.isEnableDelayTimeItem(2, 0));
        assertArrayEquals(saved, d.getEditModeInfoParam(2));
    }
}
