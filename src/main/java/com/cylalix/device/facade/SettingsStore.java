package com.cylalix.device.facade;

/*
 * 静态保存的配置字节
 */
public class SettingsStore {
	/**
	 * Every slot is static, so all callers in the process share one set of values, and setters
	 * store any byte unchecked.
	 */
	private static byte slot1 = 0x00;
	private static byte slot2 = 0x00;
	private static byte slot3 = 0x00;
	private static byte slot4 = 0x00;
	private static byte slot5 = 0x00;
	private static byte slot6 = 0x00;
	/**
	 * Only slot7 and slot8 start non-zero, as 0x07 and 0x01; the other slots read as zero until
	 * set.
	 */
	private static byte slot7 = 0x07;
	private static byte slot8 = 0x01;

	public static byte getSlot8() {
		return slot8;
	}

	public static void setSlot8(byte newVal) {
		slot8 = newVal;
	}

	public static byte getSlot1() {
		return slot1;
	}

	public static void setSlot1(byte newVal) {
		slot1 = newVal;
	}

	public static byte getSlot2() {
		return slot2;
	}

	public static void setSlot2(byte newVal) {
		slot2 = newVal;
	}

	public static byte getSlot3() {
		return slot3;
	}

	public static void setSlot3(byte newVal) {
		slot3 = newVal;
	}

	public static byte getSlot4() {
		return slot4;
	}

	public static void setSlot4(byte newVal) {
		slot4 = newVal;
	}

	public static byte getSlot5() {
		return slot5;
	}

	public static void setSlot5(byte newVal) {
		slot5 = newVal;
	}

	public static byte getMacRandomLength() {
		return slot6;
	}

	public static void setMacRandomLength(byte newVal) {
		slot6 = newVal;
	}

	public static byte getSlot7() {
		return slot7;
	}

	public static void setSlot7(byte newVal) {
		slot7 = newVal;
	}
}
