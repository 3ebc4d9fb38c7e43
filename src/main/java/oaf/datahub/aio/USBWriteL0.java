/*
 * Sends bytes to a USB device as one bulk transfer on an OUT endpoint. The connection and endpoint
 * come from the setters, setData stages the bytes, and write performs one blocking transfer. Every
 * call posts exactly one event, L0WriteDone or L0WriteFail. Failure is posted when either the
 * connection or the endpoint is unset, when the transfer returns a negative count, or when it
 * throws.
 */
package oaf.datahub.aio;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import com.dorvovan.common.ByteUtils;

import de.greenrobot.event.EventBus;

import org.fenvivio.EventWrite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class USBWriteL0 implements WriteL0 {
    private UsbEndpoint outEndpoint = null;
    private UsbDeviceConnection connection = null;


    private byte[] data;

    @Override
    public void setData(byte[] data) {
        this.data = data;
        log.info("post data = {} ", ByteUtils.byteArray2HexString(data));

    }


    @Override
    public boolean write() {
        boolean isSuccess = false;
        // If setData was never called, data.length throws inside the try and is reported as a
        // failure.
        if (connection != null && outEndpoint != null) {
            try {
                // 50 ms timeout; a negative length (timeout or failure) counts as a failed write.
                int out = connection.bulkTransfer(outEndpoint, data, data.length, 50);
                log.info("out length = {} ", out);

                // Any non-negative count counts as done: a transfer returning 5 for 20 staged
                // bytes is still reported as a success.
                if (out >= 0) {
                    EventBus.getDefault().post(new EventWrite.L0WriteDone());
                    isSuccess = true;
                } else {
                    EventBus.getDefault().post(new EventWrite.L0WriteFail());
                }
            } catch (Exception e) {
                log.error("USBWriteL0", e);
                EventBus.getDefault().post(new EventWrite.L0WriteFail());
            }
        } else {
            EventBus.getDefault().post(new EventWrite.L0WriteFail());
        }
        return isSuccess;
    }


    private Logger log = LoggerFactory.getLogger("aio.write.l0.stream");


    public void setConnection(UsbDeviceConnection connection) {
        this.connection = connection;
        log.info("connection = {} ", connection);
    }

    public void setOutEndpoint(UsbEndpoint outEndpoint) {
        this.outEndpoint = outEndpoint;
        log.info("outEndpoint ", outEndpoint);
    }
}
