package com.cylalix.device.command;

import com.cylalix.device.facade.SettingsStore;
import com.cylalix.device.utils.GPMethods;

import java.util.HashMap;

/*
 * TY_71142 指令表：CLA INS P1 P2 Lc，Lc 为 00 时由调用者填写
 */
public class TY71142Command implements IAbilityCommand {

	private static final String[] TABLE = {
			"DISCONN_DEVICE", "FE0F000000",
			"QUERY_DEVICESN", "FE10000000",
			"QUERY_DEVICECSN", "FE11000000",
			"QUERY_DEVICEPN", "FE12000000",
			"QUERY_DEVICEVERSION", "FE13000000",
			"QUERY_HARDWAREVERSION", "FE14000000",
			"QUERY_POWER", "FE15000000",
			"QUERY_DEVICESUBAPPPARAMS", "FE16000000",
			"UPDATE_DEVICESUBAPPPARAMS", "FE17000000",
			"QUERY_MERNUM_TERNUM", "FE18000000",
			"UPDATE_TERMERNUM", "FE19000000",
			"QUERY_BATCHNUM_FLOWNUM", "FE1A000000",
			"UPDATE_BATCHFLOWNUM", "FE1B000000",
			"QUERY_USERDEFINEDINFO", "FE1C000000",
			"UPDATE_USERDEFINEDINFO", "FE1D000000",
			"SET_DEVICENAME", "FE1E000000",
			"SET_DEVICEMAC", "FE1F000006",
			"UPDATE_TRANSKEY", "FE20000000",
			"UPDATE_MAINKEY", "FE21000000",
			"UPDATE_TDK", "FE22000000",
			"UPDATE_PIK", "FE23000000",
			"UPDATE_MAK", "FE24000000",
			"QUERY_MAINKEY_UPDATED", "FE25000000",
			"QUERY_WORKKEYS_UPDATED", "FE26000000",
			"CALCULATEMAC", "FE27000000",
			"UPDATE_AID", "FE30000000",
			"UPDATE_RID", "FE31000000",
			"SWIPE_CARD", "FE32000000",
			"GET_PINBLOCK", "FE33000000",
			"TRADE_RESPONSE", "FE3400000E",
			"PRINT_SALES_SLIP", "FE40000000",
			"PRINT_CHARACTERIZED_SALES_SLIP", "FE41000000",
			"REPRINT_SALES_SLIP", "FE42000000",
			"GET_AMOUNT_OF_UNPRINTED", "FE43000000",
			"GET_PRINTER_PARAMS", "FE44000000",
			"SET_PRINTER_PARAMS", "FE45000000",
			"RESET_PRINTER_PARAMS", "FE46000000" };

	private final HashMap<String, String> commands = new HashMap<String, String>();

	public TY71142Command() {
		for (int i = 0; i < TABLE.length; i += 2) {
			commands.put(TABLE[i], TABLE[i + 1]);
		}
	}

	@Override
	public String getCommand(String name) {
		return commands.get(name);
	}

	/**
	 * 格式数据为 24 个十六进制字符：应用ID(4字节) + PIN标志、PIN随机数长度、密钥索引、密钥版本、
	 * 磁道随机数长度、MAC随机数长度、检测设备、算法，各 1 字节。
	 */
	@Override
	public boolean setCommandFormat(Object format) {
		if (!(format instanceof String) || ((String) format).length() != 24) {
			return false;
		}
		byte[] f = GPMethods.str2bytes((String) format);
		SettingsStore.setPinFlag(f[4]);
		SettingsStore.setPinRandomLength(f[5]);
		SettingsStore.setKeyIndex(f[6]);
		SettingsStore.setKeyVersion(f[7]);
		SettingsStore.setTrackRandomLength(f[8]);
		SettingsStore.setMacRandomLength(f[9]);
		SettingsStore.setDetectDevice(f[10]);
		SettingsStore.setAlgorithm(f[11]);
		return true;
	}
}
