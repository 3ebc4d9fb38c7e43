/*
 * Splits the IC track reply into its track hex string.
 */
package com.dorvovan.oaf.card;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.oaf.device.Status;

/**
 * IC-card track data, reply payload in hex: [BCD len 2][track 2].
 */
public class IcTrackInfo extends Status {
    private String track;

    /**
     * The first two bytes give the track length in BCD. A length of 19 takes 38 hex characters
     * starting at index 4, after the four length digits. A length of 0 leaves an empty track and
     * marks the bean ERROR.
     */
    public IcTrackInfo(String hex) {
        byte[] data = ByteUtils.hexString2ByteArray(hex);
        int len = ByteUtils.bcdByteArray2Int(data[0], data[1]);
        track = hex.substring(4, 4 + 2 * len);
        if (len == 0) setStatus(ERROR);
    }

    public String getTrack() {
        return track;
    }
}
