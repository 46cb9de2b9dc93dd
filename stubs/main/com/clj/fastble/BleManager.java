// Stand-in for FastBle's com.clj.fastble.BleManager (Jasonchenlijian/FastBle 2.4.0). Instead of the radio it
// works with the devices registered by addSimulatedDevice(..): scanning finds them (by the scan rule),
// connect/notify/write reach them, and they push notifications back. Callbacks run on the main thread.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanAndConnectCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BleManager {

    private static final UUID NOTIFY_UUID = UUID.fromString("00000002-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE_UUID = UUID.fromString("00000003-0000-1000-8000-00805f9b34fb");

    private static final BleManager INSTANCE = new BleManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Sim> devices = new LinkedHashMap<>();
    private Context context;
    private BleScanRuleConfig scanRule = new BleScanRuleConfig();
    private BleScanState scanState = BleScanState.STATE_IDLE;
    private Runnable scanEnd;

    public static BleManager getInstance() {
        return INSTANCE;
    }

    /** A new run of the app starts with a fresh radio: the devices registered before are gone. */
    public synchronized void init(Application app) {
        context = app;
        devices.clear();
        scanEnd = null;
        scanState = BleScanState.STATE_IDLE;
    }

    public void initScanRule(BleScanRuleConfig config) {
        scanRule = config;
    }

    /** Registers a device in range; mac must be a valid address such as "AA:BB:CC:DD:EE:01". */
    public synchronized void addSimulatedDevice(String name, String mac, String serviceUuid, SimulatedDevice device) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        devices.put(mac.toUpperCase(), new Sim(new BleDevice(adapter.getRemoteDevice(mac), name),
                UUID.fromString(serviceUuid), device));
    }

    public synchronized void removeSimulatedDevice(String mac) {
        Sim sim = devices.remove(mac.toUpperCase());
        if (sim != null) sim.drop(false);
    }

    public boolean isBlueEnable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public void enableBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) adapter.enable();
    }

    public BleScanState getScanSate() {
        return scanState;
    }

    public void scan(final BleScanCallback callback) {
        final List<BleDevice> found = new ArrayList<>();
        startScan(callback::onScanStarted, device -> {
            found.add(device);
            callback.onScanning(device);
            return false;
        }, () -> callback.onScanFinished(found));
    }

    public void scanAndConnect(final BleScanAndConnectCallback callback) {
        final BleDevice[] first = new BleDevice[1];
        startScan(callback::onScanStarted, device -> {
            callback.onScanning(device);
            first[0] = device;
            return true;
        }, () -> {
            callback.onScanFinished(first[0]);
            if (first[0] != null) connect(first[0], callback);
        });
    }

    public void cancelScan() {
        Runnable end = scanEnd;
        if (end != null) {
            handler.removeCallbacks(end);
            end.run();
        }
    }

    public void connect(final BleDevice bleDevice, final BleGattCallback callback) {
        handler.post(() -> {
            callback.onStartConnect();
            Sim sim = find(bleDevice.getMac());
            if (sim == null || !isBlueEnable() || !sim.device.isReachable()) {
                callback.onConnectFail(bleDevice, new BleException(BleException.ERROR_CODE_GATT, "Gatt Exception Occurred!"));
                return;
            }
            sim.connect(callback);
        });
    }

    public void connect(String mac, BleGattCallback callback) {
        Sim sim = find(mac);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        connect(sim != null ? sim.bleDevice : new BleDevice(adapter.getRemoteDevice(mac)), callback);
    }

    /**
     * An MTU above 512 is reported back here as 512, while FastBle rejects a request above 512
     * through onSetMTUFailure.
     */
    public void setMtu(BleDevice bleDevice, int mtu, final BleMtuChangedCallback callback) {
        final Sim sim = connected(bleDevice);
        handler.post(() -> {
            if (sim == null) callback.onSetMTUFailure(notConnected());
            else if (!sim.device.acceptsMtu(mtu)) callback.onSetMTUFailure(new BleException(BleException.ERROR_CODE_OTHER, "gatt requestMtu fail"));
            else callback.onMtuChanged(Math.min(mtu, 512));
        });
    }

    /**
     * Here the list is the single service built for the registered device, with one notify and one
     * write characteristic, while FastBle returns the services its BluetoothGatt discovered.
     */
    public List<BluetoothGattService> getBluetoothGattServices(BleDevice bleDevice) {
        Sim sim = connected(bleDevice);
        if (sim == null) return null;
        List<BluetoothGattService> list = new ArrayList<>();
        list.add(sim.service);
        return list;
    }

    public List<BluetoothGattCharacteristic> getBluetoothGattCharacteristics(BluetoothGattService service) {
        return service.getCharacteristics();
    }

    public void notify(BleDevice bleDevice, String uuidService, String uuidNotify, final BleNotifyCallback callback) {
        final Sim sim = connected(bleDevice);
        handler.post(() -> {
            if (sim == null) {
                callback.onNotifyFailure(notConnected());
            } else if (!sim.has(uuidService, uuidNotify)) {
                callback.onNotifyFailure(new BleException(BleException.ERROR_CODE_OTHER, "this characteristic not support notify!"));
            } else {
                sim.notifyCallback = callback;
                callback.onNotifySuccess();
                callback.onDescriptorWrite(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
        });
    }

    public boolean stopNotify(BleDevice bleDevice, String uuidService, String uuidNotify) {
        Sim sim = connected(bleDevice);
        if (sim == null || !sim.has(uuidService, uuidNotify)) return false;
        sim.notifyCallback = null;
        return true;
    }

    public void write(BleDevice bleDevice, String uuidService, String uuidWrite, final byte[] data, final BleWriteCallback callback) {
        final Sim sim = connected(bleDevice);
        handler.post(() -> {
            if (data == null) {
                callback.onWriteFailure(new BleException(BleException.ERROR_CODE_OTHER, "data is Null!"));
            } else if (sim == null) {
                callback.onWriteFailure(notConnected());
            } else if (!sim.has(uuidService, uuidWrite)) {
                callback.onWriteFailure(new BleException(BleException.ERROR_CODE_OTHER, "this characteristic not support write!"));
            } else {
                // Success is reported once as 1 of 1 with the whole array, however long. By
                // default, FastBle splits data longer than 20 bytes into 20-byte packets and calls
                // onWriteSuccess for each.
                callback.onWriteSuccess(1, 1, data);
                sim.device.onWrite(data, sim);
            }
        });
    }

    public void disconnect(BleDevice bleDevice) {
        Sim sim = connected(bleDevice);
        if (sim != null) sim.drop(true);
    }

    public synchronized void disconnectAllDevice() {
        for (Sim sim : devices.values()) sim.drop(true);
    }

    /** Like FastBle: closes every connection without reporting it and stops scanning. */
    public synchronized void destroy() {
        cancelScan();
        for (Sim sim : devices.values()) {
            sim.gattCallback = null;
            sim.drop(true);
        }
    }

    private interface Found {
        boolean onFound(BleDevice device);
    }

    private interface Started {
        void onStarted(boolean success);
    }

    private void startScan(final Started started, final Found found, final Runnable finished) {
        if (scanState == BleScanState.STATE_SCANNING || !isBlueEnable()) {
            handler.post(() -> started.onStarted(false));
            return;
        }
        scanState = BleScanState.STATE_SCANNING;
        final Runnable end = new Runnable() {
            @Override
            public void run() {
                if (scanEnd != this) return;
                scanEnd = null;
                scanState = BleScanState.STATE_IDLE;
                finished.run();
            }
        };
        scanEnd = end;
        handler.post(() -> started.onStarted(true));
        handler.postDelayed(() -> { // the advertisements come in a moment after the scan starts
            for (Sim sim : matching()) {
                if (scanEnd == end && found.onFound(sim.bleDevice)) {
                    handler.removeCallbacks(end);
                    end.run();
                }
            }
        }, 200);
        handler.postDelayed(end, scanRule.getScanTimeOut());
    }

    private synchronized List<Sim> matching() {
        List<Sim> list = new ArrayList<>();
        for (Sim sim : devices.values()) {
            if (sim.matches(scanRule) && sim.device.isReachable()) list.add(sim);
        }
        return list;
    }

    private synchronized Sim find(String mac) {
        return mac == null ? null : devices.get(mac.toUpperCase());
    }

    private Sim connected(BleDevice bleDevice) {
        Sim sim = bleDevice == null ? null : find(bleDevice.getMac());
        return sim != null && sim.connected ? sim : null;
    }

    private static BleException notConnected() {
        return new BleException(BleException.ERROR_CODE_OTHER, "This device not connect!");
    }

    private class Sim implements SimulatedDevice.Link {
        final BleDevice bleDevice;
        final SimulatedDevice device;
        final BluetoothGattService service;
        volatile boolean connected;
        BluetoothGatt gatt;
        BleGattCallback gattCallback;
        BleNotifyCallback notifyCallback;

        Sim(BleDevice bleDevice, UUID serviceUuid, SimulatedDevice device) {
            this.bleDevice = bleDevice;
            this.device = device;
            service = new BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(new BluetoothGattCharacteristic(NOTIFY_UUID,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ));
            service.addCharacteristic(new BluetoothGattCharacteristic(WRITE_UUID,
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        }

        boolean matches(BleScanRuleConfig rule) {
            UUID[] uuids = rule.getServiceUuids();
            if (uuids != null && uuids.length > 0) {
                boolean any = false;
                for (UUID uuid : uuids) any |= service.getUuid().equals(uuid);
                if (!any) return false;
            }
            String[] names = rule.getDeviceNames();
            if (names != null && names.length > 0) {
                String name = bleDevice.getName();
                boolean any = false;
                for (String n : names) {
                    any |= name != null && n != null && (rule.isFuzzy() ? name.contains(n) : name.equals(n));
                }
                if (!any) return false;
            }
            String mac = rule.getDeviceMac();
            return mac == null || mac.isEmpty() || mac.equalsIgnoreCase(bleDevice.getMac());
        }

        boolean has(String uuidService, String uuidCharacteristic) {
            return service.getUuid().toString().equalsIgnoreCase(uuidService)
                    && service.getCharacteristic(UUID.fromString(uuidCharacteristic)) != null;
        }

        void connect(BleGattCallback callback) {
            if (gatt == null) gatt = bleDevice.getDevice().connectGatt(context, false, new BluetoothGattCallback() {
            });
            gattCallback = callback;
            connected = true;
            // Success is reported at once with no service discovery, while FastBle calls
            // onConnectSuccess only after the GATT services are discovered.
            callback.onConnectSuccess(bleDevice, gatt, BluetoothGatt.GATT_SUCCESS);
            device.onConnectionChanged(true, this);
        }

        void drop(final boolean active) {
            if (!connected) return;
            connected = false;
            notifyCallback = null;
            final BleGattCallback callback = gattCallback;
            gattCallback = null;
            device.onConnectionChanged(false, this);
            if (callback != null) {
                handler.post(() -> callback.onDisConnected(active, bleDevice, gatt, BluetoothGatt.GATT_SUCCESS));
            }
        }

        @Override
        public void notify(final byte[] data) {
            handler.post(() -> {
                BleNotifyCallback callback = notifyCallback;
                if (connected && callback != null) callback.onCharacteristicChanged(data);
            });
        }

        @Override
        public void disconnect() {
            handler.post(() -> drop(false));
        }
    }
}
