/*
 * Drives the card and key APIs against a simulated reader opened by ReaderLink.connect().
 * Callbacks pass through ReaderLink.record and are read back from calls by method name, one
 * Object[] of arguments per call. Replies arrive asynchronously, so each check first polls with
 * ReaderLink.await until the expected entries exist, and settle() runs after every test. The tests
 * cover a magnetic swipe, loading and using a MAC key, an IC card through the kernel with caller
 * prompts and second authorisation, and the length check in ApduResult.
 */
package com.dorvovan.oaf.mpos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.libpboc.EmvL2;
import com.dorvovan.oaf.apiv2.APIProxy;
import com.dorvovan.oaf.apiv2.CallBackCardInterface;
import com.dorvovan.oaf.apiv2.CallBackKeyInterface;
import com.dorvovan.oaf.apiv2.RYX_RequestCardInterface;
import com.dorvovan.oaf.card.ApduResult;
import com.dorvovan.oaf.card.MagCardInfo;
import com.dorvovan.oaf.card.PowerOnICCardBean;
import com.dorvovan.oaf.card.ResultCalculationMAC;
import com.dorvovan.oaf.card.StartPbocOptionAttribute;
import com.dorvovan.oaf.key.WorkingKeyTranBytes;
import com.dorvovan.oaf.key.WorkingKeys;
import com.dorvovan.reader.ReaderLink;
import com.dorvovan.reader.SimulatedReader;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CardJobsTest {
    /**
     * A concurrent map, because it is filled as callbacks arrive while await polls it; JUnit
     * builds a fresh one for each test.
     */
    private final Map<String, List<Object[]>> calls = new ConcurrentHashMap<>();

    @After
    public void settle() throws Exception {
        ReaderLink.settle();
    }

    /**
     * Returns the first argument of the first call to method. It throws NullPointerException if
     * that callback never came, so call it only after an await that covers that name.
     */
    private Object first(String method) {
        return calls.get(method).get(0)[0];
    }

    @Test
    public void magneticCardIsRead() throws Exception {
        ReaderLink.connect();
        RYX_RequestCardInterface card = APIProxy.getRYXCard(ReaderLink.record(CallBackCardInterface.class, calls));
        card.requestCheckCard(3, 30, 0, 1);
        ReaderLink.await(() -> calls.containsKey("onReceiveCheckCard"));
        MagCardInfo info = (MagCardInfo) first("onReceiveCheckCard");
        assertEquals(1, info.getCardType());
        // Track 2 holds the card number before the separator d and the expiry 2512 in the four
        // digits after it.
        assertEquals("6222021234567890123", info.getCardNumber());
        assertEquals("6222021234567890123d25121010000012300000", info.getTrack2());
        assertEquals("2512", info.getExpiryDate());
    }

    @Test
    public void keysLoadAndMacIsCalculatedAndChecked() throws Exception {
        ReaderLink.connect();
        // Two 16-byte keys, counting up from 0x11 to 0x20 for the master key and from 0x22 to 0x31
        // for the MAC key.
        byte[] tmk = bytes(0x11), mak = bytes(0x22);
        // An earlier KeyAPI's listener is replaced by the later one's, not left answering.
        Map<String, List<Object[]>> earlier = new ConcurrentHashMap<>();
        new KeyAPI().setCallback(ReaderLink.record(CallBackKeyInterface.class, earlier));
        KeyAPI keys = new KeyAPI();
        keys.setCallback(ReaderLink.record(CallBackKeyInterface.class, calls));
        keys.requestUpdateMasterKey(1, 0, tmk);
        // The MAC key goes out encrypted under the master key, with a 4-byte check value made by
        // encrypting eight zero bytes under the clear MAC key.
        keys.requestUpdateWorkingKey(1, 1, new WorkingKeys.WorkingKey[]{new WorkingKeys.WorkingKey(
                WorkingKeys.FLAG_MAK, WorkingKeys.TYPE_3DES, des(tmk, mak, true), Arrays.copyOf(des(mak, new byte[8], true), 4))});
        // A wrong check value is refused.
        keys.requestUpdateWorkingKey(1, 1, new WorkingKeys.WorkingKey[]{new WorkingKeys.WorkingKey(
                WorkingKeys.FLAG_MAK, WorkingKeys.TYPE_3DES, des(tmk, mak, true), new byte[4])});
        // Both working-key replies must be in before the asserts: 0 for the accepted key, 1 for
        // the one with the zero check value.
        ReaderLink.await(() -> calls.containsKey("onReceiveUpdateWorkingKey") && calls.get("onReceiveUpdateWorkingKey").size() == 2);
        assertEquals(0, first("onReceiveUpdateMasterKey"));
        assertEquals(0, first("onReceiveUpdateWorkingKey"));
        assertEquals(1, calls.get("onReceiveUpdateWorkingKey").get(1)[0]);
        assertTrue(earlier.isEmpty());
        // A key with an index goes out as [owner][count][index][flag][type][len][key][cv len][cv], nothing after.
        byte[] block = WorkingKeyTranBytes.toBytes(new WorkingKeys(1, new WorkingKeys.WorkingKey[]{new WorkingKeys.WorkingKey(
                WorkingKeys.FLAG_MAK, WorkingKeys.TYPE_3DES, des(tmk, mak, true), new byte[4], 2)}));
        // Counting the layout: owner and count 2, plus index, flag, type and len 4, plus key 16,
        // plus cv len 1, plus cv 4, gives 27. So nothing trails the check value, and byte 2 holds
        // the index 2.
        assertEquals(2 + 4 + 16 + 1 + 4, block.length);
        assertEquals(2, block[2]);

        byte[] text = "0200 6222021234567890123 000000001234".getBytes();
        CardAPI card = (CardAPI) APIProxy.getCard();
        card.setCallback(ReaderLink.record(CallBackCardInterface.class, calls));
        // The MAC comes back with the text it was computed over, and it is used again in the
        // checks below.
        card.requestCalculationMAC(1, 1, 0, text);
        ReaderLink.await(() -> calls.containsKey("onReceiveCalculationMAC"));
        ResultCalculationMAC mac = (ResultCalculationMAC) first("onReceiveCalculationMAC");
        assertEquals(8, mac.getMac().length);
        assertArrayEquals(text, mac.getText());
        // The MAC just returned checks out with 0; eight zero bytes fail with 1.
        keys.requestCheckMAC(1, 1, text.length, text, mac.getMac(), new byte[0]);
        keys.requestCheckMAC(1, 1, text.length, text, new byte[8], new byte[0]);
        ReaderLink.await(() -> calls.containsKey("onReceiveCheckMAC") && calls.get("onReceiveCheckMAC").size() == 2);
        assertEquals(0, first("onReceiveCheckMAC"));
        assertEquals(1, calls.get("onReceiveCheckMAC").get(1)[0]);
    }

    @Test
    public void icCardRunsThroughTheKernelAndTheSecondAuthorisation() throws Exception {
        SimulatedReader reader = ReaderLink.connect();
        reader.set("card.type", "ic");
        EmvL2.getInstance().init();
        CardAPI card = (CardAPI) APIProxy.getCard();
        CallBackCardInterface recorder = ReaderLink.record(CallBackCardInterface.class, calls);
        // The caller answers the kernel's prompts through CardAPI, choosing the second application.
        card.setCallback((CallBackCardInterface) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{CallBackCardInterface.class}, (p, m, a) -> {
            // Each prompt is recorded before it is answered, so calls also lists the prompts.
            m.invoke(recorder, a);
            if (m.getName().equals("onConfirmCardNo")) card.onSetConfirmCardNoResponse(true);
            // Index 1 is the second application, which shows up later as DF name 84 08
            // A000000333010102.
            if (m.getName().equals("onSelApp")) card.onSetSelAppResponse(1);
            if (m.getName().equals("onCertVerify")) card.onSetCertVerifyResponse(true);
            if (m.getName().equals("onCardHolderInputPin")) card.onCardHolderInputPinResult(true, true);
            return null;
        }));
        card.requestCheckCard(3, 30, 0, 1);
        card.requestPowerOnIcc(0, 0, 30);
        ReaderLink.await(() -> calls.containsKey("onReceivePower"));
        // Card type 2 here, against 1 for the swipe in magneticCardIsRead.
        assertEquals(2, ((MagCardInfo) first("onReceiveCheckCard")).getCardType());
        PowerOnICCardBean power = (PowerOnICCardBean) first("onReceivePower");
        assertEquals(0, power.getState());
        assertEquals("3b6800000073c84013009000", power.getAtrData());

        StartPbocOptionAttribute options = new StartPbocOptionAttribute();
        options.setAuthAccount("000000001234");
        options.setTEK2_TEXT(new byte[16]);
        card.requestPbocStartOption(options);
        ReaderLink.await(() -> calls.containsKey("onReceivePbocStartOption"));
        String result = ByteUtils.byteArray2HexString((byte[]) first("onReceivePbocStartOption"));
        // The reply starts with 0020 and the track 2 data. The tags checked next are the
        // cryptogram 9F26, the amount 000000001234 from setAuthAccount under 9F02, and the card
        // number under 5A.
        assertTrue(result, result.startsWith("0020" + "6222021234567890123d25121010000012300000"));
        assertTrue(result, result.contains("9f2608") && result.contains("9f0206000000001234") && result.contains("5a0a6222021234567890123f"));
        // Without TEK2 text the reader runs the flow itself, with the terminal data it was given.
        card.requestPbocSetPosTerminal(new byte[]{(byte) 0x9F, 0x1A, 2, 1, 0x56});
        options.setTEK2_TEXT(null);
        card.requestPbocStartOption(options);
        ReaderLink.await(() -> calls.get("onReceivePbocStartOption").size() == 2);
        assertEquals(0, first("onReceiveSetPosTerminal"));
        result = ByteUtils.byteArray2HexString((byte[]) calls.get("onReceivePbocStartOption").get(1)[0]);
        // Both the amount and the 9F1A value 0156 sent by requestPbocSetPosTerminal appear in this
        // reply.
        assertTrue(result, result.contains("9f0206000000001234") && result.contains("9f1a020156"));

        // Tag 8A, length 2, value '00' and then '05'; the replies begin DF75 01 01 and DF75 01 02
        // respectively.
        card.requestPbocSecondAuthorize(new byte[]{(byte) 0x8A, 2, '0', '0'});
        card.requestPbocSecondAuthorize(new byte[]{(byte) 0x8A, 2, '0', '5'});
        ReaderLink.await(() -> calls.containsKey("onReceivePbocSecondAuthorize") && calls.get("onReceivePbocSecondAuthorize").size() == 2);
        assertTrue(ByteUtils.byteArray2HexString((byte[]) first("onReceivePbocSecondAuthorize")).startsWith("df750101"));
        assertTrue(ByteUtils.byteArray2HexString((byte[]) calls.get("onReceivePbocSecondAuthorize").get(1)[0]).startsWith("df750102"));

        // A card with two applications, a cardholder certificate and an online PIN raises all four prompts.
        reader.set("card.apps", "A000000333010101:DEBIT,A000000333010102:CREDIT");
        reader.set("card.cert", "00:110101199001011234");
        reader.set("card.cvm", "02");
        options.setTEK2_TEXT(new byte[16]);
        card.requestPbocStartOption(options);
        ReaderLink.await(() -> calls.get("onReceivePbocStartOption").size() == 3);
        // Index 1, because an earlier run in this same test already raised the first confirmation.
        assertEquals("6222021234567890123", calls.get("onConfirmCardNo").get(1)[0]);
        assertEquals(Arrays.asList("DEBIT", "CREDIT"), first("onSelApp"));
        // The cert value 00:110101199001011234 reaches the prompt as a type label plus the number
        // after the colon.
        assertArrayEquals(new Object[]{"身份证", "110101199001011234"}, calls.get("onCertVerify").get(0));
        // With card.cvm set to 02, the PIN prompt receives true and 3.
        assertArrayEquals(new Object[]{true, 3}, calls.get("onCardHolderInputPin").get(0));
        result = ByteUtils.byteArray2HexString((byte[]) calls.get("onReceivePbocStartOption").get(2)[0]);
        // 84 08 followed by the AID ending 0102 shows that the second application, CREDIT, was the
        // one run.
        assertTrue(result, result.contains("9f2608") && result.contains("8408a000000333010102"));
    }

    @Test
    public void apduReplyTooShortForItsLengthIsAnError() {
        // Replies of one or two bytes fail; the five-byte one, whose length value 2 is followed by
        // the two bytes 90 00, succeeds.
        assertFalse(new ApduResult(new byte[]{0}).hasSuccess());
        assertFalse(new ApduResult(new byte[]{0, 0}).hasSuccess());
        assertTrue(new ApduResult(new byte[]{0, 0, 2, (byte) 0x90, 0}).hasSuccess());
    }

    /**
     * Returns 16 bytes counting up from v; for example, 0x11 gives 11 12 through 20.
     */
    private static byte[] bytes(int v) {
        byte[] b = new byte[16];
        for (int i = 0; i < b.length; i++) b[i] = (byte) (v + i);
        return b;
    }

    /**
     * Triple DES in ECB without padding, so data must be a multiple of 8 bytes. The 16-byte key is
     * widened to 24 bytes by repeating its first 8 bytes as the third part, K1 K2 K1.
     */
    private static byte[] des(byte[] key, byte[] data, boolean encrypt) throws Exception {
        Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
        byte[] k = Arrays.copyOf(key, 24);
        System.arraycopy(key, 0, k, 16, 8);
        c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(k, "DESede"));
        return c.doFinal(data);
    }
}
