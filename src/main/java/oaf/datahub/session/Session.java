/*
 * Runs one request/response exchange at a time with the device, driven by greenrobot EventBus
 * events and RxJava subjects. Incoming RequestData is queued in fifo. processHead takes the next
 * request, and doProcess starts an attempt by creating a BehaviorSubject whose states the listener
 * classes pass to doNext, with a 30-second timeout on that subject. A completed request write
 * starts a 1000 ms ACK timer, and a success ACK moves the state to waiting for the reply. A
 * verified reply is answered with an ACK, and when that ACK's write completes, RespondData is
 * posted and the next request starts. After three attempts an empty RespondData is posted.
 * setPackageUtils must be called before use.
 */
package oaf.datahub.session;

import com.dorvovan.common.ByteUtils;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

import oaf.datahub.aio.RSSI;
import oaf.datahub.protocol.PackageUtils;
import oaf.datahub.protocol.RequestData;
import oaf.datahub.protocol.RespondData;

import org.fenvivio.EventRSSI;
import org.fenvivio.EventRead;
import org.fenvivio.EventWrite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Observable;
import rx.Subscription;
import rx.subjects.AsyncSubject;
import rx.subjects.BehaviorSubject;

public class Session {

    /**
     * 3 * 10 = 30 seconds without a new state before a session subject times out and its error
     * listener resends.
     */
    private final int SESSION_TIMEOUT_SECONDS = 3 * 10;
    /**
     * How long Session waits for the device's ACK after a request write completes, before
     * AckTimeoutListener resends.
     */
    private final int REQUEST_ACK_TIMEOUT_MS = 1000;
    /**
     * Attempts per request. doProcess gives up once the count passes 3, and a success ACK sets the
     * count to 3, so a later session timeout ends the request instead of resending it.
     */
    private final int TRY_TIMES = 3;
    /**
     * Handle of the 200 ms retry timer started by a failed write, kept so that a success ACK can
     * cancel the retry.
     */
    private Subscription subscription;
    /**
     * ACK timer. It is replaced for each request write that still has attempts left, and it is
     * completed when an ACK arrives so that its timeout does not fire.
     */
    private AsyncSubject<SessionState> receive_ack_timeout = AsyncSubject.create();
    // 每次收数工作都要初始化此值为0
    int has_try_send;
    private int step;
    byte[] instruction;
    private byte[] params;
    byte[] respond;
    /**
     * Completed request writes minus ACKs received. An error ACK triggers an immediate resend only
     * when this is 0 or less. Example: after both the original write and a resend have completed
     * and one error ACK has come back, it is 1, so no extra resend is made.
     */
    private int request_reentered;
    /**
     * State subject of the current attempt. doProcess replaces it for each attempt, and a verified
     * reply arriving after an error replaces it with one that starts at SEND_ACK.
     */
    BehaviorSubject<SessionState> subject;
    /**
     * First holds the time the request write completed (WAIT_ACK). When rssi is set, WAIT_DATA
     * turns it into the milliseconds until the success ACK, which the RSSI handler logs.
     */
    private long ack_time;
    /**
     * Packet id from 0 to 255, written into every frame and matched against offset 9 of received
     * frames. It advances after each ACK is sent and after a request is abandoned.
     */
    private int pid = 0;
    /**
     * True while a request is in progress; a newly posted RequestData starts at once only if this
     * is false or no subject exists yet.
     */
    private volatile boolean processing = false;
    private LinkedList<RequestData> fifo = new LinkedList<>();
    private RSSI rssi;
    private PackageUtils packageUtils;
    Logger log = LoggerFactory.getLogger(this.getClass().getSimpleName());
    private Logger logtime = LoggerFactory.getLogger("proto.time");

    public Session() {
    }

    public void setPackageUtils(PackageUtils packageUtils) {
        this.packageUtils = packageUtils;
    }

    public void setRssi(RSSI rssi) {
        this.rssi = rssi;
    }

    /**
     * Background-thread EventBus handler for new requests. It queues the request and starts it at
     * once unless an exchange is already running; otherwise processHead picks it up when the
     * current request completes or is abandoned.
     */
    public void onEventBackgroundThread(RequestData data) {

        fifo.add(data);

        if (subject != null && processing) {
            return;
        }

        processHead();

    }

    /**
     * Starts the next queued request, or clears processing when the queue is empty. doInit resets
     * counters and buffers before the new instruction and params are loaded.
     */
    final void processHead() {
        RequestData data = fifo.poll();
        if (data == null) {
            processing = false;
        } else {
            processing = true;
            doInit();
            instruction = data.getInstruction();
            params = data.getParams();
            log.trace("[{}]. receive Event: RequestData:{}.", step++, Arrays.toString(instruction));
            doProcess();
        }
    }

