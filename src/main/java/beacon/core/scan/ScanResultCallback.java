package beacon.core.scan;

import android.bluetooth.BluetoothDevice;

/**
 * One advertisement seen by a BLE scanner: the device, its signal strength and the raw scan record.
 */
public interface ScanResultCallback {
    void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord);
}
