/*
 * Dispatches device replies: each RespondData received from the EventBus has its two-byte
 * instruction compared with the PackageUtils command codes, and every match posts a typed result
 * object on the default EventBus for UI or business code to consume. Several replies are wrapped
 * directly around the raw bytes; battery, set-SN, magnetic card check and IC track replies are
 * first inspected, and their content decides which result, if any, is posted. The codes match
 * those CmdMgr sends, so a request from CmdMgr and its reply event use the same constant.
 */
package oaf.datahub.protocol;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.libpboc.callback.QPbocResult;
import com.dorvovan.oaf.card.ApduResult;
import com.dorvovan.oaf.card.CheckCardError;
import com.dorvovan.oaf.card.ICCardState;
import com.dorvovan.oaf.card.IcTrackInfo;
import com.dorvovan.oaf.card.MagCardInfo;
import com.dorvovan.oaf.card.PowerOnICCardBean;
import com.dorvovan.oaf.card.Result0LLVar;
import com.dorvovan.oaf.card.ResultCalculationMAC;
import com.dorvovan.oaf.card.ResultVar;
import com.dorvovan.oaf.device.AuthInfo;
import com.dorvovan.oaf.device.BatteryInfo;
import com.dorvovan.oaf.device.BtOp;
import com.dorvovan.oaf.device.DateTime;
import com.dorvovan.oaf.device.DeviceInfo;
import com.dorvovan.oaf.device.EchoInfo;
import com.dorvovan.oaf.device.HWVer;
import com.dorvovan.oaf.device.ResultUpdateAppFirmware;
import com.dorvovan.oaf.device.ResultVarL0;
import com.dorvovan.oaf.device.Ryx_ResultVar;
import com.dorvovan.oaf.device.SetSNResult;
import com.dorvovan.oaf.device.ShowMultiLineResult;
import com.dorvovan.oaf.key.CheckKeyResult;
import com.dorvovan.oaf.key.Result1LLVar;
import com.dorvovan.oaf.peripheral.ResultInputAmount;
import com.dorvovan.oaf.peripheral.ResultInputPIN;

