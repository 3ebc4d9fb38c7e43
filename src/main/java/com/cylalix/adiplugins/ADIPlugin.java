package com.cylalix.adiplugins;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.cylalix.bluetooth.manage.BlueToothManage;
import com.cylalix.device.inter.AndroidDeviceApi;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/*
 * 设备接入插件：按 MAC 连接蓝牙读卡器，型号与参数
 */
public class ADIPlugin {

	public static boolean connectBTDevice(AndroidDeviceApi<Boolean, Context, Object> api, String mac, Context context) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
			return false;
		}
		adapter.cancelDiscovery();
		return api.connect(adapter.getRemoteDevice(mac));
	}

	/** 音频读卡器：本通道不支持 */
	public static boolean connectAudioDevice(AndroidDeviceApi<Boolean, Context, Object> api, Context context, boolean check) {
		return false;
	}

	/** 该 MAC 曾记录的型号 */
	public static String getBtPnFromMac(String mac, Context context, Object unused) {
		return context.getSharedPreferences("cylalix_bt_params", Context.MODE_PRIVATE).getString("pn_" + mac, null);
	}

	public static void setAdiBtPN(AndroidDeviceApi<Boolean, Context, Object> api, String pn) {
		((BlueToothManage) api.getDelegate()).setPN(pn);
	}

	/** 从配置服务器取参数，失败返回 "" */
	public static String paramsDownload(String type, String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url + "?type=" + type).openConnection();
			conn.setConnectTimeout(5000);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
