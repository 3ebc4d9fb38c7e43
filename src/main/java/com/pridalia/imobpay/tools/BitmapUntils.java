/*
 * Compresses a Bitmap in memory to PNG or JPEG bytes and turns bytes into uppercase hex text. The
 * three public compress methods differ only in format and quality, and all share one helper.
 */
package com.pridalia.imobpay.tools;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 图片转换: 图片压缩成字节, 字节转十六进制文本 (上传用)
 */
public class BitmapUntils {

	/** 签名图片: PNG 无损 */
	public static byte[] getBitmapByte(Bitmap bitmap) {
		return compress(bitmap, Bitmap.CompressFormat.PNG, 100);
	}

	/** 证件照片: JPEG */
	public static byte[] getContent(Bitmap bitmap) {
		return compress(bitmap, Bitmap.CompressFormat.JPEG, 100);
	}

	/** 信用卡照片: JPEG 质量 85 */
	public static byte[] getContent85(Bitmap bitmap) {
		return compress(bitmap, Bitmap.CompressFormat.JPEG, 85);
	}

	/**
	 * PNG ignores the quality argument, so getBitmapByte is lossless whatever value is passed.
	 * JPEG output grows with quality, so 85 gives smaller bytes than 100.
	 */
	private static byte[] compress(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(format, quality, out);
		return out.toByteArray();
	}

	public static String bytesToHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Each byte gives two hex digits, high nibble first. The mask after the shift drops
			// sign extension, so byte -1 gives "ff", which becomes "FF" after toUpperCase.
			sb.append(Character.forDigit((b >> 4) & 0x0F, 16)).append(Character.forDigit(b & 0x0F, 16));
		}
		return sb.toString().toUpperCase();
	}

	public static String changeBytesToHexString(byte[] bytes) {
		return bytesToHexString(bytes);
	}
}
