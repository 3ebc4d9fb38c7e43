// Stand-in for the EMV L2 kernel library (native, not available). Plain: it selects the card's
// application, reads its record, asks the card for a cryptogram and hands back the track 2 and ICC
// data the callers expect; the card is reached through ApduSend/ApduRecv, which MPOSJni relays to
// the reader. On the way it raises the kernel's prompts as events (CardNoInfo, AppInfo, CerInfo,
// InputPwdInfo) and waits for the caller's answer (ConfirmCardNoResult, SelAppResult,
// CerVerifyResult, InputPwdResult). The kernel's native code is loaded by MPOSJni, so init()
// brings MPOSJni and its relay up too.
package com.dorvovan.libpboc;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.TlvUtils;
import com.dorvovan.libpboc.callback.AppInfo;
import com.dorvovan.libpboc.callback.CardNoInfo;
import com.dorvovan.libpboc.callback.CerInfo;
import com.dorvovan.libpboc.callback.CerVerifyResult;
import com.dorvovan.libpboc.callback.ConfirmCardNoResult;
import com.dorvovan.libpboc.callback.InputPwdInfo;
import com.dorvovan.libpboc.callback.InputPwdResult;
import com.dorvovan.libpboc.callback.SelAppResult;
import com.dorvovan.libpboc.fetchdata.ApduRecv;
import com.dorvovan.libpboc.fetchdata.ApduSend;
import com.dorvovan.oaf.mpos.jni.MPOSJni;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class EmvL2 {
    private static final EmvL2 instance = new EmvL2();
    /** Seconds the kernel waits for the caller's answer to a prompt. */
    private static final int PROMPT_SECONDS = 60;
    /** Names of the cardholder's certificate types (tag 9F62). */
    private static final String[] CERT_TYPES = {"身份证", "军官证", "护照", "入境证", "临时身份证", "其它"};
    private static final List<byte[]> aids = new ArrayList<>();
    private static final List<byte[]> capks = new ArrayList<>();
    private static String appId;
    private static int counter;
    private final LinkedBlockingQueue<ApduRecv> answers = new LinkedBlockingQueue<>();
    private final LinkedBlockingQueue<Object> replies = new LinkedBlockingQueue<>();

    public static EmvL2 getInstance() {
        return instance;
    }

    public void init() {
        if (!EventBus.getDefault().isRegistered(MPOSJni.getInstance())) MPOSJni.getInstance().init();
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    public void uninit() {
        MPOSJni.getInstance().uninit();
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(ApduRecv recv) {
        answers.offer(recv);
    }

    public void onEvent(ConfirmCardNoResult r) {
        replies.offer(r);
    }

    public void onEvent(SelAppResult r) {
        replies.offer(r);
    }

    public void onEvent(CerVerifyResult r) {
        replies.offer(r);
    }

    public void onEvent(InputPwdResult r) {
        replies.offer(r);
    }

    public static void setAppId(String id) {
        appId = id;
    }

    /** Keeps an AID parameter set; 1 = ok. */
    public static int setAid(byte[] aid, int len) {
        aids.add(java.util.Arrays.copyOf(aid, len));
        return 1;
    }

    /** Keeps a CA public key parameter set; 1 = ok. */
    public static int setCapk(byte[] capk, int len) {
        capks.add(java.util.Arrays.copyOf(capk, len));
        return 1;
    }

    /**
     * Returns [BCD len2][track 2][BCD len2][ICC data TLV], or an empty array when the card does not
     * answer or a prompt is refused or not answered in time.
     */
    public static byte[] startPBOC(byte[] tlv, int len, boolean flag, byte[] tek2) {
        String opts = ByteUtils.getHexString(tlv, 0, len - 1);
        // The card lists its applications under the PSE; with more than one the cardholder chooses.
        String pse = instance.exchange("00A404000E315041592E5359532E444446303100"), aid = "";
        if (pse == null) pse = "";
        List<String> ids = TlvUtils.decodingTLV(pse, "4F"), labels = new ArrayList<>();
        for (Object label : TlvUtils.decodingTLV(pse, "50")) labels.add(ascii((String) label));
        int chosen = 1;
        if (ids.size() > 1) {
            SelAppResult sel = instance.ask(new AppInfo(labels, true), SelAppResult.class);
            if (sel == null || sel.getStatus() != Status.OK) return new byte[0];
            chosen = sel.getIndex();
        }
        if (!ids.isEmpty()) {
            String id = ids.get(chosen - 1);
            String fci = instance.exchange("00A40400" + String.format("%02x", id.length() / 2) + id + "00");
            if (fci == null) return new byte[0];
            aid = ByteUtils.decodingTLV(fci, "84");
        }
        String record = instance.exchange("00B2010C00");
        if (record == null) return new byte[0];
        String pan = ByteUtils.decodingTLV(record, "5A").replace("f", "");
        ConfirmCardNoResult confirm = instance.ask(new CardNoInfo(pan), ConfirmCardNoResult.class);
        if (confirm == null || confirm.getStatus() != Status.OK) return new byte[0];
        String certNo = ByteUtils.decodingTLV(record, "9F61");
        if (!certNo.isEmpty()) {
            CerInfo info = new CerInfo(CERT_TYPES[Integer.parseInt(ByteUtils.decodingTLV(record, "9F62"), 16)], ascii(certNo));
            CerVerifyResult cert = instance.ask(info, CerVerifyResult.class);
            if (cert == null || cert.getStatus() != Status.OK) return new byte[0];
        }
        // The first rule of the card's CVM list (8E); codes 01 to 05 are PIN methods.
        String cvm = ByteUtils.decodingTLV(record, "8E");
        int method = cvm.length() < 18 ? 0 : Integer.parseInt(cvm.substring(16, 18), 16) & 0x3F;
        if (method >= 1 && method <= 5) {
            String tries = instance.exchange("80CA9F1700");
            if (tries == null) return new byte[0];
            InputPwdResult pin = instance.ask(new InputPwdInfo(method, Integer.parseInt(ByteUtils.decodingTLV(tries, "9F17"), 16)), InputPwdResult.class);
            if (pin == null || pin.getStatus() != Status.OK) return new byte[0];
        }
        String amount = pad(ByteUtils.decodingTLV(opts, "9F02"), 12), type = pad(ByteUtils.decodingTLV(opts, "9C"), 2);
        String unpredictable = String.format("%08x", (int) (System.nanoTime() ^ opts.hashCode()));
        String gacData = "9F0206" + amount + "9F3704" + unpredictable + "9C01" + type;
        String ac = instance.exchange("80AE8000" + String.format("%02x", gacData.length() / 2) + gacData + "00");
        if (ac == null) return new byte[0];
        counter++;
        String track2 = ByteUtils.decodingTLV(record, "57");
        String icc = tlv("9F26", ByteUtils.decodingTLV(ac, "9F26")) + tlv("9F27", ByteUtils.decodingTLV(ac, "9F27")) + tlv("9F10", ByteUtils.decodingTLV(ac, "9F10"))
                + tlv("9F37", unpredictable) + tlv("9F36", ByteUtils.decodingTLV(ac, "9F36")) + tlv("9C", type) + tlv("9F02", amount) + tlv("84", aid)
                + tlv("9F41", String.format("%08d", counter)) + tlv("5A", ByteUtils.decodingTLV(record, "5A"))
                + tlv("5F34", ByteUtils.decodingTLV(record, "5F34")) + tlv("5F24", ByteUtils.decodingTLV(record, "5F24")) + tlv("5F20", ByteUtils.decodingTLV(record, "5F20"));
        return ByteUtils.hexString2ByteArray(String.format("%04d", track2.length() / 2) + track2 + String.format("%04d", icc.length() / 2) + icc);
    }

    /**
     * Second GENERATE AC with the issuer's answer; DF75 = 01 when the card accepts (TC), 02 when it
     * declines.
     */
    public static byte[] secondAuthorize(byte[] tlv, int len) {
        String data = ByteUtils.getHexString(tlv, 0, len - 1);
        String ac = instance.exchange("80AE4000" + String.format("%02x", data.length() / 2) + data + "00");
        String cid = ac == null ? "" : ByteUtils.decodingTLV(ac, "9F27");
        return ByteUtils.hexString2ByteArray(tlv("DF75", cid.equals("40") ? "01" : "02") + (ac == null ? "" : tlv("9F26", ByteUtils.decodingTLV(ac, "9F26"))));
    }

    /** Posts a prompt as the kernel's event; returns the caller's answer of the given type, or null when none comes in time. */
    private <T> T ask(Object prompt, Class<T> type) {
        replies.clear();
        EventBus.getDefault().post(prompt);
        try {
            for (Object r = replies.poll(PROMPT_SECONDS, TimeUnit.SECONDS); r != null; r = replies.poll(PROMPT_SECONDS, TimeUnit.SECONDS))
                if (type.isInstance(r)) return type.cast(r);
        } catch (InterruptedException e) {
            return null;
        }
        return null;
    }

    /** Sends one APDU to the card; returns the answer's data without SW1 SW2, or null. */
    private String exchange(String apdu) {
        answers.clear();
        EventBus.getDefault().post(new ApduSend("0000" + apdu));
        try {
            ApduRecv r = answers.poll(10, TimeUnit.SECONDS);
            if (r == null || r.getStatus() != Status.OK || !r.getRespondData().endsWith("9000")) return null;
            return r.getRespondData().substring(0, r.getRespondData().length() - 4);
        } catch (InterruptedException e) {
            return null;
        }
    }

    private static String tlv(String tag, String value) {
        return value.isEmpty() ? "" : tag.toLowerCase() + String.format("%02x", value.length() / 2) + value;
    }

    private static String ascii(String hex) {
        return ByteUtils.asciiByteArray2String(ByteUtils.hexString2ByteArray(hex));
    }

    private static String pad(String v, int n) {
        StringBuilder sb = new StringBuilder(v);
        while (sb.length() < n) sb.insert(0, '0');
        return sb.toString();
    }
}
