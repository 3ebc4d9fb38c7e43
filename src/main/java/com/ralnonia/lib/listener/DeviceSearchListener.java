package com.ralnonia.lib.listener;

import com.ralnonia.lib.bean.DeviceInfo;

public interface DeviceSearchListener {
	/**
	 * find device
	 * 
	 * @param deviceInfo
	 */
	void discoverOneDevice(DeviceInfo deviceInfo);

	/**
	 * search device complete
	 */
	void discoverComplete();
}
