/*
 * Turns reader-API commands into calls on the ability object of the BLECommandController obtained
 * in the constructor, and packs the device's string and map answers into a CommandReturn. Most
 * device methods first set the static lastResult to null and build a fresh CommandReturn only when
 * the device answers, so a null return means no usable reply. That same static is what
 * getLastResult and the peek and pending methods hand back. statEmvSwiper also reports progress
 * through the CommandStateChangedListener, sending one of the codes 30 to 35 to OnReadCardErr.
 * Times sent to the device are the current local time formatted as yyMMddHHmmss.
 */
package com.cylalix.ryxposapi;

import android.content.Context;
import android.util.Log;

import com.cylalix.device.utils.GPMethods;
import com.cylalix.device.utils.TLV;
import com.cylalix.device.utils.TLVParser;
import com.cylalix.ryxposapi.bluetooth.BLECommandController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 通过BLECommandController向设备发送读卡器命令
 */
public class CommandController {
    /**
     * statEmvSwiper passes these codes to listener.OnReadCardErr. CARD_SUCCESS comes just before
     * OnReadCard, and each of the others goes with one Return_Result value: 31 with 1, 32 with 2,
     * 33 with 3, 34 with 4 and 35 with 5.
     */
    private static final int CARD_SUCCESS = 30;      // 刷卡成功
    private static final int SERVICE_CODE_RESTRICTED = 31;  // 服务码限制
    private static final int CARD_ERROR_RETRY = 32;// 报错且重新刷
    private static final int CARD_GENERAL_FAILURE =33;// 一般性失败
    private static final int NO_RESPONSE =34;// 无响应
    private static final int DEVICE_TIMEOUT =35;
    // Fields
    private String tag = CommandController.class.getSimpleName();
    private Context context;
    private BLECommandController bleController;
    private CommandStateChangedListener listener;
    /**
     * Because this field is static, all CommandController instances share it, and a method that
     * clears it drops the previous result for every reader.
     */
    public static CommandReturn lastResult;

    public CommandController(Context context, CommandStateChangedListener listener) {
        this.context = context;
        this.listener = listener;

        // Every device exchange below goes through bleController.ability.
        this.bleController = BLECommandController.GetInstance(context, null);
    }

    /**
     * 计算MAC。数据长度不小于256时以0x80代替mKeyid。
     *
     * @param mKeyid        传给calculateMac的字节参数
     * @param mCheckDataLen 未使用
     * @param mRanNum       随机数
     * @param mCheckData    参与计算MAC的数据
     */
    public CommandReturn Get_MAC(
            int mKeyid, int mCheckDataLen, byte[] mRanNum,
            byte[] mCheckData) {
        lastResult = null;

        if (mCheckData.length >= 256) {
            mKeyid = 0x80;
        }
        // The int key id is narrowed to a byte, so values above 255 lose their high bits; for
        // example, 0x101 is sent as 0x01.
        HashMap<String, String> macdata = bleController.ability.calculateMac(mCheckData, (byte)mKeyid, mRanNum);
        if (macdata != null) {
            String resultMac = macdata.get("resultMac");
            String generalRandom = macdata.get("generalRandom");
            if (lastResult == null) {
                lastResult = new CommandReturn();
            }
            lastResult.Return_Result = 0;
            // The MAC bytes come from the first eight characters of resultMac followed by the
            // whole generalRandom string, converted by str2bytes. A resultMac shorter than eight
            // characters makes substring throw.
            byte[] macBytes = GPMethods.str2bytes(resultMac.substring(0, 8) + generalRandom);
            lastResult.Return_PSAMMAC = macBytes;
        }
        // If calculateMac returned null, this is null, because lastResult was cleared at the
        // start.
        return lastResult;
    }

    /**
     * * 获取PSAM卡号
     */
    public CommandReturn Get_PsamNo() {
        lastResult = null;
        String cpuSNResult = bleController.ability.getDeviceSN();
        String cpuCSNResult = bleController.ability.getDeviceCSN();
        // Both strings are required; if either is null, the method returns null. They are joined
        // with the SN first and the CSN second before conversion.
        if (cpuSNResult != null && cpuCSNResult != null) {
            if (lastResult == null) {
                lastResult = new CommandReturn();
            }
            lastResult.Return_PSAMNo = GPMethods.str2bytes(cpuSNResult + cpuCSNResult);
        }
        return lastResult;
    }

