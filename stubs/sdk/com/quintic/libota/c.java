// Stand-in for the Quintic BLE OTA library's update manager (vendor library, not available). Plain:
// it writes the image to the OTA characteristic in 20-byte packs, the next one on each write done,
// and reports the share written as progress.
package com.quintic.libota;

import android.bluetooth.BluetoothGattCharacteristic;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

public class c {
    private static final int PACK = 20;
    private byte[] image;
    private int sent;
    private a cb;
    private boolean stopped;

    public b.b_2 a(String path, a cb) {
        try {
            image = Files.readAllBytes(new File(path).toPath());
        } catch (Exception e) {
            return b.b_2.OTA_RESULT_FILE_ERROR;
        }
        if (cb == null || cb.gatt == null || cb.gatt.getService(b.a) == null) return b.b_2.OTA_RESULT_NOT_CONNECTED;
        this.cb = cb;
        sent = 0;
        stopped = false;
        writeNext();
        return b.b_2.OTA_RESULT_SUCCESS;
    }

    /** A pack was written: send the next one. */
    public synchronized void a() {
        if (cb != null && !stopped && sent < image.length) writeNext();
    }

    /** A notification from the reader's OTA service; the stand-in needs none. */
    public void a(byte[] data) {
    }

    public synchronized b.b_2 a(int[] progress) {
        if (stopped) return b.b_2.OTA_RESULT_STOPPED;
        progress[0] = image.length == 0 ? 100 : sent * 100 / image.length;
        progress[1] = sent;
        progress[2] = image.length;
        return b.b_2.OTA_RESULT_SUCCESS;
    }

    public synchronized void b() {
        stopped = true;
    }

    private void writeNext() {
        BluetoothGattCharacteristic ch = cb.gatt.getService(b.a).getCharacteristic(b.c);
        byte[] pack = Arrays.copyOfRange(image, sent, Math.min(image.length, sent + PACK));
        sent += pack.length;
        ch.setValue(pack);
        cb.gatt.writeCharacteristic(ch);
    }
}
