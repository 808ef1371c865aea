/*
 * Connection state comes from this class's own per-MAC map. getConnectState reports connected only
 * after service discovery succeeds, and disconnected for any MAC not in the map. The FastBle
 * library instead asks the system BluetoothManager for the device's GATT connection state.
 */
package com.clj.fastble;

// Stand-in for the FastBle library's BleManager, written from the app's calls only: BLE scan, GATT
// connect, notify and write on android.bluetooth, one connection per MAC, callbacks on the main looper.

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BleManager {
    private static final BleManager INSTANCE = new BleManager();
    private static final UUID CCC_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Application context;
    private boolean log;
    private int reConnectCount;
    private long reConnectInterval;
    private int splitWriteNum = 20;
    private long connectOverTime = 10000;
    private long operateTimeout = 5000;
    private BleScanRuleConfig scanRule;

    private ScanCallback scanCallback;
    private BleScanCallback bleScanCallback;
    private final List<BleDevice> scanResults = new ArrayList<>();
    private final Runnable scanTimeout = new Runnable() {
        @Override
        public void run() {
            cancelScan();
        }
    };
    private final Map<String, Connection> connections = new HashMap<>();

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application app) {
        context = app;
    }

    public BleManager enableLog(boolean enable) {
        log = enable;
        return this;
    }

    public BleManager setReConnectCount(int count, long interval) {
        reConnectCount = count;
        reConnectInterval = interval;
        return this;
    }

    public BleManager setSplitWriteNum(int num) {
        splitWriteNum = num;
        return this;
    }

    public BleManager setConnectOverTime(long time) {
        connectOverTime = time;
        return this;
    }

    public BleManager setOperateTimeout(int timeout) {
        operateTimeout = timeout;
        return this;
    }

    public void initScanRule(BleScanRuleConfig config) {
        scanRule = config;
    }

    private BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    public boolean isSupportBle() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBlueEnable() {
        BluetoothAdapter adapter = adapter();
        return adapter != null && adapter.isEnabled();
    }

    public void enableBluetooth() {
        BluetoothAdapter adapter = adapter();
        if (adapter != null) {
            adapter.enable();
        }
    }

    private void log(String msg) {
        if (log) {
            Log.d("FastBle", msg);
        }
    }

    // ---- scan ----

    public BleScanState getScanSate() {
        return scanCallback == null ? BleScanState.STATE_IDLE : BleScanState.STATE_SCANNING;
    }

    public void scan(final BleScanCallback callback) {
        BluetoothLeScanner scanner = isBlueEnable() ? adapter().getBluetoothLeScanner() : null;
        if (scanCallback != null || scanner == null) {
            callback.onScanStarted(false);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onScanFinished(new ArrayList<BleDevice>());
                }
            });
            return;
        }
        bleScanCallback = callback;
        scanResults.clear();
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, final ScanResult result) {
                final ScanCallback self = this;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (scanCallback == self) {
                            handleScanResult(result);
                        }
                    }
                });
            }
        };
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        scanner.startScan(null, settings, scanCallback);
        log("scan started");
        callback.onScanStarted(true);
        handler.postDelayed(scanTimeout, scanRule.getScanTimeOut());
    }

    private void handleScanResult(ScanResult result) {
        BluetoothDevice device = result.getDevice();
        for (BleDevice known : scanResults) {
            if (known.getMac().equals(device.getAddress())) {
                return;
            }
        }
        BleDevice bleDevice = new BleDevice(device, result.getScanRecord() == null ? null : result.getScanRecord().getBytes());
        scanResults.add(bleDevice);
        bleScanCallback.onScanning(bleDevice);
    }

    // Stops at once; onScanFinished follows on the main looper.
    public void cancelScan() {
        if (scanCallback == null) {
            return;
        }
        handler.removeCallbacks(scanTimeout);
        BluetoothLeScanner scanner = isBlueEnable() ? adapter().getBluetoothLeScanner() : null;
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
        scanCallback = null;
        final BleScanCallback callback = bleScanCallback;
        final List<BleDevice> list = new ArrayList<>(scanResults);
        log("scan finished, " + list.size() + " devices");
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onScanFinished(list);
            }
        });
    }

    // ---- connection ----

    public void connect(BleDevice bleDevice, BleGattCallback callback) {
        Connection old = connections.remove(bleDevice.getMac());
        if (old != null) {
            old.close();
        }
        Connection connection = new Connection(bleDevice, callback);
        connections.put(bleDevice.getMac(), connection);
        callback.onStartConnect();
        connection.start();
    }

    public int getConnectState(BleDevice bleDevice) {
        Connection connection = bleDevice == null ? null : connections.get(bleDevice.getMac());
        if (connection == null) {
            return BluetoothProfile.STATE_DISCONNECTED;
        }
        return connection.servicesReady ? BluetoothProfile.STATE_CONNECTED : BluetoothProfile.STATE_CONNECTING;
    }

    public void disconnect(BleDevice bleDevice) {
        final Connection connection = connections.remove(bleDevice.getMac());
        if (connection == null) {
            return;
        }
        connection.close();
        if (connection.servicesReady) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    connection.callback.onDisConnected(true, connection.device, connection.gatt, BluetoothGatt.GATT_SUCCESS);
                }
            });
        }
    }

    private Connection ready(BleDevice bleDevice) {
        Connection connection = connections.get(bleDevice.getMac());
        return connection != null && connection.servicesReady ? connection : null;
    }

    /**
     * onNotifySuccess is called as soon as the descriptor write is requested, without waiting for
     * onDescriptorWrite and without a notify timeout. The FastBle library reports notify success
     * only when the descriptor write completes.
     */
    public void notify(BleDevice bleDevice, String serviceUuid, String charUuid, BleNotifyCallback callback) {
        Connection connection = ready(bleDevice);
        BluetoothGattCharacteristic chr = connection == null ? null : connection.find(serviceUuid, charUuid);
        if (chr == null) {
            callback.onNotifyFailure(new BleException(connection == null ? "device not connected" : "characteristic not found"));
            return;
        }
        if (!connection.gatt.setCharacteristicNotification(chr, true)) {
            callback.onNotifyFailure(new BleException("setCharacteristicNotification failed"));
            return;
        }
        BluetoothGattDescriptor descriptor = chr.getDescriptor(CCC_DESCRIPTOR);
        if (descriptor != null) {
            connection.gatt.writeDescriptor(descriptor, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        }
        connection.notifyCallbacks.put(chr.getUuid(), callback);
        callback.onNotifySuccess();
    }

    // Splits data into packets of setSplitWriteNum bytes, written one after another; writes queue per device.
    public void write(BleDevice bleDevice, String serviceUuid, String charUuid, byte[] data, BleWriteCallback callback) {
        Connection connection = ready(bleDevice);
        BluetoothGattCharacteristic chr = connection == null ? null : connection.find(serviceUuid, charUuid);
        if (chr == null) {
            callback.onWriteFailure(new BleException(connection == null ? "device not connected" : "characteristic not found"));
            return;
        }
        WriteJob job = new WriteJob();
        job.chr = chr;
        job.callback = callback;
        for (int i = 0; i < data.length; i += splitWriteNum) {
            job.packets.add(Arrays.copyOfRange(data, i, Math.min(data.length, i + splitWriteNum)));
        }
        connection.writes.add(job);
        if (connection.writes.size() == 1) {
            connection.writeNext();
        }
    }

    private static class WriteJob {
        BluetoothGattCharacteristic chr;
        BleWriteCallback callback;
        List<byte[]> packets = new ArrayList<>();
        int done;
    }

    private class Connection extends BluetoothGattCallback {
        final BleDevice device;
        final BleGattCallback callback;
        final Map<UUID, BleNotifyCallback> notifyCallbacks = new HashMap<>();
        final LinkedList<WriteJob> writes = new LinkedList<>();
        BluetoothGatt gatt;
        boolean servicesReady;
        boolean closed;
        int retries;
        final Runnable connectTimeout = new Runnable() {
            @Override
            public void run() {
                failConnect("connect timeout");
            }
        };
        final Runnable writeTimeout = new Runnable() {
            @Override
            public void run() {
                finishWrite(new BleException("write timeout"));
            }
        };

        Connection(BleDevice device, BleGattCallback callback) {
            this.device = device;
            this.callback = callback;
        }

        void start() {
            gatt = device.getDevice().connectGatt(context, false, this, BluetoothDevice.TRANSPORT_LE);
            handler.postDelayed(connectTimeout, connectOverTime);
        }

        void close() {
            closed = true;
            handler.removeCallbacks(connectTimeout);
            handler.removeCallbacks(writeTimeout);
            if (gatt != null) {
                gatt.disconnect();
                gatt.close();
            }
        }

        BluetoothGattCharacteristic find(String serviceUuid, String charUuid) {
            BluetoothGattService service = gatt.getService(UUID.fromString(serviceUuid));
            return service == null ? null : service.getCharacteristic(UUID.fromString(charUuid));
        }

        void failConnect(String reason) {
            log("connect " + device.getMac() + " failed: " + reason);
            handler.removeCallbacks(connectTimeout);
            gatt.disconnect();
            gatt.close();
            gatt = null;
            if (retries < reConnectCount) {
                retries++;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!closed) {
                            start();
                        }
                    }
                }, reConnectInterval);
                return;
            }
            closed = true;
            connections.remove(device.getMac());
            callback.onConnectFail(device, new BleException(reason));
        }

        // Runs on the main looper, and only while this connection and this gatt are current.
        private void post(final BluetoothGatt from, final Runnable r) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!closed && from == gatt) {
                        r.run();
                    }
                }
            });
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            post(g, new Runnable() {
                @Override
                public void run() {
                    log("connection " + device.getMac() + " status " + status + " state " + newState);
                    if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                        if (!gatt.discoverServices()) {
                            failConnect("discoverServices failed");
                        }
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                        if (!servicesReady) {
                            failConnect("connection lost, status " + status);
                            return;
                        }
                        close();
                        connections.remove(device.getMac());
                        for (WriteJob job : writes) {
                            job.callback.onWriteFailure(new BleException("device disconnected"));
                        }
                        callback.onDisConnected(false, device, gatt, status);
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            post(g, new Runnable() {
                @Override
                public void run() {
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        failConnect("service discovery failed, status " + status);
                        return;
                    }
                    handler.removeCallbacks(connectTimeout);
                    servicesReady = true;
                    callback.onConnectSuccess(device, gatt, status);
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, final BluetoothGattCharacteristic chr, final byte[] data) {
            post(g, new Runnable() {
                @Override
                public void run() {
                    BleNotifyCallback notifyCallback = notifyCallbacks.get(chr.getUuid());
                    if (notifyCallback != null) {
                        notifyCallback.onCharacteristicChanged(data);
                    }
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic chr, final int status) {
            post(g, new Runnable() {
                @Override
                public void run() {
                    WriteJob job = writes.peek();
                    if (job == null) {
                        return;
                    }
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        finishWrite(new BleException("write failed, status " + status));
                        return;
                    }
                    handler.removeCallbacks(writeTimeout);
                    job.done++;
                    job.callback.onWriteSuccess(job.done, job.packets.size(), job.packets.get(job.done - 1));
                    if (job.done < job.packets.size()) {
                        writePacket(job);
                    } else {
                        writes.poll();
                        writeNext();
                    }
                }
            });
        }

        void writeNext() {
            if (!writes.isEmpty()) {
                writePacket(writes.peek());
            }
        }

        void writePacket(WriteJob job) {
            byte[] packet = job.packets.get(job.done);
            if (gatt.writeCharacteristic(job.chr, packet, job.chr.getWriteType()) == BluetoothStatusCodes.SUCCESS) {
                handler.postDelayed(writeTimeout, operateTimeout);
            } else {
                finishWrite(new BleException("writeCharacteristic failed"));
            }
        }

        void finishWrite(BleException e) {
            handler.removeCallbacks(writeTimeout);
            WriteJob job = writes.poll();
            if (job != null) {
                job.callback.onWriteFailure(e);
            }
            writeNext();
        }
    }
}
