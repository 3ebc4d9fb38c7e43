/*
 * Stand-in for the native password encoder com.pridalia.qtjni.PridaLiaEncode, whose library is
 * not part of the project. A plain one-way encoding: upper-case hex SHA-256 of "phone:password".
 * The backend replacement (stubs/server) encodes stored passwords the same way and compares.
 */
package com.pridalia.qtjni;

import java.security.MessageDigest;

public class PridaLiaEncode {

	/** The third argument does not change the result in this stand-in. */
	public static String encryptUserPwd(String pwd, String phone, boolean flag) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-256").digest((phone + ":" + pwd).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02X", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
