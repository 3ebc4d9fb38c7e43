package com.dorvovan.oaf.apiv2;

/**
 * Card requests with the check-card form that carries an extension field and a random.
 */
public interface RYX_RequestCardInterface extends RequestCardInterface {
    void request_CheckCard(int cardModelType, int timeout, int cardTypeFlag, int transInputModelType, byte[] extField, byte[] random);
}
