/*
 * Receives reply and prompt events from the default EventBus and passes each one to the
 * CallBackCardInterface set last. Greenrobot EventBus picks these handlers by their onEvent...
 * names and the event's type, running onEventMainThread on the main thread and
 * onEventBackgroundThread on a background thread. Each handler does nothing while no callback is
 * set, so events that arrive before setCallback are dropped. Device replies, libpboc prompts (card
 * number, application choice, certificate, PIN) and the locally produced EmvL2 result all arrive
 * through this one object.
 */
package com.dorvovan.oaf.mpos;

import com.dorvovan.libpboc.callback.AppInfo;
import com.dorvovan.libpboc.callback.CardNoInfo;
import com.dorvovan.libpboc.callback.CerInfo;
import com.dorvovan.libpboc.callback.InputPwdInfo;
import com.dorvovan.libpboc.callback.PbocResult;
import com.dorvovan.libpboc.callback.QPbocResult;
import com.dorvovan.oaf.apiv2.CallBackCardInterface;
import com.dorvovan.oaf.card.CheckCardBean;
import com.dorvovan.oaf.card.CheckCardError;
import com.dorvovan.oaf.card.MagCardInfo;
import com.dorvovan.oaf.card.PowerOnICCardBean;
import com.dorvovan.oaf.card.Result0LLVar;
import com.dorvovan.oaf.card.ResultCalculationMAC;
import com.dorvovan.oaf.card.ResultVar;
import com.dorvovan.oaf.key.Result1LLVar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CardAPICallBack
{

    private CallBackCardInterface callback;
    private Logger log = LoggerFactory.getLogger(CardAPICallBack.class.getSimpleName());

    public void setCallback(CallBackCardInterface callback)
    {
        log.error("CardAPICallBack={}", callback);
        this.callback = callback;
    }

    public void onEventBackgroundThread(MagCardInfo magCard)
    {
        log.error("callback= {},magCard={}", callback, magCard.getCardType());
        if (callback != null) {
            // Runs on a background thread; the card info is wrapped in a CheckCardBean before
            // delivery.
            CheckCardBean checkCardBean = new CheckCardBean(magCard);
            callback.onReceiveCheckCard(checkCardBean);
        }
    }

    public void onEventMainThread(PowerOnICCardBean powerOnICCardBean)
    {
        if (null != callback && null != powerOnICCardBean) {
            callback.onReceivePower(powerOnICCardBean);
        }
    }

    public void onEventMainThread(CheckCardError checkCardError)
    {
        if (callback != null) {
            // A check-card failure also reaches the caller through onReceiveCheckCard: its error
            // code is stored as the card type of an otherwise empty MagCardInfo.
            MagCardInfo magCardInfo = new MagCardInfo();
            magCardInfo.setCardType(checkCardError.getCode());
            callback.onReceiveCheckCard(magCardInfo);
        }
    }

    public void onEventMainThread(ResultVar resultVar)
    {
        //启动标准EMV流程数据返回
        if (callback != null) {
            // Both this device ResultVar and the local PbocResult below end up in
            // onReceivePbocStartOption, so the caller gets the same call from either start path.
            callback.onReceivePbocStartOption(resultVar.getVar());
        }
    }

    public void onEventMainThread(Result0LLVar result0LLVar)
    {
        if (callback != null) {
            callback.onReceivePbocSecondAuthorize(result0LLVar.getVar());
        }
    }

    public void onEventMainThread(Result1LLVar result1LLVar)
    {
        if (callback != null && result1LLVar != null) {
            // Only TERMINAL_SET_ATTRIBUTE replies are forwarded, with their state; any other
            // instruction is ignored.
            switch (result1LLVar.getInstruction()) {
                case TERMINAL_SET_ATTRIBUTE:
                    callback.onReceiveSetPosTerminal(result1LLVar.getState());
                    break;
                default:
                    break;
            }
        }
    }

    public void onEventMainThread(ResultCalculationMAC resultCalculationMAC)
    {
        if (callback != null && resultCalculationMAC != null) {
            callback.onReceiveCalculationMAC(resultCalculationMAC);
        }
    }

    public void onEventMainThread(PbocResult pbocResult)
    {
        //启动标准EMV流程数据返回
        if (callback != null && pbocResult != null) {
            callback.onReceivePbocStartOption(pbocResult.getResponse());
        }
    }

    public void onEventMainThread(QPbocResult qPbocResult)
    {
        //启动QPBOC流程数据返回
        if (callback != null && qPbocResult != null) {
            callback.onReceivePbocStartQPBOCOption(qPbocResult.getResponse());
        }
    }

    public void onEventMainThread(CardNoInfo cardNoInfo)
    {
        if (callback != null && cardNoInfo != null) {
            callback.onConfirmCardNo(cardNoInfo.getCardNo());
        }

    }

    public void onEventMainThread(AppInfo appInfo)
    {
        if (callback != null) {
            // Passes the application names together with the flag telling whether this is the
            // first selection.
            callback.onSelApp(appInfo.getAppNameList(), appInfo.isFirstSelect());
        }
    }


    public void onEventMainThread(CerInfo cerInfo)
    {
        if (callback != null) {
            callback.onCertVerify(cerInfo.getCerName(), cerInfo.getCerNo());
        }
    }

    public void onEventMainThread(InputPwdInfo inputPwdInfo)
    {
        if (callback != null) {
            // The first argument is true for any iccEncryptWay other than 1; it is sent with the
            // remaining PIN try count.
            callback.onCardHolderInputPin((inputPwdInfo.getIccEncryptWay() != 1), inputPwdInfo.getPinTryCount());
        }
    }

}
