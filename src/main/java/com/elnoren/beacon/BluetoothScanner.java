/*
 * Runs a Bluetooth LE scan for devices that advertise service data under any of seven fixed UUIDs,
 * and reports to a TMsgListLoader in one of two modes chosen by a JSON sign string. startScan
 * parses the sign, starts the platform scanner with scanCallback and posts ticker, which counts
 * seconds in tickCount on the shared handler. The callbacks read tickCount to decide when time is
 * up. In mode 0 each callback rebuilds the devices list and hands it to the listener; in mode 1
 * results are matched by address against deviceMap. stopScan ends both the scan and the ticker,
 * and it also runs when the lifecycle reaches ON_DESTROY.
 */
package com.elnoren.beacon;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.ParcelUuid;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import app.base.util.StringUtils;
import common.json.JsonUtils;
import common.core.util.TMsgListLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BluetoothScanner implements LifecycleOwner {
    public final Context context;

    /**
     * Seconds counted by ticker since a scan began. The first scan's immediate first tick lifts it
     * from -1 to 0; stopScan resets it to 0, so later scans read 1 after their first tick.
     */
    public int tickCount = -1;

    /**
     * Mode 0 collects named devices and mode 1 looks for known addresses; with any other value
     * both callbacks do nothing. The value is kept from the last sign that parsed, so an empty
     * sign reuses it.
     */
    public int scanType;

    public boolean stopped;
    /**
     * True from startScan until a mode-0 callback delivers the final list after the time limit;
     * mode 1 never reads it.
     */
    public boolean collecting;

    public TMsgListLoader listener;

    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * builds the scanner, and ticker runs on that thread.
     */
    public final Handler handler = new Handler();

    public final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

    /**
     * Holds only the devices from the most recent callback, because collectDevices clears it
     * first. The listener is handed this same list, which the next callback empties and refills.
     */
    public final List<BluetoothDeviceEntity> devices = new ArrayList<>();

    /**
     * Addresses to look for in mode 1, keyed by MAC address and rebuilt from each sign of type 1.
     */
    public final HashMap<String, BluetoothDevices> deviceMap = new HashMap<>();

    /**
     * Both limits count ticks, about one per second: once tickCount is above 10, mode 0 sends its
     * final list and mode 1 may report no match.
     */
    public static final int MAX_SCAN_COUNT = 10;
    public static final int MAX_RETRY_COUNT = 10;

    public final ScanCallback scanCallback = new ScanCallback() {
        // Receives grouped results when the scan was started with a 600 ms report delay.
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
            String countText = results.size() + "个";
            if (BluetoothScanner.this.getScanType() == 0) {
                // 收录蓝牙设备
                BluetoothScanner.this.updateDevices(results);
                // Once tickCount exceeds MAX_SCAN_COUNT, the current list is sent even if it is
                // empty and collecting is cleared, so later callbacks send nothing. Before that,
                // only non-empty lists are sent, possibly many times. Example: at tickCount 11
                // with no named devices, the listener gets an empty list once.
                if (BluetoothScanner.this.isCollecting()) {
                    if (BluetoothScanner.this.getTickCount() > MAX_SCAN_COUNT && BluetoothScanner.this.hasListener(BluetoothScanner.this.getListener())) {
                        BluetoothScanner.this.getListener().onDevicesLoaded(BluetoothScanner.this.getDevices());
                        BluetoothScanner.this.setCollecting(false);
                    } else if (BluetoothScanner.this.hasListener(BluetoothScanner.this.getListener()) && StringUtils.hasItems(BluetoothScanner.this.getDevices()))
                        BluetoothScanner.this.getListener().onDevicesLoaded(BluetoothScanner.this.getDevices());
                }
            } else if (BluetoothScanner.this.getScanType() == 1) {
                // 查询蓝牙设备
                boolean hasDevice = BluetoothScanner.this.matchesKnownDevice(results);
                // Mode 1 ignores collecting, so every callback that sees a known address reports
                // true. After tickCount passes MAX_RETRY_COUNT, every callback without a match
                // reports false.
                if (BluetoothScanner.this.hasListener(BluetoothScanner.this.getListener()) && hasDevice)
                    BluetoothScanner.this.getListener().onDeviceMatched(true);
                else if (BluetoothScanner.this.hasListener(BluetoothScanner.this.getListener()) && BluetoothScanner.this.getTickCount() > MAX_RETRY_COUNT)
                    BluetoothScanner.this.getListener().onDeviceMatched(false);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }

        // Receives single results when the report delay is 0; each is wrapped in a one-element
        // list so the same mode-0 and mode-1 logic as the batch path applies.
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            if (BluetoothScanner.this.getScanType() == 0) {
                List<ScanResult> results = new ArrayList<>();
                results.add(result);
                // 收录蓝牙设备
                BluetoothScanner.this.updateDevices(results);
                if (BluetoothScanner.this.isCollecting()) {
                    if (BluetoothScanner.this.getTickCount() > MAX_SCAN_COUNT && BluetoothScanner.this.hasListener(BluetoothScanner.this.getListener())) {
                        BluetoothScanner.this.getListener().onDevicesLoaded(BluetoothScanner.this.getDevices());
                        BluetoothScanner.this.setCollecting(false);
                    } else if (BluetoothScanner.this.hasListener(BluetoothScanner.this.getListener()) && StringUtils.hasItems(BluetoothScanner.this.getDevices()))
                        BluetoothScanner.this.getListener().onDevicesLoaded(BluetoothScanner.this.getDevices());
                }
            } else if (BluetoothScanner.this.getScanType() == 1) {
                List<ScanResult> results = new ArrayList<>();
                results.add(result);
                // 查询蓝牙设备
                boolean hasDevice = BluetoothScanner.this.matchesKnownDevice(results);
                if (BluetoothScanner.this.hasListener(BluetoothScanner.this.getListener()) && hasDevice)
                    BluetoothScanner.this.getListener().onDeviceMatched(true);
                else if (BluetoothScanner.this.hasListener(BluetoothScanner.this.getListener()) && BluetoothScanner.this.getTickCount() > MAX_RETRY_COUNT)
                    BluetoothScanner.this.getListener().onDeviceMatched(false);
            }
        }
    };

    /**
     * Re-posts itself every 1000 ms on handler until stopScan removes it, so tickCount
     * approximates elapsed seconds.
     */
    public final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            BluetoothScanner.this.tickCount++;
            BluetoothScanner.this.getHandler().postDelayed(this, 1000);
        }
    };

    /**
     * Replaces devices with entities for results whose device name is neither empty nor "N/A" in
     * any case; results with no device are skipped, and an empty input leaves devices empty.
     */
    private void collectDevices(List<ScanResult> result) {
        devices.clear();
        for (ScanResult item : result) {
            BluetoothDevice device = item.getDevice();
            if (device == null)
                continue;
            if (TextUtils.isEmpty(device.getName()) || device.getName().equalsIgnoreCase("N/A"))
                continue;
            BluetoothDeviceEntity entity = new BluetoothDeviceEntity();
            entity.setName(device.getName());
            entity.setMacAddress(device.getAddress());
            devices.add(entity);
        }
    }

    /**
     * For type 1, deviceMap is cleared and refilled from the data list, and a repeated address
     * keeps its last entry. For type 0, deviceMap keeps its old contents. If the sign is empty or
     * parses to null, scanType and deviceMap stay as they were.
     */
    private void parseSign(String sign) {
        if (TextUtils.isEmpty(sign)) return;
        BluetoothSignEntity entity = JsonUtils.fromJson(sign, BluetoothSignEntity.class);
        if (this.isNotNull(entity)) {
            this.scanType = entity.getType();
            if (this.scanType == 1) {
                deviceMap.clear();
                for (BluetoothDevices item : entity.getData())
                    deviceMap.put(item.getMacAddress(), item);
            }
        }
    }

    private boolean isNotNull(Object value) {
        return value != null;
    }

    /**
     * Returns true as soon as any result's device address is a key in deviceMap. Results without a
     * device are skipped, and an empty list gives false.
     */
    private boolean matchesKnownDevice(List<ScanResult> result) {
        boolean isKnownDevice = false;
        for (ScanResult item : result) {
            if (!this.isNotNull(item.getDevice())) continue;
            isKnownDevice = deviceMap.get(item.getDevice().getAddress()) != null;
            if (isKnownDevice) break;
        }
        return isKnownDevice;
    }

    /**
     * Starts the registry at CREATED and registers an observer that, on ON_DESTROY, unregisters
     * itself before calling release, so stopScan runs from it only once.
     */
    public BluetoothScanner(Context context) {
        this.context = context;
        lifecycleRegistry.markState(Lifecycle.State.CREATED);
        lifecycleRegistry.addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    source.getLifecycle().removeObserver(this);
                    BluetoothScanner.this.release();
                }
            }
        });
    }

    public void release() {
        this.stopScan();
    }

    private boolean hasListener(final Object listener) {
        return this.isNotNull(listener);
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    /**
     * Stops the platform scan registered with scanCallback only if the manager, adapter and
     * scanner are all present. The lifecycle is left at RESUMED, the same state startScan sets.
     */
    public void stopScan() {
        this.stopped = true;
        this.tickCount = 0;
        lifecycleRegistry.markState(Lifecycle.State.RESUMED);
        // 停止扫描蓝牙服务
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null && bluetoothManager.getAdapter() != null) {
            BluetoothLeScanner bluetoothLeScanner = bluetoothManager.getAdapter().getBluetoothLeScanner();
            if (bluetoothLeScanner != null)
                bluetoothLeScanner.stopScan(scanCallback);
        }

        // 停止计数器
        this.handler.removeCallbacks(this.ticker);
        // A null token clears every pending callback and message on handler, not only ticker.
        this.handler.removeCallbacksAndMessages(null);
    }

    public void setCollecting(boolean collecting) {
        this.collecting = collecting;
    }

    /**
     * The sign is parsed and collecting and listener are set before the scan starts, because
     * callbacks read scanType, deviceMap and listener as soon as results arrive. If Bluetooth is
     * unavailable, no scan starts but the ticker still runs.
     */
    public void startScan(final String sign, final TMsgListLoader listener) {
        lifecycleRegistry.markState(Lifecycle.State.RESUMED);
        this.parseSign(sign);
        this.stopped = false;
        this.setCollecting(true);
        this.setListener(listener);
        // 扫描蓝牙服务
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null && bluetoothManager.getAdapter() != null) {
            BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
            BluetoothLeScanner bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
            if (bluetoothLeScanner != null) {
                // The platform delivers a result when it matches any one of these seven
                // service-data filters.
                List<ScanFilter> filters = new ArrayList<>();
                ScanFilter bodyTempHumiFilter = new ScanFilter.Builder().setServiceData(ParcelUuid.fromString("00001802-0000-1000-8000-00805f9b34fb"), null).build();
                ScanFilter bodyTempFilter = new ScanFilter.Builder().setServiceData(ParcelUuid.fromString("0000fff0-0000-1000-8000-00805f9b34fb"), null).build();
                ScanFilter bodyHumiFilter = new ScanFilter.Builder().setServiceData(ParcelUuid.fromString("0000fff1-0000-1000-8000-00805f9b34fb"), null).build();
                ScanFilter PressFilter = new ScanFilter.Builder().setServiceData(ParcelUuid.fromString("0000fda5-0000-1000-8000-00805f9b34fb"), null).build();
                ScanFilter oxygenFilter = new ScanFilter.Builder().setServiceData(ParcelUuid.fromString("0000ab81-0000-1000-8000-00805f9b34fb"), null).build();
                ScanFilter bloodFilter = new ScanFilter.Builder().setServiceData(ParcelUuid.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"), null).build();
                ScanFilter heartFilter = new ScanFilter.Builder().setServiceData(ParcelUuid.fromString("0000ffd1-0000-1000-8000-00805f9b34fb"), null).build();
                filters.add(bodyTempHumiFilter);
                filters.add(bodyTempFilter);
                filters.add(bodyHumiFilter);
                filters.add(PressFilter);
                filters.add(oxygenFilter);
                filters.add(bloodFilter);
                filters.add(heartFilter);
                ScanSettings.Builder scanSettingBuilder = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
                // A 600 ms batching delay is used only above Android P with hardware batching
                // support, which sends results to onBatchScanResults; otherwise a delay of 0 sends
                // each result to onScanResult.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P && bluetoothAdapter.isOffloadedScanBatchingSupported())
                    scanSettingBuilder.setReportDelay(600);
                else
                    scanSettingBuilder.setReportDelay(0);
                ScanSettings scanSettings = scanSettingBuilder.build();
                bluetoothLeScanner.startScan(filters, scanSettings, scanCallback);
            }
        }
        // Posted without delay, so the first tick happens right after the scan starts.
        this.handler.post(this.ticker);
    }

    private void updateDevices(List<ScanResult> result) {
        this.collectDevices(result);
    }

    public void setListener(TMsgListLoader listener) {
        this.listener = listener;
    }

    private Handler getHandler() {
        return handler;
    }

    /**
     * Returns the live devices field itself as a raw List.
     */
    private List getDevices() {
        return devices;
    }

    private TMsgListLoader getListener() {
        return listener;
    }

    private int getTickCount() {
        return tickCount;
    }

    private boolean isCollecting() {
        return collecting;
    }

    private int getScanType() {
        return scanType;
    }
}
