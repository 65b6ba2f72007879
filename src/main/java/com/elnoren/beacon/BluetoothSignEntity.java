package com.elnoren.beacon;

import java.util.ArrayList;
import java.util.List;

/**
 * A Bluetooth sign-in as the sign JSON gives it: type 0 collects the devices around, type 1 looks for one of data's devices.
 */
public class BluetoothSignEntity {
    public int type;
    public List<BluetoothDevices> data = new ArrayList<>();

    public int getType() {
        return type;
    }

    public List<BluetoothDevices> getData() {
        return data;
    }
}
