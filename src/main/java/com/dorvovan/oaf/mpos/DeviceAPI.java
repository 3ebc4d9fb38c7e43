/*
 * Sends mPOS commands as RequestData events on the default EventBus, and runs two chunked
 * transfers that advance on device replies: a whole-package app/firmware upgrade and a file
 * download. Both transfers keep their position in shared fields (fileBean, startReadPoint,
 * packageCount, count_d, df, progress). The start methods reset these fields, and the onEvent
 * handlers move them forward one block per acknowledged reply, so an instance can run only one
 * transfer at a time. Progress goes through process, which is this instance, to onReceiveProcess.
 * Final codes go to onReceiveUpdatePosAppAndFirmware or onReceiveUpdateCore.
 * callBackDeviceInterface must be set before a transfer, because the handlers call it directly.
 */
package com.dorvovan.oaf.mpos;

import android.graphics.Bitmap;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.FileBean;
import com.dorvovan.common.FileOperation;
import com.dorvovan.oaf.apiv2.CallBackDeviceInterface;
import com.dorvovan.oaf.apiv2.RequestDeviceInterface;
import com.dorvovan.oaf.device.IProcess;
import com.dorvovan.oaf.device.MultiLineAttributes;
import com.dorvovan.oaf.device.MultiLineTransBytes;
import com.dorvovan.oaf.device.Param1Var;
import com.dorvovan.oaf.device.PrinterData;
import com.dorvovan.oaf.device.ResultUpdateAppFirmware;
import com.dorvovan.oaf.device.ResultVarL0;
import com.dorvovan.oaf.device.UpdateAppFirmwareBean;
import com.dorvovan.oaf.device.UpdateProgress;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

