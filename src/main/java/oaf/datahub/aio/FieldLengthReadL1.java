/*
 * Reassembles response frames from raw read chunks. Each L0ReadDone is queued in a FIFO. A long
 * chunk that starts with STX, mode 0 and an ACK type byte is first split into a 15-byte ack packet
 * and the remainder. processHead drains the queue: a header chunk of at least 15 bytes opens a
 * frame whose length comes from bytes 6–7 plus 11. Later chunks are appended until that length is
 * reached, and the whole frame is posted as L1ReadDone. The open length, buffer and offset persist
 * across events.
 */
package oaf.datahub.aio;

import com.dorvovan.common.ByteUtils;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;

import oaf.datahub.protocol.PackageUtils;

import org.fenvivio.EventRead;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FieldLengthReadL1 {
    /**
     * 响应包的起始标志
     */
    public static final byte[] STX = {0x04, 0x04, 0x04};
    /**
     * 响应包的结束标志
     */
    public static final byte[] ETX = {0x03};
    /**
     * -1 means no frame is open; otherwise this is the total byte count the open frame must reach.
     */
    private int mAdjustedFrameLength = -1;
    private byte[] mResponseData;
    private int mResponseDataOffset;

    private final static byte TRANSACTION_MODE_INSTRUCTION = 0;

    private final Logger log = LoggerFactory.getLogger("aio.read.l1");

    /**
     * Set true while processHead drains the queue, so a new event only starts a drain when none is
     * running.
     */
    private volatile boolean processing = false;

    private LinkedList<EventRead.L0ReadDone> fifo = new LinkedList<>();

    public void onEventBackgroundThread(EventRead.L0ReadDone event) {
        if (event != null) {

            log.debug("receive read data= \n {}", ByteUtils.byteArray2HexString(event.getData()));

            byte[] data = event.getData();

            // Chunks of up to 15 bytes are queued unchanged. The split below needs byte 8 and a
            // non-empty remainder after byte 14.
            if (data.length <= 15) {
                fifo.add(event);
            } else if (data.length > 15) {
                if (data[0] == STX[0] && data[1] == STX[1] && data[2] == STX[2]) {
                    boolean isGoodTchar = data[3] == TRANSACTION_MODE_INSTRUCTION;
                    boolean isBufferResponse = data[8] == PackageUtils.TYPE_ACK;
                    // Example: a 20-byte chunk starting 04 04 04 00 with byte 8 equal to TYPE_ACK
                    // is queued as bytes 0–14 and then bytes 15–19, in that order.
                    boolean isOfCommenException = isGoodTchar & isBufferResponse; // 兼容错误提示跟数据包在同一个包中的处理方式

                    if (isOfCommenException) {
                        log.debug("onReceive ack and normal response data together.");
                        byte[] buffReponsedata = new byte[11 + 4];
                        byte[] normalHead = new byte[data.length - 15];
                        System.arraycopy(data, 0, buffReponsedata, 0, 15);
                        System.arraycopy(data, 15, normalHead, 0, data.length - 15);
                        fifo.add(new EventRead.L0ReadDone(buffReponsedata));
                        fifo.add(new EventRead.L0ReadDone(normalHead));
                    } else {
                        log.debug("onReceive normal response data.");
                        fifo.add(event);
                    }
                } else {
                    log.debug("onReceive normal response data.");
                    fifo.add(event);
                }
            }
            if (processing == false) {
                processHead();
            }
        }
    }

    private void processHead() {
        EventRead.L0ReadDone event = fifo.poll();
        if (event == null) {
            processing = false;
        }else {
            processing = true;
            byte[] data = event.getData();
            // Null or empty chunks are skipped and draining continues.
            if (data == null || data.length == 0) {
                processHead();
                return;
            }

            // A header only opens a frame when none is open. A header-like chunk that arrives
            // mid-frame is appended as plain data.
            if (data.length >= 15
                    && data[0] == STX[0] && data[1] == STX[1] && data[2] == STX[2] //帧头
                    && data[3] == TRANSACTION_MODE_INSTRUCTION //通讯模式
                    && mAdjustedFrameLength == -1) {
                // Example: if bytes 6–7 convert to 4, the frame length is 4 + 11 + 0 = 15 bytes.
                mAdjustedFrameLength = getAdjustedFrameLength(data);
                mResponseDataOffset = 0;
                mResponseData = new byte[mAdjustedFrameLength];
                log.debug("FieldLengthReadL1 Receive BEGIN: length={}.", mAdjustedFrameLength);
            }

            log.debug("mAdjustedFrameLength = {},\nmResponseDataOffset + data.length = {}", mAdjustedFrameLength, mResponseDataOffset + data.length);

            // Chunks with no open frame, or overflowing it, are logged and dropped; an overflow
            // also drops the open frame, so the next header opens a new one.
            if (mAdjustedFrameLength == -1
                    || mResponseDataOffset + data.length > mAdjustedFrameLength) {
                log.error("Received Error Data = \n{}", ByteUtils.byteArray2HexStringWithSpace(data));
                mAdjustedFrameLength = -1;
            } else {
                System.arraycopy(data, 0, mResponseData, mResponseDataOffset, data.length);
                mResponseDataOffset += data.length;
                // The completed buffer is posted as it is. The next header allocates a new array,
                // so later frames do not overwrite the posted one.
                if (mAdjustedFrameLength == mResponseDataOffset) {
                    log.debug("FieldLengthReadL1 Receive END");

                    mAdjustedFrameLength = -1;
                    mResponseDataOffset = 0;
                    EventRead.L1ReadDone done = new EventRead.L1ReadDone(mResponseData);
                    EventBus.getDefault().post(done);
                }
            }

            // Draining is recursive, one call per queued chunk, until poll returns null and
            // processing is cleared.
            processHead();
        }
    }

    private static final int READ_FLAGS = 0x00;

    private int getAdjustedFrameLength(byte[] data) {
        return ByteUtils.byte2int(data[6], data[7]) + 11 + READ_FLAGS;
    }

}
