package com.dorvovan.oaf.mpos;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.oaf.apiv2.CallBackPeripheralInterface;
import com.dorvovan.oaf.apiv2.RequestPeripheralInterface;

import de.greenrobot.event.EventBus;

import oaf.datahub.protocol.PackageUtils;
import oaf.datahub.protocol.RequestData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds peripheral request frames and posts them as RequestData on the default EventBus. Replies
 * come back through the static PeripheralApiCallBack that all instances share.
 */
public class PeripheralAPI implements RequestPeripheralInterface {
    private static PeripheralApiCallBack callBack;
    private CallBackPeripheralInterface callBackInterface;

     Logger logger = LoggerFactory.getLogger(PeripheralAPI.class);

    /**
     * The static callback holder is made once and shared. The isRegistered check keeps it from
     * being registered twice.
     */
    public PeripheralAPI() {
        if (callBack == null) callBack = new PeripheralApiCallBack();
        if (!EventBus.getDefault().isRegistered(callBack)) {
            EventBus.getDefault().register(callBack);
        }
    }

    /**
     * This is static, so it unregisters the shared holder, for every instance.
     */
    public static void unRegister() {
        EventBus.getDefault().unregister(callBack);
    }

    /**
     * A null listener unregisters the shared holder instead of storing null. A later non-null
     * listener registers it again.
     */
    public void setCallback(CallBackPeripheralInterface cbi) {
        if (cbi == null) {
            unRegister();
            return;
        }
        callBackInterface = cbi;

        callBack.setCallback(cbi);
        if (!EventBus.getDefault().isRegistered(callBack)) {
            EventBus.getDefault().register(callBack);
        }
    }

    private void writeData(byte[] cmd, byte[] data) {
        EventBus.getDefault().post(new RequestData(cmd, data));
    }

    /**
     * Keeps only the last four characters readable for logging. For example, "6222021234567890"
     * becomes "************7890". Strings of four characters or fewer are returned unmasked.
     */
    private static String maskAccount(String accountNo) {
        if (accountNo == null) {
            return "null";
        }
        int keep = Math.min(4, accountNo.length());
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < accountNo.length() - keep; i++) {
            sb.append('*');
        }
        return sb.append(accountNo.substring(accountNo.length() - keep)).toString();
    }

    /**
     * 请求指定输入密码
     *
     * @param timeout      交互的超时时间 [短整型]
     * @param pinBlockType pin密文类型
     * @param pinLen       密码的长度 [字符型]
     * @param keyIndex     密钥索引  (0：会话密钥索引 1～100：主密钥索引 0xFF：不加密，输出明文)[字符型]
     * @param androidKeyIndex        Android密钥索引 [字符型]
     * @param accountNo    账号   [可以为空]
     */
    @Override
    public void requestAppointInputPIN(int timeout, int pinBlockType, int pinLen, int keyIndex,  int androidKeyIndex, String accountNo) {
        byte[] local_accountNo = accountNo == null ? null : ByteUtils.string2ASCIIByteArray(accountNo);
        // Only the masked account reaches the log.
        logger.info("cardnumber --->" + maskAccount(accountNo));
        requestAppointInputPIN(timeout,pinBlockType,pinLen,keyIndex,androidKeyIndex,local_accountNo);
    }

    /**
     * 请求指定输入密码
     *
     * @param timeout      交互的超时时间 [短整型]
     * @param pinBlockType pin密文类型
     * @param pinLen       密码的长度 [字符型]
     * @param keyIndex     密钥索引  (0：会话密钥索引 1～100：主密钥索引 0xFF：不加密，输出明文)[字符型]
     * @param androidKeyIndex        Android密钥索引 [字符型]
     * @param accountNo    账号   [可以为空]
     */
    @Override
    public void requestAppointInputPIN(int timeout, int pinBlockType, int pinLen, int keyIndex, int androidKeyIndex, byte[] accountNo) {
        // The frame is always 25 bytes: [0..1] timeout, [2] PIN block type, [3] PIN length, [4]
        // key index, [5..24] account.
        byte[] cmd = PackageUtils.CMD_PERIPHERAL_INPUT_PIN;
        byte[] data = new byte[25];
        // The timeout is cast to short before encoding, so values above 32767 wrap.
        byte[] timeoutBytes = ByteUtils.short2ByteArrayHigh((short) timeout);
        data[0] = timeoutBytes[0];
        data[1] = timeoutBytes[1];
        data[2] = (byte) pinBlockType;
        data[3] = (byte) pinLen;
        data[4] = (byte) keyIndex;
        // The account is truncated or zero-padded to exactly 20 bytes. A 16-byte account fills
        // data[5..20] and leaves data[21..24] zero; no account (null) leaves all 20 zero.
        byte[] account = new byte[20];
        if (accountNo != null) System.arraycopy(accountNo, 0, account, 0, Math.min(20, accountNo.length));
        System.arraycopy(account, 0, data, 5, 20);
        // Only the leading header bytes are hex-logged, which keeps the account field out of the
        // log.
        logger.info("Peripheralapi send --->" + ByteUtils.getHexString(data, 0, 4));

        writeData(cmd, data);

    }

    /**
     * 请求指定输入金额
     *
     * @param timeout  交互的超时时间 [短整型]
     * @param type     金额类型
     * @param len      金额的长度 [字符型]
     * @param keyIndex Android密钥索引 [字符型]
     * @param timeout2 未使用
     */
    @Override
    public void requestAppointInputAmount(int timeout, int type, int len, int keyIndex, int timeout2) {
        // The frame is 5 bytes: timeout (two bytes), amount type, length and key index. timeout2
        // is not sent.
        byte[] cmd = PackageUtils.CMD_PERIPHERAL_INPUT_MONEY;
        byte[] data = new byte[5];
        byte[] timeoutBytes = ByteUtils.short2ByteArrayHigh((short)timeout);
        data[0] = timeoutBytes[0];
        data[1] = timeoutBytes[1];
        data[2] = (byte) type;
        data[3] = (byte) len;
        data[4] = (byte) keyIndex;
        logger.info("msg send--->"+ ByteUtils.getHexString(data, 0, data.length - 1));

        writeData(cmd, data);
    }


}
