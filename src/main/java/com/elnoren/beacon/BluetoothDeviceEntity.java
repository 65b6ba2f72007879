package com.elnoren.beacon;

/**
 * A named Bluetooth device found by a scan.
 */
public class BluetoothDeviceEntity {
    public String name;
    public String macAddress;

    public void setName(String name) {
        this.name = name;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }
}
