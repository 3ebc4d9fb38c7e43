package com.dorvovan.reader;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.dorvovan.libble.BleConnectMain;
import com.dorvovan.oaf.device.AuthInfo;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.fenvivio.Event;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

/** Test helper: links the app's Bluetooth manager to a simulated reader under Robolectric. */
public class ReaderLink {
    public static final String ADDRESS = "00:11:22:33:44:55";

    /** Connects as the app does (Event.Connect) to a reader loaded from the test settings. */
    public static SimulatedReader connect() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);
        settle();
        BleConnectMain.getInstance();
        EventBus.getDefault().post(new Event.Connect(ADDRESS, Event.ConnectType.BLE, false, true));
        return attach();
    }

    /**
     * Puts a reader loaded from the test settings behind the GATT link the app opened last, brings
     * the link up and returns once the reader has authenticated itself.
     */
    public static SimulatedReader attach() throws Exception {
        SimulatedReader reader = SimulatedReader.load(ReaderLink.class.getResource("/reader.properties").getPath());
        shadowOf(Looper.getMainLooper()).idle();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        for (BluetoothGattService s : reader.services()) shadow.addDiscoverableService(s);
        shadow.setGattCallback(reader.attach(gatt, shadow.getGattCallback()));
        AuthWatch auth = new AuthWatch();
        EventBus.getDefault().register(auth);
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        // A K100 authenticates itself right after the link is up; the test starts once that is done.
        await(() -> auth.done);
        EventBus.getDefault().unregister(auth);
        return reader;
    }

    public static class AuthWatch {
        volatile boolean done;

        public void onEvent(AuthInfo info) {
            done = info.hasSuccess();
        }
    }

    /** Runs the main looper until the reader's answers have made the condition true. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (!done.getAsBoolean()) {
            if (System.nanoTime() > end) throw new AssertionError("no answer from the reader");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /**
     * Delivers what EventBus still holds for the main thread. Robolectric drops the main looper's
     * messages between tests, which would leave EventBus's main-thread poster waiting for ever, so
     * its handler is nudged first.
     */
    public static void settle() throws Exception {
        Field poster = EventBus.class.getDeclaredField("mainThreadPoster");
        poster.setAccessible(true);
        ((Handler) poster.get(EventBus.getDefault())).sendEmptyMessage(0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A listener of the given interface that records each call's arguments by method name. */
    public static <T> T record(Class<T> type, Map<String, List<Object[]>> calls) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            calls.computeIfAbsent(m.getName(), k -> new ArrayList<>()).add(a == null ? new Object[0] : a);
            return null;
        }));
    }
}