import oaf.datahub.DatahubInit;
import oaf.datahub.protocol.CmdMgr;
import oaf.datahub.protocol.PackageUtils;
import oaf.datahub.protocol.RequestData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceAPI implements RequestDeviceInterface, IProcess {
	private FileBean fileBean;
	private File file;
	private CallBackDeviceInterface callBackDeviceInterface;
	private UpdateProgress progress;
	/**
	 * Static and made once, so every DeviceAPI shares the one instance that setCallback and unRegister act
	 * on.
	 */
	private static DeviceAPICallBack deviceAPICallBack;
	/**
	 * Progress reports go through updateProgress on this same instance, which forwards them to
	 * callBackDeviceInterface.onReceiveProcess.
	 */
	private IProcess process = this;
	/**
	 * Number of maxLength-byte blocks in the current file, computed as the ceiling of length /
	 * maxLength.
	 */
	private int packageCount = 1;
	/**
	 * Set to 1 when an upgrade starts and stays 1 until its last block is acknowledged with "00",
	 * so it is the value reported on every earlier failure path.
	 */
	private int result = 1;
	/**
	 * Never changed in this class, so every download setup failure reports -1 to
	 * onReceiveUpdateCore.
	 */
	private int state = -1;
	/**
	 * packageCount as a double, so the percentage division is not integer division.
	 */
	private double count_d;
	// 将文件以1024的字节流进行读取
	private int maxLength = 1024;

	/**
	 * Formats percentages to two decimals; the result is parsed back to a double before it goes
	 * into UpdateProgress.
	 */
	private DecimalFormat df;
	// 从文件开头读取
	private int startReadPoint = 1;
	private Logger log;
	/**
	 * Download phase: 1 means the header was sent and the first reply is awaited, 2 means middle
	 * packets are being sent, 3 means the final packet was sent.
	 */
	private int downloadState = 1;

    /**
     * The isRegistered guards keep either subscriber from being registered twice when several
     * instances are built or setCallback repeats the registration.
     */
    public DeviceAPI() {

		if (deviceAPICallBack == null) deviceAPICallBack = new DeviceAPICallBack();
		if(!EventBus.getDefault().isRegistered(deviceAPICallBack)) {
			EventBus.getDefault().register(deviceAPICallBack);
		}
		if(!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		log = LoggerFactory.getLogger(getClass().getSimpleName());
	}
	/**
	 * Also unregisters the shared DeviceAPICallBack, so every DeviceAPI instance stops getting
	 * device-info, battery and OTA callbacks until one is registered again.
	 */
	public void unRegister() {
		EventBus.getDefault().unregister(deviceAPICallBack);
		EventBus.getDefault().unregister(this);
	}

	public void setCallback(CallBackDeviceInterface callBackDeviceInterface) {
		// A null callback unregisters this instance and the shared callback object and keeps the
		// previous callbackDeviceInterface; a later callback registers both again.
		if(callBackDeviceInterface == null) {
			unRegister();
			return;
		}
		this.callBackDeviceInterface = callBackDeviceInterface;
		deviceAPICallBack.setCallback(callBackDeviceInterface);
		if(!EventBus.getDefault().isRegistered(deviceAPICallBack)) {
			EventBus.getDefault().register(deviceAPICallBack);
		}
		if(!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}
	/**
	 * Posting is the only path to the device here: the command bytes and payload go to whichever
	 * subscriber handles RequestData on the default bus.
	 */
	private void writeData(byte[] cmd, byte[] data) {
		EventBus.getDefault().post(new RequestData(cmd,data));

	}
	@Override
	public void requestDeviceInfo() {
		writeData(PackageUtils.CMD_DEVICE_GET_INFO, new byte[]{});
	}

	@Override
	public void requestPosDataAndTime() {
		
	}

	@Override
	public void requestResetMPos() {
		byte[] cmd = PackageUtils.CMD_DEVICE_RESET_MPOS;
		// Unlike the other requests, reset bypasses the bus and goes straight to DatahubInit.
		DatahubInit.getInstance().requestResetMpos(cmd);
	}

	@Override
	public void requestCleanScreen() {

	}

	@Override
	public void onShowMultiLine(MultiLineAttributes params) {
		byte[] data = MultiLineTransBytes.toBytes(params);
		writeData(PackageUtils.CMD_SHOW_MULTI_LINE, data);
	}

	/**
	 * mpos 整包升级(app/firmware)
	 * @param filePath
	 */
	@Override
	public void onUpdatePosAppAndFirmware(String filePath) {
		// Restarts at the first block with result 1, so a new upgrade never continues from a
		// previous one's index nor reports its success.
		this.startReadPoint = 1;
		this.result = 1;
		doUpdatePosAppAndFirmware(filePath);
	}

	/**
	 * 文件下载
	 * @param coreFile
	 * @param mAction 1: 下载文件到POS, 2: 由CmdMgr升级
	 */
	@Override
	public void onUpdateCore(String coreFile, int mAction) {
		// Only actions 1 and 2 do anything; any other value is ignored silently.
		if (mAction == 1) {
			onDownloadFile(208, coreFile);
		} else if (mAction == 2) {
			CmdMgr.getInstance().onUpdateCore(coreFile);
		}
	}

	@Override
	public void onRequestSetDefaultDisplay(String content) {

	}

	@Override
	public void onRequestInitPrinter() {

	}

	@Override
	public void onRequestSetSpacingOfLine(int lengths) {

	}

	@Override
	public void printSetConcentration(int level) {

	}

	@Override
	public void onRequestPrintWriteContent(byte[] buffer, int length) {

	}

	@Override
	public void onRequestSetWriteTextContent(List<PrinterData> datas, String textContent, int fontSize, int align, boolean isBold, boolean isReverse) {

	}

	@Override
	public void onRequestSetWriteBitmapContent(List<PrinterData> datas, Bitmap bitmap, int position) {

	}

	@Override
	public void onRequestStartPrint(List<PrinterData> datas) {

	}

	@Override
	public void onRequestPrintState() {

	}

	@Override
	public void onRequestPrintMovingPaper(int lengths, int mode) {

	}

	@Override
	public void onRequestDownloadFile(int fileType, String filePath) {

	}

	@Override
	public void onRequestBatteryState() {
		writeData(PackageUtils.CMD_GET_BAT, new byte[]{});
	}

	@Override
	public void onRequestSetSn(String sn, String oldSn) {
		//字节数据
		byte[] data;
		byte[] cmd = PackageUtils.CMD_SET_SN_1;
		byte[] snBytes = sn.getBytes();
		int snLength = snBytes.length;
		byte[] oldSnBytes = oldSn.getBytes();
		int oldSnLength = oldSnBytes.length;
		// Layout is [snLen][sn][oldSnLen][oldSn]. For example, sn "AB" and oldSn "XYZ" give 7
		// bytes: data[0]=2, data[1..2]="AB", data[3]=3, data[4..6]="XYZ".
		data = new byte[1 + snLength + 1 + oldSnLength];
		data[0] = (byte) snLength;
		System.arraycopy(snBytes, 0, data, 1, snLength);
		data[snLength + 1] = (byte) oldSnLength;
		System.arraycopy(oldSnBytes, 0, data, snLength + 2, oldSnLength);
		writeData(cmd, data);
	}
	@Override
	public void onRequestGetSn() {
		writeData(PackageUtils.CMD_GET_SN, new byte[]{});
	}

	/**
	 * 整包升级包含了(app/firmware)
	 * @param filePath
	 */
	public void doUpdatePosAppAndFirmware(String filePath) {
		// Without a callback the upgrade does not start and nothing is reported.
		if (callBackDeviceInterface != null) {
			file = new File(filePath);
			progress = new UpdateProgress();
			fileBean = new FileBean();

			try {
				/**
				 * filepath filename filelength
				 */

				fileBean.setFilePath(filePath);
				fileBean.setFileName(file.getName());
				fileBean.setFileLength(FileOperation.getFileSizes(file));
			} catch (Exception e) {
				e.printStackTrace();
				// result is still 1 here, so a size-lookup failure is reported as failure code 1.
				callBackDeviceInterface.onReceiveUpdatePosAppAndFirmware(result);
				return;
			}
			// 包的个数
			packageCount = ((fileBean.getFileLength() - 1) / maxLength + 1);
			log.debug("总包数 {}", packageCount);
			// 包数
			count_d = packageCount;

			// 包数小于10
			if(packageCount < 10) {
				callBackDeviceInterface.onReceiveUpdatePosAppAndFirmware(result);
				return;
			}

			// appfirmw 只能为bin文件
			if(!fileBean.getFileName().endsWith(".bin")){
				callBackDeviceInterface.onReceiveUpdatePosAppAndFirmware(1);
				return;
			}

			df = new DecimalFormat("00.00");
			// The first block goes out with request state 1; the reply handler then sends the
			// rest.
			updatePosAppAndFirmware(1, FileOperation.readFileByRandomAccess(
					fileBean, startReadPoint, maxLength, maxLength));
		}
	}

	/**
	 * Relies on progress, df, fileBean and count_d set by doUpdatePosAppAndFirmware. Each "00"
	 * reply sends the next block: after state 1 it sends state 2, after state 2 it sends state 2
	 * or, for the last block, state 3. A state-3 "00" reply ends the upgrade.
	 */
	public void onEvent(ResultUpdateAppFirmware getUpdateAppFirmwareResult) {
		// A null response, or a response code other than "00", counts as a failure: state 1 is
		// reported, and callback code 1 is sent.
		if(getUpdateAppFirmwareResult == null || !"00".equals(getUpdateAppFirmwareResult.getRespondCode())) {
			progress.setState(1);
			// For example, a failure at block 3 of 20 reports 3/20 × 100 = 15.00, stored as 15.0.
			progress.setProgress(Double.parseDouble(df
					.format(((double) startReadPoint / count_d) * 100)));
			process.updateProgress(progress);
			callBackDeviceInterface.onReceiveUpdatePosAppAndFirmware(1);
			return;
		}

		log.debug("第 i 包, 响应状态, 响应码 {} {} {}", startReadPoint,
				getUpdateAppFirmwareResult.getRespondState(),
				getUpdateAppFirmwareResult.getRespondCode());
		// 请求下载头 0x01
		if (getUpdateAppFirmwareResult.getRespondState() == 1) {
			// 下载文件成功
			if (getUpdateAppFirmwareResult.getRespondCode().equals("00")) {
				// 成功更改进度
				progress.setState(0);
				progress.setProgress(Double.parseDouble(df
						.format(((double) startReadPoint / count_d) * 100)));

				process.updateProgress(progress);
				startReadPoint++;
				updatePosAppAndFirmware(2, FileOperation
						.readFileByRandomAccess(fileBean, startReadPoint,
								maxLength, maxLength));

			}
			// 更新包中间数据
		} else if (getUpdateAppFirmwareResult.getRespondState() == 2) {
			if (getUpdateAppFirmwareResult.getRespondCode().equals("00")) {

				// 成功更改进度
				progress.setState(0);
				progress.setProgress(Double.parseDouble(df
						.format(((double) startReadPoint / count_d) * 100)));
				process.updateProgress(progress);
				startReadPoint++;
				// For example, with packageCount 12, the reply to block 11 increments the index to
				// 12, so block 12 goes out as the final state-3 request.
				if (startReadPoint == packageCount) {
					updatePosAppAndFirmware(3, FileOperation
							.readFileByRandomAccess(fileBean, startReadPoint,
									maxLength, maxLength));
				} else {
					updatePosAppAndFirmware(2, FileOperation
							.readFileByRandomAccess(fileBean, startReadPoint,
									maxLength, maxLength));
				}
			}
			// 更新包尾部数据
		} else if (getUpdateAppFirmwareResult.getRespondState() == 3) {
			if (getUpdateAppFirmwareResult.getRespondCode().equals("00")) {
				// Success is reported only through the progress state 0;
				// onReceiveUpdatePosAppAndFirmware is not called on this path.
				result = 0;
				progress.setState(result);
				progress.setProgress(Double.parseDouble(df
						.format(((double) startReadPoint / count_d) * 100)));
				process.updateProgress(progress);
				return;
			}
		} else {
			// An unknown respond state reports result, which is still 1 at this point, both as
			// progress state and as the final code.
			progress.setState(result);
			progress.setProgress(Double.parseDouble(df
					.format(((double) startReadPoint / count_d) * 100)));
			process.updateProgress(progress);
			callBackDeviceInterface.onReceiveUpdatePosAppAndFirmware(result);
			return;
		}
	}

	/**
	 * The payload is the 2-byte length from int2BCDByteArray(content.length), followed by the bean
	 * content. Both are wrapped in Param1Var under the bean's request state byte.
	 */
	public void updatePosAppAndFirmware(int mState, byte[] fileBuffer) {
		byte[] cmd = PackageUtils.CMD_TERMINAL_UPDATE_APP_FIRMWARE;
		UpdateAppFirmwareBean updateBean = new UpdateAppFirmwareBean(mState,fileBuffer);

		byte[] content = updateBean.getContent();
		byte[] lenAndContent = new byte[content.length + 2];
		byte[] contentLen = ByteUtils.int2BCDByteArray(content.length);
		lenAndContent[0] = contentLen[0];
		lenAndContent[1] = contentLen[1];
		System.arraycopy(content, 0, lenAndContent, 2, content.length);
		Param1Var paramP1 = new Param1Var((byte) updateBean.getRequestState(), lenAndContent);
		writeData(cmd, paramP1.toBytes());
	}

	@Override
	public void updateProgress(UpdateProgress progress) {
		log.debug("update Progress result {} ", progress.getProgress() + "%");
		callBackDeviceInterface.onReceiveProcess(progress);
	}

	//---------------------------------download file--------------------------------------

	public void onDownloadFile(int fileType, String filePath) {
		// Each download starts from the first packet and the header state.
		startReadPoint = 1;
		downloadState = 1;

		file = new File(filePath);
		progress = new UpdateProgress();
		//保留两位小数点
		df = new DecimalFormat("00.00");
		fileBean = new FileBean();

		try {
			fileBean.setFilePath(filePath);
			fileBean.setFileName(file.getName());
			fileBean.setFileLength(FileOperation.getFileSizes(file));
			log.debug("文件大小: {}", FileOperation.getFileSizes(file));
		} catch (Exception e) {
			e.printStackTrace();
			// Setup failures report state, which stays -1.
			callBackDeviceInterface.onReceiveUpdateCore(state);
			return;
		}

		//任务传输包, 文件名设置为20bytes, 长度4bytes, 类型1bytes, 共30bytes
		byte[] fileSor = new byte[30];
		//文件名
		byte[] nameField = new byte[20];

		byte[] name = ByteUtils.string2ASCIIByteArray(fileBean.getFileName());

		byte[] len = ByteUtils.int2ByteArray(fileBean.getFileLength());

		// A name longer than 20 ASCII bytes would overflow nameField, so it is rejected with -1
		// and no header is sent.
		if(name.length > 20) {
			log.debug("下载的文件名称过长");
			callBackDeviceInterface.onReceiveUpdateCore(state);
		} else {
			// 装入文件名字
			System.arraycopy(name,0,nameField,0, name.length);
			int index = 0;
			// 包头
			fileSor[index] = (byte)0x01;
			index++;

			fileSor[index] = 0x00;
			index++;

			//超时时间
			int timeout = 0;
			fileSor[index] = (byte)(timeout >> 8);
			index++;
			fileSor[index] = (byte)timeout;
			index++;

			fileSor[index] = (byte)0x25;
			index++;

			for(int i=0;i<20;i++){
				// 将文件信息复制
				fileSor[index] = nameField[i];
				index++;
			}

			// 文件长度
			for(int j=0;j<4;j++){
				fileSor[index] = len[j];
				index++;
			}

			fileSor[index] = (byte) fileType;
			log.debug("downfile : {}", ByteUtils.byteArray2HexStringWithSpace(fileSor));
			onDownloadFileToPOS(fileSor);
		}

	}

	/**
	 * Phase 1 handles the reply to the header. Phase 2 sends one packet per reply until the last
	 * packet. Phase 3 reads the final result code. Every data packet is [type][sequence
	 * hi][sequence lo][2-byte length][data]: type 0x02 for a middle packet and 0x03 for the final
	 * packet.
	 */
	public void onEvent(ResultVarL0 getDownloadFileResult) {

		if(downloadState == 1) {

			if(getDownloadFileResult == null) {
				progress.setState(1);
				progress.setProgress(Double.parseDouble(df
						.format(((double) startReadPoint / count_d) * 100)));
				process.updateProgress(progress);
				callBackDeviceInterface.onReceiveUpdateCore(1);
				return;
			}

			log.debug("下载开始...............");

			//下载结果返回码
			byte[] backCode = getDownloadFileResult.getVar();
			log.debug("download file result {} ", ByteUtils.byteArray2HexStringWithSpace(backCode));

			//长度为24bytes
			if(backCode.length == 24) {

				// 下载的包不到1024
				if(fileBean.getFileLength() <= maxLength) {
					// The header is accepted only when reply bytes 0 and 2 are both 0x01;
					// otherwise the reply is ignored and nothing is reported.
					if(backCode[0] == (byte)0x01 && backCode[2] == (byte)0x01) {
						byte[] datas = new byte[fileBean.getFileLength() + 5];
						byte[] len = ByteUtils.int2BCDByteArray(fileBean.getFileLength());

						//文件读取进来
						byte[] fileBuffer = FileOperation
								.readFileByByte(fileBean);
						//装入
						//业务id
						datas[0] = 0x03;
						//包序号 byte1 byte2
						datas[1] = (byte) 0x00;
						datas[2] = (byte) 0x01;

						//长度
						datas[3] = len[0];
						datas[4] = len[1];

						// 文件拷贝
						System.arraycopy(fileBuffer, 0, datas, 5, fileBean.getFileLength());

						log.debug("downfile {}", ByteUtils
								.byteArray2HexStringWithSpace(datas));
						onDownloadFileToPOS(datas);
						// 直接跳到3
						downloadState = 3;
						log.debug("下载结束");
					} else {
						return;
					}
				} else {
					//请求设置下载进度
					packageCount = ((fileBean.getFileLength() - 1) / maxLength + 1);
					count_d = packageCount;
					progress.setState(0);

					if(backCode[0] == (byte)0x01 && backCode[2] == (byte)0x01) {
						log.debug("下载中...............");
						byte[] datas = new byte[maxLength + 5];
						byte[] len = ByteUtils.int2BCDByteArray(maxLength);
						//文件读取进来
						byte[] fileBuffer = FileOperation
								.readFileByRandomAccess(fileBean,
										startReadPoint, maxLength);

						// The sequence number is the current 1-based block index, written in two
						// bytes high byte first.
						byte[] nextPack = ByteUtils.short2ByteArrayHigh((short)startReadPoint);

						//业务id
						datas[0] = 0x02;
						//包序号 byte1 byte2
						datas[1] = nextPack[0];
						datas[2] = nextPack[1];

						//长度
						datas[3] = len[0];
						datas[4] = len[1];

						System.arraycopy(fileBuffer, 0, datas, 5, maxLength);

						log.debug("downfile {}",
								ByteUtils.byteArray2HexStringWithSpace(datas));

						//更新进度
						progress.setProgress(Double
								.parseDouble(df
										.format(((double) startReadPoint / count_d) * 100)));
						process.updateProgress(progress);

						onDownloadFileToPOS(datas);
						// 下一包
						startReadPoint++;
						downloadState = 2;
					} else {
						return;
					}
				}
			}
		} else
		//中间包
		if(downloadState == 2) {
			// A null reply, or an error code in byte 3 of a middle packet's reply, ends the download.
			if(getDownloadFileResult == null || getDownloadFileResult.getVar()[3] != 0x00) {
				progress.setState(1);
				process.updateProgress(progress);
				callBackDeviceInterface.onReceiveUpdateCore(getDownloadFileResult == null ? 1 : getDownloadFileResult.getVar()[3]);
				return;
			}

			// 小于总包数
			if (startReadPoint < packageCount) {
				log.debug("下载中...............");
				byte[] datas = new byte[maxLength + 5];
				byte[] len = ByteUtils.int2BCDByteArray(maxLength);
				//文件读取进来
				byte[] fileBuffer = FileOperation.readFileByRandomAccess(fileBean, startReadPoint, maxLength);

				byte[] nextPack = ByteUtils.short2ByteArrayHigh((short)startReadPoint);

				//业务id
				datas[0] = 0x02;
				//包序号 byte1 byte2
				datas[1] = nextPack[0];
				datas[2] = nextPack[1];

				//长度
				datas[3] = len[0];
				datas[4] = len[1];

				System.arraycopy(fileBuffer, 0, datas, 5, maxLength);

				log.debug("downfile {}",ByteUtils.byteArray2HexStringWithSpace(datas));

				// 更新进度
				progress.setProgress(Double
						.parseDouble(df
								.format(((double) startReadPoint / count_d) * 100)));
				process.updateProgress(progress);

				onDownloadFileToPOS(datas);
				// 下一包
				startReadPoint++;

				// 留在2状态
				downloadState = 2;

			} else if(startReadPoint == packageCount) {
				log.debug("下载结束...............");
				// 剩余的包
				int lastPack = fileBean.getFileLength() - (startReadPoint - 1) * maxLength;
				log.debug("最后剩余的长度为：{}", lastPack);

				byte[] datas = new byte[lastPack + 5];
				byte[] len = ByteUtils.int2BCDByteArray(lastPack);
				byte[] fileBuffer = FileOperation.readFileByRandomAccess(fileBean, startReadPoint, lastPack);
				byte[] nextPack = ByteUtils.short2ByteArrayHigh((short)startReadPoint);
				//业务id
				datas[0] = 0x03;
				//包序号 byte1 byte2
				datas[1] = nextPack[0];
				datas[2] = nextPack[1];

				//长度
				datas[3] = len[0];
				datas[4] = len[1];

				System.arraycopy(fileBuffer, 0, datas, 5, lastPack);

				log.debug("downfile {}",ByteUtils.byteArray2HexStringWithSpace(datas));

				// 更新进度
				progress.setProgress(Double
						.parseDouble(df
								.format(((double) startReadPoint / count_d) * 100)));
				process.updateProgress(progress);
				onDownloadFileToPOS(datas);

				//等待此包发送成功
				downloadState = 3;

			}
		} else
		//末包
		if(downloadState == 3) {

			if(getDownloadFileResult == null) {
				progress.setState(1);
				progress.setProgress(Double.parseDouble(df
						.format(((double) startReadPoint / count_d) * 100)));
				process.updateProgress(progress);
				callBackDeviceInterface.onReceiveUpdateCore(1);
				return;
			}

			//下载结果返回码
			byte[] backCode = getDownloadFileResult.getVar();
			log.debug("download file result {} ", ByteUtils.byteArray2HexStringWithSpace(backCode));
			if(backCode[0] == 0x03) {
				if(backCode[3] == 0x00) {
					progress.setState(0);
					log.debug("下载成功");
				} else if(backCode[3] == 0x01) {
					progress.setState(1);
					log.debug("参数错误");
				} else if(backCode[3] == 0x02) {
					progress.setState(1);
					log.debug("命令失败");
				} else if(backCode[3] == 0x03) {
					progress.setState(1);
					log.debug("空间不足");
				} else if(backCode[3] == 0x04) {
					progress.setState(1);
					log.debug("非法命令序列");
				}

				process.updateProgress(progress);
				callBackDeviceInterface.onReceiveUpdateCore(backCode[3]);
			}
		}

	}

	/**
	 * Every download packet, header included, goes out under the same command.
	 */
	public void onDownloadFileToPOS(byte[] datas) {
		writeData(PackageUtils.CMD_DOWNLOAD_FILE, datas);
	}

}
