/*
 * Keeps copies of the panel's environment-linkage and trigger buffers and decodes their fixed-size
 * records on demand. Each refresh method replaces one buffer and recomputes its record count, and
 * every getter indexes into the buffer stored last. The state is static, so all instances read the
 * same buffers. Getters check no bounds, so callers keep nIndex below getEnvironmentSize or
 * getTriggerSize.
 */
package com.bratetor.data;

/**
 * The panel's environment linkage and trigger settings, as DataControl reads them on a local
 * login (layouts in the SmartSocket comment). Environment linkage: [0] count, then 8-byte records
 * from offset 1: +0 sensor (0 temperature, 1 humidity, 2 air quality), +1 1 = on, +2..+3 low and
 * +4..+5 high threshold (signed, little-endian), +6 mode run below low, +7 mode run above high
 * (255 = none). Trigger: [0] count, then 4-byte records: +0 device code of the sensor, +1 mode it
 * runs, +2 1 = on. A count the buffer cannot hold (the -1 of no answer) means no records.
 */
public class EnvironmentData {
	public static final int NO_MODE = 255;
	private static final int ENVIRONMENT_SIZE = 8;
	private static final int TRIGGER_SIZE = 4;

	/** static like AccountData's lists: MainService's set-up (initDataControl) runs after SplashActivity's and makes new data objects */
	private static byte[] mEnvironment = new byte[1];
	private static byte[] mTrigger = new byte[1];
	/**
	 * Record count after recordCount's check; zero until the first refresh, so a loop bounded by
	 * it reads nothing.
	 */
	private static int mEnvironmentSize;
	private static int mTriggerSize;

	public void refreshEnvironmentData(byte[] nData) {
		// The clone keeps the cached records apart from the caller's array, so later writes to
		// nData do not change them.
		mEnvironment = nData.clone();
		mEnvironmentSize = recordCount(nData, ENVIRONMENT_SIZE);
	}

	public void refreshTriggerInfoData(byte[] nData) {
		mTrigger = nData.clone();
		mTriggerSize = recordCount(nData, TRIGGER_SIZE);
	}

	private static int recordCount(byte[] nData, int nRecordSize) {
		// The count byte is read unsigned. For example, a count of 2 with 8-byte records needs 1 +
		// 16 = 17 bytes, so a 16-byte buffer yields 0 records, and a count byte of 0xFF needs 2041
		// bytes.
		int nCount = nData.length > 0 ? nData[0] & 0xff : 0;
		return 1 + nCount * nRecordSize <= nData.length ? nCount : 0;
	}

	private int environmentByte(int nIndex, int nOffset) {
		// Record nIndex begins at 1 + nIndex * 8; for example, index 2, offset 4 reads byte 21.
		return mEnvironment[1 + nIndex * ENVIRONMENT_SIZE + nOffset] & 0xff;
	}

	public int getEnvironmentSize() {
		return mEnvironmentSize;
	}

	public int getEnvironmentSensor(int nIndex) {
		return environmentByte(nIndex, 0);
	}

	public boolean isEnvironmentOn(int nIndex) {
		return environmentByte(nIndex, 1) == 1;
	}

	public int getEnvironmentLow(int nIndex) {
		// Low byte first; the short cast sign-extends, so bytes 0x38, 0xFF give 0xFF38, which is
		// -200.
		return (short) (environmentByte(nIndex, 2) | environmentByte(nIndex, 3) << 8);
	}

	public int getEnvironmentHigh(int nIndex) {
		return (short) (environmentByte(nIndex, 4) | environmentByte(nIndex, 5) << 8);
	}

	public int getEnvironmentLowMode(int nIndex) {
		return environmentByte(nIndex, 6);
	}

	public int getEnvironmentHighMode(int nIndex) {
		return environmentByte(nIndex, 7);
	}

	public int getTriggerSize() {
		return mTriggerSize;
	}

	public int getTriggerDevCode(int nIndex) {
		// Trigger record nIndex starts at 1 + nIndex * 4; the mode and the on flag follow at +1
		// and +2.
		return mTrigger[1 + nIndex * TRIGGER_SIZE] & 0xff;
	}

	public int getTriggerMode(int nIndex) {
		return mTrigger[2 + nIndex * TRIGGER_SIZE] & 0xff;
	}

	public boolean isTriggerOn(int nIndex) {
		return mTrigger[3 + nIndex * TRIGGER_SIZE] == 1;
	}
}
