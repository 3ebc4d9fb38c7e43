/*
 * Sends bytes over an OutputStream. setData stages and logs the bytes, and write pushes them to
 * the stream, posting L0WriteDone or, on an IOException, L0WriteFail. Completion is posted as soon
 * as the stream write returns. resetMpos starts a StreamResetMposWriter thread when the command's
 * first two bytes match the reset command.
 */
package oaf.datahub.aio;

import com.dorvovan.common.ByteUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.OutputStream;

import oaf.datahub.protocol.PackageUtils;

import org.fenvivio.EventWrite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OutputStreamWriteL0 implements WriteL0 {


    public void setOut(OutputStream out) {
        this.out = out;
    }

    OutputStream out;
    Logger log = LoggerFactory.getLogger("aio.write.l0.stream");

    @Override
    public void setData(byte[] data) {
        this.data = data;
        log.info("post data:" + ByteUtils.byteArray2HexString(data));
    }

    private byte[] data;

    @Override
    public boolean write() {
        boolean isSuccess = false;
        try {
            // Only IOException is caught; any other exception from the stream reaches the caller
            // without a failure event.
            out.write(data);
            EventBus.getDefault().post(new EventWrite.L0WriteDone());
            isSuccess = true;
        } catch (IOException e) {
            log.error("OutputStreamWriteL0", e);
            EventBus.getDefault().post(new EventWrite.L0WriteFail());
        }
        return isSuccess;
    }

    public void resetMpos(byte[] data) {
        log.info("reset Mpos instruction {} ", ByteUtils.byteArray2HexStringWithSpace(data));
        // The command must hold at least two bytes, or this comparison throws.
        if (data[0] == PackageUtils.CMD_DEVICE_RESET_MPOS[0] && data[1] == PackageUtils.CMD_DEVICE_RESET_MPOS[1]) {
            new Thread(new StreamResetMposWriter(OutputStreamWriteL0.this)).start();
        }
    }
}
