/*
 * Writes one packet through a WriteL0 with a 2-second timeout and up to three attempts. write
 * resets the counters, stages the bytes and builds a fresh BehaviorSubject. Its START value, and
 * each NEXT after an L0WriteFail, make WriteL1StartAction call l0.write. L0WriteDone completes the
 * subject and posts L1WriteDone. A third failure, or 2000 ms without a new value, errors the
 * subject, and WriteL1ErrorAction then posts L1WriteFail.
 */
package oaf.datahub.aio;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.fenvivio.EventWrite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.subjects.BehaviorSubject;

public class WriteL1 {
    private static final long WRITE_TIMEOUT = 2000;
    /**
     * Example: failures move hastry from 0 to 1 and from 1 to 2, each causing a retry; the next
     * one reaches 3 and ends with an error.
     */
    private static final int TRY_TIMES = 3;

    enum WriteL1State {START, NEXT}

    WriteL0 l0;
    private BehaviorSubject<WriteL1State> subject = BehaviorSubject.create(WriteL1State.START);

    /**
     * Tags log lines from this layer; step counts lines within one write.
     */
    public static int prefix = 1;
    int step;
    Logger log = LoggerFactory.getLogger("aio.write.l1");


    public void setL0(WriteL0 l0) {
        this.l0 = l0;
    }

    public void write(byte[] data) {
        doInit();

        log.trace("[{}-{}]. set write data:{}", prefix, step++, Arrays.toString(data));
        l0.setData(data);

        doWrite();
    }

    public void onEventBackgroundThread(EventWrite.L0WriteDone event) {
        subject.onCompleted();
        log.trace("[{}-{}]. send Event: L1WriteDone", prefix, step++);
        EventBus.getDefault().post(new EventWrite.L1WriteDone());
    }

    private int hastry;

    public void onEventBackgroundThread(EventWrite.L0WriteFail event) {
        log.warn("[{}-{}]. write operation was initiated fail, retry {}th time(s)", prefix, step++, hastry);

        hastry++;
        if (hastry >= TRY_TIMES) {
            subject.onError(new RuntimeException("had tried " + TRY_TIMES + " times"));
        } else {
            subject.onNext(WriteL1State.NEXT);
        }
    }

    private void doInit() {
        step = 0;
        hastry = 0;
    }

    private void doWrite() {
        subject = BehaviorSubject.create(WriteL1State.START);

        // The timeout applies between values, so each retry restarts the 2000 ms window, and
        // completion ends it.
        subject.asObservable()
                .timeout(WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
                .subscribe(new WriteL1StartAction(WriteL1.this), new WriteL1ErrorAction(WriteL1.this));
    }
}
