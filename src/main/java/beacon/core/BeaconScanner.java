/*
 * Singleton that runs BLE scanning, turns advertisements into BeaconPayload records and reports
 * them to one BeaconScanListener. Results flow from scanResultCallback into processScanResult.
 * That method drops FEAA advertisements, creates a record the first time a MAC is seen and later
 * only refreshes it. Each record goes into the static beacons list, the MAC map and
 * pendingBeacons. Three self-repeating Handler tasks started by startScanning deliver
 * pendingBeacons every three seconds, report beacons unseen for over ten seconds, and rebuild the
 * in-range list each second. It also binds ConnectService, which BeaconConnection needs before it
 * can connect.
 */
package beacon.core;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import beacon.core.scan.LegacyBleScanner;
import beacon.core.scan.LollipopBleScanner;
import beacon.core.scan.ScanResultCallback;
import beacon.core.util.ByteUtils;

import com.minew.beaconset.BluetoothState;
import com.minew.beaconset.ConnectService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class BeaconScanner {
    /**
     * Null until onServiceConnected runs after bindService, and reset to null by unbindService.
     */
    public ConnectService service;
    public static BeaconScanner instance;
    public static Context appContext;
    public ScanCallback scanCallback;

    /**
     * Beacons first seen since the last report tick. reportRunnable hands this same list to the
     * listener and then clears it.
     */
    public ArrayList<BeaconPayload> pendingBeacons = new ArrayList<BeaconPayload>();
    /**
     * These static collections outlive the instance and are emptied only by startScanning. Lost
     * beacons stay in them, only marked out of range.
     */
    public static List<BeaconPayload> beacons = new ArrayList<BeaconPayload>();
    public static HashMap<String, BeaconPayload> beaconsByAddress = new HashMap<String, BeaconPayload>();
    public static List<BeaconPayload> inRangeBeacons = new ArrayList<BeaconPayload>();

    public BeaconScanListener listener;

    private boolean serviceBound;

    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Until this runs, service is null and connect finds nothing.
            ConnectService.i_2 b = (ConnectService.i_2) service;
            // The binder is cast to ConnectService.i_2 first, so a binder of any other type throws
            // ClassCastException here.
            BeaconScanner.this.service = b.a();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    public Handler reportHandler = new Handler();
    public Runnable reportRunnable = new Runnable() {
        @Override
        public void run() {
            if (BeaconScanner.this.getListener() != null) {
                // The listener receives the live pendingBeacons list, which is cleared as soon as
                // onBeaconsFound returns, so a listener that keeps it must copy it.
                if (BeaconScanner.this.pendingBeacons.size() > 0) {
                    BeaconScanner.this.getListener().onBeaconsFound(BeaconScanner.this.pendingBeacons);
                }
            }
            // Cleared even without a listener, so beacons found while none is set are never
            // reported as found.
            BeaconScanner.this.pendingBeacons.clear();
            // Reschedules itself; the chain runs until stopScanning or startScanning removes it.
            reportHandler.postDelayed(reportRunnable, 3000 /* 3 secs */);
        }
    };
    public Handler expiryHandler = new Handler();
    public Runnable expiryRunnable = new Runnable() {
        @Override
        public void run() {
            if (BeaconScanner.this.getListener() != null) {
                long now = System.currentTimeMillis();
                ArrayList<BeaconPayload> lostBeacons = new ArrayList<BeaconPayload>();
                for (BeaconPayload b: beacons) {
                    // More than 10000 ms since the last advertisement counts as lost, e.g. a
                    // beacon last seen 12 s ago. Lost beacons are not removed, so each is reported
                    // again every second until it is seen again.
                    if (now - b.getLastSeen() > 10000) {
                        lostBeacons.add(b);
                        b.setInRange(false);
                    }
                }
                if (lostBeacons.size() > 0) {
                    BeaconScanner.this.getListener().onBeaconsLost(lostBeacons);
                }

            }
            expiryHandler.postDelayed(expiryRunnable, 1000 /* 1 secs */);
        }
    };
    public Handler inRangeHandler = new Handler();
    public Runnable inRangeRunnable = new Runnable() {
        @Override
        public void run() {
            if (BeaconScanner.this.getListener() != null) {
                ArrayList<BeaconPayload> inRangeBeacons = new ArrayList<BeaconPayload>();
                for (BeaconPayload b: beacons) {
                    if (b.isInRange()) {
                        inRangeBeacons.add(b);
                    }
                }
                // The static list is replaced only while a listener is set. An empty result is
                // stored but not reported, so the listener never hears that the last beacon left
                // range.
                BeaconScanner.inRangeBeacons = inRangeBeacons;
                if (inRangeBeacons.size() > 0) {
                    BeaconScanner.this.getListener().onInRangeBeaconsChanged(inRangeBeacons);
                }
            }
            inRangeHandler.postDelayed(inRangeRunnable, 1000 /* 1 secs */);
        }
    };


    public static BeaconScanner getInstance(Context context) {
        // Double-checked creation. The context is stored only on the first call, and later calls
        // ignore theirs.
        if (instance == null) {
            synchronized (BeaconScanner.class) {
                if (instance == null) {
                    instance = new BeaconScanner();
                    BeaconScanner.appContext = context;
                }
            }
        }
        return instance;
    }
    public BluetoothState getBluetoothState() {
        // Without the BLE feature the result is NotSupported before any adapter is touched;
        // otherwise the adapter's enabled flag decides between PowerOn and PowerOff.
        if (!BeaconScanner.appContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return BluetoothState.BluetoothStateNotSupported;
        }
        if (BeaconScanner.appContext != null) {
            BluetoothManager bluetoothManager = (BluetoothManager) BeaconScanner.appContext.getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter adapter = bluetoothManager.getAdapter();
            if (adapter.isEnabled()) {
                return BluetoothState.BluetoothStatePowerOn;
            } else {
                return BluetoothState.BluetoothStatePowerOff;
            }
        }

        return BluetoothState.BluetoothStatePowerOff;
    }

    public void setListener(BeaconScanListener listener) {
        this.listener = listener;
    }

    public void bindService() {
        Intent intent = new Intent(BeaconScanner.appContext, ConnectService.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BeaconScanner.appContext.getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        // Marked bound as soon as the request is made; the service itself arrives later in
        // onServiceConnected.
        serviceBound = true;
    }

    public void unbindService() {
        // Unbinds only while a binding is held.
        if (serviceBound){
            serviceBound = false;
            service = null;
            BeaconScanner.appContext.getApplicationContext().unbindService(serviceConnection);
        }
    }

    public ConnectService getService() {
        return service;
    }

    public BeaconScanListener getListener() {
        return listener;
    }

    public void startScanning() {
        // Clearing the records makes every nearby device count as new again, so each is reported
        // found once more.
        beacons.clear();
        beaconsByAddress.clear();
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            LegacyBleScanner scanner = LegacyBleScanner.getInstance(BeaconScanner.appContext);
            scanner.start();
            scanner.setCallback(scanResultCallback);
        }
        else {
            LollipopBleScanner scanner = LollipopBleScanner.getInstance(BeaconScanner.appContext);
            scanner.start();
            scanner.setCallback(scanResultCallback);
        }
        // Pending runs are removed first, so a second startScanning without stopScanning keeps a
        // single repeating chain per task.
        reportHandler.removeCallbacks(reportRunnable);
        expiryHandler.removeCallbacks(expiryRunnable);
        inRangeHandler.removeCallbacks(inRangeRunnable);
        reportHandler.post(reportRunnable);
        expiryHandler.post(expiryRunnable);
        inRangeHandler.post(inRangeRunnable);
    }

    public void stopScanning() {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            LegacyBleScanner.getInstance(BeaconScanner.appContext).stop();
        }
        else {
            LollipopBleScanner.getInstance(BeaconScanner.appContext).stop();
        }
        reportHandler.removeCallbacks(reportRunnable);
        expiryHandler.removeCallbacks(expiryRunnable);
        inRangeHandler.removeCallbacks(inRangeRunnable);
    }

    public ScanResultCallback scanResultCallback = new ScanResultCallback() {
        @Override
        public void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
            processScanResult(device, rssi, scanRecord);
        }
    };

    private String parseMinor(String serviceData) {
        // Service data starting with E1FFA101 yields "-1". Otherwise hex characters 10 to 14 give
        // the minor, e.g. "A5FD0100050007" gives 7, and shorter data gives "0".
        if (serviceData.startsWith("E1FFA101")) {
            return "-1";
        }
        return serviceData.length() >= 14 ? Integer.parseInt(serviceData.substring(10, 14), 16)+"" : "0";
    }
    private String parseMajor(String serviceData) {
        if (serviceData.startsWith("E1FFA101")) {
            return "-1";
        }
        // Same scheme as parseMinor with hex characters 6 to 10: "A5FD0100050007" gives major 5.
        return serviceData.length() >= 10 ? Integer.parseInt(serviceData.substring(6, 10), 16)+"" : "0";
    }
    private int parseFrameType(String serviceData) {
        // Hex characters 4 to 6 give the frame type, e.g. "E1FFA1..." gives 0xA1 = 161; fewer than
        // six characters give 0.
        return serviceData.length() >= 6 ? Integer.parseInt(serviceData.substring(4, 6), 16) : 0;
    }

    private String formatUuid(String uuid) {
        // A hex string of 32 or more characters is split 8-4-4-4-12 with dashes; anything shorter
        // is returned unchanged.
        if (uuid.length() < 32) {
            return uuid;
        }
        return uuid.substring(0, 8)
                + "-"
                + uuid.substring(8, 12)
                + "-"
                + uuid.substring(12, 16)
                + "-"
                + uuid.substring(16, 20)
                + "-"
                + uuid.substring(20, 32);
    }

    private void processScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
        String mac = device.getAddress();
        // A MAC already in the map skips all parsing and filtering and only refreshes the existing
        // record in the else branch.
        if (!beaconsByAddress.containsKey(mac)) {
            // Eddystone filtering
            JSONObject payload = ByteUtils.parseScanRecord(scanRecord);
            String serviceUUIDs = payload.optString("serviceUUIDs");
            // Advertisements listing FEAA are dropped before anything is stored, so they are
            // parsed again on every sighting.
            if (serviceUUIDs != null && (serviceUUIDs.contains("FEAA") || serviceUUIDs.contains("feaa"))) {
                return;
            }

            // Service data filtering
            String manufacturerData = payload.optString("manufacturerData");
            String serviceData = payload.optString("serviceData");
            if (manufacturerData != null && !manufacturerData.equals("")) {
                // Only manufacturer data of exactly 50 hex characters is accepted. Any other
                // length stores nothing, so the device is parsed again next time.
                if (manufacturerData.length() == 50) {
                    BeaconPayload _beacon = new BeaconPayload();
                    _beacon.setRssi(rssi);
                    String deviceName = device.getName();
                    if (deviceName == null || "".equals(deviceName)) {
                        deviceName = "N/A";
                    }
                    _beacon.setName(deviceName);
                    _beacon.setLastSeen(System.currentTimeMillis());
                    _beacon.setMac(device.getAddress());
                    _beacon.setInRange(true);
                    _beacon.setHasServiceData(false);
                    // Characters 8 to 40 form the 32-character UUID, 40 to 44 the major and 44 to
                    // 48 the minor, each parsed as hex.
                    _beacon.setUuid(formatUuid(manufacturerData.substring(8, 40).toUpperCase()));
                    _beacon.setMajor("" + Integer.parseInt(manufacturerData.substring(40, 44), 16));
                    _beacon.setMinor("" + Integer.parseInt(manufacturerData.substring(44, 48), 16));
                    if (serviceData != null && !"".equals(serviceData)) { // check service data
                        _beacon.setServiceData(serviceData);
                        int frameType = parseFrameType(serviceData);
                        _beacon.setFrameType(frameType);
                        _beacon.setHasServiceData(true);

                        // For A5FD or 81AB service data of at least 18 characters, major and minor
                        // from the service data replace those from the manufacturer data.
                        if (serviceData.startsWith("A5FD") || serviceData.startsWith("81AB")) {
                            if (serviceData.length() >= 18) {
                                String serviceDataNew = serviceData.substring(14);
                                _beacon.setMajor(Integer.parseInt(serviceData.substring(6, 10), 16) + "");
                                _beacon.setMinor(Integer.parseInt(serviceData.substring(10, 14), 16) + "");
                                // Characters after index 14 that start with 0000 carry an extra
                                // value read as hex, e.g. "00001A2B" gives 6699. A value too long
                                // for a long is ignored.
                                if (serviceDataNew.startsWith("0000") && serviceDataNew.length() > 4) {
                                    try {
                                        _beacon.setExtraValue(Long.parseLong(serviceDataNew.substring(4), 16) + "");
                                    } catch (NumberFormatException e) {
                                    }
                                }
                            }
                        }
                    }
                    int txPower = 0;
                    try {
                        // txPowerLevel is read as hex, e.g. "C5" gives 197; a missing or non-hex
                        // value gives 0.
                        txPower = Integer.parseInt(payload.getString("txPowerLevel"), 16);
                    } catch (Exception e) {
                        txPower = 0;
                    }
                    _beacon.setTxPower(txPower + "");
                    beaconsByAddress.put(mac, _beacon);
                    beacons.add(_beacon);
                    pendingBeacons.add(_beacon);
                }
            } else {
                if (serviceData != null && !"".equals(serviceData)) {
                    // Without manufacturer data, E1FF data is added only when characters 4 to 6
                    // are A1 and the next byte is 0 or 1. F0FF data is added unconditionally, and
                    // anything else is dropped.
                    if (serviceData.startsWith("E1FF") || serviceData.startsWith("e1ff") || serviceData.startsWith("F0FF") || serviceData.startsWith("f0ff")) {
                        if ((serviceData.startsWith("E1FF") || serviceData.startsWith("e1ff"))
                                && serviceData.length() >= 8
                                && (serviceData.substring(4, 6).equals("A1") || serviceData.substring(4, 6).equals("a1"))
                                && (Integer.parseInt(serviceData.substring(6, 8), 16) == 0 || Integer.parseInt(serviceData.substring(6, 8), 16) == 1)) {
                            addBeacon(device, rssi, mac, payload);
                        }
                        if (serviceData.startsWith("F0FF") || serviceData.startsWith("f0ff")) {
                            addBeacon(device, rssi, mac, payload);
                        }
                    }
                    return;
                }
            }
        } else {
            // A refresh keeps the identity fields parsed at first sight; major, minor, UUID and
            // frame type are never recomputed here.
            BeaconPayload _beacon = beaconsByAddress.get(mac);
            _beacon.setLastSeen(System.currentTimeMillis());
            _beacon.setInRange(true);
            // Also recomputes distance through BeaconPayload.setRssi.
            _beacon.setRssi(rssi);
            JSONObject payload = ByteUtils.parseScanRecord(scanRecord);
            String serviceData = payload.optString("serviceData");
            String manufacturerData = payload.optString("manufacturerData");
            // hasServiceData is updated only when manufacturer data is present; with service data
            // alone the flag keeps its previous value.
            if (manufacturerData != null && !manufacturerData.equals("")) {
                if (serviceData != null && !"".equals(serviceData)) {
                    _beacon.setServiceData(serviceData);
                    _beacon.setHasServiceData(true);
                }
                else {
                    _beacon.setHasServiceData(false);
                }
            }
            else {
                if (serviceData != null && !"".equals(serviceData)) {
                    _beacon.setServiceData(serviceData);
                }
            }
        }
    }
    

    /**
     * Builds a record from service data alone, so hasServiceData is always true. Major and minor
     * are set only for A5FD or 81AB data; otherwise they stay null and the getters report "0". The
     * record is stored and queued like one from processScanResult.
     */
    private void addBeacon(BluetoothDevice device, int rssi, final String mac, JSONObject payload) {
        BeaconPayload beacon = new BeaconPayload();
        beacon.setRssi(rssi);
        String deviceName = device.getName();
        if (deviceName == null || "".equals(deviceName)) {
            deviceName = "N/A";
        }
        beacon.setName(deviceName);
        beacon.setLastSeen(System.currentTimeMillis());
        beacon.setMac(device.getAddress());
        beacon.setInRange(true);
        beacon.setHasServiceData(true);
        String serviceData = null;
        try {
            // getString throws when the key is absent, which leaves serviceData null and skips the
            // parsing below.
            serviceData = payload.getString("serviceData");
        } catch (JSONException e) {

        }
        if (serviceData != null && !"".equals(serviceData)) { // check service data
            beacon.setServiceData(serviceData);
            int frameType = parseFrameType(serviceData);
            beacon.setFrameType(frameType);

            if (serviceData.startsWith("A5FD") || serviceData.startsWith("81AB")) {
                if (serviceData.length() >= 18) {
                    String serviceDataNew = serviceData.substring(14);
                    beacon.setMajor(Integer.parseInt(serviceData.substring(6,10), 16) + "");
                    beacon.setMinor(Integer.parseInt(serviceData.substring(10, 14), 16) + "");
                    if(serviceDataNew.startsWith("0000") && serviceDataNew.length() > 4) {
                        try {
                            beacon.setExtraValue(Long.parseLong(serviceDataNew.substring(4), 16)+"");
                        } catch (NumberFormatException e) {
                        }
                    }
                }
            }
        }

        int txPower = 0;
        try {
            txPower = Integer.parseInt(payload.getString("txPowerLevel"), 16);
        } catch (Exception e) {
            txPower = 0;
        }
        beacon.setTxPower(txPower + "");
        beaconsByAddress.put(mac, beacon);
        beacons.add(beacon);
        pendingBeacons.add(beacon);
    }
}
