/*
 * Writes a fixed reset frame on its own thread, using the owning BluetoothGattWriteL0's
 * characteristic and gatt. It posts L2WriteDone of type Data when the write starts, and
 * L0WriteFail when the write is refused or throws.
 */
package oaf.datahub.aio;

import com.dorvovan.common.ByteUtils;

import de.greenrobot.event.EventBus;

import org.fenvivio.EventWrite;

class GattResetMposWriter implements Runnable {
    final BluetoothGattWriteL0 writeL0;

    GattResetMposWriter(BluetoothGattWriteL0 writeL0) {
        this.writeL0 = writeL0;
    }

    @Override
    public void run() {
        try {
            // 复位Mpos的复位指令
            byte[] data = {0x04, 0x04, 0x04, 0x00, 0x02, 0x00, 0x00, 0x04, //commnueate head
                    0x00, 0x02, // Data Type  => data
                    0x1D, 0x08, // Instruction Code => Data 29* 256 +8
                    0x03, 0x75, 0x6B}; //ETX  + CRC(2Bytes)

            // The characteristic is shared with setData, so this replaces any value already staged
            // there.
            writeL0.mWriteChara.setValue(data);
            writeL0.log.debug("send data: \n{}", ByteUtils.byteArray2HexStringWithSpace(data));

            if (!writeL0.mBluetoothGatt.writeCharacteristic(writeL0.mWriteChara)) {
                EventBus.getDefault().post(new EventWrite.L0WriteFail());
            }else {
                EventBus.getDefault().post(new EventWrite.L2WriteDone(EventWrite.TYPE.Data));
            }
        } catch (Exception e) {
            writeL0.log.error("write data fail");
            // Any exception, such as an unset gatt or characteristic, is reported the same way as
            // a refused write.
            EventBus.getDefault().post(new EventWrite.L0WriteFail());
            e.printStackTrace();
        }

    }
}
