// Stand-in for the EMV kernel library's event bean (the native kernel is not available).
package com.dorvovan.libpboc.callback;

public class CardNoInfo {
    private final String cardNo;

    public CardNoInfo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getCardNo() {
        return cardNo;
    }
}
