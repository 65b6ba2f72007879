/* Stand-in for the Minew beacon SDK (com.minew.beaconset), which no registry serves: the Bluetooth states it reports. */
package com.minew.beaconset;

public enum BluetoothState {
    BluetoothStateNotSupported, BluetoothStatePowerOff, BluetoothStatePowerOn
}