    /**
     * One attempt. It increments the attempt count, and above three it abandons the request: it
     * advances the pid, posts an empty RespondData and moves on. Otherwise it creates a fresh
     * subject seeded with START, so subscribing calls doNext(START) at once and the frame is
     * written. Example: the fourth call for a request sees has_try_send at 4 and abandons it.
     */
    final void doProcess() {
        has_try_send++;
        log.debug("doProcess pid {}, {}th times.", getPid(), has_try_send);
        if (has_try_send > TRY_TIMES) {
            addPid();
            EventBus.getDefault().post(new RespondData(instruction, new byte[0]));
            processHead();
        } else {
            subject = BehaviorSubject.create(SessionState.START);
            subject.asObservable()
                    .timeout(SESSION_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .subscribe(new StartStateListener(this),
                            new StartErrorListener(this),
                            new StartCompleteListener(this));
        }
    }

    final void doNext(SessionState state) {

        switch (state) {
            case START:
                // Resends reuse the same pid, because the pid only advances after an ACK is sent
                // or a request is abandoned.
                byte[] request = packageUtils.genRequestData(getPid(), instruction, params);
                log.debug("[{}]. send data: \n{}", step++, ByteUtils.byteArray2HexStringWithSpace(request));
                EventBus.getDefault().post(new EventWrite.Data2Write(request, EventWrite.TYPE.Data));
                break;
            case SEND_ACK:
                // The ACK carries the reply's pid, and the pid advances afterwards.
                sendACK(true);
                break;
            case SEND_ACK_ERROR:
                sendACK(false);
                break;
            case WAIT_ACK:
                ack_time = System.currentTimeMillis();
                break;
            case WAIT_DATA:
                if (rssi != null) {
                    // Turns the WAIT_ACK timestamp into the milliseconds elapsed until the success
                    // ACK, which is logged once the RSSI reading arrives.
                    ack_time = System.currentTimeMillis() - ack_time;
                    rssi.getRSSI();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Main-thread handler that logs the ACK round-trip time beside the signal value mapped as
     * (rssi + 100) * 2. Example: -60 becomes 80.
     */
    public void onEventMainThread(EventRSSI rssi) {
        int rssivalue = rssi.getRssi();
        rssivalue += 100;
        rssivalue *= 2;
        logtime.debug("{}/{}", ack_time, rssivalue);
    }

    public void onEventBackgroundThread(EventWrite.L2WriteDone done) {


        log.debug("[{}]. receive Event: L2WriteDone", step++);
        switch (done.type) {
            case Data:
                // Counts this completed request write for request_reentered.
                request_reentered++;
                // Once a success ACK has moved the state to WAIT_DATA, a late write-done event
                // must not push it back to WAIT_ACK or start another timer.
                if (subject.hasValue() && subject.getValue() == SessionState.WAIT_DATA) {
                    return;
                }

                subject.onNext(SessionState.WAIT_ACK);
                // No ACK timer is started on the third attempt or after a success ACK, since both
                // leave has_try_send at 3; from then on only the 30-second subject timeout can end
                // the request.
                if (has_try_send == TRY_TIMES) {
                    log.debug("[{}]. had receive ack ok, or last try!",
                            step++);
                } else {
                    log.debug("[{}]. start receive ack timer: {}ms", step++, REQUEST_ACK_TIMEOUT_MS);
                    receive_ack_timeout = AsyncSubject.create();
                    receive_ack_timeout.asObservable()
                            .timeout(REQUEST_ACK_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                            .subscribe(new AckReceivedListener(this),
                                    new AckTimeoutListener(this));
                }


                break;
            case Ack:
                // Our ACK to the reply has been written, so the subject completes, and its
                // complete listener posts RespondData and starts the next request.
                subject.onCompleted();
                break;
            default:
                break;
        }
    }

    /**
     * A failed write errors the subject and schedules a resend 200 ms later through
     * RetryTimerListener; a success ACK cancels that resend.
     */
    public void onEventBackgroundThread(EventWrite.L2WriteFail fail) {
        log.debug("[{}]. receive Event: L2WriteFail, onCompleted", step++);
        subject.onError(new RuntimeException("L2WriteFail, try send again:" + has_try_send));
        subscription = Observable.timer(200, TimeUnit.MILLISECONDS)
                .subscribe(new RetryTimerListener(this));
    }

    public void onEventBackgroundThread(EventRead.L1ReadDone done) {
        byte[] data = done.getData();
        log.debug("msg package = \n{}", ByteUtils.byteArray2HexStringWithSpace(data));

        // Fewer than 15 bytes cannot be a full frame, so the data is ignored without a reply.
        if (data.length < 15)
            return;
        // Frames carrying another pid are dropped; the byte is masked to 0..255 so it can be
        // compared with the int pid.
        if (pid != (data[9] & 0X00FF)) {
            log.error("pid {},recv pid {},recv err pid",
                    pid, data[9]);
            return;
        }

        switch (data[8]) {
            case PackageUtils.TYPE_MESSAGE:
                // A reply must carry the current instruction in its code bytes; any other reply is
                // logged and dropped.
                if (data[10] == instruction[0] && data[11] == instruction[1]) {
                    if (packageUtils.verifyFrame(data)) {
                        log.debug(
                                "start send ack {},{},{}",
                                subject.hasThrowable(),
                                subject.hasCompleted(),
                                subject.hasObservers()
                        );
                        // A subject that has already failed, for example after the ACK timer fired
                        // or an error status arrived, cannot take new states. So a new subject
                        // starting at SEND_ACK is built with the SendAck listeners.
                        if (subject.hasThrowable()) {
                            subject = BehaviorSubject.create(SessionState.SEND_ACK);
                            subject.asObservable()
                                    .timeout(SESSION_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                                    .subscribe(new SendAckStateListener(this),
                                            new SendAckErrorListener(this),
                                            new SendAckCompleteListener(this));
                        } else {
                            subject.onNext(SessionState.SEND_ACK);
                        }

                        // The payload is stored after SEND_ACK has been pushed; the complete
                        // listener reads it when the ACK's write-done event arrives.
                        saveRespondData(packageUtils.extractRespondData(data));
                    } else {
                        log.error("verifyFrame err");
                        // A reply that fails verification is answered with status "05" through
                        // sendACK(false), which also advances the pid.
                        subject.onNext(SessionState.SEND_ACK_ERROR);
                    }
                } else {
                    log.error("recv err cmd");
                }
                break;
            case PackageUtils.TYPE_ACK:
                log.debug("[{}]. end receive ack timer completed", step++);
                // Completing the AsyncSubject without a value ends its timeout, so
                // AckTimeoutListener does not fire.
                receive_ack_timeout.onCompleted();
                EventBus.getDefault().post(new EventWrite.CancelWrite());

                request_reentered--;
                log.debug("Received ACK Status: {} {}", (char) data[10], (char) data[11]);
                if (data[10] == PackageUtils.ERROR_SUCCESS[0] && data[11] == PackageUtils.ERROR_SUCCESS[1]) {
                    // Marks the request as acknowledged: later write-done events start no ACK
                    // timer, and a later doProcess abandons the request instead of resending.
                    has_try_send = TRY_TIMES;
                    if (subscription != null && !subscription.isUnsubscribed()) {
                        log.debug("取消重发");
                        subscription.unsubscribe();
                    }
                    // The reset command expects no reply data, so its success ACK completes the
                    // subject at once and the empty respond is posted.
                    if (instruction[0] == PackageUtils.CMD_DEVICE_RESET_MPOS[0] && instruction[1] == PackageUtils.CMD_DEVICE_RESET_MPOS[1]) {
                        subject.onCompleted();
                    } else {
                        subject.onNext(SessionState.WAIT_DATA);
                    }
                } else {
                    subject.onError(new RuntimeException("Receive ACK Error Status, try send again:" + has_try_send));
                    // 收到错误状态时立即重发
                    if (request_reentered <= 0) {
                        doProcess();
                    }
                }


                break;
            default:
                break;
        }
    }

    private void saveRespondData(byte[] data) {
        respond = data;
    }

    /**
     * Runs at the start of each request so that counters, step and buffers from the previous
     * request do not carry over.
     */
    private void doInit() {
        has_try_send = 0;
        step = 0;
        request_reentered = 0;
        instruction = new byte[0];
        params = new byte[0];
        respond = new byte[0];
    }

    /**
     * Builds the ACK with the current pid, then advances the pid so the next request uses a new
     * one.
     */
    private void sendACK(boolean success) {
        byte[] data = packageUtils.newRespondFrameACK(getPid(), success);
        addPid();
        log.debug("send ACK: \n{}.", ByteUtils.byteArray2HexStringWithSpace(data));
        EventBus.getDefault().post(new EventWrite.Data2Write(data, EventWrite.TYPE.Ack));
    }

    private synchronized byte getPid() {
        return (byte) pid;
    }

    private synchronized void addPid() {
        // Wraps after 255, e.g. 0xFF becomes 0, so the pid stays within the byte range compared at
        // offset 9.
        if (pid >= 0xFF) {
            pid = 0;
        } else {
            pid++;
        }
    }

    /**
     * Clears the pid, the queue and the processing flag; the current subject and counters are left
     * as they are.
     */
    public void reSetMpos() {
        pid = 0;
        processing = false;
        fifo = new LinkedList<>();
        log.debug("reset Mpos restart!");
    }

    /**
     * States pushed into the session subject; doNext has no case for WAIT_ACK_ERROR, so that state
     * falls through to default.
     */
    enum SessionState {
        START, WAIT_ACK, WAIT_DATA, WAIT_ACK_ERROR, SEND_ACK_ERROR, SEND_ACK
    }
}
