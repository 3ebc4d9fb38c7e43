/*
 * Splits a Data2Write payload into chunks of L1_PACK_SIZE bytes and sends them one at a time
 * through WriteL1. Each payload gets a fresh BehaviorSubject whose START value writes the first
 * chunk. Each L1WriteDone then either moves offset forward and emits NEXT for the next chunk, or
 * completes once the last chunk is sent. An L1WriteFail, a CancelWrite or a new payload errors the
 * subject, which ends that sequence in the error handler.
 */
package oaf.datahub.aio;

import android.accounts.OperationCanceledException;

import java.util.Arrays;

import org.fenvivio.EventWrite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.subjects.BehaviorSubject;

public class WriteL2 {
    private WriteL1 l1;
    enum WriteL2State {START, NEXT}
    private BehaviorSubject<WriteL2State> subject = BehaviorSubject.create(WriteL2State.START);
    /**
     * Static, so all instances share it; setConnectionType sets 20 for BLE and 128 otherwise.
     */
    public static int L1_PACK_SIZE = 20;
    public static int prefix = 2;
    int step;
    Logger log = LoggerFactory.getLogger("aio.write.l2");
    private byte[] data;
    EventWrite.TYPE type;

    public void setL1(WriteL1 l1) {
        this.l1 = l1;
    }

    public void setConnectionType(boolean isBleType) {
        log.debug("bluetooth connection type is ble type: {}",isBleType);
        if (isBleType ){
            L1_PACK_SIZE = 20;
        } else {
            L1_PACK_SIZE =128;
        }
    }

    final void doWrite() {
        int start = offset;

        // Example: 50 bytes at size 20 are sent as ranges 0–20, 20–40 and 40–50, the last end
        // clamped to the payload length.
        int end = offset + L1_PACK_SIZE;
        end = end > data.length ? data.length : end;
        log.trace("[{}-{}]. write pack:{}", prefix, step++, count);
        l1.write(Arrays.copyOfRange(data, start, end));
    }

    private int count = 0;
    private int offset = 0;

    private void write(byte[] data) {
        // Ends any sequence still running with an error before the counters and payload are
        // replaced.
        subject.onError(new RuntimeException("WriteL2.write has been reentered!"));

        doInit();

        this.data = data;
        log.trace("[{}-{}]. set write data:{}", prefix, step++, Arrays.toString(data));

        subject = BehaviorSubject.create(WriteL2State.START);
        subject.asObservable().subscribe(
                new WriteL2NextAction(WriteL2.this)
                , new L2WriteErrorHandler(WriteL2.this)
                , new L2WriteDoneHandler(WriteL2.this));
    }



    private void doInit() {
        step = 0;
        count = 0;
        offset = 0;
    }

    public void onEventBackgroundThread(EventWrite.Data2Write event) {
        type = event.type;
        write(event.data);
    }

    public void onEventBackgroundThread(EventWrite.CancelWrite event){
        subject.onError(new OperationCanceledException("CancelWrite"));
    }

    public void onEventBackgroundThread(EventWrite.L1WriteDone event){
        // Done events that arrive after completion or an error are ignored.
        if(subject.hasCompleted() || subject.hasThrowable()) return;
        int size = offset + L1_PACK_SIZE;
        // Example: 50 bytes at size 20: at offset 20, 40 < 50 so it advances; at offset 40, 60 >=
        // 50 so it completes.
        if(size >= data.length) {
            subject.onCompleted();
        }else {
            count++;
            offset += L1_PACK_SIZE;
            subject.onNext(WriteL2State.NEXT);
        }
    }

    public void onEventBackgroundThread(EventWrite.L1WriteFail event){
        subject.onError(new RuntimeException("L1WriteFail"));
    }
}
