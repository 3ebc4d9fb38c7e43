package com.ralnonia.swiper.devs.newland.common;

import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.swiper.SwipResult;

import java.math.BigDecimal;

/**
 * 新大陆交易过程监听
 */
public interface TransferListener {

	/** 刷磁条卡 */
	void onSwipMagneticCard(SwipResult swipRslt);

	/** 刷磁条卡（带金额） */
	void onSwipMagneticCard(SwipResult swipRslt, BigDecimal amt);

	/** IC卡请求联机 */
	void onRequestOnline(EmvTransController controller, EmvTransInfo info) throws Exception;

	/** 请求交易确认 */
	void onRequestTransferConfirm(EmvTransController controller, EmvTransInfo info) throws Exception;

	/** 请求输入密码 */
	void onRequestPinEntry(EmvTransController controller, EmvTransInfo info) throws Exception;

	/** 请求选择应用 */
	void onRequestSelectApplication(EmvTransController controller, EmvTransInfo info) throws Exception;

	/** 交易出错 */
	void onError(EmvTransController controller, Exception e);

	/** 交易结束 */
	void onEmvFinished(boolean isSuccess, EmvTransInfo info) throws Exception;

	/** 撤销读卡 */
	void onOpenCardreaderCanceled();

	/** IC卡开始读卡 */
	void onIcCardStartSwiper();

	/** 交易降级 */
	void onFallback(EmvTransInfo info) throws Exception;
}
