package com.peldevia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bratetor.data.AlarmData;
import com.bratetor.data.DataControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Alarms (issue 8): arm state, the panel's broadcasts, the alarm list, the code screen, the alarm server. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    @Test
    public void alarmInfoRules() {
        TestPanel.newPanel("");
        AlarmData a = new DataControl().getAlarmData();
        // the panel's poll: the first reading only notes the counter, a changed counter is an alarm
        assertFalse(a.refreshAlarmInfo(new byte[] { 66, 2, 1, 0, 7, 0, 0, 0, 0, 0, 0, 0, 0, 0 }));
        assertEquals(66, a.getmAlarmStatus());
        assertFalse(a.refreshAlarmInfo(new byte[] { 65, 2, 1, 0, 7, 0, 0, 0, 0, 0, 0, 0, 0, 0 }));
        assertEquals(65, a.getmAlarmStatus());
        assertTrue(a.refreshAlarmInfo(new byte[] { 66, 2, 1, 0, 8, 0, 0, 0, 0, 0, 0, 0, 0, 0 }));
        assertTrue(a.getAlarnInfo().startsWith("防区2 红外报警 "));
        // broadcast / server: the alarm taken in last is not new again; zone 0 is no alarm
        byte[] s = new byte[600];
        s[0] = 4; s[1] = 9; s[3] = (byte) 200;
        assertTrue(a.refreshAlarmInfoServer(s));
        assertFalse(a.refreshAlarmInfoServer(s));
        s[0] = 0; s[3] = (byte) 201;
        assertFalse(a.refreshAlarmInfoServer(s));
        // history: newest first, in SQLite, deleted by content
        assertEquals(4, a.getRefreshAlarmInfoZone(0));
        assertTrue(a.getRefreshAlarmInfoName(0).startsWith("防区4 报警类型9 "));
        a.deleteAlarmInfo(a.getAlarmInfoContent(1));
        a.getDataBaseAlarmInfo();
        assertEquals(1, a.getRefreshAlarmInfoSize());
        assertEquals(4, a.getRefreshAlarmInfoZone(0));
        // zone file: no answer is no zones; a new zone is numbered after the highest
        a.updateAlarmData(new byte[] { -1, 0, 0, 0, 0, 0, 0, 0, 0 });
        assertEquals(0, a.getAlarmZoneSize());
        assertEquals(1, a.getAlarmZone(0)[0]);
        a.updateAlarmData(new byte[] { 2, 7, 1, 1, 2, 3, 4, 0, 0, 3, 2, 0, 0, 0, 0, 0, 0, 0, 0 });
        assertEquals(2, a.getAlarmZoneSize());
        assertEquals(4, a.getAlarmZone(0)[5]);
        assertEquals(8, a.getAlarmZone(2)[0]);
    }
}
