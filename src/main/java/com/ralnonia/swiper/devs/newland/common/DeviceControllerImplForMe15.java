/*
 * Manages one shared reader connection. getInstance lazily creates the singleton. init drops any
 * earlier connection and then records the context, driver class name, connection params and close
 * listener. connect instantiates the driver by class name and keeps the Device it returns. Every
 * device operation goes through device(), which throws DeviceRTException until connect has
 * succeeded, so init and then connect must come before any info, card, MAC or track call.
 */
package com.ralnonia.swiper.devs.newland.common;

import android.content.Context;

import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.Device;
import com.newland.mtype.DeviceDriver;
import com.newland.mtype.DeviceInfo;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.cardreader.CardRule;
import com.newland.mtype.module.common.cardreader.OpenCardType;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.swiper.SwipResult;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

/**
 * ME15 设备控制（单例）
 */
public class DeviceControllerImplForMe15 implements DeviceController {

	private static DeviceControllerImplForMe15 instance;
	private Context context;
	private String driverName;
	private DeviceConnParams params;
	private DeviceEventListener<ConnectionCloseEvent> closeListener;
	private Device device;

	private DeviceControllerImplForMe15() {
	}

	public static synchronized DeviceController getInstance() {
		if (instance == null) {
			instance = new DeviceControllerImplForMe15();
		}
		return instance;
	}

	@Override
	public synchronized void init(Context context, String driverName, DeviceConnParams params,
			DeviceEventListener<ConnectionCloseEvent> listener) {
		// destroy also clears driverName, so the next connect builds a fresh driver from the newly
		// given name instead of reusing the old link.
		destroy();
		this.context = context;
		this.driverName = driverName;
		this.params = params;
		this.closeListener = listener;
	}

	@Override
	public synchronized void connect() throws Exception {
		// While a device is held, connect does nothing.
		if (device == null) {
			if (driverName == null) {
				throw new DeviceRTException("设备未初始化");
			}
			// The named class must implement DeviceDriver and have an accessible no-arg
			// constructor; otherwise connect throws the reflective exception to its caller.
			DeviceDriver driver = (DeviceDriver) Class.forName(driverName).newInstance();
			device = driver.connect(context, params, closeListener);
		}
	}

	private synchronized Device device() {
		if (device == null) {
			throw new DeviceRTException("设备未连接");
		}
		return device;
	}

	@Override
	public synchronized void disConnect() {
		device = null;
	}

	@Override
	public void destroy() {
		disConnect();
		driverName = null;
	}

	@Override
	public DeviceInfo getDeviceInfo() {
		return device().getDeviceInfo();
	}

	@Override
	public void startTransfer(Context context, OpenCardType[] openCardTypes, String showMsg, BigDecimal amt,
			long timeout, TimeUnit timeUnit, CardRule cardRule, TransferListener transferListener) throws Exception {
		Device dev = device();
		// The reader reports which medium was used. The timeout is converted to milliseconds
		// first, e.g. 60 SECONDS becomes 60000.
		OpenCardType type = dev.openCardReader(openCardTypes, timeUnit.toMillis(timeout));
		if (type == OpenCardType.SWIPER) {
			transferListener.onSwipMagneticCard(dev.readTrack(null), amt);
		} else {
			transferListener.onIcCardStartSwiper();
			EmvTransController emv = dev.getEmvTransController();
			EmvTransInfo info = emv.startEmv(amt);
			try {
				transferListener.onRequestOnline(emv, info);
			} catch (Exception e) {
				transferListener.onError(emv, e);
			}
		}
	}

	@Override
	public byte[] encrypt(WorkingKey wk, byte[] input) {
		return device().calcMac(wk, input);
	}

	@Override
	public SwipResult getTrackText(int trackType, String transLogNo) {
		return device().readTrack(transLogNo);
	}
}
