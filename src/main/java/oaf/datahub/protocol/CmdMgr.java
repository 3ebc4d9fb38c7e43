/*
 * Singleton that turns device operations into outbound commands: each public method builds a
 * parameter byte array and posts it with a PackageUtils command code as a RequestData on the
 * default EventBus. Firmware update is the one exception and is handed directly to
 * OtaUpdateManager. Replies come back separately as RespondData events, which MPos matches on the
 * same command codes.
 */
package oaf.datahub.protocol;

import android.util.Log;

import com.dorvovan.common.ByteUtils;

import de.greenrobot.event.EventBus;

import oaf.datahub.aio.OtaUpdateManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CmdMgr {


    private static CmdMgr ourInstance = new CmdMgr();

    private Logger log = LoggerFactory.getLogger(this.getClass().getSimpleName());

    public static CmdMgr getInstance() {
        return ourInstance;
    }

    private CmdMgr() {

    }

    /**
     * 发送至设备的指令
     *
     * @param instruction 指令
     * @param params      后续参数
     */
    private void writeData(byte[] instruction, byte[] params) {

        // Sending is fire-and-forget: the method returns once the event is posted, and the
        // device's reply arrives later as a separate event.
        EventBus.getDefault().post(new RequestData(instruction, params));

    }

    //***********************************通用***************************************

    /**
     * 下电
     */
    public void powerOffIC() {
        // Power-off is the only command here that carries a one-byte parameter; the other query
        // commands send an empty array.
        byte[] paramters = new byte[]{0x00}; //数据
        writeData(PackageUtils.CMD_ICC_POWER_OFF, paramters);
    }


    public void getDevInfo() {
        writeData(PackageUtils.CMD_DEVICE_GET_INFO, new byte[0]);
    }

    public void getHWVer() {
        writeData(PackageUtils.CMD_GET_HW_VER, new byte[0]);
    }

    public void getBat() {
        writeData(PackageUtils.CMD_GET_BAT, new byte[0]);
    }

    /**
     * 写入SN
     *
     * @param sn 入SN
     */
    public void setSN(String sn) {
        // getBytes uses the platform default charset, and a null sn throws before anything is
        // posted.
        writeData(PackageUtils.CMD_SET_SN, sn.getBytes());
    }

    public void echo(byte[] data) {
        writeData(PackageUtils.CMD_ECHO, data);
    }

    public void getDeviceTime() {
        writeData(PackageUtils.CMD_GET_DEVICE_TIME, new byte[0]);
    }

    public void opBT(boolean isON, String mac) {
        // Layout is one on/off flag byte followed by six MAC bytes; for example
        // "AA:BB:CC:DD:EE:FF" loses its colons, becomes 12 hex characters, decodes to 6 bytes and
        // fills data[1..6].
        byte[] data = new byte[7];
        data[0] = (byte) (isON ? 1 : 0);
        mac = mac.replace(":", "");
        byte[] macByte = ByteUtils.hexString2ByteArray(mac);
        // Exactly six bytes are copied, so a MAC that decodes to fewer than six bytes throws here
        // and nothing is sent.
        System.arraycopy(macByte, 0, data, 1, 6);
        writeData(PackageUtils.CMD_OP_BT, data);
    }

    public void auth(String address) {
        final byte[] data = ByteUtils.string2ASCIIByteArray("XGDPOS-K100");

        Log.e("Auth", ByteUtils.byteArray2HexStringWithSpace(data));
        writeData(PackageUtils.CMD_AUTH, data);
    }

    public void onUpdateCore(String path) {
        // Bypasses writeData, so no RequestData event is posted for the update.
        OtaUpdateManager.getInstance().startUpdate(path);
    }

    public void get_psamNo() {
        writeData(PackageUtils.CMD_GET_SN, new byte[0]);
    }

    public void get_calMac(byte[] macData) {
        // A null argument sends nothing and reports nothing.
        if (macData != null) {
            log.debug("data length {}", macData.length);
            byte[] buffer = new byte[macData.length + 2];
            // Only the first two bytes of the BCD-encoded length are used, giving a two-byte
            // length prefix followed by the MAC input bytes.
            byte[] bcdLength = ByteUtils.int2BCDByteArray(macData.length);
            buffer[0] = bcdLength[0];
            buffer[1] = bcdLength[1];
            log.debug("buffer[0] , buffer[1] {},{}", buffer[0], buffer[1]);


            System.arraycopy(macData, 0, buffer, 2, macData.length);
            log.debug("buffer length {}", buffer.length);


            writeData(PackageUtils.CMD_SET_MAC, buffer);
        }
    }

}
