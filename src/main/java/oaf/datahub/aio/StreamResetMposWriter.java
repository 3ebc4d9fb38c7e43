/*
 * Writes a fixed reset frame on its own thread, straight to the owning OutputStreamWriteL0's
 * stream. It posts L0WriteDone after the write returns and L0WriteFail on any exception.
 */
package oaf.datahub.aio;

import com.dorvovan.common.ByteUtils;

import de.greenrobot.event.EventBus;

import org.fenvivio.EventWrite;

class StreamResetMposWriter implements Runnable {
    final OutputStreamWriteL0 writeL0;

    StreamResetMposWriter(OutputStreamWriteL0 writeL0) {
        this.writeL0 = writeL0;
    }

    @Override
    public void run() {
        try {
            byte[] data = {0x04, 0x04, 0x04, 0x00, 0x02, 0x00, 0x00, 0x04, //commnueate head
                    0x00, 0x02, // Data Type  => data
                    0x1D, 0x08, // Instruction Code => Data 29* 256 +8
                    0x03, 0x75, 0x6B}; //ETX  + CRC(2Bytes)
            writeL0.log.debug("send data: \n{}", ByteUtils.byteArray2HexStringWithSpace(data));

            // This bypasses setData, so the writer's staged bytes are left as they were.
            writeL0.out.write(data);
            EventBus.getDefault().post(new EventWrite.L0WriteDone());

        } catch (Exception e) {
            writeL0.log.error("write data fail");
            EventBus.getDefault().post(new EventWrite.L0WriteFail());
            e.printStackTrace();
        }

    }
}
