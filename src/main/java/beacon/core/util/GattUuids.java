/*
 * String UUIDs of one GATT service and its characteristics, one per beacon setting, each written
 * in the Bluetooth base-UUID form where only the 16-bit part in the first group changes.
 */
package beacon.core.util;

/**
 * The beacon's configuration service and its characteristics, one per setting.
 */
public class GattUuids {
    /**
     * The service's 16-bit id is fff0, and each characteristic below follows it, one higher each,
     * from fff1 for battery power up to fffb for the password, so the twelve constants share one
     * base.
     */
    public static final String CONFIG_SERVICE = "0000fff0-0000-1000-8000-00805f9b34fb";
    public static final String BATTERY_POWER = "0000fff1-0000-1000-8000-00805f9b34fb";
    public static final String BROADCAST_INTERVAL = "0000fff2-0000-1000-8000-00805f9b34fb";
    public static final String ADVERTISING_DURATION = "0000fff3-0000-1000-8000-00805f9b34fb";
    public static final String HANDSHAKE_MODE = "0000fff4-0000-1000-8000-00805f9b34fb";
    public static final String DISCONNECT_ENABLE = "0000fff5-0000-1000-8000-00805f9b34fb";
    public static final String TX_POWER = "0000fff6-0000-1000-8000-00805f9b34fb";
    public static final String SYSTEM_ID = "0000fff7-0000-1000-8000-00805f9b34fb";
    public static final String UUID16 = "0000fff8-0000-1000-8000-00805f9b34fb";
    public static final String MEASURED_POWER = "0000fff9-0000-1000-8000-00805f9b34fb";
    public static final String MAJOR_MINOR = "0000fffa-0000-1000-8000-00805f9b34fb";
    public static final String PASSWORD = "0000fffb-0000-1000-8000-00805f9b34fb";
}
