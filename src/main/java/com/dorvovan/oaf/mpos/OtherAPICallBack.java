/*
 * OtherAPICallBack is a main-thread EventBus subscriber for ResultVarL0 replies that, on an
 * accepting reply, sends the whole file in one pass. A file of 1024 bytes or fewer goes out as a
 * single 0x03 packet. A larger file is split into 1024-byte 0x02 packets plus a final 0x03 packet,
 * all posted back to back without waiting for replies in between. A reply starting with 0x03
 * reports its status byte to the interface, and a null reply reports 0x01. setFileBean and
 * setCallback must both run before a reply arrives, since fileBean and the interface are used
 * without null checks.
 */
package com.dorvovan.oaf.mpos;

import android.util.Log;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.FileBean;
import com.dorvovan.common.FileOperation;
import com.dorvovan.oaf.apiv2.CallBackOtherInterface;
import com.dorvovan.oaf.device.ResultVarL0;

import de.greenrobot.event.EventBus;

import oaf.datahub.protocol.PackageUtils;
import oaf.datahub.protocol.RequestData;

public class OtherAPICallBack {

    /**
     * Set through setCallback and used for every status report, including the null-reply case.
     */
    private CallBackOtherInterface callBackOtherInterface;

    // 写数据
    private void writeData(byte[] cmd, byte[] params){
        EventBus.getDefault().post(new RequestData(cmd, params));

    }

    public void setCallback(CallBackOtherInterface callBackOtherInterface){
        this.callBackOtherInterface = callBackOtherInterface;
    }


    public void onEventMainThread(ResultVarL0 downloadResult) {
        // String concatenation prints the array reference here, not its bytes.
        Log.i("UpdateCore result:", (downloadResult != null ? downloadResult.getVar() : null) + "");
        if (downloadResult != null) {
            byte[] resArr = downloadResult.getVar();
            // 正常的应答是24个字节长度

            if (resArr.length == 24) {

                // fileBean must already be set by setFileBean. A 700-byte file, for example,
                // produces one 705-byte packet.
                if (fileBean.getFileLength() <= 1024) {
                    if (resArr[0] == 0x01 && resArr[2] == 0x01) {
                        // 升级包总长度 + 头部总长度
                        byte[] singlePzdata = new byte[fileBean
                                .getFileLength() + 5];
                        // 不包含头部的升级包总长度
                        byte[] singlePzLength = ByteUtils
                                .int2BCDByteArray(fileBean.getFileLength());

                        // 升级包数据
                        byte[] singlePzBytes = FileOperation
                                .readFileByByte(fileBean);

                        singlePzdata[0] = 0x03;

                        singlePzdata[1] = 0x00;
                        singlePzdata[2] = 0x01;

                        // 不包含头部的升级包总长度
                        singlePzdata[3] = singlePzLength[0];
                        singlePzdata[4] = singlePzLength[1];

                        System.arraycopy(singlePzBytes, 0, singlePzdata, 5,
                                fileBean.getFileLength());
                        writeData(PackageUtils.CMD_DOWNLOAD_FILE, singlePzdata);
                    }
                } else {
                    // 按1024每包进行包的分发
                    int packageCount = ((fileBean.getFileLength() - 1) / 1024) + 1;

                    if (resArr[0] == 0x01 && resArr[2] == 0x01) {
                        // Packets 1 to packageCount-1 carry 1024 bytes with type 0x02, and the
                        // last carries the remainder with type 0x03. For 2500 bytes, i=1 and i=2
                        // are full and i=3 carries 452 bytes. All are posted in this loop, unlike
                        // OtherAPI, which sends one packet per reply.
                        for (int i = 1; i <= packageCount; i++) {
                            if (i == packageCount) {
                                // 最后一包的长度
                                int lastPzLength = fileBean.getFileLength()
                                        - (1024 * (i - 1));
                                // 升级包总长度 + 头部总长度
                                byte[] singlePzdata = new byte[lastPzLength + 5];
                                // 不包含头部的升级包总长度
                                byte[] singlePzLength = ByteUtils
                                        .int2BCDByteArray(lastPzLength);
                                // 升级包数据
                                byte[] singlePzBytes = FileOperation
                                        .readFileByRandomAccess(fileBean, i,
                                                lastPzLength);

                                // The sequence number equals the loop index i.
                                byte[] seqNo = ByteUtils
                                        .short2ByteArrayHigh((short) i);

                                // 结束包数据头
                                singlePzdata[0] = 0x03;

                                singlePzdata[1] = seqNo[0];
                                singlePzdata[2] = seqNo[1];

                                // 不包含头部的升级包总长度
                                singlePzdata[3] = singlePzLength[0];
                                singlePzdata[4] = singlePzLength[1];

                                System.arraycopy(singlePzBytes, 0,
                                        singlePzdata, 5, lastPzLength);

                                writeData(PackageUtils.CMD_DOWNLOAD_FILE, singlePzdata);
                            } else {
                                // 升级包总长度 + 头部总长度
                                byte[] singlePzdata = new byte[1024 + 5];
                                // 不包含头部的升级包总长度
                                byte[] singlePzLength = ByteUtils
                                        .int2BCDByteArray(1024);

                                // 升级包数据
                                byte[] singlePzBytes = FileOperation
                                        .readFileByRandomAccess(fileBean, i,
                                                1024);

                                // Middle packets use the same sequence scheme, with i running from
                                // 1 up to packageCount-1.
                                byte[] seqNo = ByteUtils
                                        .short2ByteArrayHigh((short) i);

                                singlePzdata[0] = 0x02;

                                singlePzdata[1] = seqNo[0];
                                singlePzdata[2] = seqNo[1];

                                // 不包含头部的升级包总长度
                                singlePzdata[3] = singlePzLength[0];
                                singlePzdata[4] = singlePzLength[1];

                                System.arraycopy(singlePzBytes, 0, singlePzdata,
                                        5, 1024);

                                writeData(PackageUtils.CMD_DOWNLOAD_FILE, singlePzdata);           // 将当前的包发送出去
                            }
                        }
                    }
                }

                // This is checked on the same reply after any sending. An accepting reply starts
                // with 0x01, so only a separate status reply reaches here. The branches are empty,
                // and every status value is forwarded.
                if (resArr[0] == 0x03) {
                    if (resArr[3] == 0) {

                    } else if (resArr[3] == 1) {

                    } else if (resArr[3] == 2) {

                    } else if (resArr[3] == 3) {

                    } else if (resArr[3] == 4) {

                    } else {

                    }



                    callBackOtherInterface.onReceiveDownloadFile(resArr[3]);
                }
            }
        }else{
            // A null reply reports 0x01, the same code OtherAPI reports for a null reply.
            callBackOtherInterface.onReceiveDownloadFile(0x01);
        }
    }

    /**
     * 文件信息
     */
    private FileBean fileBean;
    /**
     * Must be called before the header reply arrives, because onEventMainThread reads the file
     * length from fileBean.
     */
    public void setFileBean(FileBean bean) {
        fileBean = bean;
    }

}
