/*
 * Builds the swipe fields sent to the server, and builds the hex string over which a MAC is
 * computed. putCardServerData packs hex-encoded track, random, KSN and MAC values (decoded through
 * CryptoUtils.bytesToHex) plus the raw PAN and expiry bytes into one length-prefixed binary
 * record. It hex-encodes that record behind "FF00" as card_info and adds the trimmed field-55 IC
 * data, card sequence number and device type. The genMacHexString overloads each concatenate some
 * of their inputs and pass them on, ending in the three-argument form. genHexString, parseAscii
 * and toHex render text or numbers as hex.
 */
package com.ralnonia.swiper.utils;

import com.itron.android.ftf.Util;

import java.util.HashMap;
import java.util.Map;

public class DataUtil {
	
	/**
	 * 组装上送服务端的刷卡数据
	 */
	public static Map<String, Object> putCardServerData(
			String cardType, int devType, String cardMAC,String ksn,
			int track1Length, int track2Length, int track3Length, String randomNumber,
			String maskedPAN, String encTracks, String expiryDate, String cardSeriNo,byte[] ic55Data) {
		Map<String, Object> map = new HashMap<String, Object>();
		LogUtil.printInfo("cardMAC=="+cardMAC+",=ksn="+ksn);
		// Each hex field counts as half its length in bytes, PAN and expiry count as raw bytes,
		// and 8 header bytes are added; e.g. 32 track, 16 random, 20 KSN, 19 PAN and 16 MAC
		// characters give 16+8+8+10+19+4+8 = 73.
		int len = encTracks.length() / 2 + 8 + randomNumber.length() / 2
				+ ksn.length() / 2 + maskedPAN.length() + 4+cardMAC.length()/2;
		byte[] data = new byte[len];
		// The first two bytes hold the length of everything after them, big-endian: 73 - 2 = 71
		// gives 0x00, 0x47.
		data[0] = (byte) ((len - 2) / 256);
		data[1] = (byte) ((len - 2) & 0xff);
		data[2] = (byte) track1Length;
		data[3] = (byte) track2Length;
		data[4] = (byte) track3Length;
		data[5] = (byte) (randomNumber.length() / 2);
		data[6] = (byte) (ksn.length() / 2);
		data[7] = (byte) maskedPAN.length();
		System.arraycopy(
				CryptoUtils.getInstance().bytesToHex(encTracks.getBytes()), 0,
				data, 8, encTracks.length() / 2);
		System.arraycopy(CryptoUtils.getInstance().bytesToHex(randomNumber.getBytes()),
				0, data,
				8 + encTracks.length() / 2, randomNumber.length() / 2);
		System.arraycopy(CryptoUtils.getInstance().bytesToHex(ksn.getBytes()),
				0, data,
				8 + encTracks.length() / 2 + randomNumber.length() / 2, ksn
						.length() / 2);
		System.arraycopy(
				maskedPAN.getBytes(),
				0,
				data,
				8 + encTracks.length() / 2 + randomNumber.length() / 2
						+ ksn.length() / 2, maskedPAN.length());
		// Exactly four expiry bytes are copied, so expiryDate needs at least four bytes or
		// arraycopy throws IndexOutOfBoundsException.
		System.arraycopy(
				expiryDate.getBytes(),
				0,
				data,
				8 + encTracks.length() / 2 + randomNumber.length() / 2
						+ ksn.length() / 2 + maskedPAN.length(), 4);
		
		System.arraycopy(
				CryptoUtils.getInstance().bytesToHex(cardMAC.getBytes()),
				0,
				data,
				8 + encTracks.length() / 2 + randomNumber.length() / 2
				+ ksn.length() / 2 + maskedPAN.length()+ 4,cardMAC.length()/2);
		
		LogUtil.printInfo("maskedPAN=" + maskedPAN.replaceAll("(?<=.{6}).(?=.{4})", "*"));
		// A full card number is sent only when the PAN contains no mask character.
		if (!maskedPAN.contains("*")) {
			map.put("card_no", maskedPAN);
		}
		String cardinfo = "FF00"
				+ Util.BinToHex(data, 0, data.length);

		map.put("card_info", cardinfo);
		String ic55DataStr = "";
		if(ic55Data != null){
			ic55DataStr = Util.BinToHex(ic55Data, 0, ic55Data.length);
		}
		LogUtil.printInfo("IC55域==="+ic55DataStr);
		// When the tag 9F41 appears after the start, its one-byte length (the two hex digits after
		// the tag) is read and everything after that value is cut off; e.g. "9F4104" followed by 8
		// hex digits keeps pos + 6 + 8 characters.
		if(ic55DataStr.length() > 10){
			
			int pos = ic55DataStr.indexOf("9F41");
			if(pos > 0){
				int lenth = Integer.parseInt(ic55DataStr.substring(pos+4, pos+6), 16);
				
				ic55DataStr = ic55DataStr.substring(0, pos+6+lenth*2);
			}
			
		}
		map.put("card_type", cardType);
		// A non-empty sequence number is left-padded to three digits ("1" gives "001"), while an
		// empty one stays empty.
		while (cardSeriNo.length() < 3 && cardSeriNo.length()>0) {
			cardSeriNo = "0" + cardSeriNo;
		}
		map.put("ic_data", ic55DataStr);
		map.put("icsernum", cardSeriNo);
		map.put("dev_type", devType);
		LogUtil.printInfo("card_type=" + cardType + ",icsernum=" + cardSeriNo + ",dev_type=" + devType);
		return map;
	}
	
