/*
 * Runs one unlock attempt for the current order. It first scans for the lock over Bluetooth Low
 * Energy and falls back to polling the server for the lock status when Bluetooth is off, a
 * permission is missing, no matching device turns up before the scan ends, or the connect helper
 * reports status 3. The steps share state through a few fields: unlockType records which path is
 * active, currentStatus selects what setStatusUI shows, and isDes stops delayed polls once the
 * screen is destroyed. scannerBT needs initBlueTooth to have run first, because a match calls
 * bleConnectUtils. Success on either path opens the order detail screen and finishes.
 */
package cn.selbelor.carebed.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.selbelor.carebed.R;
import cn.selbelor.carebed.application.MyApplication;
import cn.selbelor.carebed.dialog.NoticeMsgDialog;
import cn.selbelor.carebed.domain.BtDevice;
import cn.selbelor.carebed.fragment.BluetoothGattFragment;
import cn.selbelor.carebed.framework.BaseActivity;
import cn.selbelor.carebed.framework.DialogCallback;
import cn.selbelor.carebed.net.Api;
import cn.selbelor.carebed.nohttp.CallServer;
import cn.selbelor.carebed.nohttp.HttpListener;
import cn.selbelor.carebed.utils.BleConnectUtils;
import cn.selbelor.carebed.utils.MyUtils;
import cn.selbelor.carebed.utils.SpUtils;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UnlockActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_unlock_image;
    private TextView tv_unlock_success;
    private TextView tv_deviced_id;
    private TextView tv_more_notice;
    private TextView tv_slot_no;
    private TextView tv_myLookSheetCode;
    /**
     * The default is used only when preferences hold no CURRENT_DEVICE_ID. The value is compared
     * with the 15 characters taken from each scan record and is sent with a fault report.
     */
    private String deviceId = "861428042757402";
    /**
     * SlotNum, SlotNo and LockSheetCode are loaded only in multi-lock mode. Otherwise
     * connectDevice receives 0 and nulls.
     */
    private int SlotNum = 0;
    private String SlotNo = null;
    private String LockSheetCode = null;
    private boolean isMultiLock = true;
    /**
     * Holds one of the STATUS_ constants below, and only setStatusUI reads it.
     */
    private int currentStatus;
    /**
     * Stays 0 while the Bluetooth path runs and is set to 1 before each fallback. TurnToNbLock
     * acts only on 1, and the success text picks its label from this value.
     */
    private int unlockType = 0;
    private String lockkey = null;
    private BleConnectUtils bleConnectUtils;

    private final int STATUS_NET_UNLOCKING = 1;     // 3g开锁中
    private final int STATUS_BT_UNLOCKING = 2;      // 蓝牙开锁中
    private final int STATUS_UNLOCK_FAILED = 3;     // 开锁失败 - 正常
    private final int STATUS_UNLOCK_PROBLEM = 4;      // 开锁失败 - 床位异常
    private final int STATUS_UNLOCK_SUCCESS = 5;     // 开锁成功
    private final int STATUS_BlU_LOCKING = 6;     // 锁打开异常

    @Override
    public void onCreateThisActivity() {
        MyUtils.log("onCreate中-----------------------");
        setContentView(R.layout.activity_unlock);
        setTitlePadding();
        setTitleText("开锁中");
        TextView tv_righttext = (TextView) findViewById(R.id.tv_righttext);
        tv_righttext.setOnClickListener(this);
        tv_righttext.setVisibility(View.VISIBLE);
        tv_righttext.setText("故障上报");
    }

    @Override
    public void initViews() {
        MyUtils.log("initViews中-----------------------");
        iv_unlock_image = (ImageView) findViewById(R.id.iv_unlock_image);
        tv_unlock_success = (TextView) findViewById(R.id.tv_unlock_success);
        tv_more_notice = (TextView) findViewById(R.id.tv_more_notice);
        tv_deviced_id = (TextView) findViewById(R.id.tv_myDvicedId);
        tv_slot_no = (TextView) findViewById(R.id.tv_mySlotNo);
        tv_myLookSheetCode = (TextView) findViewById(R.id.tv_myLookSheetCode);

        // The current value of each field serves as the fallback default, so missing preferences
        // leave the initial values in place.
        deviceId = SpUtils.getString(mActivity, "CURRENT_DEVICE_ID", deviceId);
        lockkey = SpUtils.getString(mActivity, "LOCK_KEY", lockkey);
        // 2：多锁
        isMultiLock = SpUtils.getInt(mActivity, "LOCK_TYPE", 0) == 2;
        tv_deviced_id.setText("设备号:" + SpUtils.getString(mActivity, "PRODUCT_NO", ""));

        if (isMultiLock) {
            SlotNo = SpUtils.getString(mActivity, "CURRENT_SLOT_NO", SlotNo);
            tv_slot_no.setText("槽号：" + SlotNo);
            SlotNum = SpUtils.getInt(mActivity, "CURRENT_SLOT_NUM", SlotNum);
            // The key is read exactly as written here, so whatever stores this value must use the
            // same spelling.
            LockSheetCode = SpUtils.getString(mActivity, "URRENT_LOCK_SHEET_CODE", LockSheetCode);
            tv_myLookSheetCode.setText("锁片号：" + LockSheetCode);
        } else {
            tv_slot_no.setVisibility(View.GONE);
            tv_myLookSheetCode.setVisibility(View.GONE);
        }

        // The screen starts in the Bluetooth state, and a later fallback or status change replaces
        // it.
        iv_unlock_image.setImageResource(R.mipmap.bt_unlock);
        tv_unlock_success.setText("蓝牙开锁中...");
        tv_more_notice.setText("");
    }

    /**
     * 从定位设置或开启蓝牙页面返回后继续扫描
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        MyUtils.log("onActivityResult中-----------------------");
        super.onActivityResult(requestCode, resultCode, data);
        // With request code 19 the scan restarts only if a location provider is now on. Otherwise
        // nothing further happens and the screen stays as it is.
        if (requestCode == 19) {
            if (isLocServiceEnable(mActivity)) {
                scannerBT();
            }
        } else if (REQUEST_ENABLE_BT == requestCode) {
            if (!BleManager.getInstance().isBlueEnable()) {
                // Any result from this dialog finishes the activity, so refusing to enable
                // Bluetooth ends the attempt instead of falling back.
                new NoticeMsgDialog(mActivity, "蓝牙拒绝开启，无法使用蓝牙开锁！", new DialogCallback() {
                    @Override
                    public void onCallBack(int status, Object... value) {
                        finish();
                    }
                }).setRightText("关闭").showDialog(false);
            } else {
                scannerBT();
            }
        }
    }

    private void scannerBT() {
        MyUtils.log("蓝牙检查-----------------------");
        // 判断蓝牙是否关闭以及没有获取定位权限
        if (!BleManager.getInstance().isBlueEnable()) {
            unlockType = 1;
            MyUtils.log("蓝牙开锁失败1-----------------------");
            TurnToNbLock();
            return;
        }
        boolean hasPermission = true;
        // The non-short-circuit & still checks every permission, and a single denial makes the
        // result false. Nothing is requested here; a missing permission goes straight to the
        // network fallback.
        for (String permission : bluetoothPermissionList) {
            hasPermission = hasPermission & ContextCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (!hasPermission) {
            unlockType = 1;
            MyUtils.log("蓝牙开锁失败2------------------------");
            TurnToNbLock();
            return;
        }
        MyUtils.log("蓝牙可用，正在开锁中-----------------------");

        // The scan runs until the 10000 ms timeout set in initBlueTooth or until a match cancels
        // it.
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                MyUtils.log("onScanStarted:::" + success);
            }

            @Override
            public void onScanning(final BleDevice result) {
                if (result == null) {
                    return;
                }
                // Advertisers are de-duplicated by MAC address, so each one is examined once and a
                // target seen again does not trigger a second connect.
                for (int i = 0; i < datas.size(); i++) {
                    if (datas.get(i).address.equals(result.getMac())) {
                        return;
                    }
                }
                BtDevice btDevice = new BtDevice();
                btDevice.address = result.getMac();
                btDevice.name = result.getName();
                btDevice.bleDevice = result;
                // The record becomes a hex string with two characters per byte, which the index
                // arithmetic below relies on.
                btDevice.record = MyUtils.bytesToHexString(result.getScanRecord());
                // substring(14, 29) needs at least 29 characters. For example, a 14-byte record
                // gives 28 characters and is ignored.
                if (btDevice.record.length() < 29) {
                    return;
                }
                // Takes the characters at indexes 14 to 28, 15 in all, starting at the eighth
                // byte. They must equal deviceId exactly, including letter case.
                String deviceIdNo = btDevice.record.substring(14, 29);
                if (deviceIdNo.equals(deviceId)) {
                    // 找到相同的设备后，应该停止扫描，进行连接，并且将其置顶
                    btDevice.isTarget = true;
                    datas.add(0, btDevice);
                    // 停止扫描，并且发起连接
                    if (BleManager.getInstance().getScanSate() == BleScanState.STATE_SCANNING) {
                        MyUtils.log("取消扫描1。。。。");
                        BleManager.getInstance().cancelScan();
                    }
                    MyUtils.log("扫描到了。。。。");
                    // This flag keeps onScanFinished from starting the network fallback once a
                    // connection has begun.
                    isBluConnectDevice = true;
                    bleConnectUtils.connectDevice(result, SlotNum, SlotNo, isMultiLock, lockkey);
                } else {
                    datas.add(btDevice);
                }
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                MyUtils.log("取消扫描2。。。。");
                // 判断是否已经有发出连接
                if (!isBluConnectDevice) {
                    unlockType = 1;
                    TurnToNbLock();
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        MyUtils.log("onDestroy中-----------------------");
        // isDes is set first so that pending delayed polls and late HTTP responses return without
        // touching the finishing screen.
        isDes = true;
        if (BleManager.getInstance().getScanSate() == BleScanState.STATE_SCANNING) {
            BleManager.getInstance().cancelScan();
        }
        if (bleConnectUtils != null) {
            // Releases the connect helper only if initBlueTooth created it.
            bleConnectUtils.des();
        }
        super.onDestroy();
    }

    public static int ACTION_REQUEST_PERMISSIONS = 111;
    public static final String[] bluetoothPermissionList = {Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};    // 蓝牙及定位权限
    private List<BtDevice> datas = new ArrayList<>();
    public static final int REQUEST_ENABLE_BT = 17;
    public static final String first_key = "first_key";
    /**
     * With 8 counted responses and 3000 ms between them, polling spans at least 7 × 3 s = 21 s
     * after the 6 s fallback delay, about 27 s plus network time before the failed state.
     */
    private final int MAX_COUNT = 8;
    private final int TIME_STEP = 3000;
    /**
     * Counts both successful and failed responses and is never reset in this class.
     */
    private int getStatusCount;
    public boolean isDes;
    private boolean isBluConnectDevice;

    private void initBlueTooth() {
        MyUtils.log("初始化蓝牙-----------------------");
        BleManager.getInstance().init(MyApplication.mApplication);
        BleManager.getInstance().enableBluetooth();
        // Sets a single reconnect after 5000 ms, writes split into 20-byte chunks, a 10000 ms
        // connect timeout and a 5000 ms operation timeout.
        BleManager.getInstance()
                .enableLog(true)
                .setReConnectCount(1, 5000)
                .setSplitWriteNum(20)
                .setConnectOverTime(10000)
                .setOperateTimeout(5000);

        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setScanTimeOut(10000)
                .build();
        BleManager.getInstance().initScanRule(scanRuleConfig);

        bleConnectUtils = new BleConnectUtils();
        // Status 1 means Bluetooth success, 2 shows the abnormal-lock state and leaves the screen
        // open, and 3 starts the network fallback. Any other status is ignored.
        bleConnectUtils.callback = new DialogCallback() {
            @Override
            public void onCallBack(int status, Object... value) {
                MyUtils.log("开锁状态回调===================");
                if (status == 1) {
                    currentStatus = STATUS_UNLOCK_SUCCESS;
                    setStatusUI();
                    startActivity(new Intent(mActivity, OrderDetailActivity.class)
                            .putExtra("id", SpUtils.getString(mActivity, "orderId", "")));
                    finish();
                } else if (status == 2) {
                    currentStatus = STATUS_BlU_LOCKING;
                    setStatusUI();
                } else if (status == 3) {
                    // 蓝牙开锁，异常，
                    unlockType = 1;
                    TurnToNbLock();
                }
            }
        };
    }

    /**
     * 跳转到Nb开锁
     */
    private void TurnToNbLock() {
        // Every caller sets unlockType to 1 just before calling, so the guard lets those calls
        // through.
        if (this.unlockType == 1) {
            MyUtils.log("********转到NB开锁**********");
            // After 6000 ms the screen switches to the network-unlock state and the first status
            // request is sent. Polling then continues through checkDeviceStatus.
            MyApplication.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    iv_unlock_image.setImageResource(R.mipmap.unlocking);
                    tv_unlock_success.setText("蓝牙开锁失败,转到NB开锁中...");
                    tv_more_notice.setText("温馨提示：现在请按设备上的开锁按钮。");
                    checkDeviceStatus();
                }
            }, 6000);
        }

    }

    /**
     * Pure UI update driven by currentStatus. Only STATUS_UNLOCK_FAILED also opens a dialog, and
     * confirming that dialog shows the unlocking state again, opens the order screens and finishes.
     */
    private void setStatusUI() {
        switch (currentStatus) {
            case STATUS_NET_UNLOCKING:
                iv_unlock_image.setImageResource(R.mipmap.unlocking);
                tv_unlock_success.setText("正在开锁中...");
                tv_more_notice.setText("温馨提示：现在请按设备上的开锁按钮。");
                break;
            case STATUS_BT_UNLOCKING:
                iv_unlock_image.setImageResource(R.mipmap.bt_unlock);
                tv_unlock_success.setText("正在开锁中...");
                tv_more_notice.setText("温馨提示：现在请按设备上的开锁按钮。");
                break;
            case STATUS_UNLOCK_FAILED:
                iv_unlock_image.setImageResource(R.mipmap.unlocking);
                tv_unlock_success.setText("正在开锁中...");
                tv_more_notice.setText("温馨提示：现在请按设备上的开锁按钮。");
                new NoticeMsgDialog(mActivity, "开锁中\n请点击开锁按钮开锁", new DialogCallback() {
                    @Override
                    public void onCallBack(int status, Object... value) {
                        if (status == 1) {
                            startActivity(new Intent(mActivity, OrderListActivity.class));
                            currentStatus = STATUS_NET_UNLOCKING;   // the failed screen without its dialog
                            setStatusUI();
                            startActivity(new Intent(mActivity, OrderDetailActivity.class)
                                    .putExtra("id", SpUtils.getString(mActivity, "orderId", "")));
                            finish();
                        }
                    }
                }).setRightText("确定").setRightTextColor(ContextCompat.getColor(mActivity, R.color.themeColor)).showDialog(false);
                break;
            case STATUS_UNLOCK_PROBLEM:
                iv_unlock_image.setImageResource(R.mipmap.unlock_problem);
                tv_unlock_success.setText("床位维修中...");
                tv_more_notice.setText("温馨提示：床位维修中，请换一张床试试。");
                break;
            case STATUS_UNLOCK_SUCCESS:
                iv_unlock_image.setImageResource(R.mipmap.unlock_success);
                tv_unlock_success.setText(unlockType == 0 ? "蓝牙开锁成功！" : "网络开锁成功！");
                tv_more_notice.setText("");
                break;
            case STATUS_BlU_LOCKING:
                iv_unlock_image.setImageResource(R.mipmap.unlock_problem);
                tv_unlock_success.setText("锁打开异常");
                tv_more_notice.setText("温馨提示：锁打开异常，设备开锁异常。");
                break;
        }
    }

    @Override
    public void initData() {
        MyUtils.log("initData中-----------------------");
        initBlueTooth();
        scannerBT();
    }

    /**
     * 发送请求获取订单状态
     */
    private void checkDeviceStatus() {

        // Every poll, including the delayed ones, stops here once the activity is destroyed.
        if (isDes) return;

        Request<String> request = NoHttp.createStringRequest(Api.getOrderDerviceStatus, RequestMethod.POST);
        request.add("orderId", SpUtils.getString(mActivity, "orderId", ""));
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                if (isDes) return;
                // The count goes up before parsing, so every answer, good or bad, moves toward
                // MAX_COUNT.
                getStatusCount++;
                JSONObject object = null;
                try {
                    object = new JSONObject(response);
                    if (object.getInt("code") == 100) {
                        String dataStr = object.optString("data");
                        // -1000 stands for empty data and matches no case, so polling simply
                        // continues.
                        int dataStatus = -1000;
                        if (!TextUtils.isEmpty(dataStr)) {
                            dataStatus = Integer.parseInt(dataStr);
                        }
                        // Success is checked before the limit, so even the eighth response can
                        // still end in success.
                        switch (dataStatus) {
                            case 1:      // 开锁成功
                                currentStatus = STATUS_UNLOCK_SUCCESS;
                                // Opens the order list and then the detail screen, so the detail
                                // screen sits above the list when this activity finishes.
                                startActivity(new Intent(mActivity, OrderListActivity.class));
                                setStatusUI();
                                startActivity(new Intent(mActivity, OrderDetailActivity.class)
                                        .putExtra("id", SpUtils.getString(mActivity, "orderId", "")));
                                finish();
                                return;
                        }
                        if (getStatusCount >= MAX_COUNT) {
                            currentStatus = STATUS_UNLOCK_FAILED;
                            setStatusUI();
                            return;
                        }
                        // Status -1 shows the repair message but does not stop polling. A later
                        // answer can replace it, and reaching the limit switches to the failed
                        // state.
                        switch (dataStatus) {
                            case -1:      // 床位异常
                                currentStatus = STATUS_UNLOCK_PROBLEM;
                                setStatusUI();
                                break;
                        }
                        MyApplication.handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                checkDeviceStatus();
                            }
                        }, TIME_STEP);
                    } else {
                        // If code is not 100, the request is retried under the same limit and the
                        // server's message is shown as a toast.
                        if (getStatusCount >= MAX_COUNT) {
                            currentStatus = STATUS_UNLOCK_FAILED;
                            setStatusUI();
                            return;
                        }
                        MyApplication.handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                checkDeviceStatus();
                            }
                        }, TIME_STEP);
                        MyUtils.showToast(mActivity, object.optString("message"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // An unreadable answer ends the polling in the failed state.
                    currentStatus = STATUS_UNLOCK_FAILED;
                    setStatusUI();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                if (isDes) return;
                // A network failure uses up one of the MAX_COUNT attempts just like an answer
                // does.
                getStatusCount++;
                if (getStatusCount >= MAX_COUNT) {
                    currentStatus = STATUS_UNLOCK_FAILED;
                    setStatusUI();
                    return;
                }
                MyApplication.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkDeviceStatus();
                    }
                }, TIME_STEP);
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请保持网络畅通");
            }
        }, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Matches the fragment's request code, not this class's ACTION_REQUEST_PERMISSIONS. Every
        // result must be granted. An empty grantResults leaves hasPermission true, and scannerBT
        // then rechecks the permissions itself and falls back if any is missing.
        if (requestCode == BluetoothGattFragment.ACTION_REQUEST_PERMISSIONS) {
            boolean hasPermission = true;
            for (int res : grantResults) {
                hasPermission = hasPermission & res == PackageManager.PERMISSION_GRANTED;
            }
            if (hasPermission) {
                scannerBT();
            } else {
                new NoticeMsgDialog(mActivity, "定位权限授权被拒绝，无法进行蓝牙扫描！", new DialogCallback() {
                    @Override
                    public void onCallBack(int status, Object... value) {
                        // Any result from this dialog closes the screen, so a denied permission
                        // ends the attempt here.
                        finish();
                    }
                }).setRightText("退出").showDialog(false);
            }
        }
    }


    /**
     * 检测Gps是否打开
     *
     * @return
     */
    public static boolean isLocServiceEnable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // gps定位
        boolean isGpsProvider = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        // 网络定位
        boolean isNetWorkProvider = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // Either the GPS provider or the network provider is enough for the scan to proceed.
        return (isGpsProvider || isNetWorkProvider);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_righttext:
                // Sends deviceId, the value matched against scan records, rather than the product
                // number shown on screen.
                startActivity(new Intent(mActivity, ProblemReportActivity.class).putExtra("id", deviceId));
                break;
        }
    }
}
