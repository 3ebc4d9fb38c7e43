/*
 * Keeps one shared instance, registered on the default EventBus when the class loads, that rewires
 * the data layers each time a BLE, SPP or USB connection comes up. Each connect handler picks a
 * low-level writer (GATT, output stream or USB endpoint), chains it under WriteL1 and WriteL2,
 * sets the protocol version on the PackageUtils held by the session, then unregisters and
 * re-registers the layer components so they handle bus events. A disconnect only unregisters them.
 * The static BLE/SPP flags let requestResetMpos pick which writer to use, and a K100 BLE
 * connection gets an auth command 100 ms after setup.
 */
package oaf.datahub;

import android.bluetooth.BluetoothDevice;

import com.dorvovan.oaf.device.AuthInfo;
import com.dorvovan.oaf.device.Status;

import de.greenrobot.event.EventBus;

import java.util.concurrent.TimeUnit;

import oaf.datahub.aio.BluetoothGattWriteL0;
import oaf.datahub.aio.FieldLengthReadL1;
import oaf.datahub.aio.OutputStreamWriteL0;
import oaf.datahub.aio.USBWriteL0;
import oaf.datahub.aio.WriteL1;
import oaf.datahub.aio.WriteL2;
import oaf.datahub.protocol.MPos;
import oaf.datahub.protocol.PackageUtils;
import oaf.datahub.session.Session;

import org.fenvivio.Event;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Observable;

public class DatahubInit{

    /**
     * Milliseconds between finishing BLE setup for a K100 and sending its auth command.
     */
    private static final int AUTH_DELAY = 100;

    private static DatahubInit ourInstance = new DatahubInit();
    /**
     * Set as an exclusive pair by the BLE and SPP handlers; the USB handler leaves both as they
     * were.
     */
    private static boolean is_spp_connected = false;
    private static boolean is_ble_connected = false;

    private BluetoothGattWriteL0 gattwriterl0 = new BluetoothGattWriteL0();
    private WriteL1 writerl1 = new WriteL1();
    private WriteL2 writerl2 = new WriteL2();
    private FieldLengthReadL1 readl1 = new FieldLengthReadL1();
    private Session session = new Session();

    private MPos mPos = new MPos();
    private OutputStreamWriteL0 outputStreamWriteL0 = new OutputStreamWriteL0();
    private USBWriteL0 usbWriteL0 = new USBWriteL0();
    private PackageUtils packageUtils = new PackageUtils();
    private K100Init k100Init;

    private Logger log;

    static {
        // Runs after ourInstance is assigned because static initializers run in textual order, so
        // registration never sees null.
        init();
    }

    public static DatahubInit getInstance() {
        return ourInstance;
    }
    private DatahubInit() {
        // The session gets the same PackageUtils instance whose protocol version the connect
        // handlers set later.
        this.session.setPackageUtils(packageUtils);
        log = LoggerFactory.getLogger(this.getClass().getSimpleName());

    }

    private static void init() {
        // The check keeps reinit, or a repeat call, from registering the instance twice.
        if (!EventBus.getDefault().isRegistered(ourInstance))
            EventBus.getDefault().register(ourInstance);
    }

    public void uninit(){
        EventBus.getDefault().unregister(ourInstance);
    }

    public void reinit(){
        init();
    }

    private void regDatahub(){
        if (!EventBus.getDefault().isRegistered(writerl1))
            EventBus.getDefault().register(writerl1);
        if (!EventBus.getDefault().isRegistered(writerl2))
            EventBus.getDefault().register(writerl2);
        if(!EventBus.getDefault().isRegistered(readl1))
            EventBus.getDefault().register(readl1);
        if (!EventBus.getDefault().isRegistered(session))
            EventBus.getDefault().register(session);
        if (!EventBus.getDefault().isRegistered(mPos))
            EventBus.getDefault().register(mPos);
        // k100Init stays null until the first BLE connect, so before that it is neither registered
        // nor unregistered.
        if (k100Init != null && !EventBus.getDefault().isRegistered(k100Init))
            EventBus.getDefault().register(k100Init);
    }

