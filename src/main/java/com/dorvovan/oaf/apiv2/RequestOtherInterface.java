/*
 * Record and file requests. Of these, only the download has a reply method, onReceiveDownloadFile
 * in CallBackOtherInterface.
 */
package com.dorvovan.oaf.apiv2;

import com.dorvovan.oaf.other.GetRecord;
import com.dorvovan.oaf.other.WriteRecord;

public interface RequestOtherInterface {
    void requestDownloadFile(int downfileMode, String fileName);
    void requestGetRecordCount();
    void requestGetRecord(int recordNo, GetRecord recordParam);
    void requestWriteRecord(WriteRecord recordData);
    void requestDeleteRecord(int recordNo);
}