    /**
     * * 从PSAM卡获取随机数
     */
    public CommandReturn Get_PsamRandom(int mRandomlen) {
        try {
            // With no connection, this returns before lastResult is cleared, so getLastResult
            // still shows the previous call's result.
            if (!bleController.ability.isDeviceConnected()) {
                Log.e(tag, "no connection detected，unable to get random");
                return null;
            }
            lastResult = null;
            byte[] commands = GPMethods.str2bytes("FE84000008");
            Log.i(tag, "prepare to get random");
            // transcommand reports how many bytes of this 300-byte buffer it filled, and a count
            // of zero or less is logged as a timeout.
            byte[] cardReturnInfo = new byte[300];
            int cardReturnlen = bleController.ability.transcommand(commands, commands.length, cardReturnInfo, 3000);
            byte[] realCardReturnInfo;
            if (cardReturnlen > 0) {
                realCardReturnInfo = new byte[cardReturnlen];
                System.arraycopy(cardReturnInfo, 0, realCardReturnInfo, 0, cardReturnlen);
                // The reply must end in 0x90 0x00, or null is returned. The random is then the
                // first mRandomlen bytes of the reply. For example, a 10-byte reply with
                // mRandomlen 8 yields bytes 0 to 7. With mRandomlen 11, arraycopy throws, the
                // catch logs it, and the method returns null.
                if (realCardReturnInfo[cardReturnlen - 2] == (byte) 0x90) {
                    if (realCardReturnInfo[cardReturnlen - 1] == (byte) 0) {
                        byte[] realCardRandom = new byte[mRandomlen];
                        System.arraycopy(realCardReturnInfo, 0, realCardRandom, 0, mRandomlen);
                        if (lastResult == null) {
                            lastResult = new CommandReturn();
                        }
                        lastResult.Return_PSAMRandom = realCardRandom;
                    }
                }
            } else {
                Log.d(tag, "command interaction timeout!");
            }
        } catch (Exception e) {
            Log.e(tag, "error occurs trying to get device CSN");
            e.printStackTrace();
        }
        return lastResult;
    }

    /**
     * 将responseTlv中91标签的数据（补齐或截为20个十六进制字符）追加到result后发送交易响应
     *
     * @param result      前缀数据
     * @param responseTlv 交易响应TLV数据
     * @return 0 on OK, -1 on error
     */
    public int ICTradeResponse(String result, String responseTlv) {
        Log.d(tag, "tradeResponse = " + responseTlv);
        TLVParser tlvParser = new TLVParser(new String[]{
                "84", "9f26", "9f27", "9f10", "9f37", "9f36", "95", "9a", "9c",
                "9f02", "5f2a", "5f34", "82", "9f1a", "9f03", "9f33", "9f34", "9f35",
                "9f1e", "9f09", "9f41", "9b", "50", "91"
        });
        // TLVParser is given only the tags listed above, and tag 91 is the only one read below.
        TLV[] tags = tlvParser.getTLVs(GPMethods.str2bytes(responseTlv));

        String issuerAuthData = "";
        // Every TLV is scanned, so if tag 91 appears more than once, the last one wins.
        for (int i = 0; i < tags.length; i++) {
            if ("91".equalsIgnoreCase(tags[i].getTag())) {
                byte[] issuerAuthBytes = tags[i].getData();
                issuerAuthData = GPMethods.bytesToHexString(issuerAuthBytes);
                // The tag 91 hex is forced to exactly 20 characters. Eight data bytes give 16
                // characters and get four '0's appended; twelve bytes give 24 characters and are
                // cut to the first 20.
                while (issuerAuthData.length() < 20) {
                    issuerAuthData += "0";
                }
                if (issuerAuthData.length() > 20) {
                    issuerAuthData = issuerAuthData.substring(0, 20);
                }
            }
        }
        String tradeResponse = "";
        // issuerAuthData is never null here. Empty means no tag 91 was found, and ten zero bytes
        // are sent instead; 0a is the length 10 matching 20 characters.
        if (issuerAuthData == null || issuerAuthData.length() == 0){
            tradeResponse += "910a00000000000000000000";
        } else {
            tradeResponse += "910a" + issuerAuthData;
        }
        // The caller's result string comes first, followed by the rebuilt 91 TLV.
        String data = result + tradeResponse;
        Log.d(tag, "data = " + data);

        String scriptResult = this.bleController.ability.tradeResponse(data);

        // Only a null answer counts as failure; any non-null string gives 0, whatever it contains.
        if (scriptResult == null) {
            return -1;
        }
        return 0;
    }

