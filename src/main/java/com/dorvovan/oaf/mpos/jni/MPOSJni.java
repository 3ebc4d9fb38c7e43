/*
 * Bridges EventBus card events to the card interface from APIProxy, which is cast to CardAPI for
 * each request. After init registers the singleton, an ApduSend is split and sent to the card, and
 * the ApduResult that comes back is republished as an ApduRecv. An IcTrackRequest likewise
 * triggers requestIcTrack, and the resulting IcTrackInfo is republished as an IcTrackResponse.
 * Failures in both paths are posted as Status.ERROR, and uninit stops delivery.
 */
package com.dorvovan.oaf.mpos.jni;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.libpboc.Status;
import com.dorvovan.libpboc.fetchdata.ApduRecv;
import com.dorvovan.libpboc.fetchdata.ApduSend;
import com.dorvovan.libpboc.fetchdata.IcTrackRequest;
import com.dorvovan.libpboc.fetchdata.IcTrackResponse;
import com.dorvovan.oaf.apiv2.APIProxy;
import com.dorvovan.oaf.apiv2.RequestCardInterface;
import com.dorvovan.oaf.card.ApduResult;
import com.dorvovan.oaf.card.IcTrackInfo;
import com.dorvovan.oaf.mpos.CardAPI;

import de.greenrobot.event.EventBus;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.subjects.BehaviorSubject;

public class MPOSJni {
    public static String jniICATRResponseData = "";
    public static String jniICApduResponseData = "";
    public static BehaviorSubject<Object> subject;
    private static Logger log;
    /**
     * Static initializers run in textual order, so this instance and its logger are created before
     * the native libraries below are loaded.
     */
    private static MPOSJni ourInstance = new MPOSJni();

    static {
        // mPOS
        System.loadLibrary("emvandroid");
        System.loadLibrary("sdkmpos");

        // k100
        System.loadLibrary("k100");
    }

    private RequestCardInterface cardInterface;

    private MPOSJni() {
        log = LoggerFactory.getLogger(getClass().getSimpleName());
        cardInterface = APIProxy.getCard();
    }

    public static MPOSJni getInstance() {
        return ourInstance;
    }

    public void init() {
        // EventBus delivers the onEventBackgroundThread handlers below on a background thread, and
        // only while the singleton is registered.
        EventBus.getDefault().register(ourInstance);
    }

    public void uninit() {
        EventBus.getDefault().unregister(ourInstance);
    }

    public void onEventBackgroundThread(ApduSend apduSend) {
        log.debug("MPOSJni ApduSend");
        byte[] data = ByteUtils.hexString2ByteArray(apduSend.getApduData());
        // first two bytes are passed separately from the rest of the APDU
        byte[] extField = Arrays.copyOf(data, 2);
        // For 6 bytes of data, extField holds bytes 0–1 and apdu holds bytes 2–5; input under 2
        // bytes makes copyOfRange throw IllegalArgumentException.
        byte[] apdu = Arrays.copyOfRange(data, 2, data.length);
        ((CardAPI) cardInterface).requestSendApduEx(0, apdu, apdu.length, extField, extField.length);
    }

    public void onEventBackgroundThread(ApduResult apduResult) {
        if (apduResult.hasSuccess()) {
            log.debug("APDU OK.");
            EventBus.getDefault().post(new ApduRecv(ByteUtils.byteArray2HexString(apduResult.getRespondData())));
        } else {
            log.debug("APDU FAIL.");
            EventBus.getDefault().post(new ApduRecv(Status.ERROR));
        }
    }

    public void onEventBackgroundThread(IcTrackRequest event) {
        log.debug("MPOSJni IcTrackRequest");
        ((CardAPI) cardInterface).requestIcTrack();
    }

    public void onEventBackgroundThread(IcTrackInfo icTrackInfo) {
        if (icTrackInfo.hasSuccess()) {
            IcTrackResponse icTrack = new IcTrackResponse(icTrackInfo.getTrack());
            log.debug("IcTrackRequest sucess");
            // A track whose response data is "0000" is reported with the same error status as a
            // failed read.
            if (icTrack.getRespondData().equals("0000"))
                EventBus.getDefault().post(new IcTrackResponse(Status.ERROR));
            else
                EventBus.getDefault().post(icTrack);
        } else {
            log.debug("IcTrackRequest Fail");
            EventBus.getDefault().post(new IcTrackResponse(Status.ERROR));
        }
    }
}