	public static String genMacHexString(String mTrack2, String mTrack3,
			String randomNumber, String termId, String psamId,
			String orderId) {
		// Terminal and PSAM ids are joined to stand in the KSN position.
		return genMacHexString(mTrack2, mTrack3, randomNumber, termId
				+ psamId, orderId);
	}
	
	public static String genMacHexString(String mTrack2, String mTrack3,
			String randomNumber, String ksn, String orderId) {
		String mTrackDatas =mTrack2;
		// Track 3 is appended only when StringUtils.isBlank says it is not blank.
		if (!StringUtils.isBlank(mTrack3)) {
			mTrackDatas += mTrack3;
		}
		return genMacHexString(mTrackDatas, randomNumber,
				ksn, orderId);
	}
	
	public static String genMacHexString(String mTrackDatas,
			String randomNumber, String ksn, String orderId) {
		return genMacHexString(mTrackDatas + randomNumber, ksn, orderId);
	}
	/**
	 * 调用组装
	 */
	public static String genMacHexString(String trackAndRandom, String ksn, String orderId) {
		LogUtil.printInfo("ksn="+ ksn+"orderId="+ orderId);
		StringBuffer sb = new StringBuffer();
		sb.append(trackAndRandom);
		sb.append(ksn);
		// The order id goes in as the hex of its bytes, not as raw text.
		sb.append(genHexString(orderId));
		int sblength = sb.length();
		// Zeros are padded until the length is a multiple of 16, e.g. a length of 37 leaves 5, so
		// 11 zeros make 48.
		int surplusLength = sblength % 16;
		// 补位：如果结果个数不为16的倍数，则填充0凑够16的倍数
		if (surplusLength!=0) {
		   for (int j = 0; j <16-surplusLength; j++) {
			 sb.append("0");
		   }
		}
		
		return sb.toString();
	}
	
	/**
	 * 字符转16进制（ASCII）
	 * @param keyString
	 * @return
	 */
	public static  String genHexString(String keyString){
		StringBuffer orderNumberSb = new StringBuffer();
		byte[] orderNumberBytes = keyString.getBytes();
		for (int i = 0; i < orderNumberBytes.length; i++) {
			// Integer.toHexString gives no padding, so each byte of 0x10 or more becomes two
			// lower-case digits ('1' gives "31"), and a byte below 0x10 gives one.
			orderNumberSb.append(Integer.toHexString(orderNumberBytes[i]));
		}
		return orderNumberSb.toString();
	}
	
	/**
	 * Renders each byte as upper-case hex through toHex, e.g. "A" gives "41".
	 */
	public static String parseAscii(String str) {
        StringBuilder sb = new StringBuilder();
        byte[] bs = str.getBytes();
        for (int i = 0; i < bs.length; ++i) {
            sb.append(toHex(bs[i]));
        }
        return sb.toString();
    }
	/**
	 * 整数转16进制字符串（大写）
	 */
	 public static  String toHex(int num) {
	        StringBuilder sb = new StringBuilder();
	        String rt = "";
	        // Recursion emits the higher digits first: 255 calls toHex(15), which gives "F", then
	        // appends toHexUtil(15), giving "FF".
	        if(num / 16 == 0)
	            rt = toHexUtil(num);
	        else {
	            rt = toHex(num / 16);
	            int n = num % 16;
	            sb.append(rt).append(toHexUtil(n));
	            rt = sb.toString();
	        }
	        return rt;
	    }
	    /**
	     * Values 10 to 15 map to A-F, and any other value is appended as its decimal text.
	     */
	    private static  String toHexUtil(int n) {
	        String rt = "";
	        switch(n){
	            case 10:rt+="A";break;
	            case 11:rt+="B";break;
	            case 12:rt+="C";break;
	            case 13:rt+="D";break;
	            case 14:rt+="E";break;
	            case 15:rt+="F";break;
	            default:rt += n;
	        }
	        return rt;
	    }
}
