/*
 * Converts application parameter sets between a TLV hex string, an EmvAidPara object and a merged
 * TLV byte buffer handed to EmvL2. getAid upper-cases the string, then fills the fields in turn,
 * mostly from tags found in the string and otherwise from fixed defaults, and returns null when
 * any step throws. updateAIDResult reads the fields back, wraps each one through
 * XgdUtils.getTLVData, appends them in a fixed order to one stream and passes the result to
 * EmvL2.setAid. Both methods are static and keep no state between calls.
 */
package com.ralnonia.lib.utils;

import android.text.TextUtils;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.TlvUtils;
import com.dorvovan.libpboc.EmvL2;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class DefaultAid {

	private static final String TAG = "DefaultAid";

	/**
	 * Returns null for null or empty input and for any exception during parsing; otherwise each
	 * block below has stored either the tag's decoded value or its default.
	 */
	public static EmvAidPara getAid(String strAid) {

		EmvAidPara para = null;
		if (TextUtils.isEmpty(strAid)) {
			return null;
		}

			para = new EmvAidPara();
			try {

				//AID
				byte[] baBuf = new byte[16];
				byte[] baBuf0;
				// The input is upper-cased once here, so every tag lookup and hex conversion below
				// works on the same text.
				strAid = strAid.toUpperCase();
				if (strAid.indexOf("") != -1) {
					baBuf0 = ByteUtils.hexString2ByteArray((String) TlvUtils.decodingTLV(strAid, "").get(0));
					// The AID is copied into the fixed 16-byte buffer, with its real length stored
					// separately. A 7-byte AID gives a 16-byte array with nine trailing zeros and
					// AID_Length 7, while a 17-byte AID makes arraycopy throw and the method
					// returns null.
					System.arraycopy(baBuf0, 0, baBuf, 0, baBuf0.length);
					para.setAID(baBuf);
					para.setAID_Length(baBuf0.length);
				} else {
					baBuf0 = new byte[] {};
					System.arraycopy(baBuf0, 0, baBuf, 0, baBuf0.length);
					para.setAID(baBuf);
					para.setAID_Length(baBuf0.length);
				}

				if (strAid.indexOf("") != -1) {
					baBuf0 = ByteUtils.hexString2ByteArray((String) TlvUtils.decodingTLV(strAid, "").get(0));
					// Only the first decoded byte is kept; an empty value throws here and getAid
					// returns null.
					para.setAppSelIndicator(baBuf0[0]);
				} else {
					para.setAppSelIndicator((byte)0x00);
				}

				if (strAid.indexOf("") != -1) {
					baBuf0 = ByteUtils.hexString2ByteArray((String) TlvUtils.decodingTLV(strAid, "").get(0));
					para.setTermAppVer(baBuf0);
				} else {
					baBuf0 = new byte[] {};
					para.setTermAppVer(baBuf0);
				}

				// The TAC default, online and denial values are stored exactly as decoded, or as
				// empty arrays when missing.
				if (strAid.indexOf("") != -1) {
					baBuf0 = ByteUtils.hexString2ByteArray((String) TlvUtils.decodingTLV(strAid, "").get(0));
					para.setTAC_Default(baBuf0);
				} else {
					baBuf0 = new byte[] {};
					para.setTAC_Default(baBuf0);
				}

				if (strAid.indexOf("") != -1) {

					baBuf0 = ByteUtils.hexString2ByteArray((String) TlvUtils.decodingTLV(strAid, "").get(0));
					para.setTAC_Online(baBuf0);
				} else {
					baBuf0 = new byte[] {};
					para.setTAC_Online(baBuf0);
				}

				if (strAid.indexOf("") != -1) {
					baBuf0 = ByteUtils.hexString2ByteArray((String) TlvUtils.decodingTLV(strAid, "").get(0));
					para.setTAC_Denial(baBuf0);
				} else {
					baBuf0 = new byte[] {};
					para.setTAC_Denial(baBuf0);
				}

				// The value of one tag chooses whether the domestic or the international limit set
				// is filled; the set not chosen is left untouched, and the two percentage fields
				// keep only the first decoded byte.
				if (strAid.indexOf("") != -1) {
					if ("".equals(TlvUtils.decodingTLV(strAid, "").get(0))) {

						// Reassigning baBuf here does not alter the array already handed to
						// setAID; only the local variable now points elsewhere.
						baBuf = ByteUtils.hexString2ByteArray((String) TlvUtils.decodingTLV(strAid, "").get(0));
						para.setTFL_Domestic(baBuf);

						baBuf = ByteUtils.hexString2ByteArray((String) TlvUtils.decodingTLV(strAid, "").get(0));
						para.setThresholdValueDomestic(baBuf);

						baBuf = ByteUtils.hexString2ByteArray((String) TlvUtils.decodingTLV(strAid, "").get(0));
						para.setMaxTargetDomestic(baBuf[0]);

						baBuf = ByteUtils.hexString2ByteArray((String) TlvUtils.decodingTLV(strAid, "").get(0));
						para.setTargetPercentageDomestic(baBuf[0]);
					} else {

						baBuf = ByteUtils.hexString2ByteArray((String) TlvUtils.decodingTLV(strAid, "").get(0));
						para.setTFL_International(baBuf);

						baBuf = ByteUtils.hexString2ByteArray((String) TlvUtils.decodingTLV(strAid, "").get(0));
						para.setThresholdValueInt(baBuf);

						baBuf = ByteUtils.hexString2ByteArray((String) TlvUtils.decodingTLV(strAid, "").get(0));
						para.setMaxTargetPercentageInt(baBuf[0]);

						baBuf = ByteUtils.hexString2ByteArray((String) TlvUtils.decodingTLV(strAid, "").get(0));
						para.setTargetPercentageInt(baBuf[0]);

					}
				} else {
					// Without the tag, the domestic floor limit gets 00 00 00 01 in every case,
					// before the set-specific defaults below.
					baBuf0 = new byte[] { 0x00, 0x00, 0x00, 0x01 };
					para.setTFL_Domestic(baBuf0);
					// first five bytes of the AID decide between domestic and international limits
					baBuf = Arrays.copyOfRange(baBuf, 0, 5);
					if (Arrays.equals(baBuf, new byte[] {})) {
						// Defaults for the chosen set: a four-byte zero threshold and 0x99 for
						// both percentage fields.
						baBuf0 = new byte[] { 0x00, 0x00, 0x00, 0x00 };
						para.setThresholdValueDomestic(baBuf0);
						baBuf0 = new byte[] { (byte) 0x99 };
						para.setMaxTargetDomestic(baBuf0[0]);
						para.setTargetPercentageDomestic(baBuf0[0]);
					} else {
						baBuf0 = new byte[] { 0x00, 0x00, 0x00, 0x00 };
						para.setThresholdValueInt(baBuf0);
						baBuf0 = new byte[] { (byte) 0x99 };
						para.setMaxTargetPercentageInt(baBuf0[0]);
						para.setTargetPercentageInt(baBuf0[0]);
					}

				}

				// DDOL follows the AID pattern with a fresh 20-byte buffer: its real length goes
				// to DDOL_Length as a byte, and a DDOL longer than 20 bytes throws and yields
				// null.
				baBuf = new byte[20];
				if (strAid.indexOf("") != -1) {
					baBuf0 = ByteUtils.hexString2ByteArray((String) TlvUtils.decodingTLV(strAid, "").get(0));
					System.arraycopy(baBuf0, 0, baBuf, 0, baBuf0.length);
					para.setDDOL_Length((byte) baBuf0.length);
					para.setDDOL(baBuf);
				} else {
					baBuf0 = new byte[] {};
					System.arraycopy(baBuf0, 0, baBuf, 0, baBuf0.length);
					para.setDDOL_Length((byte) baBuf0.length);
					para.setDDOL(baBuf);
				}
				if (strAid.indexOf("") != -1) {
					if ("01".equals(TlvUtils.decodingTLV(strAid, "").get(0))) {
						baBuf0 = new byte[] {};
						para.setTermCap(baBuf0);
					} else {
						baBuf0 = new byte[] {};
						para.setTermCap(baBuf0);
					}
				} else {
					baBuf0 = new byte[] {};
					para.setTermCap(baBuf0);
				}

				// EC_TFL and the three RF limits below share one pattern: the decoded bytes as
				// given, or an empty array when the tag is absent.
				if (strAid.indexOf("") != -1) {
					baBuf0 = ByteUtils.hexString2ByteArray((String) TlvUtils.decodingTLV(strAid, "").get(0));
					para.setEC_TFL(baBuf0);
				} else {
					baBuf0 = new byte[] {};
					para.setEC_TFL(baBuf0);
				}

				if (strAid.indexOf("") != -1) {
					baBuf0 = ByteUtils.hexString2ByteArray((String) TlvUtils.decodingTLV(strAid, "").get(0));
					para.setRFCVMLimit(baBuf0);
				} else {
					baBuf0 = new byte[] {};
					para.setRFCVMLimit(baBuf0);
				}

				if (strAid.indexOf("") != -1) {
					baBuf0 = ByteUtils.hexString2ByteArray((String) TlvUtils.decodingTLV(strAid, "").get(0));
					para.setRFTransLimit(baBuf0);
				} else {
					baBuf0 = new byte[] {};
					para.setRFTransLimit(baBuf0);
				}

				if (strAid.indexOf("") != -1) {
					baBuf0 = ByteUtils.hexString2ByteArray((String) TlvUtils.decodingTLV(strAid, "").get(0));
					para.setRFOfflineLimit(baBuf0);
				} else {
					baBuf0 = new byte[] {};
					para.setRFOfflineLimit(baBuf0);
				}
				// Currency and country codes fall back to the same fixed two-byte default when
				// absent; contains performs the same test as the indexOf checks above.
				if (strAid.contains("")) {
					baBuf0 = ByteUtils.hexString2ByteArray((String) TlvUtils.decodingTLV(strAid, "").get(0));
					para.setTrnCurrencyCode(baBuf0);
				} else {
					baBuf0 = new byte[] { 1, 86 };
					para.setTrnCurrencyCode(baBuf0);
				}

				if (strAid.contains("")) {
					baBuf0 = ByteUtils.hexString2ByteArray((String) TlvUtils.decodingTLV(strAid, "").get(0));
					para.setTermCountryCode(baBuf0);
				} else {
					baBuf0 = new byte[] { 1, 86 };
					para.setTermCountryCode(baBuf0);
				}

			}catch (IndexOutOfBoundsException e) {
				// Array and string index errors both land here, including empty values read with
				// [0]; every failure path logs and returns null, discarding the partly filled
				// para.
				AppLogger.d(TAG, " IndexOutOfBoundsException Exception");
				return null;
			}
			catch (NullPointerException e) {
				AppLogger.d(TAG, " NullPointerException Exception");
				return null;
			}catch (Exception e) {
				AppLogger.d(TAG, e.getMessage());
				return null;
			}


		return para;
	}


	/**
	 * Returns false when para, its AID or its DDOL is null, when any step throws (for example on a
	 * null limit array or a short TermCap or AID), or when EmvL2.setAid returns anything but 1.
	 */
	public static boolean updateAIDResult(EmvAidPara para) {
		boolean ret;
		byte[] mergeAid;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();// 实例化IO对象
		try {

			if (para == null || para.getAID() == null
					|| para.getDDOL() == null) {
				return false;
			}
			ret = true;
			bos.reset();

			// The stored AID_Length is passed along with the padded 16-byte AID buffer, so the
			// length comes from getAid's count rather than from the array size.
			mergeAid = XgdUtils.getTLVData("",
					para.getAID_Length(), para.getAID());
			AppLogger.d(TAG, ""
					+ ByteUtils.byteArray2HexStringWithSpace(mergeAid));
			bos.write(mergeAid);

			mergeAid = XgdUtils.getTLVData("",
					1, new byte[]{para.getAppSelIndicator()});
			AppLogger.d(TAG, ""
					+ ByteUtils.byteArray2HexStringWithSpace(mergeAid));
			bos.write(mergeAid);

			// TermAppVer holds ASCII digits, which become a string and then BCD under a fixed
			// length of 2; for example, ASCII "0030" turns into the two bytes 00 30.
			mergeAid = XgdUtils.getTLVData("",
					2,
					ByteUtils.str2Bcd(ByteUtils.asciiByteArray2String(para.getTermAppVer())));
			AppLogger.d(TAG, ""
					+ ByteUtils.byteArray2HexStringWithSpace(mergeAid));
			bos.write(mergeAid);

			mergeAid = XgdUtils.getTLVData("", para.getTAC_Default().length,
					para.getTAC_Default());
			AppLogger.d(TAG, ""
					+ ByteUtils.byteArray2HexStringWithSpace(mergeAid));
			bos.write(mergeAid);


			mergeAid = XgdUtils.getTLVData("", para.getTAC_Online().length,
					para.getTAC_Online());
			AppLogger.d(TAG, ""
					+ ByteUtils.byteArray2HexStringWithSpace(mergeAid));
			bos.write(mergeAid);


			mergeAid = XgdUtils.getTLVData("", para.getTAC_Denial().length,
					para.getTAC_Denial());
			AppLogger.d(TAG, ""
					+ ByteUtils.byteArray2HexStringWithSpace(mergeAid));
			bos.write(mergeAid);

			// The first ten hex characters are the AID's first five bytes, and they choose the
			// domestic or the international set; an AID string shorter than ten characters throws
			// here, giving false.
			if (ByteUtils.byteArray2HexString(para.getAID()).substring(0, 10)
					.equals("")) {
				mergeAid = XgdUtils.getTLVData("", para.getTFL_Domestic()
						.length, para.getTFL_Domestic());
				AppLogger.d(TAG, ""
						+ ByteUtils.byteArray2HexStringWithSpace(mergeAid));
				bos.write(mergeAid);

				mergeAid = XgdUtils.getTLVData(
						"",
						para.getThresholdValueDomestic().length,
						para.getThresholdValueDomestic());
				AppLogger.d(TAG, ""
						+ ByteUtils.byteArray2HexStringWithSpace(mergeAid));
				bos.write(mergeAid);

				mergeAid = XgdUtils.getTLVData("", 1,
						new byte[] { para.getMaxTargetDomestic() });
				AppLogger.d(TAG, ""
						+ ByteUtils.byteArray2HexStringWithSpace(mergeAid));
				bos.write(mergeAid);

				mergeAid = XgdUtils.getTLVData("", 1,
						new byte[] { para.getTargetPercentageDomestic() });

			} else {
				mergeAid = XgdUtils.getTLVData("", para.getTFL_International()
						.length, para.getTFL_International());
				AppLogger.d(TAG, ""
						+ ByteUtils.byteArray2HexStringWithSpace(mergeAid));
				bos.write(mergeAid);

				mergeAid = XgdUtils.getTLVData("",
						para.getThresholdValueInt().length,
						para.getThresholdValueInt());
				AppLogger.d(TAG, ""
						+ ByteUtils.byteArray2HexStringWithSpace(mergeAid));
				bos.write(mergeAid);

				mergeAid = XgdUtils.getTLVData("", 1,
						new byte[] { para.getMaxTargetPercentageInt() });
				AppLogger.d(TAG, ""
						+ ByteUtils.byteArray2HexStringWithSpace(mergeAid));
				bos.write(mergeAid);

				mergeAid = XgdUtils.getTLVData("", 1,
						new byte[] { para.getTargetPercentageInt() });
			}

			// Writes the target-percentage element built last in whichever branch ran, so it
			// always follows that branch's threshold and max-target elements.
			AppLogger.d(TAG, ""
					+ ByteUtils.byteArray2HexStringWithSpace(mergeAid));
			bos.write(mergeAid);

			mergeAid = XgdUtils.getTLVData("", para.getDDOL_Length(),
					para.getDDOL());
			AppLogger.d(TAG, ""
					+ ByteUtils.byteArray2HexStringWithSpace(mergeAid));
			bos.write(mergeAid);

			AppLogger.d(
					TAG,
					""
							+ ByteUtils.byteArray2HexStringWithSpace(para
							.getTermCap()));


			// Bit 0x40 of the second TermCap byte sets a one-byte flag: 0x60 & 0x40 gives 0x40, so
			// 1 is written, while 0x20 & 0x40 gives 0, so 0 is written. A TermCap shorter than two
			// bytes throws and the method returns false.
			if ((para.getTermCap()[1] & 0x40) > 0) {



				mergeAid = XgdUtils.getTLVData("", 1, new byte[] { 1 });
				AppLogger.d(TAG, ""
						+ ByteUtils.byteArray2HexStringWithSpace(mergeAid));
				bos.write(mergeAid);
			} else {



				mergeAid = XgdUtils.getTLVData("", 1, new byte[] { 0 });
				AppLogger.d(TAG, ""
						+ ByteUtils.byteArray2HexStringWithSpace(mergeAid));
				bos.write(mergeAid);
			}


			// Limits are written as EC floor, RF offline, RF transaction and then RF CVM limit,
			// which is not the order getAid reads them in; the buffer layout follows these writes.
			mergeAid = XgdUtils.getTLVData("", para.getEC_TFL().length, para.getEC_TFL());
			AppLogger.d(TAG, ""
					+ ByteUtils.byteArray2HexStringWithSpace(mergeAid));
			bos.write(mergeAid);

			mergeAid = XgdUtils.getTLVData("", para.getRFOfflineLimit().length, para.getRFOfflineLimit());
			AppLogger.d(TAG, ""
					+ ByteUtils.byteArray2HexStringWithSpace(mergeAid));
			bos.write(mergeAid);

			mergeAid = XgdUtils.getTLVData("", para.getRFTransLimit().length, para.getRFTransLimit());
			AppLogger.d(TAG, ""
					+ ByteUtils.byteArray2HexStringWithSpace(mergeAid));
			bos.write(mergeAid);

			mergeAid = XgdUtils.getTLVData("", para.getRFCVMLimit().length, para.getRFCVMLimit());
			AppLogger.d(TAG, ""
					+ ByteUtils.byteArray2HexStringWithSpace(mergeAid));
			bos.write(mergeAid);

			mergeAid = bos.toByteArray();
			AppLogger.d(TAG, "mergeAid:" + ByteUtils.byteArray2HexStringWithSpace(mergeAid));
			// Only a return value of exactly 1 counts as success; the merged bytes and their
			// length are passed together.
			if (EmvL2.setAid(mergeAid, mergeAid.length) != 1) {
				ret = false;
			}

			bos.close();


		} catch (Exception e) {
			// Any exception, such as one from a null or too-short field array, ends with false
			// after the stack trace is printed.
			ret = false;
			e.printStackTrace();
		}
		return ret;
	}


}
