/*
 * Holds process-wide configuration bytes in static fields, so every caller reads and writes the
 * same values without creating an instance. Each setter stores the given byte as it is, including
 * negative values. Nothing here is synchronized, so setters called from different threads follow
 * only the normal Java memory rules for plain static fields.
 */
package com.cylalix.device.facade;

/*
 * 静态保存的配置字节
 */
public class SettingsStore {
	private static byte pinFlag = 0x00;
	private static byte pinRandomLength = 0x00;
	private static byte keyIndex = 0x00;
	private static byte keyVersion = 0x00;
	private static byte trackRandomLength = 0x00;
	private static byte macRandomLength = 0x00;
	/**
	 * Only detectDevice and algorithm start non-zero, as 0x07 and 0x01; the other slots read as
	 * zero until set.
	 */
	private static byte detectDevice = 0x07;
	private static byte algorithm = 0x01;

	public static byte getAlgorithm() {
		return algorithm;
	}

	public static void setAlgorithm(byte newVal) {
		algorithm = newVal;
	}

	public static byte getPinFlag() {
		return pinFlag;
	}

	public static void setPinFlag(byte newVal) {
		pinFlag = newVal;
	}

	public static byte getPinRandomLength() {
		return pinRandomLength;
	}

	public static void setPinRandomLength(byte newVal) {
		pinRandomLength = newVal;
	}

	public static byte getKeyIndex() {
		return keyIndex;
	}

	public static void setKeyIndex(byte newVal) {
		keyIndex = newVal;
	}

	public static byte getKeyVersion() {
		return keyVersion;
	}

	public static void setKeyVersion(byte newVal) {
		keyVersion = newVal;
	}

	public static byte getTrackRandomLength() {
		return trackRandomLength;
	}

	public static void setTrackRandomLength(byte newVal) {
		trackRandomLength = newVal;
	}

	public static byte getMacRandomLength() {
		return macRandomLength;
	}

	public static void setMacRandomLength(byte newVal) {
		macRandomLength = newVal;
	}

	public static byte getDetectDevice() {
		return detectDevice;
	}

	/**
	 * Replaces the starting value 0x07. No method here puts it back.
	 */
	public static void setDetectDevice(byte newVal) {
		detectDevice = newVal;
	}
}
