package com.ralnonia.swiper.devs.xgd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.libpboc.callback.PbocResult;
import com.dorvovan.reader.ReaderLink;
import com.dorvovan.reader.SimulatedReader;
import com.ralnonia.swiper.IRyxSwiperListener;
import com.ralnonia.swiper.RyxSwiper;
import com.ralnonia.swiper.RyxSwiperCode;
import com.ralnonia.swiper.utils.DataUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import de.greenrobot.event.EventBus;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The K100 jobs through RyxSwiper, XgdBluek100Adapter and BLECommandController against the simulated reader. */
@RunWith(RobolectricTestRunner.class)
public class XgdBluek100AdapterTest {
    private final List<Object[]> results = new CopyOnWriteArrayList<>();
    private SimulatedReader reader;

    private final IRyxSwiperListener listener = new IRyxSwiperListener() {
        @Override
        public void onswiperResult(int code, Map<String, Object> map) {
            results.add(new Object[]{code, map});
        }

        @Override
        public void ondownloadResult(int code, Map<String, Object> map) {
            results.add(new Object[]{code, map});
        }

        @Override
        public void onWriteResult(int code, Map<String, Object> map) {
            results.add(new Object[]{code, map});
        }
    };

    @SuppressWarnings("unchecked")
    private Map<String, Object> await(int code) throws Exception {
        Object[][] hit = new Object[1][];
        ReaderLink.await(() -> {
            for (Object[] r : results) if ((int) r[0] == code) hit[0] = r;
            return hit[0] != null;
        });
        results.remove(hit[0]);
        return (Map<String, Object>) hit[0][1];
    }

