/*
 * Callbacks a BeaconScanner listener receives: beacons found every three seconds, lost beacons,
 * the in-range set, and a Bluetooth state method.
 */
package beacon.core;

import com.minew.beaconset.BluetoothState;

import java.util.List;

public interface BeaconScanListener {
    public void onBluetoothStateChanged(BluetoothState state);
    public void onBeaconsFound(List<BeaconPayload> beacons);
    public void onBeaconsLost(List<BeaconPayload> beacons);
    public void onInRangeBeaconsChanged(List<BeaconPayload> beacons);
}
