package com.elnoren.beacon;

/**
 * A device of a Bluetooth sign-in's list.
 */
public class BluetoothDevices {
    public String macAddress;

    public String getMacAddress() {
        return macAddress;
    }
}