    public CommandReturn getMerchantTerminal() {
        lastResult = null;
        String merchantno = null;
        String terminalno = null;
        // getMerTerNum returns a map, and its merchantNum and terminalNum entries are read below.
        HashMap<String, String> merTerNum = this.bleController.ability.getMerTerNum();

        if (merTerNum != null) {
            merchantno = merTerNum.get("merchantNum");
            terminalno = merTerNum.get("terminalNum");
        }
        // A result is always returned, even when getMerTerNum gave null; both fields are then null.
        if(null == lastResult){
            lastResult = new CommandReturn();
        }
        // getBytes uses the platform default charset, so the numbers are stored as the bytes of
        // their characters.
        lastResult.Return_Vendor = merchantno == null ? null : merchantno.getBytes();
        lastResult.Return_TerID = terminalno == null ? null : terminalno.getBytes();
        return lastResult;
    }

    /**
     * This returns the static lastResult without contacting the device, so the value depends only
     * on the last call that set it.
     */
    public CommandReturn peekResultByIndex(int param1) {
        return lastResult;
    }

    public CommandReturn pendingTransactionRead(int param1, int param2, int param3, int param4, byte pbocOnlineFlag, byte[] params, byte[] time , byte[] amount , int param7) {
        return lastResult;
    }

    public CommandReturn pendingOnlineCall(int param1, int param2, int param3, int param4, byte[] params, byte[] param6, int param7) {
        return lastResult;
    }

    public CommandReturn pendingDataRead(int param1, int param2, byte[] param3) {
        return lastResult;
    }

    public CommandReturn swipeCardTracks(int param1, int param2, byte[] mRanNum, int timeout) {
        lastResult = null;
        // Twelve digits, two each for year, month, day, hour, minute and second in the device's
        // local time zone.
        String yyMMddHHmmss = new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault()).format(new Date());

