package com.cylalix.usbsdk.util;

/**
 * USB CCID 消息头（10 字节）：类型、dwLength（小端）、卡槽、序号、3 字节参数。
 */
public class CCID {

	/** PC_to_RDR_Abort */
	public static byte[] CANCEL_CMD = {0x72, 0, 0, 0, 0, 0, 0, 0, 0, 0};

	private static byte seq;

	private static byte[] header(int type, int length) {
		return new byte[]{(byte) type, (byte) length, (byte) (length >> 8), (byte) (length >> 16),
				(byte) (length >> 24), 0, seq++, 0, 0, 0};
	}

	/** PC_to_RDR_GetSlotStatus */
	public static byte[] queryCardCCID() {
		return header(0x65, 0);
	}

	/** PC_to_RDR_XfrBlock：消息头加 data 的前 len 字节 */
	public static byte[] fillCmd(byte[] data, int len) {
		byte[] cmd = new byte[10 + len];
		System.arraycopy(header(0x6F, len), 0, cmd, 0, 10);
		System.arraycopy(data, 0, cmd, 10, len);
		return cmd;
	}
}