    /** Connects through RyxSwiper, then puts the simulated reader behind the GATT link the app opened. */
    private RyxSwiper connect() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        ReaderLink.settle();
        RyxSwiper swiper = new RyxSwiper(RuntimeEnvironment.getApplication(), RyxSwiperCode.DEVICE_XGD_BULETOOTH, listener);
        assertEquals(0, swiper.connectSwiper(ReaderLink.ADDRESS));
        reader = ReaderLink.attach();
        await(RyxSwiperCode.ACTION_BLUETOOTH_CONNECT_SUCCESS);
        shadowOf(Looper.getMainLooper()).idle();
        swiper.getKsn();
        assertEquals("5053414d30303030303030303030303030303432", await(RyxSwiperCode.ACTION_GETKSN_SUCCESS).get("dev_ksn"));
        return swiper;
    }

    private static Map<String, Object> trade(String amount) {
        Map<String, Object> map = new HashMap<>();
        map.put("buss_type", "");
        map.put("order_id", "1234567890123456");
        map.put("amount", amount);
        return map;
    }

    @Test
    public void magneticAndChipCardsAreReadAndWrittenBack() throws Exception {
        RyxSwiper swiper = connect();
        swiper.swiperCard(trade("000000000100"));
        assertEquals("2512", await(RyxSwiperCode.ACTION_GETCARDNO_SUCCESS).get("expirydate"));
        Map<String, Object> mag = await(RyxSwiperCode.ACTION_SWIPER_SUCCESS);
        assertEquals("10", mag.get("card_type"));
        assertEquals("6222021234567890123", mag.get("card_no"));
        assertEquals(RyxSwiperCode.DEVICE_XGD_BULETOOTH, mag.get("dev_type"));
        assertTrue((String) mag.get("card_info"), ((String) mag.get("card_info")).startsWith("FF00"));
        // card_info ends with the MAC (triple-DES CBC) of the swipe's data under reader.properties' key.mac;
        // that data is track 2, the app's random number (in card_info after the tracks), the KSN and the order id.
        String info = (String) mag.get("card_info"), key = "A1B2C3D4E5F60718293A4B5C6D7E8F90";
        Cipher des = Cipher.getInstance("DESede/CBC/NoPadding");
        des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(ByteUtils.hexString2ByteArray(key + key.substring(0, 16)), "DESede"), new IvParameterSpec(new byte[8]));
        byte[] cbc = des.doFinal(ByteUtils.hexString2ByteArray(DataUtil.genMacHexString("6222021234567890123d25121010000012300000", "",
                info.substring(60, 68), "5053414d30303030303030303030303030303432", "1234567890123456")));
        assertEquals(ByteUtils.getHexString(cbc, cbc.length - 8, cbc.length - 1), info.substring(info.length() - 16).toLowerCase());
        // The swipe's card number and tracks stay out of the reader library's log.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BLECommandController"))
            assertFalse(item.msg, item.msg.contains("6222021234567890123"));

        reader.set("card.type", "ic");
        swiper.swiperCard(trade("000000001234"));
        await(RyxSwiperCode.ACTION_SWIPE_IC_READING);
        Map<String, Object> ic = await(RyxSwiperCode.ACTION_SWIPER_SUCCESS);
        assertEquals("11", ic.get("card_type"));
        assertEquals("6222021234567890123", ic.get("card_no"));
        assertEquals("001", ic.get("icsernum"));
        String icData = ((String) ic.get("ic_data")).toLowerCase();
        assertTrue(icData, icData.startsWith("9f2608") && icData.contains("9f0206000000001234") && icData.endsWith("9f410400000000"));

        // The host's response code has no tag in the second-authorisation data (its literal is blank),
        // so the card declines and the write-back reports 0.
        swiper.icWriteBack("00", "1122334455667788");
        assertEquals(0, await(RyxSwiperCode.ACTION_SWIPE_IC_WRITEBACK).get("result"));
    }

    /**
     * Chip data from the kernel without tag 9F41 is still read (its field 55 runs to the end of the data),
     * and an empty kernel result (the card did not answer) is still answered, with no card number.
     */
    @Test
    public void chipResultsLackingDataAreAnswered() throws Exception {
        RyxSwiper swiper = connect();
        swiper.swiperCard(trade("000000000100"));
        await(RyxSwiperCode.ACTION_SWIPER_SUCCESS);
        results.clear();
        String track2 = "6217001234567890123d26122010000012300000";
        String icc = "9f2608a1b2c3d4e5f60708" + "9f0206000000000100" + "5a0a6217001234567890123f" + "5f2403261231";
        EventBus.getDefault().post(new PbocResult(ByteUtils.hexString2ByteArray(String.format("%04d", track2.length() / 2) + track2
                + String.format("%04d", icc.length() / 2) + icc)));
        Map<String, Object> card = await(RyxSwiperCode.ACTION_GETCARDNO_SUCCESS);
        assertEquals("6217001234567890123", card.get("card_no"));
        assertEquals("2612", card.get("expirydate"));
        EventBus.getDefault().post(new PbocResult(new byte[0]));
        assertEquals("", await(RyxSwiperCode.ACTION_GETCARDNO_SUCCESS).get("card_no"));
    }

    @Test
    public void terminalParametersAreLoaded() throws Exception {
        RyxSwiper swiper = connect();
        String capk = "9f0605a000000333" + "9f220101" + "df05083230323931323331" + "df060101" + "df070101"
                + "df0208c696034213d7d854" + "df040103" + "df0314" + "0000000000000000000000000000000000000000";
        swiper.updateTerminalParams(0, 3, "31" + capk);
        assertEquals(3, await(RyxSwiperCode.ACTION_DOWNLOADRESULT_SUCCESS).get("index"));
        swiper.updateTerminalParams(0, 4, "31");
        assertEquals(4, await(RyxSwiperCode.ACTION_DOWNLOADRESULT_FAIL).get("index"));
        // DefaultAid's tag literals are blank, so no AID is found and the download reports a failure.
        swiper.updateTerminalParams(1, 5, "9f0607a0000003330101");
        assertEquals(5, await(RyxSwiperCode.ACTION_DOWNLOADRESULT_FAIL).get("index"));
    }
}
