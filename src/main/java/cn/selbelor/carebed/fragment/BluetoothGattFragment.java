/*
 * Lists nearby BLE devices in a pull-to-refresh list, connects to a tapped one and sends it text
 * commands over a fixed write characteristic. A refresh starts a scan through the BleManager
 * library. Each result becomes a BtDevice with its scan record as hex, and a record matching a
 * fixed pattern is moved to the top and ends the scan. Tapping an entry connects through the
 * library, which subscribes to notifications; tapping again while connected writes one of two
 * commands, alternating after each successful write. When the open flag is false, a second path
 * built on the platform BluetoothAdapter and BluetoothGatt handles permissions, location settings,
 * scanning, connection retries and service discovery, steered by the isTouchOpen, isTouchClose,
 * connectionState and connectTime fields and a connection-state broadcast receiver.
 */
package cn.selbelor.carebed.fragment;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selbelor.carebed.R;
import cn.selbelor.carebed.adapter.BtDeviceAdapter;
import cn.selbelor.carebed.application.MyApplication;
import cn.selbelor.carebed.domain.BtDevice;
import cn.selbelor.carebed.framework.BaseFragment;
import cn.selbelor.carebed.framework.DialogCallback;
import cn.selbelor.carebed.utils.MyUtils;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import jp.wasabeef.recyclerview.animators.SlideInLeftAnimator;

/**
 * Both connection paths, the tap handler and the receiver read and write the same fields, so a
 * state change made in one path is seen by the others.
 */
public class BluetoothGattFragment extends BaseFragment {
    private TwinklingRefreshLayout refreshLayout;
    private RecyclerView rl_list;
    private boolean mScanning;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Current GATT handle, set by both connect paths and cleared by finalOverGatt after close;
     * several branches test it for null to decide whether a connection exists.
     */
    private BluetoothGatt bluetoothGatt;
    /**
     * Checked by the discovery retry handler; when true the handler stops asking for service
     * discovery.
     */
    private boolean discovered;
    private BluetoothLeScanner bluetoothLeScanner;
    /**
     * True after a connection succeeds in either path; the tap handler uses it to choose between
     * writing a command and starting a connection.
     */
    private boolean isConnect;
    private BtBroadcastReceiver btBroadcastReceiver;
    /**
     * Compared as a plain string in BtBroadcastReceiver, whose branch for it reads the adapter's
     * connection-state extras.
     */
    String ACTION_CONNECTION_STATE_CHANGED = "android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED"; //监听Gatt连接状态改变
    private BtDeviceAdapter adapter;
    /**
     * Backing list shared with BtDeviceAdapter; scan callbacks and the receiver skip devices whose
     * address is already in it, and a target device is inserted at index 0.
     */
    private List<BtDevice> datas = new ArrayList<>();
    /**
     * Start time in milliseconds of the current run of failed connection callbacks; 0 means no
     * failure window is open.
     */
    private long connectTime;
    private boolean once = true;
    /**
     * Set when the user taps to connect; while true, a failed platform connection that gets closed
     * is started again with connectDevice. Cleared on a good connect or a connected broadcast.
     */
    private boolean isTouchOpen;
    /**
     * Set when the close callback passes true; while set, a platform connect success, ACL
     * broadcasts and failures skip their normal handling, and a failure just closes the handle.
     * Cleared by the disconnected broadcast.
     */
    private boolean isTouchClose;
    /**
     * Last state from the connection-state broadcast; the platform failure branch closes and
     * retries only when it is neither connecting nor disconnecting.
     */
    private int connectionState;
    private int clickPos;
    private static final UUID GATT_BATTERY_SERVICE_UUID = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    private static final UUID GATT_BATTERY_LEVEL_CHARACTERISTIC_UUID = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    /**
     * Checked together before a platform scan; if any one is not granted, the whole array is
     * requested.
     */
    public final static String[] bluetoothPermissionList = new String[]{
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN};
    /**
     * One request code is shared by both permission requests, so a result cannot tell which array
     * was asked for.
     */
    public static int ACTION_REQUEST_PERMISSIONS = 111;
    /**
     * All four must be granted before the platform scan goes on; checkLocation requests the full
     * array if any is not.
     */
    public static final String[] permissionList = new String[]{
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_NETWORK_STATE};

