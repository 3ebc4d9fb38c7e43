/*
 * Offers a lazily created shared instance that POSTs request text with 30-second connect and read
 * timeouts. It also has a static check for an active, connected network.
 */
package com.pridalia.imobpay.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络工具: 网络状态检查和报文的 POST 发送
 */
public class HttpsUtils {

	private static final int TIMEOUT = 30 * 1000;
	private static HttpsUtils instance;

	private HttpsUtils() {
	}

	/**
	 * Because the method is synchronized, concurrent first calls still create only one instance.
	 */
	public static synchronized HttpsUtils getInstance() {
		if (instance == null) {
			instance = new HttpsUtils();
		}
		return instance;
	}

	/** 当前是否有可用网络 */
	public static boolean checkNet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// If there is no connectivity service or no active network, the check reports offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 以 POST 发送报文并返回应答文本
	 *
	 * @param url  服务地址
	 * @param path 接在地址后的路径, 可为空
	 * @param body 报文
	 * @throws IOException 超时为 SocketTimeoutException, 地址不存在(404)为 FileNotFoundException
	 */
	public String HttpsPost(String url, String path, String body) throws IOException {
		// The url and path are joined as they are, so url "a" plus path "/b" gives "a/b". The
		// caller must supply any separator.
		HttpURLConnection conn = (HttpURLConnection) new URL(url + path).openConnection();
		try {
			// The same 30000 ms limit applies to opening the connection and to waiting for each
			// read.
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			// The body is encoded as UTF-8, matching the charset declared in the Content-Type
			// header.
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// Fetching the input stream waits for the response status, and an error status makes
			// it throw.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			// Reads in 4 KB chunks until read returns -1 at end of stream.
			for (int n; (n = in.read(b)) != -1;) {
				buf.write(b, 0, n);
			}
			in.close();
			return buf.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
