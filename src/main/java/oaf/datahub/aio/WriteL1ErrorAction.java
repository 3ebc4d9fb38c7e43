/*
 * Error callback of WriteL1's subscription. It logs the throwable, whether a timeout or the retry
 * limit, and posts L1WriteFail, which makes WriteL2 end its sequence.
 */
package oaf.datahub.aio;

import de.greenrobot.event.EventBus;

import org.fenvivio.EventWrite;

import rx.functions.Action1;

class WriteL1ErrorAction implements Action1 {
    final WriteL1 writeL1;

    WriteL1ErrorAction(WriteL1 writeL1) {
        this.writeL1 = writeL1;
    }

    @Override
    public void call(Object object) {
        handleError((Throwable) object);
    }

    public void handleError(Throwable throwable) {
        writeL1.log.error("WriteL1 onError", throwable);

        writeL1.log.trace("[{}-{}]. send Event: L1WriteFail", WriteL1.prefix, writeL1.step++);
        EventBus.getDefault().post(new EventWrite.L1WriteFail());
    }
}
