/*
 * Receives the one result code of a file download.
 */
package com.dorvovan.oaf.apiv2;

public interface CallBackOtherInterface {
    void onReceiveDownloadFile(int result);
}
