/*
 * Decodes a magnetic-card record: a type byte, a 19-byte ASCII card number, then three tracks each
 * preceded by a two-byte length, with the expiry date read from the final four bytes. Parsing
 * stops at the first check that fails, so every field not yet reached keeps its default of empty
 * string or zero. The copy constructor and setters let callers build or change an instance without
 * raw bytes.
 */
package com.dorvovan.oaf.card;

import com.dorvovan.common.ByteUtils;

public class MagCardInfo {
    private int cardType;
    private String cardNumber = "";
    private String track1 = "";
    private String track2 = "";
    private String track3 = "";
    private int len2 = 0;
    private String expiryDate = "";

    public MagCardInfo(){}

    public MagCardInfo(MagCardInfo mi) {
        this.cardType = mi.getCardType();
        this.cardNumber = mi.getCardNumber();
        this.track1 = mi.getTrack1();
        this.track2 = mi.getTrack2();
        this.track3 = mi.getTrack3();
        this.len2 = mi.getLen2();
        this.expiryDate = mi.getExpiryDate();
    }

    public MagCardInfo(byte[] data) {

        int off = 0;
        byte[] temp = new byte[19];

        // Fewer than 20 bytes cannot hold the type byte plus the 19-byte card number, so nothing
        // is set, cardType included.
        if (data.length < 20) {
            return;
        } else {
            this.cardType = data[off];
        }

        // Any other type keeps cardType but leaves the card number and tracks empty.
        if (cardType == 1 ||
                cardType == 33 ||
                cardType == 4 ||
                cardType == 65)
        {
            off++;
            System.arraycopy(data,off,temp,0,19);
            this.cardNumber = ByteUtils.asciiByteArray2String(temp);
            off += 19;
        }
        else
        {
            return;
        }

        // After the card number off is 20, so 22 bytes are needed to read the track 1 length at
        // indices 20 and 21.
        if(data.length < 22) {
            return;
        }

        int track1Len = ByteUtils.bcdByteArray2Int(data[off],data[off+1]);
        temp = new byte[track1Len];
        // Checked against the bytes left after the length prefix; with 30 bytes and off at 20, up
        // to 8 track bytes fit.
        if(track1Len > data.length - off - 2){
            return;
        }
        off += 2;
        System.arraycopy(data,off,temp,0,track1Len);
        this.track1 = ByteUtils.byteArray2HexString(temp);
        off += track1Len;

        // Without two more bytes for the next length prefix, parsing stops after track 1.
        if(data.length < off + 2) {
            return;
        }
        this.len2 = ByteUtils.bcdByteArray2Int(data[off],data[off+1]);
        // len2 keeps the track 2 byte count, which getLen2 exposes.
        temp = new byte[this.len2];
        if(len2 > data.length - off - 2){
            return;
        }
        off += 2;
        System.arraycopy(data,off,temp,0,len2);
        this.track2 = ByteUtils.byteArray2HexString(temp);
        // A trailing "f" in the hex text becomes "0", so "123f" is stored as "1230".
        if (this.track2.endsWith("f")) {
            this.track2 = this.track2.substring(0, this.track2.length() - 1) + "0";
        }
        off += len2;

        if(data.length < off + 2) {
            return;
        }
        int track3Len = ByteUtils.bcdByteArray2Int(data[off],data[off+1]);
        temp = new byte[track3Len];
        if(track3Len > data.length - off - 2){
            return;
        }
        off += 2;
        System.arraycopy(data,off,temp,0,track3Len);
        this.track3 = ByteUtils.byteArray2HexString(temp);

        // expiry date is taken from the last 4 bytes
        temp = new byte[4];
        // The last four bytes of the whole array are used whatever the track lengths, and only
        // once track 3 has been read.
        System.arraycopy(data,data.length - 4,temp,0,4);
        expiryDate = ByteUtils.asciiByteArray2String(temp);
    }


    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getTrack1() {
        return track1;
    }

    public void setTrack1(String track1) {
        this.track1 = track1;
    }

    public String getTrack2() {
        return track2;
    }

    public void setTrack2(String track2) {
        this.track2 = track2;
    }

    public String getTrack3() {
        return track3;
    }

    public void setTrack3(String track3) {
        this.track3 = track3;
    }

    public int getLen2(){
        return this.len2;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

}
