package com.cylalix.device.facade;

import android.content.Context;

import com.cylalix.device.command.IAbilityCommand;
import com.cylalix.device.utils.GPMethods;
import com.cylalix.device.utils.TLV;
import com.cylalix.device.utils.TLVParser;

import java.util.Arrays;
import java.util.HashMap;

/*
 * 读卡器设备能力：在 AbsDeviceTotalAbility 之上加刷卡和输密
 */
public class DeviceTotalAbility extends AbsDeviceTotalAbility {

	/** 刷卡应答数据中的标签及对应的结果键 */
	private static final String[] CARD_TAGS = { "C1", "5A", "C2", "C3", "C4", "5F24", "C5", "5F34", "C6" };
	private static final String[] CARD_KEYS = { "cardType", "cardNumber", "encTrack2Ex", "encTrack3Ex",
			"randomNum", "expiryDate", "serviceCode", "cardSeqNum", "icData" };

	public DeviceTotalAbility(IAbilityCommand cmdProvider, Context context) {
		super(cmdProvider, context);
	}

	private byte[] command(String name, byte p1, byte p2, byte[] data) {
		byte[] head = GPMethods.str2bytes(cmdProvider.getCommand(name));
		byte[] cmd = Arrays.copyOf(head, 5 + data.length);
		cmd[2] = p1;
		cmd[3] = p2;
		cmd[4] = (byte) data.length;
		System.arraycopy(data, 0, cmd, 5, data.length);
		return cmd;
	}

	/**
	 * 刷卡/插卡读卡。数据为金额(12位，左补0) + 时间 yyMMddHHmmss + extra，P1 为模式，P2 为等待秒数。
	 * 返回 errorCode(状态字) 及卡片数据；无应答返回 null。
	 */
	public HashMap<String, String> swipeCard(String amount, String dateTime, byte mode, byte timeout, byte[] extra) {
		if (!isDeviceConnected()) {
			return null;
		}
		try {
			StringBuilder amt = new StringBuilder(amount);
			while (amt.length() < 12) {
				amt.insert(0, '0');
			}
			byte[] data = GPMethods.str2bytes(amt + dateTime + (extra == null ? "" : GPMethods.bytesToHexString(extra)));
			byte[] cmd = command("SWIPE_CARD", mode, timeout, data);
			byte[] resp = new byte[300];
			int len = transcommand(cmd, cmd.length, resp, ((timeout & 0xff) + 5) * 1000);
			if (len < 2) {
				return null;
			}
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("errorCode", GPMethods.bytesToHexString(Arrays.copyOfRange(resp, len - 2, len)));
			map.put("encTrack2Ex", "");
			map.put("encTrack3Ex", "");
			for (TLV tlv : new TLVParser(CARD_TAGS).getTLVs(Arrays.copyOf(resp, len - 2))) {
				String tag = tlv.getTag().toUpperCase();
				int i = Arrays.asList(CARD_TAGS).indexOf(tag);
				boolean text = "5A".equals(tag) || "C5".equals(tag);
				map.put(CARD_KEYS[i], text ? new String(tlv.getData()) : GPMethods.bytesToHexString(tlv.getData()));
			}
			return map;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 持卡人在读卡器上输入密码，返回加密的 PIN block(十六进制)；失败返回 null */
	public String getEncPinblock(String cardNo, byte mode, byte[] extra) {
		if (!isDeviceConnected()) {
			return null;
		}
		byte[] data = cardNo != null ? cardNo.getBytes() : extra == null ? new byte[0] : extra;
		byte[] cmd = command("GET_PINBLOCK", mode, (byte) 0, data);
		byte[] resp = new byte[300];
		int len = transcommand(cmd, cmd.length, resp, 65000);
		if (len < 2 || resp[len - 2] != (byte) 0x90 || resp[len - 1] != 0) {
			return null;
		}
		return GPMethods.bytesToHexString(Arrays.copyOf(resp, len - 2));
	}
}