        // The amount is fixed at "0". timeout is narrowed to a byte, so values above 127 turn
        // negative; for example, 200 becomes -56.
        Map swipeResults = this.bleController.ability.swipeCard("0", yyMMddHHmmss, (byte) 0, (byte) timeout, mRanNum);
        if(swipeResults != null) {
            String encTrack2 = (String)swipeResults.get("encTrack2Ex");
            String encTrack3 = (String)swipeResults.get("encTrack3Ex");

            if (lastResult == null) {
                lastResult = new CommandReturn();
            }
            // Only the two encrypted track strings are kept from the swipe result.
            lastResult.Return_Track2 = GPMethods.str2bytes(encTrack2);
            lastResult.Return_Track3 = GPMethods.str2bytes(encTrack3);
        }
        return lastResult;
    }

    public CommandReturn pendingCommand(int param1, int param2, byte[] param3, byte[] param4) {
        return lastResult;
    }

    public CommandReturn pendingBufferRead(int param1, int param2, byte[] param3, byte[] param4, byte[] param5, int param6) {
        return lastResult;
    }

    public CommandReturn unusedResponse(int param1, byte[] param2) {
        return null;
    }

    public CommandReturn updateWorkKeys(int param1, byte[] pik, byte[] mak, byte[] param4) {
        String pikHex = GPMethods.bytesToHexString(pik) ;
        String makHex = GPMethods.bytesToHexString(mak) ;
        // The keys are sent as hex strings with a null first argument. The returned array is read
        // at indexes 1 and 2, so it needs at least three elements.
        boolean[] isUpdate = this.bleController.ability.updateWorkKeys(null, pikHex, makHex);


        // lastResult is not cleared here, so fields from an earlier call remain next to the new
        // Return_Result. The only values written are 0, when both keys were updated, and 12.
        if(null == lastResult) {
            lastResult = new CommandReturn();
        }
        if (isUpdate[1] && isUpdate[2]) {
            lastResult.Return_Result = 0;
        }else {
            lastResult.Return_Result = 12;
        }

        return lastResult;
    }

    public CommandReturn swipeAndGetPin(final int showOrderFlag, byte[] flag_and_cardno, byte[] mRanNum, byte[] pin1 , int timeoutMillis) {
        // The hex of mRanNum goes in swipeCard's first argument, the position where the other
        // callers pass the amount.
        String pin = GPMethods.bytesToHexString(mRanNum) ;
        String yyMMddHHmmss = new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault()).format(new Date());
        if(showOrderFlag != 0 && showOrderFlag != 1){
            Log.d(tag,"");
        }
        // Flag 1 cuts the timeout by 30 before the swipe and then asks for an encrypted PIN block;
        // any other flag only swipes.
        if(showOrderFlag == 1){
            timeoutMillis -= 30;
        }
        this.bleController.ability.swipeCard(pin, yyMMddHHmmss, (byte) 0, (byte) timeoutMillis, flag_and_cardno);

        if(showOrderFlag == 1){
            this.bleController.ability.getEncPinblock(null, (byte)0, flag_and_cardno);
        }

        // Neither device answer is stored, so the return value is whatever lastResult already
        // held.
        return lastResult;
    }

    public CommandReturn pendingStringsRead(int param1, String[] params, int param3) {
        return lastResult;
    }

    public CommandReturn pendingNamedRead(String param1, byte[] param2) {
        return lastResult;
    }

    public CommandReturn pendingFlagRead(boolean param1, boolean param2) {
        return null;
    }

    public CommandReturn pendingBytesRead(byte[] params, int param2) {
        return lastResult;
    }

    public CommandReturn pendingPairRead(byte[] param1, byte[] param2) {
        return lastResult;
    }

    public CommandReturn updateWorkKeysDefault(byte[] pik, byte[] mak, byte[] param3) {
        // Same as updateWorkKeys called with 0 as its first argument.
        return updateWorkKeys(0, pik, mak, param3);
    }

    public void handleRawData(byte[] param1) {
    }

    public CommandReturn getLastResult() {
        return lastResult;
    }

    public CommandReturn pendingIntRead(int param1) {
        return lastResult;
    }

    public CommandReturn pendingBlockRead(int param1, int param2, byte[] param3, int param4) {
        return lastResult;
    }

    public CommandReturn pendingKeyRead(int param1, byte[] param2, byte[] param3, byte[] param4, int param5) {
        return lastResult;
    }

    public CommandReturn pendingBytesReadAlt(byte[] params, int param2) {
        return lastResult;
    }

    public int getStatusCode() {
        return 0;
    }

    public CommandReturn pendingCodeRead(int param1) {
        return lastResult;
    }

    public CommandReturn pendingDataReadAlt(byte[] params, int param2) {
        return lastResult;
    }

    /**
     * Cancels the device layer's current operation and leaves lastResult as it is.
     */
    public void comm_reset() {
        this.bleController.ability.cancel();
    }

    public CommandReturn unusedLookup(int param1) {
        return null;
    }

    public boolean isReady() {
        return false;
    }

    public CommandReturn pendingSlotRead(int param1) {
        return lastResult;
    }

    public void resetState() {
    }

    public CommandReturn peekPendingResult() {
        return lastResult;
    }

    public CommandReturn peekCachedResult() {
        return lastResult;
    }

    public CommandReturn peekStoredResult() {
        return lastResult;
    }

    public CommandReturn statEmvSwiper(int param1, int param2, int param3, int param4, int param5, byte[] params, String amount, byte[] param8, int timeout, CardBuffers param10) {
        lastResult = null;
        // A null amount or one longer than 12 characters returns null before the device is used.
        if (amount == null || amount.length() > 12) {
            return null;
        }


        String yyMMddHHmmss = new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault()).format(new Date());
        // Only param1 0 starts a swipe. Any other value returns null, because lastResult was
        // cleared above.
        if (param1 == 0) {
            Map swipeResults = this.bleController.ability.swipeCard(amount, yyMMddHHmmss, (byte) 0, (byte) timeout, params);
            // The result object exists before the map is checked, so a null swipe answer still
            // returns a CommandReturn with Return_Result 4.
            if(null == lastResult){
                lastResult = new CommandReturn();
            }

            if(null != swipeResults) {

                // errorCode decides the outcome: 9000 means success (0), 8005 or 0011 means retry
                // (2), 9001 or 9002 gives 5, and any other code gives 3.
                if ("9000".equals(swipeResults.get("errorCode"))) {
                    lastResult.Return_Result = 0;

                    // Only cardType "00" takes the magnetic-stripe path; any other value,
                    // including null, goes to the IC branch.
                    if ("00".equals(swipeResults.get("cardType"))) { //刷磁条卡
                        String serviceCode = (String) swipeResults.get("serviceCode");
                        // With a listener, this sends code 31 and returns null, although
                        // lastResult keeps Return_Result 1. Without a listener, reading continues
                        // and the filled result is returned with Return_Result still 1.
                        if (serviceCode.startsWith("2") || serviceCode.startsWith("6")) {
                            lastResult.Return_Result = 1;// 服务码以2或6开头表示芯片卡
                            if (null != listener) {
                                listener.OnReadCardErr(SERVICE_CODE_RESTRICTED);
                                return null;
                            }
                        }
                        String encryCardNo = (String) swipeResults.get("cardNumber");/*卡号*/

                        String encTrack2Ex = (String) swipeResults.get("encTrack2Ex");/*密文轨道二*/
                        String encTrack3Ex = (String) swipeResults.get("encTrack3Ex");/*密文轨道三*/
                        String mRanNum = (String) swipeResults.get("randomNum");/*随机数*/
                        String cardexpiryDate = (String) swipeResults.get("expiryDate");
                        // Return_PSAMTrack joins encrypted tracks 2 and 3 into one string before
                        // conversion, while the IC branch below uses track 2 alone.
                        StringBuilder builder = new StringBuilder();
                        builder.append(encTrack2Ex);
                        builder.append(encTrack3Ex);
                        lastResult.CardType = 0;
                        lastResult.Return_CardNo = encryCardNo;
                        lastResult.Return_Track2 = GPMethods.str2bytes(encTrack2Ex);
                        lastResult.Return_Track3 = GPMethods.str2bytes(encTrack3Ex);
                        lastResult.Return_PSAMRandom = GPMethods.str2bytes(mRanNum);
                        lastResult.cardexpiryDate = GPMethods.str2bytes(cardexpiryDate);
                        lastResult.Return_PSAMTrack = GPMethods.str2bytes(builder.toString());
                    } else {// IC卡
                        String cardNumberEx = (String) swipeResults.get("cardNumber");/**卡号*/
                        String cardSeqNum = (String) swipeResults.get("cardSeqNum");/**卡号序列号*/
                        String track2 = (String) swipeResults.get("encTrack2Ex");
                        String icData = (String) swipeResults.get("icData");
                        String mRanNum = (String) swipeResults.get("randomNum");/*随机数*/
                        String cardexpiryDate = (String) swipeResults.get("expiryDate");
                        lastResult.CardType = 1;
                        lastResult.Return_CardNo = cardNumberEx;
                        lastResult.CardSerial = GPMethods.str2bytes(cardSeqNum);
                        lastResult.Return_Track2 = GPMethods.str2bytes(track2);
                        lastResult.EmvDataInfo = GPMethods.str2bytes(icData);
                        lastResult.Return_PSAMRandom = GPMethods.str2bytes(mRanNum);
                        lastResult.cardexpiryDate = GPMethods.str2bytes(cardexpiryDate);
                        lastResult.Return_PSAMTrack = GPMethods.str2bytes(track2);
                    }
                    // On success, the listener gets code 30 first and then the filled result.
                    if (null != listener) {
                        listener.OnReadCardErr(CARD_SUCCESS);
                        listener.OnReadCard(lastResult);
                    }
                } else if ("8005".equals(swipeResults.get("errorCode")) || "0011".equals(swipeResults.get("errorCode"))) {
                    lastResult.Return_Result = 2;
                    if (null != listener) {
                        listener.OnReadCardErr(CARD_ERROR_RETRY);
                    }
                } else if ("9001".equals(swipeResults.get("errorCode")) || "9002".equals(swipeResults.get("errorCode"))) {
                    lastResult.Return_Result = 5;
                    if (null != listener) {
                        listener.OnReadCardErr(DEVICE_TIMEOUT);
                    }
                } else {
                    lastResult.Return_Result = 3;
                    if (null != listener) {
                        listener.OnReadCardErr(CARD_GENERAL_FAILURE);
                    }
                }
            }else{
                lastResult.Return_Result = 4;
                if (null != listener) {
                    listener.OnReadCardErr(NO_RESPONSE);
                }
            }
        }
        return lastResult;
    }

    public int updateAIDorRID(int type, String value) {
        if(type == 0){
            // Type 0 updates an AID and any other type updates an RID. The method returns 0 when
            // the device reports true and -1 otherwise.
            return this.bleController.ability.updateAID(value) ? 0 : -1;
        }
        return this.bleController.ability.updateRID(value) ? 0 : -1;
    }
}
