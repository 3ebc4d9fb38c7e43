/*
 * Sends bytes to a BLE peripheral by writing them into one GATT characteristic. Callers inject the
 * gatt and the characteristic through the setters. setData then stages the bytes on the
 * characteristic, and write starts the GATT write. A refused start is posted on the event bus as
 * L0WriteFail. resetMpos starts a GattResetMposWriter thread, which sends a fixed reset frame,
 * when the given command matches the reset command in its first two bytes.
 */
package oaf.datahub.aio;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.dorvovan.common.ByteUtils;

import de.greenrobot.event.EventBus;

import oaf.datahub.protocol.PackageUtils;

import org.fenvivio.EventWrite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BluetoothGattWriteL0 implements WriteL0 {


    BluetoothGatt mBluetoothGatt;
    BluetoothGattCharacteristic mWriteChara;
    /**
     * Only the value 1 keeps the characteristic's current write type. Any other value, including
     * the default 0, switches writes to no-response before each write.
     */
    private int connectedMachine;
    Logger log = LoggerFactory.getLogger(getClass().getSimpleName());

    public void setWriteChara(BluetoothGattCharacteristic mWriteChara) {
        this.mWriteChara = mWriteChara;
    }

    public void setBluetoothGatt(BluetoothGatt mBluetoothGatt) {
        this.mBluetoothGatt = mBluetoothGatt;
    }


    public void setConnectedMachine(int connectedMachine) {
        log.debug("connect to machine is : {}",connectedMachine);
        this.connectedMachine = connectedMachine;
    }

    @TargetApi(18)
    @Override
    public void setData(byte[] data) {
        mWriteChara.setValue(data);
    }

    @TargetApi(18)
    @Override
    public boolean write() {
        // 机型不为1时，使用无需响应的写类型
        if (connectedMachine != 1) mWriteChara.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

        // A true result only means the write was started. Nothing is posted on success here; only
        // a refused start posts a failure.
        boolean isWriteSuccess = mBluetoothGatt.writeCharacteristic(mWriteChara);
        if (!isWriteSuccess) {
            EventBus.getDefault().post(new EventWrite.L0WriteFail());
        }
        return isWriteSuccess;
    }

    /**
     * 复位Mpos
     */
    @TargetApi(18)
    public void resetMpos(byte[] data) {
        log.info("reset Mpos instruction {} ", ByteUtils.byteArray2HexStringWithSpace(data));
        // The command must hold at least two bytes, or this comparison throws. Commands that do
        // not match are only logged.
        if (data[0] == PackageUtils.CMD_DEVICE_RESET_MPOS[0] && data[1] == PackageUtils.CMD_DEVICE_RESET_MPOS[1]) {
            new Thread(new GattResetMposWriter(BluetoothGattWriteL0.this)).start();
        }
    }

}
