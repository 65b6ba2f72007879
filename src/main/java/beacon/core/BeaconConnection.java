/*
 * Holds one configuration session with a scanned beacon. connect fetches the ConnectService from
 * the BeaconScanner singleton, passes the beacon to its a, and registers this session in a static
 * map keyed by MAC. writeSettings sends every setting flagged in writeFlags to
 * GattUuids.CONFIG_SERVICE characteristics through BaseBleManager, and sends the settings string
 * last. If nothing is flagged, it reports success and disconnects instead. The scanner's
 * bindService must have completed, and setListener must have been called, before these methods
 * run.
 */
package beacon.core;

import android.content.Context;

import beacon.core.util.ByteUtils;
import beacon.core.util.GattUuids;
import beacon.core.util.HexConverter;

import com.minew.beaconset.ConnectService;
import com.minew.beaconset.ConnectionState;
import com.minew.device.baseblelibaray.BaseBleManager;

import java.util.HashMap;

public class BeaconConnection {
    /**
     * Shared by every instance and keyed by beacon MAC. connect adds an entry and disconnect
     * removes it; a second connect for the same MAC replaces the earlier session.
     */
    public static HashMap<String, BeaconConnection> connections = new HashMap<String,BeaconConnection>();
    public BeaconPayload beacon;
    public Context context;
    public ConnectService service;
    public ConnectionState state;
    public ConnectionListener listener;
    /**
     * Holds which settings changed, their new values and the target address. writeSettings reads
     * it but never resets the flags, so calling it twice sends the same writes again.
     */
    public WriteFlags writeFlags = new WriteFlags();
    public BeaconConnection() {}
    public BeaconConnection(Context context, BeaconPayload beacon) {
        this.context = context;
        this.beacon = beacon;
    }

    public void connect() {
        // service stays null until the scanner's onServiceConnected has run, so bindService must
        // have completed before connect.
        this.service = BeaconScanner.getInstance(context).getService();
        this.service.a(this.beacon); //connect
        connections.put(this.beacon.getMac(), this);
        state = ConnectionState.BeaconStatus_Connecting;
    }

    public void setListener(ConnectionListener listener) {
        this.listener = listener;
    }

