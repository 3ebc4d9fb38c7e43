/*
 * Parses an amount reply of one result byte followed by six amount bytes, turning the BCD digits
 * into a two-decimal string.
 */
package com.dorvovan.oaf.peripheral;

import com.dorvovan.common.ByteUtils;

import java.text.DecimalFormat;

public class ResultInputAmount {

    private byte result;    /** result 1 byte*/
    private String amount; /** amount 6byte*/

    public ResultInputAmount(byte[] data) {
        amount = "-1";
        init(data);
    }

    private void init(byte[] data) {
        result = data[0];
        byte[] amountBytes = new byte[6];
        // Input under 7 bytes makes this copy throw.
        System.arraycopy(data, 1, amountBytes, 0, 6);

        double value = Double.valueOf(ByteUtils.getBCDString(amountBytes, 0, 5));
        // The digits are in hundredths, so a digit string of 1234 gives 12.34, formatted as
        // "12.34".
        value = value * 0.01;
        amount = new DecimalFormat("0.00").format(value);
    }

    public byte getResult() {
        return result;
    }

    public String getAmount() {
        return amount;
    }
}
