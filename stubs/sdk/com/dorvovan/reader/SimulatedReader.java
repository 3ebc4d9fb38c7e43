// Stand-in for the K100/K200 card reader (a device, not available): a simulated reader that sits
// behind the Bluetooth GATT link. It takes the bytes the stack writes, reassembles the frames and
// answers each with an ACK and a data frame (pid echoed, in its model's protocol), computed from the
// request and its own state: the device info, the card presented and the keys it holds at start come
// from the run's settings (SimulatedReader.load(file)), other keys, parameters and files from what the
// app loaded.
package com.dorvovan.reader;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.dorvovan.common.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import oaf.datahub.protocol.PackageUtils;

public class SimulatedReader extends BluetoothGattCallback {
    public static final UUID SERVICE = UUID.nameUUIDFromBytes("reader-service".getBytes());
    private static final int NOTIFY_SIZE = 20;
    /** A reader answers a few ms after the request. */
    private static final int REPLY_DELAY_MS = 50;

    private final Properties settings;
    /** The reader frames its ACKs and answers as the protocol of its model (K100/K200) has them. */
    private final PackageUtils protocol = new PackageUtils();
    private final Map<Integer, byte[]> masterKeys = new HashMap<>();
    private final Map<Integer, byte[]> workingKeys = new HashMap<>();
    private final Map<String, byte[]> params = new HashMap<>();
    private final ByteArrayOutputStream in = new ByteArrayOutputStream();
    private final ByteArrayOutputStream download = new ByteArrayOutputStream();
    private final ScheduledExecutorService out = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "reader");
        t.setDaemon(true);
        return t;
    });
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;
    private String display = "";
    private int atc, downloadLength, otaBytes;

    public SimulatedReader(Properties settings) {
        this.settings = settings;
        protocol.setProtocolVersion(PackageUtils.ProtocolType.valueOf(settings.getProperty("machine", "K100")));
        // The keys it holds at start (hex): the master key of index 1, the PIN, MAC and data keys (flags 1-3).
        String[] held = {"key.master", "key.pin", "key.mac", "key.data"};
        for (int i = 0; i < held.length; i++)
            if (!settings.getProperty(held[i], "").isEmpty())
                (i == 0 ? masterKeys : workingKeys).put(Math.max(i, 1), ByteUtils.hexString2ByteArray(settings.getProperty(held[i])));
    }

    /** Reads the reader's settings (device info, the card presented and its keys) from a properties file. */
    public static SimulatedReader load(String path) throws IOException {
        Properties p = new Properties();
        try (FileInputStream f = new FileInputStream(path)) {
            p.load(new java.io.InputStreamReader(f, StandardCharsets.UTF_8));
        }
        return new SimulatedReader(p);
    }

    /** Presents another card (or none) to the reader. */
    public void set(String key, String value) {
        settings.setProperty(key, value);
    }

    /** The reader's GATT services: the data service, and the OTA service on a K100. */
    public BluetoothGattService[] services() {
        BluetoothGattService s = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        s.addCharacteristic(new BluetoothGattCharacteristic(UUID.nameUUIDFromBytes("reader-write".getBytes()),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        notify = new BluetoothGattCharacteristic(UUID.nameUUIDFromBytes("reader-notify".getBytes()),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        s.addCharacteristic(notify);
        if (!"K100".equals(settings.getProperty("machine", "K100"))) return new BluetoothGattService[]{s};
        BluetoothGattService ota = new BluetoothGattService(com.quintic.libota.b.a, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        ota.addCharacteristic(new BluetoothGattCharacteristic(com.quintic.libota.b.c,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        return new BluetoothGattService[]{s, ota};
    }

    /** Puts the reader between the link and the app's callback; returns the callback to install. */
    public BluetoothGattCallback attach(BluetoothGatt gatt, BluetoothGattCallback app) {
        this.gatt = gatt;
        this.app = app;
        return this;
    }

    /** Bytes of firmware received over the OTA service. */
    public int getOtaBytes() {
        return otaBytes;
    }

    public String getDisplay() {
        return display;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
        app.onConnectionStateChange(g, status, newState);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt g, int status) {
        app.onServicesDiscovered(g, status);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
        if (c.getService().getUuid().equals(SERVICE)) {
            receive(c.getValue());
        } else {
            otaBytes += c.getValue().length;
        }
        app.onCharacteristicWrite(g, c, status);
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
        app.onReadRemoteRssi(g, rssi, status);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt g, android.bluetooth.BluetoothGattDescriptor d, int status) {
        app.onDescriptorWrite(g, d, status);
    }

    /** Takes one written chunk; each complete frame is answered. */
    public synchronized void receive(byte[] chunk) {
        in.write(chunk, 0, chunk.length);
        byte[] b = in.toByteArray();
        while (b.length >= 8) {
            if (b[0] != 4 || b[1] != 4 || b[2] != 4) {
                b = new byte[0];
                break;
            }
            int total = (((b[6] & 0xFF) << 8) | (b[7] & 0xFF)) + 11;
            if (b.length < total) break;
            handle(Arrays.copyOf(b, total));
            b = Arrays.copyOfRange(b, total, b.length);
        }
        in.reset();
        in.write(b, 0, b.length);
    }

    private void handle(byte[] f) {
        // The app's own ACK, and the reset (which takes the reader back to idle), get no answer.
        if (f[8] == 1) return;
        if (f[10] == 0x1D && f[11] == 0x08) {
            display = "";
            return;
        }
        byte[] req = Arrays.copyOfRange(f, 12, f.length - 3);
        byte[] data;
        try {
            data = answer(((f[10] & 0xFF) << 8) | (f[11] & 0xFF), req);
        } catch (Exception e) {
            data = new byte[]{(byte) 0xFF};
        }
        send(protocol.newRespondFrameACK(f[9], true));
        send(protocol.genRequestData(f[9], new byte[]{f[10], f[11]}, data));
    }

    /** Notifies the frame in 20-byte chunks, from the reader's own thread. */
    private void send(byte[] frame) {
        out.schedule(() -> {
            for (int i = 0; i < frame.length; i += NOTIFY_SIZE) {
                notify.setValue(Arrays.copyOfRange(frame, i, Math.min(frame.length, i + NOTIFY_SIZE)));
                app.onCharacteristicChanged(gatt, notify);
            }
        }, REPLY_DELAY_MS, TimeUnit.MILLISECONDS);
    }

    private String get(String key, String def) {
        return settings.getProperty(key, def);
    }

    private byte[] answer(int cmd, byte[] p) throws Exception {
        switch (cmd) {
            case 0xF1D1: { // device info
                byte[] r = new byte[116];
                put(r, 2, get("sn", ""), 16);
                put(r, 18, get("app.version", ""), 20);
                put(r, 38, get("firmware.version", ""), 20);
                put(r, 58, get("boot.version", ""), 20);
                put(r, 78, get("terminal.no", ""), 8);
                System.arraycopy(random(8), 0, r, 108, 8);
                return r;
            }
            case 0x2A05: { // battery
                int mv = Integer.parseInt(get("battery.mv", "4000"));
                return new byte[]{(byte) (mv >> 8), (byte) mv, (byte) (mv < 3600 ? 1 : 0)};
            }
            case 0x2A0A:
                return ByteUtils.string2ASCIIByteArray(get("hw.version", ""));
            case 0x2A01:
                settings.setProperty("sn", ByteUtils.asciiByteArray2String(p));
                return new byte[]{0};
            case 0x2A0B:
                return p;
            case 0x1D05:
                return ByteUtils.hexString2ByteArray(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
            case 0x2A0D: // auth: the reader knows its own model string
                return new byte[]{(byte) (("XGDPOS-" + get("machine", "K100")).equals(ByteUtils.asciiByteArray2String(p)) ? 0 : 1)};
            case 0x2A11: {
                byte[] r = new byte[38];
                put(r, 1, get("psam.no", ""), 20);
                put(r, 22, get("sn", ""), 16);
                return r;
            }
            case 0x2A12:
                return mac(key(workingKeys, 2), Arrays.copyOfRange(p, 2, 2 + bcd(p, 0)));
            case 0xD1D1:
                return checkCard();
            case 0xE101:
                return new byte[]{(byte) ("ic".equals(get("card.type", "")) ? 1 : 0)};
            case 0xE103: {
                if (!"ic".equals(get("card.type", ""))) return new byte[]{1, 0, 0};
                byte[] atr = ByteUtils.hexString2ByteArray(get("card.atr", "3B00"));
                return cat(new byte[]{0, ByteUtils.hexString2ByteArray(String.format("%02d", atr.length))[0]}, atr, new byte[]{0});
            }
            case 0xE105: {
                int len = bcd(p, 1);
                byte[] r = ByteUtils.hexString2ByteArray(apdu(ByteUtils.byteArray2HexString(Arrays.copyOfRange(p, 3, 3 + len))));
                return cat(new byte[]{0, (byte) (r.length >> 8), (byte) r.length}, r);
            }
            case 0x2A0F: {
                byte[] t2 = ByteUtils.hexString2ByteArray(track2());
                return cat(ByteUtils.int2BCDByteArray(t2.length), t2);
            }
            case 0xA1D8: { // lines: [count][timeout]{[no][dir|mode][BCD len][GB2312 text]}
                StringBuilder sb = new StringBuilder();
                for (int i = 2, k = 0; k < (p[0] & 0xFF); k++, i += 3 + bcd(p[i + 2]))
                    sb.append(new String(p, i + 3, bcd(p[i + 2]), "GB2312")).append('\n');
                display = sb.toString();
                return new byte[]{0};
            }
            case 0x1D09: { // app/firmware block: [state][BCD len2][block]
                if (p[0] == 1) download.reset();
                download.write(p, 3, bcd(p, 1));
                byte[] r = new byte[23];
                r[0] = p[0];
                r[1] = '0';
                r[2] = (byte) (download.size() > Integer.parseInt(get("free.space", "1048576")) ? '3' : '0'); // "03": no room left
                if (p[0] == 3) put(r, 3, get("app.version", ""), 20);
                return r;
            }
            case 0x1FD3:
                return downloadFile(p);
            case 0x1C01:
            case 0x1C02:
                params.put(cmd + ":" + p[0], Arrays.copyOfRange(p, 3, 3 + bcd(p, 1)));
                return new byte[]{0, 0, 0};
            case 0x1C03:
                params.put("terminal", Arrays.copyOfRange(p, 2, 2 + bcd(p, 0)));
                return new byte[]{0, 0, 0};
            case 0xF1D2:
                params.put("cert", p);
                return new byte[]{0, 0, 0};
            case 0xF1D6:
            case 0xF1DA: { // [owner][algorithm]([dec])[BCD len2][key]([cv len][cv])
                int off = cmd == 0xF1DA ? 3 : 2;
                byte[] k = Arrays.copyOfRange(p, off + 2, off + 2 + bcd(p, off));
                if (cmd == 0xF1DA) {
                    byte[] cv = Arrays.copyOfRange(p, off + 3 + k.length, p.length);
                    if (!Arrays.equals(Arrays.copyOf(tdes(k, new byte[8], true), cv.length), cv)) return new byte[]{1, 0, 0};
                }
                masterKeys.put((int) p[0], k);
                return new byte[]{0, 0, 0};
            }
            case 0xF1D7: // [owner][count]{[flag][type][BCD len][key under master][BCD cv len][cv]}
                for (int i = 2, k = 0; k < p[1]; k++) {
                    int flag = p[i], len = bcd(p[i + 2]), cvLen = bcd(p[i + 3 + len]);
                    byte[] wk = tdes(key(masterKeys, p[0]), Arrays.copyOfRange(p, i + 3, i + 3 + len), false);
                    byte[] cv = Arrays.copyOfRange(p, i + 4 + len, i + 4 + len + cvLen);
                    if (!Arrays.equals(Arrays.copyOf(tdes(wk, new byte[8], true), cvLen), cv)) return new byte[]{1, 0, 0};
                    workingKeys.put(flag, wk);
                    i += 4 + len + cvLen;
                }
                return new byte[]{0, 0, 0};
            case 0xF1D5: { // [owner][macType][cert][BCD len2][text]
                byte[] text = Arrays.copyOfRange(p, 5, 5 + bcd(p, 3));
                byte[] m = mac(key(workingKeys, 2), text);
                return cat(new byte[]{0, ByteUtils.hexString2ByteArray(String.format("%02d", m.length))[0]}, m, ByteUtils.int2BCDByteArray(text.length), text);
            }
            case 0xF1D8: { // [owner][cert][type][BCD mac len][mac][BCD len2][sign][BCD len2][text]
                int ml = bcd(p[3]), sl = bcd(p, 4 + ml);
                byte[] text = Arrays.copyOfRange(p, 8 + ml + sl, p.length);
                boolean ok = Arrays.equals(Arrays.copyOf(mac(key(workingKeys, 2), text), ml), Arrays.copyOfRange(p, 4, 4 + ml));
                return new byte[]{(byte) (ok ? 0 : 1), 0, 0};
            }
            case 0xF1DB: { // [op][alg][keyType][owner][ivLen][iv][BCD len2][text]
                int off = 5 + p[4];
                byte[] r = tdes(key(masterKeys, p[3]), Arrays.copyOfRange(p, off + 2, off + 2 + bcd(p, off)), p[0] == 0);
                return cat(new byte[]{0}, ByteUtils.int2BCDByteArray(r.length), r);
            }
            case 0x2A0E: { // check values of the master, PIN and data keys of an index (zeros: no key)
                byte[] d = Arrays.copyOfRange(p, 1, 17);
                return cat(check(masterKeys.get((int) p[0]), d), check(workingKeys.get(1), d), check(workingKeys.get(3), d));
            }
            case 0x1C05:
            case 0x1C08: { // the reader runs the flow with the card itself
                byte[] tlv = Arrays.copyOfRange(p, 2, 2 + bcd(p, 0));
                return pboc(ByteUtils.byteArray2HexString(tlv));
            }
            case 0x1C06: {
                String ac = apdu("80AE4000" + String.format("%02x", bcd(p, 0)) + ByteUtils.byteArray2HexString(Arrays.copyOfRange(p, 2, 2 + bcd(p, 0))) + "00");
                byte[] r = ByteUtils.hexString2ByteArray("df7501" + ("40".equals(ByteUtils.decodingTLV(ac, "9F27")) ? "01" : "02") + "9f2608" + ByteUtils.decodingTLV(ac, "9F26"));
                return cat(ByteUtils.int2BCDByteArray(r.length), r);
            }
            case 0xB1D2: { // PIN typed on the keypad, as an ISO 9564 format 0 block under the PIN key (0xFF: plain)
                String pin = get("keypad.pin", "");
                String acct = new String(p, 5, 20, StandardCharsets.US_ASCII).trim();
                acct = ("000000000000" + acct.substring(Math.max(0, acct.length() - 13), Math.max(0, acct.length() - 1)));
                acct = acct.substring(acct.length() - 12);
                byte[] block = xor(ByteUtils.hexString2ByteArray(pad(String.format("%02d", pin.length()) + pin, 16, 'f')), ByteUtils.hexString2ByteArray("0000" + acct));
                byte[] enc = (p[4] & 0xFF) == 0xFF ? block : tdes(key(workingKeys, 1), block, true);
                return cat(new byte[]{0, 0, 0x08}, enc);
            }
            case 0xB1D3:
                return cat(new byte[]{0}, ByteUtils.hexString2ByteArray(String.format("%012d", Long.parseLong(get("keypad.amount", "0")))));
            case 0xD1D2: // close
            case 0xE104: // power off
            case 0x1C07: // end PBOC
            case 0x2A10: // set name
            case 0x2A0C: // BT
                return new byte[]{0};
            default: // an instruction this reader does not know
                return new byte[]{(byte) 0xFF};
        }
    }

    private byte[] checkCard() {
        String type = get("card.type", "none");
        if ("ic".equals(type)) return new byte[]{2};
        if (!"mag".equals(type)) return new byte[]{0x31};
        byte[] t1 = ByteUtils.string2ASCIIByteArray(get("card.track1", "")), t2 = ByteUtils.hexString2ByteArray(track2()), t3 = ByteUtils.hexString2ByteArray(get("card.track3", ""));
        byte[] pan = new byte[19];
        put(pan, 0, get("card.pan", ""), 19);
        return cat(new byte[]{1}, pan, ByteUtils.int2BCDByteArray(t1.length), t1, ByteUtils.int2BCDByteArray(t2.length), t2,
                ByteUtils.int2BCDByteArray(t3.length), t3, ByteUtils.string2ASCIIByteArray(get("card.expiry", "0000")));
    }

    private String track2() {
        String t = get("card.track2", "").replace('=', 'd');
        return t.length() % 2 == 0 ? t : t + "f";
    }

    /**
     * The IC card: SELECT of the PSE lists its applications (card.apps, AID:label,...), SELECT of one
     * of them answers its FCI, READ RECORD gives its record (with the cardholder's certificate
     * card.cert, type:number, and the CVM list's method card.cvm when set), GET DATA its PIN try
     * counter (card.pin.tries), GENERATE AC a cryptogram over the terminal data.
     */
    private String apdu(String c) throws Exception {
        c = c.toLowerCase();
        if (!"ic".equals(get("card.type", ""))) return "6a82";
        if (c.startsWith("00a404")) {
            String name = c.substring(10, 10 + 2 * Integer.parseInt(c.substring(8, 10), 16)), dir = "";
            for (String app : get("card.apps", "").split(",")) {
                if (app.isEmpty()) continue;
                String aid = app.split(":")[0].toLowerCase(), label = asciiHex(app.split(":")[1]);
                if (aid.equals(name)) return tlv("6f", tlv("84", aid) + tlv("a5", tlv("50", label))) + "9000";
                dir += tlv("61", tlv("4f", aid) + tlv("50", label));
            }
            // "1PAY.SYS.DDF01"
            return name.equals("315041592e5359532e4444463031") && !dir.isEmpty() ? tlv("6f", tlv("84", name) + tlv("a5", tlv("bf0c", dir))) + "9000" : "6a82";
        }
        if (c.startsWith("80ca9f17")) return tlv("9f17", String.format("%02x", Integer.parseInt(get("card.pin.tries", "3")))) + "9000";
        // Any READ RECORD command gets the same single record here, whatever record number and SFI
        // it names in P1 and P2. An EMV card instead returns the record that P1 and P2 name, or an
        // error when that record does not exist.
        if (c.startsWith("00b2")) {
            String pan = get("card.pan", ""), cert = get("card.cert", ""), cvm = get("card.cvm", "");
            String rec = tlv("57", track2()) + tlv("5a", pan.length() % 2 == 0 ? pan : pan + "f")
                    + tlv("5f24", get("card.expiry", "0000") + "31") + tlv("5f34", get("card.seq", "01"))
                    + tlv("5f20", asciiHex(get("card.name", "")))
                    + (cert.isEmpty() ? "" : tlv("9f62", cert.split(":")[0]) + tlv("9f61", asciiHex(cert.split(":")[1])))
                    + (cvm.isEmpty() ? "" : tlv("8e", "0000000000000000" + cvm + "00"));
            return tlv("70", rec) + "9000";
        }
        if (c.startsWith("80ae")) {
            String data = c.substring(10, 10 + 2 * Integer.parseInt(c.substring(8, 10), 16));
            atc++;
            // The cryptogram type is not chosen by the card's own risk management. A GENERATE AC
            // with P1 80 always gets an ARQC (80). Any other GENERATE AC gets a TC (40) only when
            // tag 8A in its data is 3030, and an AAC (00) otherwise.
            String cid = c.startsWith("80ae80") ? "80" : "3030".equals(ByteUtils.decodingTLV(data, "8A")) ? "40" : "00";
            // The cryptogram is a triple-DES CBC MAC taken directly under card.key, over the
            // command data, the CID and the ATC. No per-transaction session key is derived from
            // the card key, as an EMV card does before computing its application cryptogram.
            String ac = ByteUtils.byteArray2HexString(mac(ByteUtils.hexString2ByteArray(get("card.key", "00000000000000000000000000000000")), ByteUtils.hexString2ByteArray(data + cid + String.format("%04x", atc))));
            return tlv("77", tlv("9f27", cid) + tlv("9f36", String.format("%04x", atc)) + tlv("9f26", ac)
                    + tlv("9f10", "07010103a00000")) + "9000";
        }
        return "6d00";
    }

    private byte[] pboc(String opts) throws Exception {
        String amount = pad(ByteUtils.decodingTLV(opts, "9F02"), 12, '0');
        String rec = apdu("00b2010c00");
        String gac = "9f0206" + amount + "9c01" + pad(ByteUtils.decodingTLV(opts, "9C"), 2, '0');
        String ac = apdu("80ae8000" + String.format("%02x", gac.length() / 2) + gac + "00");
        if (!rec.endsWith("9000") || !ac.endsWith("9000")) return new byte[]{(byte) 0xFF};
        String icc = tlv("9f26", ByteUtils.decodingTLV(ac, "9F26")) + tlv("9f27", ByteUtils.decodingTLV(ac, "9F27")) + tlv("9f36", ByteUtils.decodingTLV(ac, "9F36"))
                + tlv("9f02", amount) + tlv("9f41", String.format("%08d", atc)) + tlv("5a", ByteUtils.decodingTLV(rec, "5A"))
                + tlv("5f34", ByteUtils.decodingTLV(rec, "5F34")) + tlv("5f24", ByteUtils.decodingTLV(rec, "5F24"))
                + ByteUtils.byteArray2HexString(params.getOrDefault("terminal", new byte[0])); // terminal data as set by 1C 03
        String t2 = ByteUtils.decodingTLV(rec, "57");
        return ByteUtils.hexString2ByteArray(String.format("%04d", t2.length() / 2) + t2 + String.format("%04d", icc.length() / 2) + icc);
    }

    /** File download: header [01 00 00 00 25][name 20][len 4][type], then [02|03][seq 2][BCD len2][data]. */
    private byte[] downloadFile(byte[] p) {
        if (p[0] == 1) {
            download.reset();
            downloadLength = ((p[25] & 0xFF) << 24) | ((p[26] & 0xFF) << 16) | ((p[27] & 0xFF) << 8) | (p[28] & 0xFF);
            byte[] r = new byte[24];
            r[0] = 1;
            r[2] = 1;
            return r;
        }
        download.write(p, 5, bcd(p, 3));
        // 0 = stored, 2 = length differs from the header's, 3 = no room left
        if (p[0] == 2) return new byte[]{2, p[1], p[2], (byte) (download.size() > Integer.parseInt(get("free.space", "1048576")) ? 3 : 0)};
        int code = download.size() > Integer.parseInt(get("free.space", "1048576")) ? 3 : download.size() == downloadLength ? 0 : 2;
        return new byte[]{3, p[1], p[2], (byte) code};
    }

    /** Bytes received by the last file or firmware download. */
    public byte[] getDownload() {
        return download.toByteArray();
    }

    private static byte[] random(int n) {
        byte[] b = new byte[n];
        new java.security.SecureRandom().nextBytes(b);
        return b;
    }

    private static byte[] check(byte[] key, byte[] data) throws Exception {
        return key == null ? new byte[16] : tdes(key, data, true);
    }

    private static byte[] key(Map<Integer, byte[]> keys, int index) {
        byte[] k = keys.get(index);
        if (k == null) throw new IllegalStateException("no key " + index);
        return k;
    }

    private static byte[] tdes(byte[] key, byte[] data, boolean encrypt) throws Exception {
        byte[] k = key.length == 16 ? cat(key, Arrays.copyOf(key, 8)) : key;
        Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
        c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(k, "DESede"));
        return c.doFinal(Arrays.copyOf(data, (data.length + 7) / 8 * 8));
    }

    /** CBC MAC with triple DES over the zero-padded text. */
    private static byte[] mac(byte[] key, byte[] text) throws Exception {
        byte[] block = new byte[8];
        byte[] padded = Arrays.copyOf(text, (text.length + 7) / 8 * 8);
        for (int i = 0; i < padded.length; i += 8)
            block = tdes(key, xor(block, Arrays.copyOfRange(padded, i, i + 8)), true);
        return block;
    }

    private static byte[] xor(byte[] a, byte[] b) {
        byte[] r = new byte[a.length];
        for (int i = 0; i < a.length; i++) r[i] = (byte) (a[i] ^ b[i]);
        return r;
    }

    private static int bcd(byte b) {
        return ByteUtils.bcdByteArray2Int((byte) 0, b);
    }

    private static int bcd(byte[] b, int off) {
        return ByteUtils.bcdByteArray2Int(b[off], b[off + 1]);
    }

    private static void put(byte[] dst, int off, String s, int max) {
        byte[] b = ByteUtils.string2ASCIIByteArray(s);
        System.arraycopy(b, 0, dst, off, Math.min(max, b.length));
    }

    /** The hex of a text's ASCII bytes. */
    private static String asciiHex(String s) {
        return ByteUtils.byteArray2HexString(ByteUtils.string2ASCIIByteArray(s));
    }

    private static String tlv(String tag, String value) {
        return tag + String.format(value.length() / 2 > 127 ? "81%02x" : "%02x", value.length() / 2) + value;
    }

    private static String pad(String s, int n, char c) {
        StringBuilder sb = new StringBuilder(s);
        while (sb.length() < n) if (c == '0') sb.insert(0, c); else sb.append(c);
        return sb.toString();
    }

    private static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (byte[] p : parts) o.write(p, 0, p.length);
        return o.toByteArray();
    }
}