import de.greenrobot.event.EventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MPos {
    private Logger log = LoggerFactory.getLogger(this.getClass().getSimpleName());



    /**
     * EventBus finds this method by its onEventBackgroundThread name and calls it off the main
     * thread, which is why the unused warning is suppressed. It receives events only while the
     * instance is registered on the bus.
     */
    @SuppressWarnings("unused")
    public void onEventBackgroundThread(RespondData recvData) {

        byte[] instruction = recvData.getInstruction();
        byte[] receiveData = recvData.getParams();
        // The instruction must have at least two bytes; a shorter array throws at the first
        // comparison below.
        log.debug("get instruction:{}", ByteUtils.byteArray2HexStringWithSpace(instruction));
        log.debug("get receiveData:{}", ByteUtils.byteArray2HexStringWithSpace(receiveData));
        // Only the first two bytes of each code are compared. The checks are independent ifs, not
        // else-ifs, so every command whose first two bytes match the instruction fires in turn.
        if (instruction[0] == PackageUtils.CMD_CARD_CHECK[0] && instruction[1] == PackageUtils.CMD_CARD_CHECK[1]) {
            magCardCheck(receiveData);
        }
        if (instruction[0] == PackageUtils.CMD_ICC_GET_STATE[0] && instruction[1] == PackageUtils.CMD_ICC_GET_STATE[1]) {
            ICCardCheck(receiveData);
        }


        if (instruction[0] == PackageUtils.CMD_ICC_POWER_ON[0] && instruction[1] == PackageUtils.CMD_ICC_POWER_ON[1]) {
            ICCardPowerON(receiveData);
        }
        if (instruction[0] == PackageUtils.CMD_ICC_POWER_OFF[0] && instruction[1] == PackageUtils.CMD_ICC_POWER_OFF[1]) {
            ICCardPowerOFF(receiveData);
        }
        if (instruction[0] == PackageUtils.CMD_ICC_SEND_APDU[0] && instruction[1] == PackageUtils.CMD_ICC_SEND_APDU[1]) {
            ICCardAPDU(receiveData);
        }
        if (instruction[0] == PackageUtils.CMD_GET_HW_VER[0] && instruction[1] == PackageUtils.CMD_GET_HW_VER[1]) {
            getHWVer(receiveData);
        }
        if (instruction[0] == PackageUtils.CMD_GET_BAT[0] && instruction[1] == PackageUtils.CMD_GET_BAT[1]) {
            getBattery(receiveData);
        }
        if (instruction[0] == PackageUtils.CMD_DEVICE_GET_INFO[0] && instruction[1] == PackageUtils.CMD_DEVICE_GET_INFO[1]) {

            getDevInfo(receiveData);
        }
        if (instruction[0] == PackageUtils.CMD_SET_SN[0] && instruction[1] == PackageUtils.CMD_SET_SN[1]) {
            getWriteSNResult(receiveData);
        }


        if (instruction[0] == PackageUtils.CMD_ECHO[0] && instruction[1] == PackageUtils.CMD_ECHO[1]) {
            getEcho(receiveData);
        }


        if (instruction[0] == PackageUtils.CMD_AUTH[0] && instruction[1] == PackageUtils.CMD_AUTH[1]) {
            toAuth(receiveData);
        }

        if (instruction[0] == PackageUtils.CMD_OP_BT[0] && instruction[1] == PackageUtils.CMD_OP_BT[1]) {
            opBT(receiveData);
        }


        if (instruction[0] == PackageUtils.CMD_GET_DEVICE_TIME[0] && instruction[1] == PackageUtils.CMD_GET_DEVICE_TIME[1]) {
            getDeviceTime(receiveData);
        }


        if (instruction[0] == PackageUtils.CMD_CARD_IC_TRACK[0] && instruction[1] == PackageUtils.CMD_CARD_IC_TRACK[1]) {
            IcTrackInfo(receiveData);
        }
        if (instruction[0] == PackageUtils.CMD_SHOW_MULTI_LINE[0] && instruction[1] == PackageUtils.CMD_SHOW_MULTI_LINE[1]) {
            // Success is posted without looking at the reply data.
            EventBus.getDefault().post(new ShowMultiLineResult(true));
        }


        if (instruction[0] == PackageUtils.CMD_TERMINAL_UPDATE_APP_FIRMWARE[0] && instruction[1] == PackageUtils.CMD_TERMINAL_UPDATE_APP_FIRMWARE[1]) {
            EventBus.getDefault().post(new ResultUpdateAppFirmware(receiveData));
        }
        if (instruction[0] == PackageUtils.CMD_DOWNLOAD_FILE[0] && instruction[1] == PackageUtils.CMD_DOWNLOAD_FILE[1]) {
            EventBus.getDefault().post(new ResultVarL0(receiveData));
        }
        if (instruction[0] == PackageUtils.CMD_TERMINAL_SET_PUBLIC_KEY[0] && instruction[1] == PackageUtils.CMD_TERMINAL_SET_PUBLIC_KEY[1]) {
            // Result1LLVar takes the raw bytes, their length and a tag naming which command
            // produced them, so one result type serves several key and terminal configuration
            // replies.
            EventBus.getDefault().post(new Result1LLVar(receiveData, receiveData.length, Result1LLVar.INSTRUCTION.SET_PUBLIC_KEY));
        }
        if (instruction[0] == PackageUtils.CMD_TERMINAL_SET_AID[0] && instruction[1] == PackageUtils.CMD_TERMINAL_SET_AID[1]) {
            EventBus.getDefault().post(new Result1LLVar(receiveData, receiveData.length, Result1LLVar.INSTRUCTION.SET_AID));
        }
        if (instruction[0] == PackageUtils.CMD_DEVICE_UPDATE_MASTER_KEY[0] && instruction[1] == PackageUtils.CMD_DEVICE_UPDATE_MASTER_KEY[1]) {
            EventBus.getDefault().post(new Result1LLVar(receiveData, receiveData.length, Result1LLVar.INSTRUCTION.UPDATE_MASTER_KEY));
        }
        if (instruction[0] == PackageUtils.CMD_DEVICE_UPDATE_ENC_MASTER_KEY[0] && instruction[1] == PackageUtils.CMD_DEVICE_UPDATE_ENC_MASTER_KEY[1]) {
            // The encrypted master key reply reuses the UPDATE_MASTER_KEY tag, so subscribers
            // cannot tell it apart from the plain master key update.
            EventBus.getDefault().post(new Result1LLVar(receiveData, receiveData.length, Result1LLVar.INSTRUCTION.UPDATE_MASTER_KEY));
        }
        if (instruction[0] == PackageUtils.CMD_DEVICE_UPDATE_WORKING_KEY[0] && instruction[1] == PackageUtils.CMD_DEVICE_UPDATE_WORKING_KEY[1]) {
            EventBus.getDefault().post(new Result1LLVar(receiveData, receiveData.length, Result1LLVar.INSTRUCTION.UPDATE_WORKING_KEY));
        }
        if (instruction[0] == PackageUtils.CMD_DEVICE_CHECK_MAC[0] && instruction[1] == PackageUtils.CMD_DEVICE_CHECK_MAC[1]) {
            EventBus.getDefault().post(new Result1LLVar(receiveData, receiveData.length, Result1LLVar.INSTRUCTION.DEVICE_CHECK_MAC));
        }
        if (instruction[0] == PackageUtils.CMD_DEVICE_SET_PK_CERTIFICATE[0] && instruction[1] == PackageUtils.CMD_DEVICE_SET_PK_CERTIFICATE[1]) {
            EventBus.getDefault().post(new Result1LLVar(receiveData, receiveData.length, Result1LLVar.INSTRUCTION.SET_PK_CERTIFICATE));
        }
        if (instruction[0] == PackageUtils.CMD_DEVICE_DESBYTMSKEY[0] && instruction[1] == PackageUtils.CMD_DEVICE_DESBYTMSKEY[1]) {
            EventBus.getDefault().post(new Result1LLVar(receiveData, receiveData.length, Result1LLVar.INSTRUCTION.DEVICE_DESBYTMSKEY));
        }
        if (instruction[0] == PackageUtils.CMD_PBOC_START_PBOC_OPTION[0] && instruction[1] == PackageUtils.CMD_PBOC_START_PBOC_OPTION[1]) {
            EventBus.getDefault().post(new ResultVar(receiveData));
        }
        if (instruction[0] == PackageUtils.CMD_PBOC_SECOND_AUTHORIZE[0] && instruction[1] == PackageUtils.CMD_PBOC_SECOND_AUTHORIZE[1]) {
            EventBus.getDefault().post(new Result0LLVar(receiveData));
        }
        if (instruction[0] == PackageUtils.CMD_TERMINAL_SET_ATTRIBUTE[0] && instruction[1] == PackageUtils.CMD_TERMINAL_SET_ATTRIBUTE[1]) {
            EventBus.getDefault().post(new Result1LLVar(receiveData, receiveData.length, Result1LLVar.INSTRUCTION.TERMINAL_SET_ATTRIBUTE));
        }
        if (instruction[0] == PackageUtils.CMD_DEVICE_CALCULATION_MAC[0] && instruction[1] == PackageUtils.CMD_DEVICE_CALCULATION_MAC[1]) {
            EventBus.getDefault().post(new ResultCalculationMAC(receiveData));
        }
        if (instruction[0] == PackageUtils.CMD_PERIPHERAL_INPUT_PIN[0] && instruction[1] == PackageUtils.CMD_PERIPHERAL_INPUT_PIN[1]) {
            EventBus.getDefault().post(new ResultInputPIN(receiveData));
        }
        if (instruction[0] == PackageUtils.CMD_PERIPHERAL_INPUT_MONEY[0] && instruction[1] == PackageUtils.CMD_PERIPHERAL_INPUT_MONEY[1]) {
            EventBus.getDefault().post(new ResultInputAmount(receiveData));
        }
        if (instruction[0] == PackageUtils.CMD_CHECK_KEY[0] && instruction[1] == PackageUtils.CMD_CHECK_KEY[1]) {
            EventBus.getDefault().post(new CheckKeyResult(receiveData));
        }
        if (instruction[0] == PackageUtils.CMD_PBOC_START_QPBOC_OPTION[0] && instruction[1] == PackageUtils.CMD_PBOC_START_QPBOC_OPTION[1]) {
            EventBus.getDefault().post(new QPbocResult(receiveData));
        }

        if (instruction[0] == PackageUtils.CMD_GET_SN[0] && instruction[1] == PackageUtils.CMD_GET_SN[1]) {
            // The CMD_GET_SN reply is tagged GET_PSAMNO, matching CmdMgr.get_psamNo, which sends
            // this code.
            EventBus.getDefault().post(new Ryx_ResultVar(receiveData, Ryx_ResultVar.INSTRUCTION.GET_PSAMNO));
        }
        if (instruction[0] == PackageUtils.CMD_SET_MAC[0] && instruction[1] == PackageUtils.CMD_SET_MAC[1]) {
            // The CMD_SET_MAC reply is tagged GETMAC, matching CmdMgr.get_calMac, which sends the
            // length-prefixed MAC input under this code.
            EventBus.getDefault().post(new Ryx_ResultVar(receiveData, Ryx_ResultVar.INSTRUCTION.GETMAC));
        }
    }


    //***********************************通用***************************************
    private void opBT(byte[] resp) {
        // Only the first byte of the reply is used; an empty reply throws here.
        BtOp btOp = new BtOp(resp[0]);
        EventBus.getDefault().post(btOp);
    }

    private void toAuth(byte[] resp) {
        AuthInfo authInfo = new AuthInfo(resp);
        EventBus.getDefault().post(authInfo);
    }

    private void getEcho(byte[] respData) {
        EventBus.getDefault().post(new EchoInfo(respData));
    }

    private void getWriteSNResult(byte[] receiveData) {

        SetSNResult setSNResult;
        // Success requires exactly one byte equal to zero: {0x00} gives true, while {0x00, 0x01}
        // or an empty reply gives false.
        if (receiveData.length == 1 && receiveData[0] == (byte) 0x00) {
            setSNResult = new SetSNResult(true);
        } else {
            setSNResult = new SetSNResult(false);
        }
        EventBus.getDefault().post(setSNResult);
    }

    private void getDevInfo(byte[] receiveData) {
        EventBus.getDefault().post(new DeviceInfo(receiveData));
    }

    private void getDeviceTime(byte[] receiveData) {

        EventBus.getDefault().post(new DateTime(receiveData));

    }

    private void getBattery(byte[] receiveData) {
        BatteryInfo batteryInfo = new BatteryInfo();
        // A three-byte reply is read as a two-byte voltage value followed by a state byte; any
        // other length posts a fallback of 0 mV with state 1.
        if (receiveData.length == 3) {
            batteryInfo.setmV(ByteUtils.byte2int(receiveData[0], receiveData[1]));//电量
            batteryInfo.setState(receiveData[2]);
        } else {
            batteryInfo.setmV(0);
            batteryInfo.setState(1);
        }
        EventBus.getDefault().post(batteryInfo);
    }

    private void getHWVer(byte[] receiveData) {
        EventBus.getDefault().post(new HWVer(receiveData));

    }

    private void ICCardAPDU(byte[] receiveData) {
        ApduResult apduResult = new ApduResult(receiveData);
        EventBus.getDefault().post(apduResult);
    }

    private void ICCardPowerOFF(byte[] receiveData) {

    }

    private void ICCardPowerON(byte[] receiveData) {
        PowerOnICCardBean powerOnICCardBean = new PowerOnICCardBean(receiveData);
        EventBus.getDefault().post(powerOnICCardBean);
    }

    private void ICCardCheck(byte[] receiveData) {
        ICCardState iccardState = new ICCardState(receiveData);
        EventBus.getDefault().post(iccardState);
    }

    /**
     * Empty data posts CheckCardError 0x31. Otherwise the first byte selects the event: 0x04 and
     * 0x02 post this MagCardInfo with its card type set to the same code, 0x01 and 0x41 post a
     * fresh MagCardInfo with no type set, and 0x00, 0x11, 0x21, 0x31 and 0x10 post a
     * CheckCardError carrying that code. Any other first byte posts nothing.
     */
    private void magCardCheck(byte[] data) {
        MagCardInfo cardInfo = new MagCardInfo(data);
        if (data.length == 0) {
            EventBus.getDefault().post(new CheckCardError((byte) 0x31));
            return;
        }
        switch (data[0]) {
            case 0x04:
                cardInfo.setCardType(0x04);
                EventBus.getDefault().post(cardInfo);

                break;
            case 0x01:

                EventBus.getDefault().post(new MagCardInfo(data));

                break;
            case 0x41:

                EventBus.getDefault().post(new MagCardInfo(data));

                break;

            case 0x02:

                cardInfo.setCardType(0x02);
                EventBus.getDefault().post(cardInfo);
                break;

            case 0x00:

                EventBus.getDefault().post(new CheckCardError((byte) 0x00));

                break;
            case 0x11:
                EventBus.getDefault().post(new CheckCardError((byte) 0x11));
                break;
            case 0x21:
                EventBus.getDefault().post(new CheckCardError((byte) 0x21));
                break;
            case 0x31:
                EventBus.getDefault().post(new CheckCardError((byte) 0x31));
                break;
            case 0x10:
                EventBus.getDefault().post(new CheckCardError((byte) 0x10));
                break;
        }

    }


    private void IcTrackInfo(byte[] data) {
        IcTrackInfo icTrackInfo = null;
        try {
            // The bytes are passed to IcTrackInfo as a hex string, and any exception it throws
            // while parsing is turned into CheckCardError 0x11.
            icTrackInfo = new IcTrackInfo(ByteUtils.byteArray2HexString(data));
        } catch (Exception e) {
            EventBus.getDefault().post(new CheckCardError((byte) 0x11));
        }
        // Track info is posted only if construction succeeded, so each reply produces either the
        // error or the info, never both.
        if (icTrackInfo != null)
            EventBus.getDefault().post(icTrackInfo);
    }
}
