/* Stand-in for the Minew BLE base library's GATT manager (com.minew.device.baseblelibaray.BaseBleManager), which no
   registry serves. There is no radio here: each characteristic write is kept, in order, in an in-memory list.
   Names as the app calls them (the SDK ships obfuscated): a() is the instance, a(address, service, characteristic,
   value) writes a characteristic. */
package com.minew.device.baseblelibaray;

import java.util.ArrayList;
import java.util.List;

public class BaseBleManager {
    public static class Write {
        public final String address;
        public final String service;
        public final String characteristic;
        public final byte[] value;

        Write(String address, String service, String characteristic, byte[] value) {
            this.address = address;
            this.service = service;
            this.characteristic = characteristic;
            this.value = value;
        }
    }

    private static final BaseBleManager INSTANCE = new BaseBleManager();
    public final List<Write> writes = new ArrayList<>();

    public static BaseBleManager a() {
        return INSTANCE;
    }

    public synchronized void a(String address, String service, String characteristic, byte[] value) {
        writes.add(new Write(address, service, characteristic, value));
    }
}
