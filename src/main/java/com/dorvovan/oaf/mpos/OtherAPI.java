/*
 * OtherAPI sends a file to the device as a reply-driven state machine. onDownloadFile posts a
 * 30-byte header request, and onEvent then advances downloadState on each ResultVarL0 reply. State
 * 1 waits for the header to be accepted, then sends either the whole small file as one packet or
 * the first 1024-byte packet. State 2 sends each next packet, ending with the last one. State 3
 * reads the final status. The download position fields persist between events, so only one
 * download can run at a time. Once setCallback registers OtherAPICallBack, that handler receives
 * the same ResultVarL0 replies too.
 */
package com.dorvovan.oaf.mpos;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.FileBean;
import com.dorvovan.common.FileOperation;
import com.dorvovan.oaf.apiv2.CallBackOtherInterface;
import com.dorvovan.oaf.apiv2.RequestOtherInterface;
import com.dorvovan.oaf.device.ResultVarL0;
import com.dorvovan.oaf.other.GetRecord;
import com.dorvovan.oaf.other.WriteRecord;

import de.greenrobot.event.EventBus;

import java.io.File;

import oaf.datahub.protocol.PackageUtils;
import oaf.datahub.protocol.RequestData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OtherAPI implements RequestOtherInterface {

	/**
	 * Registered on EventBus only by setCallback, not by the constructor.
	 */
	private OtherAPICallBack mCallBack = new OtherAPICallBack();
	private CallBackOtherInterface callBackOtherInterface;
	private Logger log;

	public OtherAPI() {
		// onEvent, having no thread suffix, is delivered on the thread that posted the reply.
		EventBus.getDefault().register(this);
		log = LoggerFactory.getLogger(OtherAPI.class);
	}

	/**
	 * 解注册相关事件
	 *
	 */
	public void unRegister() {
		EventBus.getDefault().unregister(this);
		EventBus.getDefault().unregister(mCallBack);
	}

	private void writeData(byte[] cmd, byte[] params) {
		EventBus.getDefault().post(new RequestData(cmd, params));
	}

	public void setCallback(CallBackOtherInterface callBackOtherInterface) {
		if (callBackOtherInterface == null) {
			// Unregisters both subscribers but keeps the old interface stored, so the download
			// state machine stops receiving replies.
			unRegister();
			return;
		}

		this.callBackOtherInterface = callBackOtherInterface;
		mCallBack.setCallback(callBackOtherInterface);
		if (!EventBus.getDefault().isRegistered(mCallBack)) {
			EventBus.getDefault().register(mCallBack);
		}
		// Re-registers this instance if an earlier null setCallback or unRegister removed it.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public void requestDownloadFile(int downfileMode, String fileName) {

		onDownloadFile(downfileMode, fileName);
	}

	// 分包数量
	private int packageCount = 1;
	// 读写的开始位置
	private int startReadPoint = 1;
	// 读写的长度，默认是1024
	private int maxLength = 1024;
	// 默认下载状态为请求
	private int downloadState = 1;

	
	   /**
     * 文件信息
     */
    private FileBean fileBean;
    /**
     * 文件
     */
    private File file;
    
    /**
     * -1 is the status reported when the file size can't be read or the name is too long; the
     * shown code never changes it.
     */
    private int state = -1;

	/**
	 * 传送更新文件
	 * @param filePath
	 *            --- 文件路径。
	 */
	public void onDownloadFile(int downfileMode, String filePath) {
		// Each download starts from the first packet and the header state.
		startReadPoint = 1;
		// Without this reset, a new download would continue the packet numbering and state left by
		// the previous one.
		downloadState = 1;

		file = new File(filePath);
		
		fileBean = new FileBean();
		// setCallback must have been called beforehand, because this failure path calls the
		// interface directly.
		try {
			fileBean.setFilePath(filePath);
			fileBean.setFileName(file.getName());
			fileBean.setFileLength(FileOperation.getFileSizes(file));
			log.debug("文件大小: {}",FileOperation.getFileSizes(file));
		} catch (Exception e) {
			e.printStackTrace();
			callBackOtherInterface.onReceiveDownloadFile(state);
			return;
		} 
		

		// Layout is bytes 0-3 fixed (01 00 00 00), byte 4 the type, bytes 5-24 the name, bytes
		// 25-28 the first four bytes of the length, and byte 29 the mode, 30 bytes in all.
		byte[] downfile = new byte[30];

		// downfileMode: 传输模式
		// 文件名: 上载更新文件时支持，下载资源文件不支持，可填写空格字符代替。
		byte[] nameField = new byte[20];

		// 数据总长度
		byte[] totalLength = null;
		
		byte[] fileNameBt = ByteUtils.string2ASCIIByteArray(fileBean.getFileName());
		totalLength = ByteUtils.int2ByteArray(fileBean.getFileLength());
		
		// A name of 20 bytes or fewer is zero-padded in nameField. A longer name is rejected
		// before anything is sent.
		if (fileNameBt.length > 20) {
			log.debug("下载的文件名称过长");
			callBackOtherInterface.onReceiveDownloadFile(state);
			return;
		}
		
		System.arraycopy(fileNameBt, 0, nameField, 0, fileNameBt.length);

		downfile[0] = 0x01;
		downfile[1] = 0x00;
		downfile[2] = 0x00;
		downfile[3] = 0x00;

		// 资源文件的类型
		downfile[4] = 0x25;

		int k = 5;

		for (int i = 0; i < 20; i++) {
			downfile[k++] = nameField[i];
		}

		for (int i = 0; i < 4; i++) {
			downfile[k++] = totalLength[i];
		}

		downfile[k++] = (byte) downfileMode;

		log.debug("downfile : {}" , ByteUtils.byteArray2HexStringWithSpace(downfile));

		
		onDownloadFileToPOS(downfile);
	}

	public void onEvent(ResultVarL0 downloadResult) {
		// State 1 expects the reply to the header. A reply that is not 24 bytes or lacks 0x01 in
		// bytes 0 and 2 is ignored, and the state stays 1.
		if (downloadState == 1) {
			if (downloadResult == null) {
				callBackOtherInterface.onReceiveDownloadFile(0x01);
				return;
			}

			log.debug("下载开始...............");
			byte[] resArr = downloadResult.getVar();
			log.debug("download file result {} ", ByteUtils.byteArray2HexStringWithSpace(resArr));

			if (resArr.length == 24) {
				// For example, a 500-byte file goes out as one 505-byte packet with type 0x03,
				// sequence 0x0001 and a BCD length, and the machine then jumps straight to state
				// 3.
				if (fileBean.getFileLength() <= maxLength) {					// 文件长度小于等于1024，直接下载
					if (resArr[0] == 0x01 && resArr[2] == 0x01) {
						// 升级包总长度 + 头部总长度
						byte[] singlePzdata = new byte[fileBean.getFileLength() + 5];
						// 不包含头部的升级包总长度
						byte[] singlePzLength = ByteUtils.int2BCDByteArray(fileBean.getFileLength());
						// 升级包数据
						byte[] singlePzBytes = FileOperation.readFileByByte(fileBean);

						singlePzdata[0] = 0x03;

						singlePzdata[1] = 0x00;
						singlePzdata[2] = 0x01;

						// 不包含头部的升级包总长度
						singlePzdata[3] = singlePzLength[0];
						singlePzdata[4] = singlePzLength[1];

						System.arraycopy(singlePzBytes, 0, singlePzdata, 5,
								fileBean.getFileLength());

						log.debug("downfile {}" , ByteUtils.byteArray2HexStringWithSpace(singlePzdata));

						onDownloadFileToPOS(singlePzdata);
						downloadState = 3;
						log.debug("下载结束");
					}
				} else {
					// 按1024每包进行包的分发
					packageCount = ((fileBean.getFileLength() - 1) / maxLength) + 1;
					// packageCount is length/1024 rounded up. 2500 bytes gives 3 packets of 1024,
					// 1024 and 452. An exact multiple such as 2048 gives 2, the last one full.
					if (resArr[0] == 0x01 && resArr[2] == 0x01) {
						log.debug("下载中...............");

						// 升级包总长度 + 头部总长度
						byte[] singlePzdata = new byte[maxLength + 5];
						// 不包含头部的升级包总长度
						byte[] singlePzLength = ByteUtils.int2BCDByteArray(maxLength);
						// 升级包数据
						byte[] singlePzBytes = FileOperation.readFileByRandomAccess(fileBean, startReadPoint, maxLength);

						// The sequence number is the packet number, 1 for the first packet, in two
						// bytes.
						byte[] seqNo = ByteUtils.short2ByteArrayHigh((short) startReadPoint);

						singlePzdata[0] = 0x02;

						singlePzdata[1] = seqNo[0];
						singlePzdata[2] = seqNo[1];

						// 不包含头部的升级包总长度
						singlePzdata[3] = singlePzLength[0];
						singlePzdata[4] = singlePzLength[1];

						System.arraycopy(singlePzBytes, 0, singlePzdata, 5, maxLength);

						log.debug("downfile {}" , ByteUtils.byteArray2HexStringWithSpace(singlePzdata));

						onDownloadFileToPOS(singlePzdata);
						// After the first packet, startReadPoint is 2, the number of the next
						// packet to send.
						startReadPoint += 1;
						// In state 2 each reply without an error code sends the next packet.
						downloadState = 2;
					}
				}
			}
		} else if (downloadState == 2) {
			// A null reply, or an error code in byte 3 of a middle packet's reply, ends the download.
			if (downloadResult == null || downloadResult.getVar()[3] != 0) {
				// This reads byte 3 without checking the reply length, and the error code or 0x01
				// is reported without resetting downloadState.
				callBackOtherInterface.onReceiveDownloadFile(downloadResult == null ? 0x01 : downloadResult.getVar()[3]);
				return;
			}
			// Tracing a 2500-byte file (3 packets): startReadPoint is 2 after the first packet, so
			// 2 < 3 sends the second full packet. On the next reply, 3 == 3 sends the last packet.
			// For 2048 bytes, packageCount is 2, so the first reply in state 2 already goes to the
			// last-packet branch.
			if (startReadPoint < packageCount) {
				log.debug("下载中...............");

				// 升级包总长度 + 头部总长度
				byte[] singlePzdata = new byte[maxLength + 5];
				// 不包含头部的升级包总长度
				byte[] singlePzLength = ByteUtils.int2BCDByteArray(maxLength);
				// 升级包数据
				byte[] singlePzBytes = FileOperation.readFileByRandomAccess(
						fileBean, startReadPoint, maxLength);

				byte[] seqNo = ByteUtils.short2ByteArrayHigh((short) startReadPoint);

				singlePzdata[0] = 0x02;

				singlePzdata[1] = seqNo[0];
				singlePzdata[2] = seqNo[1];

				// 不包含头部的升级包总长度
				singlePzdata[3] = singlePzLength[0];
				singlePzdata[4] = singlePzLength[1];

				System.arraycopy(singlePzBytes, 0, singlePzdata, 5, maxLength);

				log.debug("downfile {}" , ByteUtils.byteArray2HexStringWithSpace(singlePzdata));

				onDownloadFileToPOS(singlePzdata);
				startReadPoint += 1;
				downloadState = 2;
			} else if (startReadPoint == packageCount) {
				log.debug("下载结束...............");
				// 最后一包的长度
				int lastPzLength = fileBean.getFileLength() - ((startReadPoint - 1) * maxLength);
				log.debug("最后剩余的长度为：{}" , lastPzLength);

				// 升级包总长度 + 头部总长度
				byte[] singlePzdata = new byte[lastPzLength + 5];
				// 不包含头部的升级包总长度
				byte[] singlePzLength = ByteUtils.int2BCDByteArray(lastPzLength);
				// 升级包数据
				byte[] singlePzBytes = FileOperation.readFileByRandomAccess(
						fileBean, startReadPoint, lastPzLength);

				byte[] seqNo = ByteUtils.short2ByteArrayHigh((short) startReadPoint);

				// 结束包数据头
				singlePzdata[0] = 0x03;

				singlePzdata[1] = seqNo[0];
				singlePzdata[2] = seqNo[1];

				// 不包含头部的升级包总长度
				singlePzdata[3] = singlePzLength[0];
				singlePzdata[4] = singlePzLength[1];

				System.arraycopy(singlePzBytes, 0, singlePzdata, 5, lastPzLength);

				log.debug("downfile {}" , ByteUtils.byteArray2HexStringWithSpace(singlePzdata));

				onDownloadFileToPOS(singlePzdata);
				// startReadPoint is not advanced here; state 3 only waits for the device's final
				// status.
				downloadState = 3;
			}
		} else if (downloadState == 3) {
			if (downloadResult == null) {
				callBackOtherInterface.onReceiveDownloadFile(0x01);
				return;
			} else {
				byte[] resArr = downloadResult.getVar();
				log.debug("download file result {} ", ByteUtils.byteArray2HexStringWithSpace(resArr));
				// Only a reply whose byte 0 is 0x03 reports. Codes 0 to 4 are merely logged, and
				// every byte-3 value, known or not, is passed to onReceiveDownloadFile.
				if (resArr[0] == 0x03) {
					if (resArr[3] == 0) {
						log.debug("下载成功");
					} else if (resArr[3] == 1) {
						log.debug("参数错误");
					} else if (resArr[3] == 2) {
						log.debug("命令失败");
					} else if (resArr[3] == 3) {
						log.debug("空间不足");
					} else if (resArr[3] == 4) {
						log.debug("非法命令序列");
					}

					callBackOtherInterface.onReceiveDownloadFile(resArr[3]);
				}
			}
		}
	}

	/**
	 * 下载函数
	 * @param resource --- 更新文件byte数组
	 */
	public void onDownloadFileToPOS(byte[] resource) {
		// The header request and every packet use the same command; the device tells them apart by
		// the first payload byte.
		writeData(PackageUtils.CMD_DOWNLOAD_FILE, resource);
	}

	/* 获取到记录的数量
	 */
	@Override
	public void requestGetRecordCount(){

	}
	
	/* 获取记录
	 */
	@Override
	public void requestGetRecord(int recordNo, GetRecord recordParam) {
		

	}

	/* 保存记录
	 */
	@Override
	public void requestWriteRecord(WriteRecord recordData) {

	}

	/* 删除记录
	 */
	@Override
	public void requestDeleteRecord(int recordNo) {

	}

}
