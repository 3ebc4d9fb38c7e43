/*
 * Drives the Bluetooth search adapter with simulated discovery broadcasts and checks what reaches
 * its listener. The listener keeps each reported device as name/address in found and each state
 * flag in flags, in arrival order. The test sends four discoveries (a match, the same device
 * again, a non-matching name and a nameless device), then stops and releases the search and
 * compares both lists.
 */
package com.dralelor.bluesearch.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.dralelor.bluesearch.listener.BlueToothSearchListener;
import com.ralnonia.swiper.RyxSwiperCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BlueToothSearchCommonAdapterTest {

    private final List<String> found = new ArrayList<>();
    private final List<Integer> flags = new ArrayList<>();

    /**
     * Each call idles the main looper so the broadcast is delivered before the next one is sent,
     * which keeps the order of discoveries fixed.
     */
    private void found(Context context, String mac, String name) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void reportsEachDeviceOnceFilteredByNamePrefix() {
        Context context = RuntimeEnvironment.getApplication();
        BlueToothSearchCommonAdapter search = new BlueToothSearchCommonAdapter(context, new BlueToothSearchListener() {
            @Override
            public void discoverOneDevice(BluetoothDevice device) {
                found.add(device.getName() + "/" + device.getAddress());
            }

            @Override
            public void searchStateListener(int stateflag, String message) {
                flags.add(stateflag);
            }
        });
        search.searchBlueDevs(RyxSwiperCode.deviceStartNames);
        found(context, "00:11:22:33:44:55", "K100-0001");
        // Same address again: the expected list holds it once, so repeats must be dropped.
        found(context, "00:11:22:33:44:55", "K100-0001");
        found(context, "00:11:22:33:44:66", "Headset");
        // A device with no name must neither match the prefixes nor throw.
        found(context, "00:11:22:33:44:77", null);
        search.stopBlueToothsearch();
        search.releaseResoure();
        // Runs anything the stop and release posted, so their state flags are recorded before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[K100-0001/00:11:22:33:44:55]", found.toString());
        assertEquals("[2, 3, 4, 5]", flags.toString());
    }
}
