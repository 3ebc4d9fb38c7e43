package com.cylalix.bluetooth.manage;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.cylalix.bluetooth.manage.util.BlueToothConfig;
import com.cylalix.bluetooth.manage.util.BlueToothUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/*
 * 蓝牙串口(SPP)通道：发送一帧指令，等待读卡器回一帧应答
 */
public class BlueToothManage {

	public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private static final byte[] LINK_DOWN = new byte[0];

	private final String tag = BlueToothManage.class.getSimpleName();
	private final Context context;
	private final LinkedBlockingQueue<byte[]> replies = new LinkedBlockingQueue<byte[]>();
	private final Object writeLock = new Object();
	private BluetoothSocket socket;
	private OutputStream out;
	private String pn;

	public BlueToothManage(Context context) {
		this.context = context;
	}

	public boolean connect(BluetoothDevice device) {
		try {
			Log.d(tag, "connect " + device.getAddress() + " pn:" + pn);
			socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
			socket.connect();
			final InputStream in = socket.getInputStream();
			out = socket.getOutputStream();
			replies.clear();
			new Thread("bt-receive") {
				public void run() {
					receive(in);
				}
			}.start();
			BlueToothConfig.BT_CONN_STATE = true;
			BlueToothUtil.ACL_BT_CONN_STATE = true;
			return true;
		} catch (IOException e) {
			Log.e(tag, "蓝牙连接失败", e);
			return false;
		}
	}

	private void receive(InputStream in) {
		try {
			byte[] frame;
			while ((frame = BlueToothUtil.readFrame(in)) != null) {
				replies.offer(frame);
			}
		} catch (IOException e) {
			Log.d(tag, "link closed: " + e.getMessage());
		}
		BlueToothConfig.BT_CONN_STATE = false;
		BlueToothUtil.ACL_BT_CONN_STATE = false;
		replies.offer(LINK_DOWN);
	}

	/** 应答长度；超时返回 0，链路断开返回 -1 */
	public synchronized int transCommand(byte[] cmd, int len, byte[] resp, long timeout) {
		if (out == null || !BlueToothConfig.BT_CONN_STATE) {
			return -1;
		}
		try {
			replies.clear();
			write(BlueToothUtil.pack(cmd, len));
			byte[] reply = replies.poll(timeout, TimeUnit.MILLISECONDS);
			if (reply == null) {
				return 0;
			}
			if (reply == LINK_DOWN) {
				return -1;
			}
			System.arraycopy(reply, 0, resp, 0, reply.length);
			return reply.length;
		} catch (Exception e) {
			Log.e(tag, "transCommand", e);
			return -1;
		}
	}

	private void write(byte[] frame) throws IOException {
		synchronized (writeLock) {
			out.write(frame);
			out.flush();
		}
	}

	/** 空帧通知读卡器中止当前操作 */
	public boolean cancel() {
		try {
			write(BlueToothUtil.pack(new byte[0], 0));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public boolean disConnect() {
		BlueToothConfig.BT_CONN_STATE = false;
		BlueToothUtil.ACL_BT_CONN_STATE = false;
		try {
			if (socket != null) {
				socket.getInputStream().close();
				out.close();
				socket.close();
			}
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			socket = null;
			out = null;
		}
	}

	public void setPN(String pn) {
		this.pn = pn;
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences("cylalix_bt_params", Context.MODE_PRIVATE);
	}

	/** 本地保存的蓝牙参数中是否有该型号 */
	public boolean checkBTParamsExistingState(String pn) {
		String params = prefs().getString("params", null);
		return params != null && params.contains(pn);
	}

	/** 保存从网络下载的蓝牙参数 */
	public boolean downloadNetParams(String params) {
		return prefs().edit().putString("params", params).commit();
	}
}
