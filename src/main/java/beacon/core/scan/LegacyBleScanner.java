/*
 * Runs a BLE scan with the pre-API-21 BluetoothAdapter.startLeScan call and forwards each found
 * device, its RSSI and its raw scan record to the callback set with setCallback. One shared
 * instance keeps the application context and a single LeScanCallback that is used for both start
 * and stop.
 */
package beacon.core.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

/**
 * BLE scan through BluetoothAdapter.startLeScan, for systems before API 21.
 */
public class LegacyBleScanner {
    private static LegacyBleScanner instance;
    private final Context context;
    private ScanResultCallback callback;

    /**
     * The same instance must reach stopLeScan as reached startLeScan, since the adapter stops the
     * scan registered for that callback.
     */
    private final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Read once into a local, so the null check and the call use the same listener even if
            // setCallback changes it meanwhile.
            ScanResultCallback target = callback;
            if (target != null) {
                target.onScanResult(device, rssi, scanRecord);
            }
        }
    };

    private LegacyBleScanner(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized LegacyBleScanner getInstance(Context context) {
        if (instance == null) {
            instance = new LegacyBleScanner(context);
        }
        return instance;
    }

    public void setCallback(ScanResultCallback callback) {
        this.callback = callback;
    }

    public void start() {
        BluetoothAdapter adapter = getAdapter();
        if (adapter != null) {
            adapter.startLeScan(leScanCallback);
        }
    }

    public void stop() {
        BluetoothAdapter adapter = getAdapter();
        if (adapter != null) {
            adapter.stopLeScan(leScanCallback);
        }
    }

    private BluetoothAdapter getAdapter() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }
}
