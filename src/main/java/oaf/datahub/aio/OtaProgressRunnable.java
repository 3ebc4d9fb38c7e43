/*
 * Polls the OTA update state every 300 ms while manager.mStopUpdate is false and turns each poll
 * into OtaEvent results on the event bus. A non-success poll posts ERR_OTHER. A successful poll
 * posts RESULT_UPDATING with percent, image length and total length, and at 100 percent or more it
 * also posts RESULT_SUCCESS. Both ending cases call b() on the update object and set mStopUpdate,
 * which ends the loop. The manager's event subscription is then removed.
 */
package oaf.datahub.aio;

import de.greenrobot.event.EventBus;

import oaf.datahub.protocol.OtaEvent;

class OtaProgressRunnable implements Runnable {
    final OtaUpdateManager manager;

    OtaProgressRunnable(OtaUpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        // Each poll fills this array; only the first three slots are read.
        int[] progressData = new int[8];
        while (!manager.mStopUpdate) {
            try {
                // An interrupt during the sleep is caught and clears the interrupted flag, so the
                // poll below still runs.
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (!Thread.currentThread().isInterrupted()) {
                com.quintic.libota.b.b_2 result = manager.updateManager.a(progressData);
                if (result != com.quintic.libota.b.b_2.OTA_RESULT_SUCCESS) {
                    EventBus.getDefault().post(new OtaEvent.OtaResult(OtaEvent.ResultCode.ERR_OTHER, null));
                    manager.updateManager.b();
                    manager.mStopUpdate = true;

                } else {
                    if (progressData != null && progressData.length > 3) {//查询时，也有可能返回长度不一致的数据
                        int percent = progressData[0];
                        int appImageLength = progressData[1];
                        int totalLength = progressData[2];

                        OtaEvent.ProgressInfo progressInfo = new OtaEvent.ProgressInfo(percent, appImageLength, totalLength);

                        if (percent < 100) {
                            OtaEvent.OtaResult progressResult = new OtaEvent.OtaResult(OtaEvent.ResultCode.RESULT_UPDATING, progressInfo);
                            EventBus.getDefault().post(progressResult);
                        } else if (percent >= 100) {
                            // At 100 percent, one last progress result is posted before the
                            // success result.
                            OtaEvent.OtaResult progressResult = new OtaEvent.OtaResult(OtaEvent.ResultCode.RESULT_UPDATING, progressInfo);
                            EventBus.getDefault().post(progressResult);
                            OtaEvent.OtaResult successResult = new OtaEvent.OtaResult(OtaEvent.ResultCode.RESULT_SUCCESS, progressInfo);
                            EventBus.getDefault().post(successResult); //通知UI升级成功
                            manager.updateManager.b();
                            manager.mStopUpdate = true;
                        }
                    }
                }
            }
        }
        // This runs once after the loop ends, whatever set the stop flag, including a disconnect
        // handled by the manager.
        manager.unregistEvent();
    }
}
