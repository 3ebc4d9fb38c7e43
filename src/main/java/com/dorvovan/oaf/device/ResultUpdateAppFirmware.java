/*
 * Splits one firmware update reply into a state byte, a two-character ASCII response code from
 * bytes 1 and 2, and a 20-byte payload copied from bytes 3 to 22.
 */
package com.dorvovan.oaf.device;

import com.dorvovan.common.ByteUtils;

/**
 * 操作结果对象，用于更新AppFirmware的固件返回
 */
public class ResultUpdateAppFirmware {

	/**
	 * 构造器，根据命令返回的字节数组创建对象
	 *
	 * @param bytes 命令返回的字节数组
	 */
	public ResultUpdateAppFirmware(byte[] bytes) {
		this.init(bytes);
	}

	private void init(byte[] bytes) {
		// Signed byte widened to int, so 0x80 to 0xFF become negative.
		respondState = bytes[0];
		byte[] respondCodes = new byte[2];
		respondCodes[0] = bytes[1];
		respondCodes[1] = bytes[2];
		// 响应码
		this.respondCode = ByteUtils.asciiByteArray2String(respondCodes);

		byte[] tempByte = new byte[20];
		// Needs at least 23 bytes in the reply; a shorter one throws here.
		System.arraycopy(bytes, 3, tempByte, 0, 20);
		this.content = tempByte;
	}

	/**
	 * 获取响应状态的返回值
	 *
	 * @return 00等待下一包数据；01/02更新成功
	 */
	public int getRespondState() {
		return respondState;
	}

	/**
	 * 获取响应码（ASCII码值）
	 *
	 * @return  R1表示响应成功；其他失败的
	 */
	public String getRespondCode() {
		return respondCode;
	}

	/**
	 * 获取包数据
	 *
	 * @return 返回数据中响应码之后的20字节
	 */
	public byte[] getContent() {
		return content;
	}

	private int respondState;
	private String respondCode;
	private byte[] content;
}
