package com.dorvovan.oaf.card;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.oaf.device.Status;

/**
 * Parses a response laid out as state byte, two-byte body length, then body. Status is ERROR for
 * empty input, or for input too short to hold the two length bytes.
 */
public class ApduResult extends Status {
    private int state;
    private byte[] respondData;

    public ApduResult() {}

    public ApduResult(byte[] data) {
        super(OK);
        if (data.length == 0) {
            setStatus(ERROR);
            return;
        }
        state = data[0];
        if (data.length < 3) {
            setStatus(ERROR);
            return;
        }

        int bodyLength = ByteUtils.byte2int(data[1], data[2]);
        // Body is clipped to the bytes actually present, so a declared length larger than the
        // payload gives a shorter array.
        respondData = new byte[Math.min(bodyLength, data.length - 3)];
        System.arraycopy(data, 3, respondData, 0, Math.min(bodyLength, data.length - 3));

    }

    public int getState() {
        return state;
    }

    public byte[] getRespondData() {
        return respondData;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setRespondData(byte[] respondData) {
        this.respondData = respondData;
    }
}
