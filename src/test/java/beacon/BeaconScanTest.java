/*
 * Drives the beacon scanning and configuration code under Robolectric and checks what the
 * listeners receive. Fake advertisements go into the scan callback that the shadow Bluetooth LE
 * scanner captured. setUp resets the BeaconScanner singleton and turns on BLE support and the
 * adapter, so each test starts with the radio powered on. The advert helper turns a hex scan
 * record into a ScanResult. The tests cover parsing and filtering adverts, writing changed
 * settings through a bound connection service, and the sign-in scan that either matches devices
 * against a list or collects named devices.
 */
package beacon;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.elnoren.beacon.BluetoothDeviceEntity;
import com.elnoren.beacon.BluetoothScanner;
import com.minew.beaconset.BluetoothState;
import com.minew.beaconset.ConnectService;
import com.minew.beaconset.ConnectionState;
import com.minew.device.baseblelibaray.BaseBleManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import beacon.core.BeaconConnection;
import beacon.core.BeaconPayload;
import beacon.core.BeaconScanListener;
import beacon.core.BeaconScanner;
import beacon.core.ConnectionListener;
import beacon.core.util.ByteUtils;
import beacon.core.util.GattUuids;
import common.core.util.TMsgListLoader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BeaconScanTest {
    private Application app;
    /**
     * An instance field, so each test's new test object starts with an empty list; onBeaconsFound
     * adds every batch to it.
     */
    private final List<BeaconPayload> found = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clears the cached singleton so that getInstance builds a scanner on this test's
        // application and shadows instead of reusing one from an earlier test.
        BeaconScanner.instance = null;
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // scannedBeaconsAreParsedAndReported relies on this when it asserts BluetoothStatePowerOn
        // right after getInstance.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** An advertisement as the radio hands it over: a named device and its raw scan record. */
    static ScanResult advert(String mac, String name, String recordHex, int rssi) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        // The platform ScanRecord parser reads the bytes, so the hex must be a run of well-formed
        // length-prefixed AD structures. The trailing 0 is the timestamp in nanoseconds.
        return new ScanResult(device, ScanRecord.parseFromBytes(ByteUtils.hexToBytes(recordHex)), rssi, 0);
    }

    @Test
    public void scannedBeaconsAreParsedAndReported() {
        BeaconScanner scanner = BeaconScanner.getInstance(app);
        assertEquals(BluetoothState.BluetoothStatePowerOn, scanner.getBluetoothState());
        scanner.setListener(new BeaconScanListener() {
            public void onBluetoothStateChanged(BluetoothState state) { }
            public void onBeaconsFound(List<BeaconPayload> beacons) { found.addAll(beacons); }
            public void onBeaconsLost(List<BeaconPayload> beacons) { }
            public void onInRangeBeaconsChanged(List<BeaconPayload> beacons) { }
        });
        scanner.startScanning();
        // This must come after startScanning, which registers the callback; iterator().next()
        // takes the one registered.
        ScanCallback radio = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        // iBeacon (UUID E2C56DB5-..., major 1, minor 2, Tx power 0xC5) with A5FD service data (major 10, minor 11, extra 0x1A)
        radio.onScanResult(1, advert("AA:BB:CC:DD:EE:01", "B1", "020106"
                + "1AFF4C000215E2C56DB5DFFB48D2B060D0F5A71096E000010002C5" + "0C16A5FD01000A000B0000001A" + "020AF4", -55));
        // Eddystone (service UUID FEAA) is left out
        radio.onScanResult(1, advert("AA:BB:CC:DD:EE:02", "E1", "0303AAFE" + "1AFF4C000215E2C56DB5DFFB48D2B060D0F5A71096E000030004C5", -60));
        // service data only (F0FF)
        radio.onScanResult(1, advert("AA:BB:CC:DD:EE:03", null, "0716F0FF01020304", -70));

        // Runs work queued on the main looper before the assertions read found.
        shadowOf(Looper.getMainLooper()).idle();
        // Three adverts went in and the Eddystone one is dropped. Two remain in arrival order: the
        // iBeacon with service data, then the device with only service data.
        assertEquals(2, found.size());
        BeaconPayload ibeacon = found.get(0);
        assertEquals("E2C56DB5-DFFB-48D2-B060-D0F5A71096E0", ibeacon.getUuid());
        // Major and minor come from the A5FD service data (10 and 11), not from the iBeacon
        // frame's 1 and 2.
        assertEquals("10", ibeacon.getMajor());
        assertEquals("11", ibeacon.getMinor());
        // The extra byte 0x1A is reported in decimal, 26.
        assertEquals("26", ibeacon.getExtraValue());
        assertEquals(1, ibeacon.getFrameType());
        // 244 is 0xF4 read as unsigned, taken from the trailing 020AF4 Tx power structure rather
        // than from the iBeacon's 0xC5.
        assertEquals("244", ibeacon.getTxPower());
        assertEquals(1.01f, ibeacon.getDistance(), 0.001f);
        BeaconPayload plain = found.get(1);
        // A device with a null name is reported as N/A, and a device with no major value as 0.
        assertEquals("N/A", plain.getName());
        assertEquals("0", plain.getMajor());
        assertTrue(plain.hasServiceData());

        scanner.stopScanning();
    }

    @Test
    public void configurationIsWrittenThroughTheConnection() {
        ConnectService service = Robolectric.setupService(ConnectService.class);
        // Makes bindService on the application hand out this service's binder, so the scanner
        // talks to the service created here.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ConnectService.class), service.onBind(null));
        BeaconScanner.getInstance(app).bindService();
        // Delivers the bind before connect is called below.
        shadowOf(Looper.getMainLooper()).idle();

        BeaconPayload beacon = new BeaconPayload();
        beacon.setMac("AA:BB:CC:DD:EE:01");
        BeaconConnection connection = new BeaconConnection(app, beacon);
        final List<Boolean> configured = new ArrayList<>();
        connection.setListener(new ConnectionListener() {
            public void onConnectionStateChanged(BeaconConnection b, ConnectionState state) { }
            public void onConfigured(BeaconConnection b, boolean result) { configured.add(result); }
        });
        connection.connect();
        // connect records the MAC with the service and leaves the connection in Connecting, since
        // no GATT event arrives in the test.
        assertTrue(service.connected.contains("AA:BB:CC:DD:EE:01"));
        assertEquals(ConnectionState.BeaconStatus_Connecting, connection.state);

        // The shared BLE manager records every characteristic write. Clearing it drops earlier
        // writes so the counts below start at zero.
        List<BaseBleManager.Write> writes = BaseBleManager.a().writes;
        writes.clear();
        // Each setting in writeFlags has its own changed flag, and only flagged settings are
        // expected as writes.
        connection.writeFlags.address = "AA:BB:CC:DD:EE:01";
        connection.writeFlags.txPowerChanged = true;
        connection.writeFlags.txPower = -4;
        connection.writeFlags.broadcastIntervalChanged = true;
        connection.writeFlags.broadcastInterval = 1000;
        connection.writeSettings("minew123");
        // Three writes in this order: broadcast interval, then Tx power, then the password last.
        assertEquals(3, writes.size());
        assertEquals(GattUuids.BROADCAST_INTERVAL, writes.get(0).characteristic);
        // 1000 as two big-endian bytes: 0x03E8.
        assertArrayEquals(new byte[]{0x03, (byte) 0xE8}, writes.get(0).value);
        assertEquals(GattUuids.TX_POWER, writes.get(1).characteristic);
        // -4 as one signed byte, 0xFC.
        assertArrayEquals(new byte[]{(byte) 0xFC}, writes.get(1).value);
        assertEquals(GattUuids.PASSWORD, writes.get(2).characteristic);
        assertArrayEquals("minew123".getBytes(), writes.get(2).value);
        // onConfigured has not fired while writes are still pending.
        assertTrue(configured.isEmpty());

        // nothing changed: configured at once, and the session closes
        connection.writeFlags = new beacon.core.WriteFlags();
        // With fresh flags nothing is marked changed, so no write is added and the count stays 3.
        connection.writeSettings("minew123");
        assertEquals(3, writes.size());
        // onConfigured fires at once, and the MAC is removed both from the service and from the
        // static connections map.
        assertEquals(1, configured.size());
        assertFalse(service.connected.contains("AA:BB:CC:DD:EE:01"));
        assertFalse(BeaconConnection.connections.containsKey("AA:BB:CC:DD:EE:01"));
    }

    @Test
    public void signInScanCollectsOrMatchesDevices() {
        final List<Boolean> matched = new ArrayList<>();
        final List<Object> loaded = new ArrayList<>();
        TMsgListLoader listener = new TMsgListLoader() {
            public void onDevicesLoaded(List devices) { loaded.addAll(devices); }
            public void onDeviceMatched(boolean match) { matched.add(match); }
        };
        // The same service-data record is used for every advert; only the MAC and the name vary.
        String record = "0716A5FD01020304";
        BluetoothScanner scanner = new BluetoothScanner(app);
        // type 1 with a data list of MAC addresses selects matching mode.
        scanner.startScan("{\"type\":1,\"data\":[{\"macAddress\":\"AA:BB:CC:DD:EE:02\"}]}", listener);
        ScanCallback radio = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        shadowOf(Looper.getMainLooper()).idle();
        // a device not in the sign's list stays silent until the retry limit (10 s) has passed
        radio.onScanResult(1, advert("AA:BB:CC:DD:EE:01", "T1", record, -50));
        assertTrue(matched.isEmpty());
        // Moves the looper clock past the 10 s limit, so the next unmatched advert is reported.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        radio.onScanResult(1, advert("AA:BB:CC:DD:EE:01", "T1", record, -50));
        radio.onScanResult(1, advert("AA:BB:CC:DD:EE:02", "T2", record, -50));
        // false for the late unmatched device 01, then true for the listed MAC 02.
        assertEquals(Arrays.asList(false, true), matched);
        scanner.stopScan();

        // type 0 collects the named devices around; nameless and "N/A" ones are left out
        scanner.startScan("{\"type\":0}", listener);
        // Lower-case n/a is left out too, so the name check ignores case.
        radio.onScanResult(1, advert("AA:BB:CC:DD:EE:03", "n/a", record, -50));
        assertTrue(loaded.isEmpty());
        radio.onScanResult(1, advert("AA:BB:CC:DD:EE:04", "Thermo", record, -50));
        // Each named device comes through as a BluetoothDeviceEntity carrying its advertised name.
        assertEquals(1, loaded.size());
        assertEquals("Thermo", ((BluetoothDeviceEntity) loaded.get(0)).name);
        scanner.stopScan();
    }
}