    // 未发现服务前每2秒重试一次discoverServices
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Clearing pending copies first keeps at most one retry queued, even if the message
            // was sent more than once.
            removeMessages(0);
            if (discovered) return;
            if (bluetoothGatt == null) return;
            try {
                bluetoothGatt.discoverServices();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reschedules itself; the loop ends when discovered is set, bluetoothGatt becomes
            // null, or message 0 is removed (successful discovery, user close, disconnected
            // broadcast). Example: the first try runs 1000 ms after connect, then again at 3000
            // and 5000 ms until one of those holds.
            handler.sendEmptyMessageDelayed(0,2000);
        }
    };
    /**
     * Selects the connection path; while true, scannerBT and connectDevice return right after
     * their library calls so the platform code after them is skipped, and a close goes through
     * BleManager.disconnect.
     */
    private boolean open = true;
    /**
     * Service and characteristic used for both writes and notifications in each path.
     */
    private UUID serviceWrite;
    private UUID charWrite;
    private UUID serviceUnknow;
    private UUID charUnknow;
    BleDevice connectedBleDevice;
    {
        // Instance initializer; it runs during construction, so the UUIDs are set before initViews
        // uses them.
        serviceWrite = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
        charWrite = UUID.fromString("0000fff6-0000-1000-8000-00805f9b34fb");
        serviceUnknow = UUID.fromString("0000fe59-0000-1000-8000-00805f9b34fb");
        charUnknow = UUID.fromString("8ec90003-f315-4f60-9fb8-838830daea50");

    }
    @Override
    public View onCreateThisFragment(LayoutInflater inflater, ViewGroup container) {
        // Inflated without a parent; initViews then looks up rl_list inside this view.
        return View.inflate(context, R.layout.fragment_recycler, null);
    }
    @Override
    public void initViews(View view) {
        // Each pull calls scannerBT, and initData starts the first pull.
        refreshLayout = setRefresh(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // 刷新时重新扫描
                scannerBT();
            }
        });
        //初始化蓝牙
        BleManager.getInstance().init(MyApplication.mApplication);
        // Library setup runs on every initViews and uses the application context, so the manager
        // outlives this fragment's view.
        BleManager.getInstance().enableBluetooth();
        //蓝牙配置
        BleManager.getInstance()
                .enableLog(true)
                .setReConnectCount(1, 5000)
                .setSplitWriteNum(20)
                .setConnectOverTime(10000)
                .setOperateTimeout(5000);
        // The manager above retries a dropped connection once after 5000 ms, splits writes into
        // 20-byte packets (the 8-byte commands fit in one), and times out connects at 10000 ms and
        // other operations at 5000 ms; the rule built here ends library scans after 10000 ms.
        BleScanRuleConfig config = new BleScanRuleConfig.Builder()
                .setScanTimeOut(10000)              // 扫描超时时间
                .build();

        BleManager.getInstance().initScanRule(config);
        rl_list = view.findViewById(R.id.rl_list);
        //设置RecyclerView 布局管理器为垂直列表
        rl_list.setLayoutManager(new LinearLayoutManager(context));
        // The adapter gets the same list object, so datas.add followed by notifyDataSetChanged
        // updates the display.
        adapter = new BtDeviceAdapter(datas);
        rl_list.setAdapter(adapter);
        rl_list.setItemAnimator(new SlideInLeftAnimator());
        // Tap handler: type -1 is a close request, with an optional boolean in data[0] marking it
        // as user-started, and any type from 0 up is the tapped list position.
        adapter.callback = new DialogCallback() {
            @Override
            public void onCallBack(int type, Object... data) {
                // Ends any running refresh animation whichever branch the tap takes.
                refreshLayout.finishRefreshing();
                if (type==-1){
                    MyUtils.log("点击关闭“”：");
                    if (data.length>0&& (boolean) data[0]) isTouchClose = true;
                    // Nothing is closed when no handle is held; the discovery retry message is
                    // removed either way.
                    if (bluetoothGatt!=null) {
                        MyUtils.log("bluetoothGatt::断开连接");
                        // A library connection is closed by the library, which then reports it.
                        if (open) BleManager.getInstance().disconnect(connectedBleDevice);
                        else disConnect();
                    }
                    handler.removeMessages(0);
                }else if (type>=0){
                    // While connected, a tap sends one of two fixed commands chosen by openState;
                    // openState flips only when a write reports success, so after a failed write
                    // the next tap sends the same command again.
                    if (isConnect) {
                        if (openState){
                            writeBle("LO123456".getBytes());
                        }else {
                            writeBle("UL123456".getBytes());
                        }
                    }else {
                        // Marks the connect as user-started so the platform failure branch
                        // restarts it; it uses the entry's bleDevice, which only the library scan
                        // fills in.
                        isTouchOpen = true;
                        connectDevice(datas.get(type).bleDevice);
                    }

                }
            }
        };
        btBroadcastReceiver = new BtBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        //注册连接广播
        filter.addAction(ACTION_CONNECTION_STATE_CHANGED);
        // The receiver is registered with a filter that holds only the connection-state action.
        // Actions added to the filter after this line are not part of that registration. It is
        // registered on the application context and unregistered in onDestroyView.
        MyApplication.mApplication.registerReceiver(btBroadcastReceiver, filter);
        //注册监听目标：发现设备
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        //注册监听目标：开始搜索设备
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        //注册监听目标：搜索设备结束
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        //注册监听目标：设备配对状态改变
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        //注册监听目标：断开连接
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        //注册监听目标：已连接。
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        //电量变化
        filter.addAction("android.bluetooth.device.action.BATTERY_LEVEL_CHANGED");
        filter.addAction("android.bluetooth.device.extra.BATTERY_LEVEL");
        // Only logs whether BLE is supported; the setup above has already run either way.
        if (BleManager.getInstance().isSupportBle()) {
            MyUtils.log("支持ble");
        }else {
            MyUtils.log("不支持");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void initData() {
        // Starts the refresh animation, whose listener runs the first scan.
        refreshLayout.startRefresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 19 is the location settings request from scannerBT and rescans only if a location
        // provider is now on; code 17 is the enable-Bluetooth request and rescans whatever the
        // result code.
        if (requestCode == 19 && isLocServiceEnable(context)) {
            scannerBT();
        } else if (17 == requestCode) {
            scannerBT();
        }
    }
    public void scannerBT(){
        // Starts a library scan on every call; this path does not clear datas, so entries stay
        // across refreshes and the address check below keeps them unique.
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                MyUtils.log("onScanStarted:::"+success);
            }
            @Override
            public void onScanning(final BleDevice bleDevice) {
                if (bleDevice==null)return;
                // A device already listed, from this scan or an earlier one, is ignored by MAC
                // address.
                for (int j = 0; j < datas.size(); j++) {
                    if (datas.get(j).address.equals(bleDevice.getMac())) {
                        return;
                    }
                }
                BtDevice btDevice = new BtDevice();
                btDevice.address = bleDevice.getMac();
                btDevice.name = bleDevice.getName();
                btDevice.bleDevice = bleDevice;
                // bytesToHexString drops zero bytes, so hex positions shift; e.g. bytes 02 00 1A
                // give "021A", not "02001A".
                btDevice.record = bytesToHexString(bleDevice.getScanRecord());
                // substring(14,29) needs at least 29 characters; shorter records are dropped
                // without being listed.
                if (btDevice.record.length() <29) return;
                // Compares hex characters 14 to 28 with a fixed pattern; a match marks the entry
                // as the target, puts it first, cancels the scan and ends the refresh, so the
                // first matching device wins.
                if (btDevice.record.substring(14,29).equals("861428040283633")){
                    btDevice.isTarget = true;
                    datas.add(0, btDevice);
                    adapter.notifyDataSetChanged();
                    BleManager.getInstance().cancelScan();
                    refreshLayout.finishRefreshing();
                }else {
                    // Devices that don't match are appended through the adapter.
                    adapter.addData(btDevice);
                }
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                // Runs when the scan ends, whether by the 10000 ms rule or by cancelScan after a
                // target match.
                refreshLayout.finishRefreshing();
            }
        });

        // The platform scan below runs only when open is false.
        if (open) return;
        if (mBluetoothAdapter==null){
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        // With no adapter or Bluetooth off, asks the user to turn it on; onActivityResult with
        // code 17 then calls scannerBT again.
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 17);
            return;
        }
        boolean able = true;
        for (String normalPermission : bluetoothPermissionList) {
            // The &= keeps able false once any permission is not granted.
            able &= PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, normalPermission);
        }
        if (!able) {
            ActivityCompat.requestPermissions(context, bluetoothPermissionList, ACTION_REQUEST_PERMISSIONS);
        } else {
            // A location provider must be on; request code 19 brings the scan back through
            // onActivityResult when the user returns.
            if (!isLocServiceEnable(context)) {
                startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 19);
                MyUtils.showToast(context, "蓝牙扫描需要开启定位服务！", Gravity.CENTER);
                return;
            }
            if (!checkLocation()) {
                return;
            }
            //满足条件，开始扫描
            //扫描10秒后自动停止
            MyApplication.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 10000 ms after the scan is set up, whether or not a target match has
                    // already stopped it.
                    stopScan();
                    refreshLayout.finishRefreshing();
                }
            }, 10000);
            mScanning = true;
            // If classic discovery is running, returns before clearing datas or starting the LE
            // scan.
            if (mBluetoothAdapter.isDiscovering()){
                return;
            }
            // Unlike the library path, this path empties the list before each scan.
            datas.clear();
            mBluetoothAdapter.startLeScan(new BluetoothAdapter.LeScanCallback() {
                /*
        * 扫描后的回调函数
        * @param device 扫描到的蓝牙设备
        * @param rssi
        * @param scanRecord
        */
                //扫描蓝牙设备时，系统每次搜索到一个设备就会调用这个回调函数
                @Override
                public synchronized void onLeScan(final BluetoothDevice device, final int rssi, final byte[] record) {
                            if (device==null)return;
                            for (int j = 0; j < datas.size(); j++) {
                                if (datas.get(j).address.equals(device.getAddress())) {
                                    return;
                                }
                            }
                            BtDevice btDevice = new BtDevice();
                            btDevice.address = device.getAddress();
                            btDevice.name = device.getName();
                            btDevice.bluetoothDevice = device;
                            btDevice.record = bytesToHexString(record);
                            // Same target test as the library path, applied to the platform scan
                            // record.
                            if (btDevice.record.substring(14,29).equals("861428040283633")){
                                btDevice.isTarget = true;
                                datas.add(0, btDevice);
                                adapter.notifyDataSetChanged();
                                stopScan();
                                refreshLayout.finishRefreshing();
                            }else {
                                adapter.addData(btDevice);
                            }
                }
            });

        }
    }
    /**
     * Called from the platform timeout and target match; both run after scannerBT has set
     * mBluetoothAdapter.
     */
    private void stopScan() {
        mBluetoothAdapter.stopLeScan(new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

            }
        });
    }
    /**
     * Two uppercase hex digits per non-zero byte, with zero bytes skipped entirely; e.g. {0x0A,
     * 0x00, 0xFF} gives "0AFF". A null array throws, since src.length is read first.
     */
    public static String bytesToHexString(byte[] src) {
        StringBuffer stringBuffer = new StringBuffer(src.length);

        for (int i = 0; i < src.length; i++) {
                // 跳过值为0的字节
                if (src[i]!=0){
                    // Masking with 0xFF turns the signed byte into 0..255, so -1 gives "ff"
                    // instead of "ffffffff".
                    String temp = Integer.toHexString(0xFF & src[i]);
                    //不足两位时补0
                    if (temp.length() < 2) {
                        // Pads single digits: 0x0A comes back from toHexString as "a" and is
                        // written as "0A".
                        stringBuffer.append(0);
                    }
                    stringBuffer.append(temp.toUpperCase());
                }
        }
        return stringBuffer.toString();
    }
    /**
     * Returns true only if every entry of permissionList is granted; otherwise it requests the
     * whole list and returns false, so scannerBT stops and the scan waits for a later call.
     */
    public boolean checkLocation() {

        boolean able = true;
        for (String normalPermission : permissionList) {
            able &= PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, normalPermission);
        }
        if (!able) {
            ActivityCompat.requestPermissions(context, permissionList, ACTION_REQUEST_PERMISSIONS);
            return false;
        }
        return true;
    }

    /**
     * True when either the GPS or the network location provider is enabled.
     */
    public static boolean isLocServiceEnable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gps || network;
    }

    /**
     * Example: the bytes of the text "1010" parse to 10 and return "a"; text that isn't made of
     * binary digits makes parseInt throw NumberFormatException.
     */
    public String btyeArr2Hex(byte[] batteryLevel) {
        // This parses the array's text as a binary number.
        return Integer.toHexString(Integer.parseInt(new String(batteryLevel), 2));
    }
    /**
     * Disconnects and then closes the handle right away, nulling bluetoothGatt; resetting
     * connectTime lets the next failure open a new 3 second window.
     */
    private void disConnect() {
        if (bluetoothGatt!=null) {
            try {
                bluetoothGatt.disconnect();
                finalOverGatt();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        connectTime = 0;
    }
    /**
     * Writes to charWrite on connectedBleDevice through the library, so it depends on a successful
     * library connect having stored that device.
     */
    private void writeBle(byte[] bytes) {
        BleManager.getInstance().write(
                connectedBleDevice,
                serviceWrite.toString(),
                charWrite.toString(), bytes,
                new BleWriteCallback() {

                    @Override
                    public void onWriteSuccess(final int current, final int total, final byte[] justWrite) {
                        // Logs the sent bytes as text by going to hex and back; e.g. "LO123456"
                        // logs as "LO123456", but zero bytes would be lost on the way.
                        MyUtils.log("onWriteSuccess::::"+hex2Str(bytesToHexString(justWrite)));
                        // Flips after a reported success, so the next tap sends the other command.
                        openState = !openState;
                        // 发送数据到设备成功（分包发送的情况下，可以通过方法中返回的参数可以查看发送进度）
                    }

                    @Override
                    public void onWriteFailure(final BleException exception) {
                        MyUtils.log("onWriteFailure::::"+exception.getDescription());
                        // 发送数据到设备失败
                    }
                });
    }
    private void connectDevice(BleDevice bleDevice){
        // Library connect; its callbacks set the shared fields that the tap handler reads.
        BleManager.getInstance().connect(bleDevice, new BleGattCallback() {
            @Override
            public void onStartConnect() {
                MyUtils.log("onStartConnect");
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                MyUtils.log("onConnectFail");
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                // Stored for writeBle and for the library disconnect in the close branch.
                connectedBleDevice = bleDevice;
                MyUtils.log("onConnectSuccess");
                isConnect = true;
                // 连接成功后，设置通知
                bluetoothGatt = gatt;
                // Subscribes to the same characteristic used for writes; incoming values are only
                // logged, as text.
                BleManager.getInstance().notify(
                        bleDevice,
                        serviceWrite.toString(),
                        charWrite.toString(),
                        new BleNotifyCallback() {

                            @Override
                            public void onNotifySuccess() {
                                MyUtils.log("onNotifySuccess::::");
                            }

                            @Override
                            public void onNotifyFailure(final BleException exception) {
                                MyUtils.log("onNotifyFailure::::"+exception.getDescription());
                            }

                            @Override
                            public void onCharacteristicChanged(final byte[] data) {
                                MyUtils.log("onCharacteristicChanged::::"+hex2Str(bytesToHexString(data)));
                            }
                        });

            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                MyUtils.log("onDisConnected");
                isConnect = false;
                // Keeps the handle passed with the disconnect, so bluetoothGatt stays non-null and
                // the close branch still calls the library disconnect.
                bluetoothGatt = gatt;
            }
        });
        // The platform connection below runs only when open is false.
        if (open) return;
        // Builds the platform device from the library device's MAC, using the mBluetoothAdapter
        // that the platform scan path sets.
        final BluetoothDevice mBlueTooth = mBluetoothAdapter.getRemoteDevice(bleDevice.getMac());
        MyUtils.log("调用connectDevice");
        BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
                MyUtils.log("status is :" + status);
                MyUtils.log("newState is :" + newState);
                // Every state change replaces the stored handle with the one passed to this
                // callback.
                bluetoothGatt = gatt;
                // 状态码：0 连接成功 ； 非0连接失败
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    // 2表示成功连接到GATT服务器
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        // A connect that arrives after the user asked to close is ignored here.
                        if (isTouchClose) return;
                        connectTime = 0;
                        //连接上之后，开启discover service服务
                        MyUtils.log("bluetoothGatt  discoverServices");
                        // The first discovery try runs after 1000 ms, then the handler repeats it
                        // every 2000 ms until services are found.
                        handler.sendEmptyMessageDelayed(0,1000);
                        isTouchOpen = false;
                        isConnect = true;
                        // 0表示与GATT服务器断开连接
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        // Closes the handle on a clean disconnect, so the next connectDevice
                        // builds a new one.
                        finalOverGatt();
                    }
                } else {
                    // After a user close, a failure just closes the handle with no retry.
                    if (isTouchClose) {
                        finalOverGatt();
                        return;
                    }
                    // Failed connection states start a 3 second window from the first failure.
                    // After that the connection is dropped instead of retried; connectTime is
                    // reset by disConnect and by a good connect.
                    if (connectTime ==0) connectTime=System.currentTimeMillis();
                    // Example: a first failure at t=1000 ms sets connectTime; a failure at t=3500
                    // is 2500 ms in and goes on, one at t=4500 is 3500 ms in and disconnects.
                    if ((System.currentTimeMillis()-connectTime)>3000){
                        disConnect();
                        return;
                    }
                    MyUtils.log("连接时间：："+(System.currentTimeMillis()-connectTime));
                    // Acts only when the broadcast state isn't mid-transition: it closes the
                    // handle and, for a user tap, calls connectDevice again.
                    if (connectionState != BluetoothProfile.STATE_CONNECTING && connectionState != BluetoothProfile.STATE_DISCONNECTING) {
                        MyUtils.log("当前广播连接状态：：:" + connectionState);
                        // With status 133 while the broadcast says connected, the handle is kept
                        // and nothing is retried.
                        if (status==133&&connectionState==BluetoothProfile.STATE_CONNECTED)return;
                        finalOverGatt();
                        if (isTouchOpen){
                            // Calling connectDevice again reruns the library connect and, with
                            // open false, a new platform connectGatt.
                            connectDevice(bleDevice);
                        }
                    }
                }
            }

            @Override
            public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
                super.onServicesDiscovered(gatt, status);
                MyUtils.log("status:::" + status);
                // A failed discovery leaves the retry message queued, so the handler asks again.
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    MyUtils.log("Service discovery failure");
                    return;
                }
                // Success stops the retry loop; after the logging below, notifications are turned
                // on for charWrite in serviceWrite.
                handler.removeMessages(0);
                // Logs every service and characteristic UUID that was found.
                for (BluetoothGattService gattService : gatt.getServices()) {
                    MyUtils.log("SERVICE  UUID ：" + gattService.getUuid().toString());
                    for (BluetoothGattCharacteristic gattCharacteristic : gattService.getCharacteristics()) {
                        MyUtils.log("gattCharacteristic UUID:::" + gattCharacteristic.getUuid());
                        if (gattCharacteristic.getUuid().equals("00002a00-0000-1000-8000-00805f9b34fb")) {
                        }
                    }
                }
                //开启通知
                enableNotification(true, bluetoothGatt, bluetoothGatt.getService(serviceWrite).getCharacteristic(charWrite));
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                MyUtils.log("读取时：" + status);
                // Failed reads are logged and otherwise ignored.
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    MyUtils.log("Read characteristic failure on " + gatt + " " + characteristic);
                    return;
                }
                MyUtils.log("characteristic.getValue()::::"+hex2Str(bytesToHexString(characteristic.getValue())));
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicWrite(gatt, characteristic, status);
                MyUtils.log("写入时：" + status);
                MyUtils.log("characteristic.getValue()::::"+hex2Str(bytesToHexString(characteristic.getValue())));
                // Each write callback flips openState, as the library write path does.
                openState = !openState;
                MyApplication.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 500 ms after the write, this sets the local value of the write
                        // characteristic, turns on local notification for it and requests a read
                        // of the written characteristic, whose result arrives in
                        // onCharacteristicRead.
                        BluetoothGattCharacteristic bgc = bluetoothGatt.getService(serviceWrite).getCharacteristic(charWrite);//写特征
                        bgc.setValue("STA".getBytes());
                        gatt.setCharacteristicNotification(bgc,true);
                        gatt.readCharacteristic(characteristic);
                    }
                }, 500);
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                super.onCharacteristicChanged(gatt, characteristic);
                MyUtils.log("onCharacteristicChanged：：：：" + characteristic.getValue().toString());
            }

            @Override
            public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                super.onDescriptorRead(gatt, descriptor, status);
                MyUtils.log("写入时：" + status);
                MyUtils.log("onDescriptorRead：：：：" + descriptor.getValue().toString());
            }
        };
        // On API 23 and later the LE transport is requested explicitly; older versions use the
        // three-argument connectGatt. autoConnect false asks for a direct connection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            bluetoothGatt = mBlueTooth.connectGatt(context, false, bluetoothGattCallback, BluetoothDevice.TRANSPORT_LE);
        }else {
            bluetoothGatt = mBlueTooth.connectGatt(context, false, bluetoothGattCallback);
        }
    }
    /**
     * 16进制转字符串
     */
    public static String hex2Str(String hex) {
        // Each pair of hex digits becomes one char and a trailing odd digit is ignored; e.g.
        // "4C4F" gives "LO". Input from bytesToHexString holds only hex digits, so parseInt
        // accepts each pair.
        StringBuilder sb = new StringBuilder();
        //49204c6f7665204a617661 split into two characters 49, 20, 4c...
        for (int i = 0; i < hex.length() - 1; i += 2) {
            //grab the hex in pairs
            String output = hex.substring(i, (i + 2));
            //convert hex to decimal
            int decimal = Integer.parseInt(output, 16);
            //convert the decimal to character
            sb.append((char)decimal);
        }
        return sb.toString();
    }
    private void finalOverGatt() {
        // Does nothing without a handle.
        if (bluetoothGatt == null) return;
        try {
            // A closed handle can't be reused, so the field is nulled.
            bluetoothGatt.close();
            bluetoothGatt = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Chooses the command that the next tap writes; it starts false and flips on each successful
     * write in either path.
     */
    boolean openState;
    //设置通知
    private void enableNotification(boolean enable, BluetoothGatt mCurrentGatt, BluetoothGattCharacteristic characteristic) {
        // Returns without doing anything if the handle or the characteristic is null.
        if (mCurrentGatt == null || characteristic == null)
            return;
        // The descriptor is looked up by a fixed UUID; if the characteristic has none with that
        // UUID, only the local notification flag below is set.
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString("8ec90003-f315-4f60-9fb8-838830daea11"));
        if (descriptor != null) {
            descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            mCurrentGatt.writeDescriptor(descriptor);
        }
        // Sets notification locally on the handle, whether or not a descriptor write was sent.
        mCurrentGatt.setCharacteristicNotification(characteristic, enable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Registered in initViews, which runs each time the view is created.
        MyApplication.mApplication.unregisterReceiver(btBroadcastReceiver);
        super.onDestroyView();
    }

    /**
     * Has branches for connection-state, battery, bond, ACL and device-found broadcasts; a branch
     * runs only for actions that reach this receiver.
     */
    private class BtBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
                // 开始搜索，不做处理
            }  else if (TextUtils.equals(action, ACTION_CONNECTION_STATE_CHANGED)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.ERROR);
                int preState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_CONNECTION_STATE, BluetoothAdapter.ERROR);
                final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Stored for the platform failure branch in connectDevice.
                connectionState = state;
                MyUtils.log("连接广播：：："+"；state=="+state);
                // A full disconnect ends a user close and stops the discovery retries; a connect
                // ends the pending user open.
                if(state==BluetoothAdapter.STATE_DISCONNECTED){
                    isTouchClose = false;
                    handler.removeMessages(0);
                }else if(state==BluetoothAdapter.STATE_CONNECTED){
                    isTouchOpen = false;
                }
            } else if (TextUtils.equals(action, "android.bluetooth.device.action.BATTERY_LEVEL_CHANGED")
                    || TextUtils.equals(action, "android.bluetooth.device.extra.BATTERY_LEVEL")) {
                // Battery broadcasts are only logged.
                MyUtils.log("levellevellevellevel:"+intent.toString());
            } else if (TextUtils.equals(action, BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                // 搜索结束，不做处理
            } else if (TextUtils.equals(action, BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                // On a bond change, a bonded device refreshes the list and an unbonded one is
                // removed from datas by address.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device==null)return;
                Log.e("aaa", "device name: " + device.getName());
                int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                switch (bondState) {
                    case BluetoothDevice.BOND_BONDING:
                        Log.e("aaa", "BOND_BONDING " + "正在配对");
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        Log.e("aaa", "BOND_BONDED " + "配对成功");

                        for (int i = 0; i < datas.size(); i++) {
                            if (datas.get(i).address.equals(device.getAddress())) {
                                break;
                            }
                        }
                        adapter.notifyDataSetChanged();

                        int deviceClass1 = device.getBluetoothClass().getMajorDeviceClass();
                        break;
                    case BluetoothDevice.BOND_NONE:
                        Log.e("aaa", "BOND_NONE " + "删除配对");
                        for (int i = 0; i < datas.size(); i++) {
                            if (datas.get(i).address.equals(device.getAddress())) {
                                // The break stops after the first match; the add paths skip
                                // duplicate addresses, so there is at most one.
                                adapter.removeAt(i);
                                break;
                            }
                        }
                        break;
                    default:
                        break;
                }
            } else if (TextUtils.equals(action, BluetoothDevice.ACTION_ACL_CONNECTED)) {
                //有待确认是否连接成功
                MyUtils.log("广播已连接：："+"ACTION_ACL_CONNECTED"+intent.toString());
                // An ACL connect is logged and not acted on further.
                if (isTouchClose) return;
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            } else if (TextUtils.equals(action, BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                MyUtils.log("断开连接：："+"ACTION_ACL_DISCONNECTED");
                // Unless a user close is in progress, an ACL disconnect closes the GATT handle.
                if (isTouchClose) return;
                //断开连接
                finalOverGatt();
            } else if (TextUtils.equals(action, BluetoothDevice.ACTION_FOUND)) {
                // 从intent中获取设备
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // 信号强度
                short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
                // Devices from classic discovery are added with no scan record and no bleDevice;
                // addresses already listed are skipped.
                if (device==null)return;
                // 设备不能重复添加
                for (int i = 0; i < datas.size(); i++) {
                    if (datas.get(i).address.equals(device.getAddress())) {
                        return;
                    }
                }
                BtDevice btDevice = new BtDevice();
                btDevice.address = device.getAddress();
                btDevice.name = device.getName();
                btDevice.bluetoothDevice = device;
                adapter.addData(btDevice);

            }
        }
    }
}
