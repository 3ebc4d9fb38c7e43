/*
 * Keeps one card read's number, sequence number, field 55 bytes and second and third track bytes
 * in a single shared instance, so values set by one caller stay visible to all others until
 * overwritten.
 */
package com.ralnonia.swiper.devs.newland.common;

public class CardData {
    /**
     * Null until the first getInstance call; every accessor reads or writes through this field.
     */
    private static  CardData mCardData = null;
    //卡号
    private String cardNo = null;
    //卡序列号
    private String  cardSequenceNumber = null;
    //55域
    private byte[] tag_55 = null;
    //二磁道
    private byte[] secondTrack = null;
    //三磁道
    private byte[] thirdTrack = null;
    private CardData() {

    }

    public static CardData getInstance(){

        // The object is built on first request, and later calls return the same one.
        if(mCardData == null){

            mCardData = new CardData();
        }

        return mCardData;
    }
    public String getCardNo() {
        // Reads the static shared instance rather than this, so results match whichever instance
        // the call is made on.
        return mCardData.cardNo;
    }

    public void setCardNo(String cardNo) {
        mCardData.cardNo = cardNo;
    }
    public String getCardSequenceNumber() {
        return mCardData.cardSequenceNumber;
    }

    public void setCardSequenceNumber(String cardSequenceNumber) {
        mCardData.cardSequenceNumber = cardSequenceNumber;
    }
    public byte[] getTag_55() {
        return mCardData.tag_55;
    }

    public void setTag_55(byte[] tag_55) {
        mCardData.tag_55 = tag_55;
    }
    public byte[] getSecondTrack() {
        return mCardData.secondTrack;
    }

    public void setSecondTrack(byte[] secondTrack) {
        mCardData.secondTrack = secondTrack;
    }
    public byte[] getThirdTrack() {
        return mCardData.thirdTrack;
    }

    public void setThirdTrack(byte[] thirdTrack) {
        mCardData.thirdTrack = thirdTrack;
    }



}