    /**
     * Each flagged setting is encoded and passed to BaseBleManager.a().a with writeFlags' address
     * (not the beacon's MAC), CONFIG_SERVICE and that setting's characteristic, in the fixed order
     * below.
     */
    public void writeSettings(String settings) {
        if (writeFlags.batteryPowerChanged) { // Write Battery Power
            String value = HexConverter.formatHex(writeFlags.getBatteryPower());
            com.minew.device.baseblelibaray.BaseBleManager.a().a(writeFlags.getAddress(), GattUuids.CONFIG_SERVICE, GattUuids.BATTERY_POWER, ByteUtils.hexToBytes(value));
        }

        if (writeFlags.broadcastIntervalChanged) { // Write Broadcast Interval
            String value = HexConverter.formatHex(HexConverter.encodeDecimal(writeFlags.getBroadcastInterval()+""));
            com.minew.device.baseblelibaray.BaseBleManager.a().a(writeFlags.getAddress(), GattUuids.CONFIG_SERVICE, GattUuids.BROADCAST_INTERVAL, ByteUtils.hexToBytes(value));
        }

        if (writeFlags.advertisingDurationChanged) { // Write Advertising Duration
            String value = HexConverter.formatHex(HexConverter.encodeDecimal(writeFlags.getAdvertisingDuration()+""));
            com.minew.device.baseblelibaray.BaseBleManager.a().a(writeFlags.getAddress(), GattUuids.CONFIG_SERVICE, GattUuids.ADVERTISING_DURATION, ByteUtils.hexToBytes(value));
        }

        if (writeFlags.handshakeModeChanged) { // Write Handshake Mode
            // Sent as one raw byte with no hex conversion, so only the low 8 bits of the mode
            // survive: 257 goes out as 1.
            byte[] value = {(byte)writeFlags.getHandshakeMode()};
            com.minew.device.baseblelibaray.BaseBleManager.a().a(writeFlags.getAddress(), GattUuids.CONFIG_SERVICE, GattUuids.HANDSHAKE_MODE, value);
        }

        if (writeFlags.disconnectEnableChanged) { // Write Disconnect Enable/Disable
            String value = HexConverter.formatHex(HexConverter.encodeFixedLength(writeFlags.getDisconnectEnable()+"", 2));
            com.minew.device.baseblelibaray.BaseBleManager.a().a(writeFlags.getAddress(), GattUuids.CONFIG_SERVICE, GattUuids.DISCONNECT_ENABLE, ByteUtils.hexToBytes(value));
        }

        if (writeFlags.txPowerChanged) { // Write Radio Tx Power
            String value = HexConverter.formatHex(HexConverter.encodeFixedLength(writeFlags.getTxPower()+"", 2));
            com.minew.device.baseblelibaray.BaseBleManager.a().a(writeFlags.getAddress(), GattUuids.CONFIG_SERVICE, GattUuids.TX_POWER, ByteUtils.hexToBytes(value));
        }

        if (writeFlags.systemIdChanged) { // Write Advertised System ID
            byte[] value = ByteUtils.hexToBytes(HexConverter.formatHex(HexConverter.encodeSystemId(writeFlags.getSystemId()+"")));
            // In a mode containing "Complet", the first four encoded bytes move to indexes 2 to 5
            // of a six-byte array whose first two bytes stay 0, e.g. {A,B,C,D} becomes
            // {0,0,A,B,C,D}. The encoding must then yield at least four bytes. Any other mode
            // sends the encoded bytes as they are.
            if (writeFlags.getSystemIdMode().contains("Complet")) {
                byte[] sysIDValue = new byte[6];
                sysIDValue[2] = value[0];
                sysIDValue[3] = value[1];
                sysIDValue[4] = value[2];
                sysIDValue[5] = value[3];
                value = sysIDValue;
            }
            BaseBleManager.a().a(writeFlags.getAddress(), GattUuids.CONFIG_SERVICE, GattUuids.SYSTEM_ID, value);
        }

        if (writeFlags.uuid16Changed) { // Write UUID 16
            String value = HexConverter.encodeString(writeFlags.getUuid16());
            com.minew.device.baseblelibaray.BaseBleManager.a().a(writeFlags.getAddress(), GattUuids.CONFIG_SERVICE, GattUuids.UUID16, ByteUtils.hexToBytes(value));
        }

        if (writeFlags.measuredPowerChanged) { // Write Measured Power
            String value = HexConverter.formatHex(HexConverter.encodeFixedLength(writeFlags.getMeasuredPower()+"", 2));
            com.minew.device.baseblelibaray.BaseBleManager.a().a(writeFlags.getAddress(), GattUuids.CONFIG_SERVICE, GattUuids.MEASURED_POWER, ByteUtils.hexToBytes(value));
        }

        if (writeFlags.majorMinorChanged) { // Write Major and minor
            String value = HexConverter.encodeString(writeFlags.getMajorMinor());
            com.minew.device.baseblelibaray.BaseBleManager.a().a(writeFlags.getAddress(), GattUuids.CONFIG_SERVICE, GattUuids.MAJOR_MINOR, ByteUtils.hexToBytes(value));
        }

        // With no flag set, nothing is written. The listener, which must already be set, gets
        // onConfigured with true, and the session disconnects straight away.
        if (!writeFlags.txPowerChanged && !writeFlags.handshakeModeChanged && !writeFlags.systemIdChanged && !writeFlags.broadcastIntervalChanged && !writeFlags.advertisingDurationChanged && !writeFlags.measuredPowerChanged && !writeFlags.uuid16Changed && !writeFlags.majorMinorChanged && !writeFlags.disconnectEnableChanged && !writeFlags.batteryPowerChanged) {
            listener.onConfigured(this, true);
            disconnect();
        }
        else { // Write New Password
            // Reached only after at least one setting was sent, so the settings string always
            // follows the other writes.
            String value = HexConverter.encodeString(settings);
            com.minew.device.baseblelibaray.BaseBleManager.a().a(writeFlags.getAddress(), GattUuids.CONFIG_SERVICE, GattUuids.PASSWORD, ByteUtils.hexToBytes(value));
        }
    }

    /**
     * Without a service (connect never ran), nothing happens and any map entry stays. Otherwise
     * the beacon is passed to the service's b and its MAC entry is removed.
     */
    public void disconnect() {
        if (this.service != null) {
            this.service.b(this.beacon);
            connections.remove(this.beacon.getMac());
        }
    }


    public ConnectionListener getListener() {
        return listener;
    }
}
