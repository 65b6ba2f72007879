/*
 * Runs an unfiltered low-latency BLE scan with BluetoothLeScanner and forwards each result's
 * device, RSSI and raw scan-record bytes to the callback set with setCallback. One shared instance
 * keeps the application context and a single ScanCallback, which is the object stopScan must
 * receive to end the scan that startScan began. @TargetApi only silences lint, so callers must use
 * this class only on API 21 or later.
 */
package beacon.core.scan;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;


/**
 * BLE scan through BluetoothLeScanner (API 21+); each result goes to the callback with its raw scan record.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class LollipopBleScanner {
    private static LollipopBleScanner instance;
    private final Context context;
    private ScanResultCallback callback;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            ScanResultCallback target = callback;
            // Results without a scan record are dropped, as there are no bytes to pass on.
            if (target != null && result.getScanRecord() != null) {
                target.onScanResult(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
            }
        }
    };

    private LollipopBleScanner(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized LollipopBleScanner getInstance(Context context) {
        if (instance == null) {
            instance = new LollipopBleScanner(context);
        }
        return instance;
    }

    public void setCallback(ScanResultCallback callback) {
        this.callback = callback;
    }

    /** Does nothing while Bluetooth is off. */
    public void start() {
        BluetoothLeScanner scanner = getScanner();
        if (scanner != null) {
            ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
            // A null filter list reports every advertising device.
            scanner.startScan(null, settings, scanCallback);
        }
    }

    public void stop() {
        BluetoothLeScanner scanner = getScanner();
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
    }

    private BluetoothLeScanner getScanner() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        // Null while Bluetooth is off, so start and stop then do nothing.
        return adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
    }
}
