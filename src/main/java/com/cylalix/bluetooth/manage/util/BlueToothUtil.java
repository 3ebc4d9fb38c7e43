package com.cylalix.bluetooth.manage.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/*
 * 蓝牙链路状态与帧格式：STX(02) 长度(2字节) 数据 LRC ETX(03)，LRC 为长度与数据的异或
 */
public class BlueToothUtil {

	/** 蓝牙 ACL 链路已建立 */
	public static boolean ACL_BT_CONN_STATE = false;

	public static byte[] pack(byte[] data, int len) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x02);
		out.write(len >> 8);
		out.write(len);
		out.write(data, 0, len);
		out.write(lrc(data, len));
		out.write(0x03);
		return out.toByteArray();
	}

	static int lrc(byte[] data, int len) {
		int lrc = (len >> 8) ^ (len & 0xff);
		for (int i = 0; i < len; i++) {
			lrc ^= data[i];
		}
		return lrc & 0xff;
	}

	/** 读下一个完整帧的数据，跳过校验错的帧；流结束返回 null */
	public static byte[] readFrame(InputStream in) throws IOException {
		while (true) {
			int b;
			while ((b = in.read()) != 0x02) {
				if (b < 0) {
					return null;
				}
			}
			int hi = in.read(), lo = in.read();
			if (lo < 0) {
				return null;
			}
			int len = hi << 8 | lo;
			byte[] data = new byte[len];
			for (int i = 0; i < len; i++) {
				if ((b = in.read()) < 0) {
					return null;
				}
				data[i] = (byte) b;
			}
			int lrc = in.read();
			if (in.read() == 0x03 && lrc == lrc(data, len)) {
				return data;
			}
		}
	}
}
