package com.cylalix;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import com.cylalix.bluetooth.manage.BlueToothManage;
import com.cylalix.bluetooth.manage.util.BlueToothConfig;
import com.cylalix.bluetooth.manage.util.BlueToothUtil;
import com.cylalix.ryxposapi.CommandController;
import com.cylalix.ryxposapi.ability.DeviceAbility;
import com.cylalix.ryxposapi.bluetooth.BLECommandController;
import com.cylalix.sim.TyReaderSimulator;

import java.lang.reflect.Field;
import java.util.Properties;

/** Puts a simulated TY reader at the far end of the Bluetooth socket the SDK opens for MAC. */
public final class SimReader {

	public static final String MAC = "00:11:22:33:44:55";

	/** The reader's starting state, from the test data file. */
	public static Properties input() throws Exception {
		Properties p = new Properties();
		p.load(SimReader.class.getResourceAsStream("/cylalix/ty-reader.properties"));
		return p;
	}

	/** Clears the SDK singletons (they outlive a Robolectric test) and switches the reader on. */
	public static TyReaderSimulator attach(Properties input) throws Exception {
		for (Object[] f : new Object[][] { { DeviceAbility.class, "instance" }, { DeviceAbility.class, "abilityCommand" },
				{ BLECommandController.class, "instance" } }) {
			Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
		CommandController.lastResult = null;
		BlueToothConfig.BT_CONN_STATE = BlueToothUtil.ACL_BT_CONN_STATE = false;
		BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)
				.createRfcommSocketToServiceRecord(BlueToothManage.SPP_UUID);
		TyReaderSimulator reader = new TyReaderSimulator(input);
		reader.start(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());
		return reader;
	}
}
