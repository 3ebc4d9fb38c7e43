package com.cylalix.usbsdk.util;

/*
 * USB CCID 消息头
 */
public class CCID {
	private static byte seq = 0;

	/** PC_to_RDR_Abort */
	public static byte[] CANCEL_CMD = { 0x72, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	/** PC_to_RDR_GetSlotStatus */
	public static byte[] queryCardCCID() {
		return new byte[] { 0x65, 0, 0, 0, 0, 0, seq++, 0, 0, 0 };
	}

	/** PC_to_RDR_XfrBlock：10 字节消息头加数据 */
	public static byte[] fillCmd(byte[] data, int len) {
		byte[] cmd = new byte[len + 10];
		cmd[0] = 0x6F;
		cmd[1] = (byte) len;
		cmd[2] = (byte) (len >> 8);
		cmd[6] = seq++;
		System.arraycopy(data, 0, cmd, 10, len);
		return cmd;
	}
}
