/*
 * Stand-in for the TY_71142 Bluetooth card reader (a device, not software of this project).
 * It is the far end of the Bluetooth serial link that com.cylalix.bluetooth.manage.BlueToothManage
 * opens: it reads frames (02 len-hi len-lo data LRC 03; an empty frame cancels the running
 * operation), answers each command APDU (CLA INS P1 P2 Lc data) with data + SW1 SW2, and keeps
 * its own state (serial numbers, keys, merchant data, printer, AID/RID lists).
 * Its starting state and the card presented to it are input given by the run: a Properties
 * (e.g. loaded from a file); keys "card.type" (mag|ic, absent = no card yet), "card.track2",
 * "card.track3", "card.seq", "card.icdata", "card.key", "card.pin"; device keys "sn", "csn",
 * "pn", "version", "hwversion", "power", "subapp", "merter", "batchflow", "key.*", "printer.*".
 */
package com.cylalix.sim;

import com.cylalix.bluetooth.manage.util.BlueToothUtil;
import com.cylalix.device.utils.GPMethods;
import com.dorvovan.common.ByteUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class TyReaderSimulator {

	private final Properties in;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, byte[]> keys = new HashMap<String, byte[]>();
	private final Map<Integer, byte[]> userInfo = new HashMap<Integer, byte[]>();
	private final Map<String, String> aids = new LinkedHashMap<String, String>();
	private final Map<String, String> rids = new LinkedHashMap<String, String>();
	private final byte[] printer = new byte[8];
	private byte[] subApp, merTer, batchFlow, printing = new byte[0], lastSlip;
	private String deviceName, deviceMac;
	private int unprinted, printed, atc;
	private boolean awaitingOnline;
	private volatile boolean cancelled, closed, waiting;
	private InputStream fromHost;
	private OutputStream toHost;
	private final ExecutorService worker = Executors.newSingleThreadExecutor();

	public TyReaderSimulator(Properties input) {
		in = input;
		subApp = GPMethods.str2bytes(in.getProperty("subapp", ""));
		merTer = in.getProperty("merter", "").getBytes();
		batchFlow = GPMethods.str2bytes(in.getProperty("batchflow", "000001000001"));
		for (String k : new String[] { "trans", "main", "tdk", "pik", "mak" }) {
			if (in.getProperty("key." + k) != null) {
				keys.put(k, GPMethods.str2bytes(in.getProperty("key." + k)));
			}
		}
		resetPrinter();
	}

	/** Serves the link: frames from the host on fromHost, replies on toHost, on its own thread. */
	public void start(final InputStream fromHost, OutputStream toHost) {
		this.fromHost = fromHost;
		this.toHost = toHost;
		Thread t = new Thread("ty-reader") {
			public void run() {
				byte[] frame;
				while ((frame = readFrame(fromHost)) != null) {
					if (frame.length == 0) {
						cancelled = true;
						continue;
					}
					cancelled = false;
					final byte[] apdu = frame;
					worker.execute(new Runnable() {
						public void run() {
							send(process(apdu));
						}
					});
				}
				close();
			}
		};
		t.setDaemon(true);
		t.start();
	}

	/** Switches the reader off: the host sees the link drop. */
	public void close() {
		closed = true;
		worker.shutdownNow();
		try {
			fromHost.close();
			toHost.close();
		} catch (IOException e) {
			// already closed
		}
	}

	/** The next frame from the host (the same framing as BlueToothUtil's); null once the link is closed. */
	private byte[] readFrame(final InputStream s) {
		try {
			return BlueToothUtil.readFrame(new InputStream() {
				public int read() throws IOException {
					return TyReaderSimulator.this.read(s);
				}
			});
		} catch (IOException e) {
			return null;
		}
	}

	/** A pipe whose last writer thread ended reports an error until the next write: wait for it. */
	private int read(InputStream s) throws IOException {
		while (true) {
			try {
				return s.read();
			} catch (IOException e) {
				if (closed || "Pipe closed".equals(e.getMessage())) {
					throw e;
				}
				pause();
			}
		}
	}

	private void pause() {
		try {
			Thread.sleep(5);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private synchronized void send(byte[] reply) {
		try {
			toHost.write(BlueToothUtil.pack(reply, reply.length));
			toHost.flush();
		} catch (IOException e) {
			closed = true;
		}
	}

	/** Answers one command APDU: data followed by SW1 SW2. */
	public byte[] process(byte[] c) {
		if (c.length < 5) {
			return sw("6700");
		}
		int ins = c[1] & 0xff, p1 = c[2] & 0xff, p2 = c[3] & 0xff, lc = c[4] & 0xff;
		byte[] d = Arrays.copyOfRange(c, 5, c.length);
		if (lc == 0 && d.length >= 2 && ((d[0] & 0xff) << 8 | d[1] & 0xff) == d.length - 2) {
			d = Arrays.copyOfRange(d, 2, d.length);
		} else if (c.length > 5 && lc != d.length) {
			return sw("6700");
		}
		try {
			switch (ins) {
			case 0x0F:
				return ok();
			case 0x10:
				return ok(tlv("06", GPMethods.str2bytes(in.getProperty("sn"))));
			case 0x11:
				return ok(GPMethods.str2bytes(in.getProperty("csn")));
			case 0x12:
				return ok(tlv("03", GPMethods.str2bytes(in.getProperty("pn"))));
			case 0x13:
				return ok(tlv("04", in.getProperty("version").getBytes()));
			case 0x14:
				return ok(tlv("05", in.getProperty("hwversion").getBytes()));
			case 0x15:
				return ok(new byte[] { (byte) Integer.parseInt(in.getProperty("power", "100")) });
			case 0x16:
				return ok(subApp);
			case 0x17:
				return d.length == 114 ? store(subApp = d) : sw("6700");
			case 0x18:
				return merTer.length == 23 ? ok(merTer) : sw("6A83");
			case 0x19:
				return d.length == 23 ? store(merTer = d) : sw("6700");
			case 0x1A:
				return ok(batchFlow);
			case 0x1B:
				return d.length == 6 && bcd(d) ? store(batchFlow = d) : sw("6A80");
			case 0x1C:
				return userInfo.containsKey(p1) ? ok(userInfo.get(p1)) : sw("6A83");
			case 0x1D:
				userInfo.put(p1, d);
				return ok();
			case 0x1E:
				deviceName = new String(d);
				return ok();
			case 0x1F:
				deviceMac = GPMethods.bytesToHexString(d);
				return ok();
			case 0x20:
				return d.length == 16 ? store(keys.put("trans", d)) : sw("6700");
			case 0x21:
				return loadKey("main", "trans", d);
			case 0x22:
			case 0x23:
			case 0x24:
				return loadKey(new String[] { "tdk", "pik", "mak" }[ins - 0x22], "main", d);
			case 0x25:
				return ok(new byte[] { (byte) (keys.containsKey("main") ? 0 : 1) });
			case 0x26:
				return ok(new byte[] { (byte) (keys.containsKey("tdk") ? 0 : 1),
						(byte) (keys.containsKey("pik") ? 0 : 1), (byte) (keys.containsKey("mak") ? 0 : 1) });
			case 0x27:
				return keys.containsKey("mak") ? ok(mac(keys.get("mak"), d)) : sw("6985");
			case 0x30:
			case 0x31:
				String params = GPMethods.bytesToHexString(d);
				String aid = ByteUtils.decodingTLV(params, "9F06"), index = ByteUtils.decodingTLV(params, "9F22");
				if (aid.isEmpty() || ins == 0x31 && index.isEmpty()) {
					return sw("6A80");
				}
				(ins == 0x30 ? aids : rids).put(ins == 0x30 ? aid : aid + index, params);
				return ok();
			case 0x32:
				return readCard(d, p1, p2);
			case 0x33:
				return pinBlock(p2);
			case 0x34:
				return tradeResponse(d);
			case 0x40:
			case 0x41:
				return print(d, p1, ins == 0x41);
			case 0x42:
				if (lastSlip == null) {
					return sw("6985");
				}
				printed++;
				return ok();
			case 0x43:
				return ok(GPMethods.str2bytes(String.format("%04d", unprinted)));
			case 0x44:
				return ok(Arrays.copyOf(printer, 5));
			case 0x45:
				if (d.length == 2 && p2 <= 1 && bcd(d)) {
					System.arraycopy(d, 0, printer, p2 * 2, 2);
				} else if (d.length == 1 && p2 >= 1 && p2 <= 4) {
					printer[3 + p2] = d[0];
				} else {
					return sw("6A80");
				}
				return ok();
			case 0x46:
				resetPrinter();
				return ok();
			case 0x84:
				byte[] r = new byte[lc == 0 ? 8 : lc];
				random.nextBytes(r);
				return ok(r);
			default:
				return sw("6D00");
			}
		} catch (RuntimeException e) {
			return sw("6F00");
		}
	}

	private void resetPrinter() {
		Arrays.fill(printer, (byte) 0);
		byte[] p = GPMethods.str2bytes(in.getProperty("printer.params", "1000300003"));
		System.arraycopy(p, 0, printer, 0, 5);
	}

	/** Key data is the key under the parent key (if that is set) followed by a 4-byte check value. */
	private byte[] loadKey(String name, String parent, byte[] d) {
		if (d.length != 12 && d.length != 20) {
			return sw("6700");
		}
		byte[] key = Arrays.copyOf(d, d.length - 4);
		if (keys.containsKey(parent)) {
			key = des(keys.get(parent), key, Cipher.DECRYPT_MODE);
		} else if (!"main".equals(name)) {
			return sw("6985");
		}
		if (!Arrays.equals(kcv(key), Arrays.copyOfRange(d, d.length - 4, d.length))) {
			return sw("6988");
		}
		keys.put(name, key);
		return ok();
	}

	/** Waits up to the given seconds for the run to present a card (or a PIN); null if none. */
	private String await(String property, int seconds) {
		for (long end = System.currentTimeMillis() + seconds * 1000L; !closed; pause()) {
			if (in.getProperty(property) != null || cancelled || System.currentTimeMillis() >= end) {
				waiting = false;
				return cancelled ? null : in.getProperty(property);
			}
			waiting = true;
		}
		return null;
	}

	private byte[] readCard(byte[] d, int mode, int seconds) {
		if (d.length < 12 || !bcd(Arrays.copyOf(d, 12))) {
			return sw("6A80");
		}
		String type = await("card.type", seconds);
		if (type == null) {
			return sw(cancelled ? "0011" : "9001");
		}
		String track2 = in.getProperty("card.track2", "").replace('=', 'D');
		int sep = track2.indexOf('D');
		if (sep < 12 || track2.length() < sep + 8) {
			return sw("8005");
		}
		String pan = track2.substring(0, sep);
		byte[] rnd = new byte[8];
		random.nextBytes(rnd);
		String masked = pan.substring(0, 6) + pan.substring(6, pan.length() - 4).replaceAll(".", "*") + pan.substring(pan.length() - 4);
		byte[] out = cat(tlv("C1", new byte[] { (byte) ("ic".equals(type) ? 1 : 0) }), tlv("5A", masked.getBytes()),
				tlv("C2", encTrack(track2)), tlv("C4", rnd), tlv("5F24", GPMethods.str2bytes(track2.substring(sep + 1, sep + 5))));
		if ("ic".equals(type)) {
			awaitingOnline = true;
			byte[] un = Arrays.copyOf(rnd, 4);
			byte[] atcBytes = { (byte) (++atc >> 8), (byte) atc };
			byte[] cdol = cat(Arrays.copyOf(d, 6), Arrays.copyOfRange(d, 6, 9), un, atcBytes);
			byte[] ic = cat(GPMethods.str2bytes(in.getProperty("card.icdata", "")), tlv("9F02", Arrays.copyOf(d, 6)),
					tlv("9A", Arrays.copyOfRange(d, 6, 9)), tlv("9F37", un), tlv("9F36", atcBytes),
					tlv("9F26", mac(GPMethods.str2bytes(in.getProperty("card.key", "00000000000000000000000000000000")), cdol)));
			return ok(cat(out, tlv("5F34", GPMethods.str2bytes(in.getProperty("card.seq", "01"))), tlv("C6", ic)));
		}
		String track3 = in.getProperty("card.track3");
		return ok(cat(out, track3 == null ? new byte[0] : tlv("C3", encTrack(track3.replace('=', 'D'))),
				tlv("C5", track2.substring(sep + 5, sep + 8).getBytes())));
	}

	/** Track digits as BCD, padded with F, encrypted under the TDK when one is loaded. */
	private byte[] encTrack(String track) {
		StringBuilder t = new StringBuilder(track);
		while (t.length() % 16 != 0) {
			t.append('F');
		}
		byte[] b = GPMethods.str2bytes(t.toString());
		return keys.containsKey("tdk") ? des(keys.get("tdk"), b, Cipher.ENCRYPT_MODE) : b;
	}

	/** ISO 9564 format 0 PIN block under the PIK. */
	private byte[] pinBlock(int seconds) {
		String pin = await("card.pin", seconds == 0 ? 60 : seconds);
		String track2 = in.getProperty("card.track2", "").replace('=', 'D');
		if (pin == null || !keys.containsKey("pik") || track2.indexOf('D') < 13) {
			return sw(cancelled ? "0011" : pin == null ? "9001" : "6985");
		}
		String pan = track2.substring(0, track2.indexOf('D'));
		byte[] p = GPMethods.str2bytes(String.format("%02d", pin.length()) + pin + "FFFFFFFFFFFFFF".substring(pin.length()));
		byte[] a = GPMethods.str2bytes("0000" + pan.substring(pan.length() - 13, pan.length() - 1));
		for (int i = 0; i < 8; i++) {
			p[i] ^= a[i];
		}
		return ok(des(keys.get("pik"), p, Cipher.ENCRYPT_MODE));
	}

	/** ARC (2 ASCII bytes) + 91 0A + issuer authentication data: approve (TC) or decline (AAC). */
	private byte[] tradeResponse(byte[] d) {
		if (!awaitingOnline) {
			return sw("6985");
		}
		if (d.length != 14 || d[2] != (byte) 0x91 || d[3] != 0x0A) {
			return sw("6A80");
		}
		awaitingOnline = false;
		return ok(tlv("9F27", new byte[] { (byte) (d[0] == '0' && d[1] == '0' ? 0x40 : 0x00) }));
	}

	/** P1 01 = more parts follow. A whole slip starts with its 2-byte length (custom slips) or voucher no. */
	private byte[] print(byte[] d, int more, boolean custom) {
		printing = cat(printing, d);
		if (more == 1) {
			return ok();
		}
		byte[] slip = printing;
		printing = new byte[0];
		int len = custom ? ((slip[0] & 0xff) << 8 | slip[1] & 0xff) + 2 : ((slip[4] & 0xff) << 8 | slip[5] & 0xff) + 6;
		if (slip.length != len) {
			return sw("6A80");
		}
		lastSlip = slip;
		if ("out".equals(in.getProperty("printer.paper"))) {
			unprinted++;
		} else {
			printed++;
		}
		return ok();
	}

	/** True while the reader waits for a card or a PIN. */
	public boolean isWaiting() {
		return waiting;
	}

	/** Slips printed so far (as a printer counter would show). */
	public int getPrinted() {
		return printed;
	}

	/** Last slip received, as sent by the host. */
	public byte[] getLastSlip() {
		return lastSlip;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getDeviceMac() {
		return deviceMac;
	}

	public Map<String, String> getAids() {
		return aids;
	}

	public Map<String, String> getRids() {
		return rids;
	}

	// ---- encoding and crypto helpers ----

	private byte[] store(Object ignored) {
		return ok();
	}

	private static byte[] ok(byte[]... data) {
		return cat(cat(data), new byte[] { (byte) 0x90, 0 });
	}

	private static byte[] sw(String sw) {
		return GPMethods.str2bytes(sw);
	}

	private static boolean bcd(byte[] b) {
		return GPMethods.bytesToHexString(b).matches("[0-9]*");
	}

	static byte[] cat(byte[]... parts) {
		int n = 0;
		for (byte[] p : parts) {
			n += p.length;
		}
		byte[] out = new byte[n];
		n = 0;
		for (byte[] p : parts) {
			System.arraycopy(p, 0, out, n, p.length);
			n += p.length;
		}
		return out;
	}

	static byte[] tlv(String tag, byte[] value) {
		byte[] len = value.length < 128 ? new byte[] { (byte) value.length } : new byte[] { (byte) 0x81, (byte) value.length };
		return cat(GPMethods.str2bytes(tag), len, value);
	}

	/** DES (8-byte key) or two-key 3DES, ECB. */
	public static byte[] des(byte[] key, byte[] data, int mode) {
		try {
			byte[] k = key.length == 8 ? key : cat(key, Arrays.copyOf(key, 8));
			Cipher c = Cipher.getInstance(key.length == 8 ? "DES/ECB/NoPadding" : "DESede/ECB/NoPadding");
			c.init(mode, new SecretKeySpec(k, key.length == 8 ? "DES" : "DESede"));
			return c.doFinal(data);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** Key check value: the first 4 bytes of eight zero bytes encrypted under the key. */
	public static byte[] kcv(byte[] key) {
		return Arrays.copyOf(des(key, new byte[8], Cipher.ENCRYPT_MODE), 4);
	}

	/** ANSI X9.19 MAC (X9.9 for a single-length key) over data padded with zeros. */
	public static byte[] mac(byte[] key, byte[] data) {
		byte[] k1 = Arrays.copyOf(key, 8), block = new byte[8];
		byte[] d = Arrays.copyOf(data, Math.max(8, (data.length + 7) / 8 * 8));
		for (int i = 0; i < d.length; i += 8) {
			for (int j = 0; j < 8; j++) {
				block[j] ^= d[i + j];
			}
			block = des(k1, block, Cipher.ENCRYPT_MODE);
		}
		if (key.length == 16) {
			block = des(k1, des(Arrays.copyOfRange(key, 8, 16), block, Cipher.DECRYPT_MODE), Cipher.ENCRYPT_MODE);
		}
		return block;
	}
}
