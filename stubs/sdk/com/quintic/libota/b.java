// Stand-in for the Quintic BLE OTA library's constants (vendor library, not available).
package com.quintic.libota;

import java.util.UUID;

public class b {
    /** The OTA service a reader offers when it can be updated over the air. */
    public static UUID a = UUID.nameUUIDFromBytes("ota-service".getBytes());
    /** Its characteristic that takes the image. */
    public static UUID c = UUID.nameUUIDFromBytes("ota-data".getBytes());

    public enum b_2 {
        OTA_RESULT_SUCCESS, OTA_RESULT_FILE_ERROR, OTA_RESULT_NOT_CONNECTED, OTA_RESULT_STOPPED
    }
}