    private void unregDatahub() {
        EventBus.getDefault().unregister(writerl1);
        EventBus.getDefault().unregister(writerl2);
        EventBus.getDefault().unregister(readl1);
        EventBus.getDefault().unregister(session);
        EventBus.getDefault().unregister(mPos);
        if (k100Init != null) {
            EventBus.getDefault().unregister(k100Init);
        }
    }
    private BluetoothDevice mBluetoothDevice;
    /**
     * Order matters: the flags and session state are reset and the writer chain is pointed at the
     * new GATT before the components are re-registered, so they start handling events only on the
     * new link.
     */
    public void onEventMainThread(Event.BLEInit blein){
        is_spp_connected = false;
        is_ble_connected = true;
        this.session.reSetMpos();
        // Created anew on every BLE connect, the previous one unsubscribed, so RSSI and OTA follow
        // the current GATT.
        if (k100Init != null) {
            EventBus.getDefault().unregister(k100Init);
        }
        k100Init = new K100Init();
        log.error("connected to machine = {}", blein.getConnectedMachine()+"");
        // 1 = K100, 2 = K200
        if (1 == blein.getConnectedMachine()) {
            packageUtils.setProtocolVersion(PackageUtils.ProtocolType.K100);
            k100Init.initK100Ota(blein.getBluetoothGatt());
        } else if (2 == blein.getConnectedMachine()) {
            packageUtils.setProtocolVersion(PackageUtils.ProtocolType.K200);
        }
        // For a machine value other than 1 or 2, the protocol version stays as the previous
        // connection left it, while RSSI and GATT wiring still go ahead.
        k100Init.setRssi(blein);
        session.setRssi(k100Init.getRssi());
        gattwriterl0.setBluetoothGatt(blein.getBluetoothGatt());
        gattwriterl0.setWriteChara(blein.getWriteChara());
        gattwriterl0.setConnectedMachine(blein.getConnectedMachine());
        writerl1.setL0(gattwriterl0);
        writerl2.setL1(writerl1);
        writerl2.setConnectionType(true);
        this.unregDatahub();
        regDatahub();

        if (1 == blein.getConnectedMachine()) {
            mBluetoothDevice = blein.getDevice();
            final String address = mBluetoothDevice.getAddress();
            // The address is read now and held by AuthAction; the timer fires once on RxJava's
            // default scheduler, not the main thread, and then sends the auth command.
            Observable.timer(AUTH_DELAY, TimeUnit.MILLISECONDS)
                    .subscribe(new AuthAction(this, address));
        }
    }

    /**
     * Only logs the result; a failed auth leaves the connection wired as it is.
     */
    public void onEventMainThread(AuthInfo authInfo) {
        mBluetoothDevice.getAddress();
        if (authInfo.getStatus() == Status.OK) {
            log.debug("Auth OK");
        } else {
            log.error("Auth FAIL");
        }
    }

    public void onEventMainThread(Event.SPPInitOutStream stream) {
        is_spp_connected = true;
        is_ble_connected = false;
        this.session.reSetMpos();
        this.packageUtils.setProtocolVersion(PackageUtils.ProtocolType.K200);
        outputStreamWriteL0.setOut(stream.getOutStream());
        writerl1.setL0(outputStreamWriteL0);
        writerl2.setL1(writerl1);
        writerl2.setConnectionType(false);
        this.unregDatahub();
        regDatahub();
    }

    /**
     * Unlike BLE and SPP, this handler leaves the connected flags and WriteL2's connection type
     * unchanged, so they keep the values from the last BLE or SPP connection.
     */
    public void onEventMainThread(Event.USBInit usbInit) {
        this.packageUtils.setProtocolVersion(PackageUtils.ProtocolType.K200);

        usbWriteL0.setConnection(usbInit.getConnection());
        usbWriteL0.setOutEndpoint(usbInit.getOutEndpoint());
        writerl1.setL0(usbWriteL0);
        writerl2.setL1(writerl1);
        this.unregDatahub();
        regDatahub();
    }

    public void onEventMainThread(Event.Disconnected dis){
        // Writers, flags and the protocol version are kept; only event handling stops until the
        // next connect.
        unregDatahub();
    }

    public void requestResetMpos(byte[] id) {
        // BLE is checked first; if neither flag is set, no reset is sent.
        if(is_ble_connected && gattwriterl0 != null) {
            gattwriterl0.resetMpos(id);
        }
        else if(is_spp_connected && outputStreamWriteL0 != null){
            outputStreamWriteL0.resetMpos(id);
        }
    }
}
