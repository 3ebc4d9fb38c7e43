package com.ralnonia.swiper.devs.newland.common;

import android.content.Context;

import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.DeviceInfo;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.cardreader.CardRule;
import com.newland.mtype.module.common.cardreader.OpenCardType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.swiper.SwipResult;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

/**
 * 新大陆设备控制
 */
public interface DeviceController {

	/** 初始化：驱动类名与连接参数 */
	void init(Context context, String driverName, DeviceConnParams params,
			DeviceEventListener<ConnectionCloseEvent> listener);

	/** 连接设备 */
	void connect() throws Exception;

	/** 断开设备 */
	void disConnect();

	/** 销毁 */
	void destroy();

	/** 设备信息 */
	DeviceInfo getDeviceInfo();

	/** 开启读卡器并完成读卡 */
	void startTransfer(Context context, OpenCardType[] openCardTypes, String showMsg, BigDecimal amt,
			long timeout, TimeUnit timeUnit, CardRule cardRule, TransferListener transferListener) throws Exception;

	/** 用工作密钥计算MAC */
	byte[] encrypt(WorkingKey wk, byte[] input);

	/** 获取磁道密文（随机数来自流水号） */
	SwipResult getTrackText(int trackType, String transLogNo);
}
