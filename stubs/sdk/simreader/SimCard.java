package simreader;

import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in: the card presented to the simulated readers of the vendor SDK stand-ins (dynamicode,
 * itron, landicorp, newland). The run gives the card: a properties file named by the system
 * property sim.card.file, or system properties of the same names, which win:
 * sim.card.track2 (e.g. 6222021234567890=25121011234; no card presented when absent: the reader
 * times out), sim.card.track3, sim.card.insert (true: the chip is inserted instead of swiped),
 * sim.card.seq (PAN sequence number), sim.card.icdata (the chip's own TLV data, hex),
 * sim.card.pin (the PIN the cardholder types on a reader with a keypad).
 * PAN, expiry and service code are read off track 2. Each reader encrypts and MACs with a DES key
 * derived from its serial number.
 */
public class SimCard {
	public String track2, track3, pan, expiry, service, seq, icdata, pin;
	public boolean insert;

	/** The card now presented, or null when the run presents none. */
	public static SimCard present() {
		Properties p = new Properties();
		String file = System.getProperty("sim.card.file");
		if (file != null) {
			try (InputStream in = new FileInputStream(file)) {
				p.load(in);
			} catch (Exception e) {
				return null;
			}
		}
		p.putAll(System.getProperties());
		String t2 = p.getProperty("sim.card.track2");
		if (t2 == null || t2.indexOf('=') < 0) return null;
		SimCard c = new SimCard();
		c.track2 = t2;
		c.track3 = p.getProperty("sim.card.track3");
		c.insert = Boolean.parseBoolean(p.getProperty("sim.card.insert"));
		c.seq = p.getProperty("sim.card.seq", "");
		c.icdata = p.getProperty("sim.card.icdata", "");
		c.pin = p.getProperty("sim.card.pin", "");
		int eq = t2.indexOf('=');
		c.pan = t2.substring(0, eq);
		c.expiry = t2.substring(eq + 1, Math.min(t2.length(), eq + 5));
		c.service = t2.length() >= eq + 8 ? t2.substring(eq + 5, eq + 8) : "";
		return c;
	}

	/** A chip card: service code starting with 2 or 6. */
	public boolean chip() {
		return service.startsWith("2") || service.startsWith("6");
	}

	/** Track text as the reader packs it: digits, '=' as D, padded with F to whole bytes. */
	public static byte[] pack(String track) {
		if (track == null) return null;
		String t = track.replace('=', 'D');
		return hex(t.length() % 2 == 0 ? t : t + "F");
	}

	/** The PIN typed as an ISO 9564 format-0 block: the PIN field XOR the 12 PAN digits before the check digit. */
	public byte[] pinBlock() {
		byte[] b = hex((String.format("%02X", pin.length()) + pin + "FFFFFFFFFFFFFF").substring(0, 16));
		byte[] a = hex("0000" + pan.substring(pan.length() - 13, pan.length() - 1));
		for (int i = 0; i < 8; i++) b[i] ^= a[i];
		return b;
	}

	/** An amount (cents, any numeric form) as the 12 digits of tag 9F02. */
	public static String amount12(String amount) {
		return String.format("%012d", amount == null ? 0 : new BigDecimal(amount.trim()).longValue());
	}

	/**
	 * Field 55 the reader reports for this chip card: the chip's own tags, the terminal's amount
	 * 9F02, unpredictable number 9F37 and sequence counter 9F41, then the reader's own tag DF31
	 * after them. With tags, only those tags in that order.
	 */
	public byte[] field55(String amount12, byte[] random, List<Integer> tags) {
		Map<Integer, String> m = new LinkedHashMap<>();
		String s = icdata;
		for (int i = 0; i + 4 <= s.length(); ) {
			int tl = (Integer.parseInt(s.substring(i, i + 2), 16) & 0x1F) == 0x1F ? 4 : 2;
			int tag = Integer.parseInt(s.substring(i, i + tl), 16);
			int len = Integer.parseInt(s.substring(i + tl, i + tl + 2), 16);
			m.put(tag, s.substring(i + tl + 2, i + tl + 2 + 2 * len));
			i += tl + 2 + 2 * len;
		}
		m.put(0x9F02, amount12);
		String r = hex(random) + "00000000";
		m.put(0x9F37, r.substring(0, 8));
		m.put(0x9F41, "0000" + r.substring(0, 4));
		m.put(0xDF31, "0100000000");
		StringBuilder b = new StringBuilder();
		for (Integer t : tags == null ? m.keySet() : tags) {
			String v = m.get(t);
			if (v != null) b.append(Integer.toHexString(t)).append(String.format("%02X", v.length() / 2)).append(v);
		}
		return hex(b.toString());
	}

	/** The reader's DES key: the first 8 bytes of MD5 over its serial number. */
	static SecretKeySpec key(String serial) throws Exception {
		byte[] k = new byte[8];
		System.arraycopy(MessageDigest.getInstance("MD5").digest(serial.getBytes()), 0, k, 0, 8);
		return new SecretKeySpec(k, "DES");
	}

	static byte[] pad8(byte[] d) {
		byte[] p = new byte[(d.length + 7) / 8 * 8];
		System.arraycopy(d, 0, p, 0, d.length);
		return p;
	}

	/** DES-ECB under the reader's key, zero padded. */
	public static byte[] encrypt(String serial, byte[] data) {
		if (data == null) return null;
		try {
			Cipher c = Cipher.getInstance("DES/ECB/NoPadding");
			c.init(Cipher.ENCRYPT_MODE, key(serial));
			return c.doFinal(pad8(data));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** CBC-MAC (last DES-CBC block, zero IV) under the reader's key. */
	public static byte[] mac(String serial, byte[] data) {
		try {
			Cipher c = Cipher.getInstance("DES/CBC/NoPadding");
			c.init(Cipher.ENCRYPT_MODE, key(serial), new IvParameterSpec(new byte[8]));
			byte[] out = c.doFinal(pad8(data.length == 0 ? new byte[8] : data));
			byte[] m = new byte[8];
			System.arraycopy(out, out.length - 8, m, 0, 8);
			return m;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Issuer data as the chip accepts it in a second issuance: response code "00" and TLV
	 * starting with issuer authentication data, tag 91.
	 */
	public static boolean issuerOk(String respCode, byte[] data) {
		return "00".equals(respCode) && data != null && data.length > 2 && (data[0] & 0xFF) == 0x91
				&& (data[1] & 0xFF) + 2 <= data.length;
	}

	public static byte[] hex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	public static String hex(byte[] b) {
		StringBuilder s = new StringBuilder();
		if (b != null) for (byte x : b) s.append(String.format("%02X", x));
		return s.toString();
	}

	/** A reader serial number of n digits computed from its connect address (or name). */
	public static String serial(String address, int n) {
		StringBuilder s = new StringBuilder();
		for (char ch : String.valueOf(address).toCharArray()) if (Character.isLetterOrDigit(ch)) s.append((Character.digit(ch, 16) & 0xF) % 10);
		while (s.length() < n) s.insert(0, '0');
		return s.substring(s.length() - n);
	}
}
