/*
 * Every call returns void, and any reply arrives later on CallBackDeviceInterface. That interface
 * has methods only for device info, the multi-line display, battery state, update progress and
 * update results. Requests outside those groups get no callback of their own there.
 */
package com.dorvovan.oaf.apiv2;

import android.graphics.Bitmap;

import com.dorvovan.oaf.device.MultiLineAttributes;
import com.dorvovan.oaf.device.PrinterData;

import java.util.List;

/**
 * Device requests to the reader; results come back on CallBackDeviceInterface.
 */
public interface RequestDeviceInterface {
    void requestDeviceInfo();
    void requestPosDataAndTime();
    void requestResetMPos();
    void requestCleanScreen();
    void onShowMultiLine(MultiLineAttributes params);
    void onUpdatePosAppAndFirmware(String filePath);
    void onUpdateCore(String coreFile, int mAction);
    void onRequestSetDefaultDisplay(String content);
    void onRequestInitPrinter();
    void onRequestSetSpacingOfLine(int lengths);
    void printSetConcentration(int level);
    void onRequestPrintWriteContent(byte[] buffer, int length);
    /**
     * Font size, alignment, bold and reverse are passed with each text, so each piece of text is
     * styled on its own.
     */
    void onRequestSetWriteTextContent(List<PrinterData> datas, String textContent, int fontSize, int align, boolean isBold, boolean isReverse);
    void onRequestSetWriteBitmapContent(List<PrinterData> datas, Bitmap bitmap, int position);
    void onRequestStartPrint(List<PrinterData> datas);
    void onRequestPrintState();
    void onRequestPrintMovingPaper(int lengths, int mode);
    void onRequestDownloadFile(int fileType, String filePath);
    void onRequestBatteryState();
    void onRequestSetSn(String sn, String oldSn);
    void onRequestGetSn();
}
