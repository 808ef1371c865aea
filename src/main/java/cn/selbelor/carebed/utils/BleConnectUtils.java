/*
 * Connects to a BLE lock through FastBle, subscribes to notifications on the fff0 service's fff6
 * characteristic, and answers status messages by writing an unlock command to that same
 * characteristic. connectDevice stores the slot settings that the notify handler reads later. It
 * must run before unlock or des, which use the stored device. Outcomes reach the public
 * DialogCallback as codes: 1 after an Unlock message, 2 when the addressed slot reports no card,
 * and 3 on connect failure or any disconnect. The isIn and isLock flags carry status between
 * successive notifications.
 */
package cn.selbelor.carebed.utils;

import android.bluetooth.BluetoothGatt;

import cn.selbelor.carebed.framework.DialogCallback;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

import java.util.UUID;

public class BleConnectUtils {

    private final String ACTION_CONNECTION_STATE_CHANGED = "android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED";
    private UUID serviceWrite = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private UUID charWrite = UUID.fromString("0000fff6-0000-1000-8000-00805f9b34fb");

    public DialogCallback callback;
    private BleDevice bleDevice;
    private int slotNum;
    private String slotNo, lockKey;
    /**
     * Count of STA messages received since the last connectDevice; in multi-slot mode the unlock
     * waits until this equals slotNum.
     */
    private int times;

    private boolean isLock = false;
    private boolean isIn = true;   // true 在位  false没在位
    private boolean isMultiLock;

    public BleConnectUtils() {
    }

    /**
     * Resets the STA counter but not isLock or isIn, which keep their values from any earlier
     * connection on this object.
     */
    public void connectDevice(BleDevice device, int slotNum ,String slotNo, boolean mIsMultiLock, String lockKey) {
        this.bleDevice = device;
        this.slotNo = slotNo;
        this.slotNum = slotNum;
        this.isMultiLock = mIsMultiLock;
        this.times = 0;
        this.lockKey = lockKey;

        BleManager.getInstance().connect(device, new BleGattCallback() {
            @Override
            public void onStartConnect() {
                MyUtils.log("onStartConnect");
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                MyUtils.log("onConnectFail");
                if (null != callback)
                    callback.onCallBack(3);
            }

            @Override
            public void onConnectSuccess(final BleDevice bleDevice, BluetoothGatt gatt, int status) {
                MyUtils.log("连接成功");
                BleManager.getInstance().notify(bleDevice, serviceWrite.toString(), charWrite.toString(), new BleNotifyCallback() {
                    @Override
                    public void onNotifySuccess() {
                        MyUtils.log("onNotifySuccess::::");
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                        MyUtils.log("onNotifyFailure::::" + exception.getDescription());
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        // Notification bytes are turned into text through MyUtils before prefix
                        // matching; only messages starting with STA or Unlock are acted on, and
                        // others are ignored.
                        String message = MyUtils.hex2Str(MyUtils.bytesToHexString(data));
                        MyUtils.log("onCharacteristicChanged::::" + message);
                        if (mIsMultiLock) { // 多槽位锁

                            MyUtils.log("返回槽号::" + BleConnectUtils.this.slotNo);

                            if (message.startsWith("STA")) { // 状态指令：STA Truth Addr
                                times++;
                                MyUtils.log("查第" + times + "个卡槽");

                                // Fields sit at fixed positions. In "STA 105", index 4 is the
                                // presence flag (1 means a card is in) and indices 5 to 6 give
                                // slot 05. A STA message shorter than seven characters throws at
                                // the substring calls below.
                                isIn = message.substring(4, 5).equals("1");
                                MyUtils.log("isIn::" + isIn);

                                MyUtils.log("当前槽号::" + message.substring(5, 7));

                                // This is a string comparison, so slotNo must match the
                                // two-character form exactly, for example 05 rather than 5.
                                boolean isEqualSlot = message.substring(5, 7).equals(BleConnectUtils.this.slotNo);

                                if (isEqualSlot) {
                                    if (isIn) {   // 该卡槽有卡
                                        isLock = true;
                                    } else {   // 该卡槽无卡
                                        MyUtils.log("报文的卡槽锁已开，开锁失败");
                                        if (null != callback)
                                            callback.onCallBack(2);
                                    }
                                }
                                // Checked on every STA message, not only the matching one, so the
                                // unlock is written once times reaches slotNum, provided the
                                // target slot has reported a card. For example, with slotNum 3 and
                                // slot 02 present, the third STA sends UL plus lockKey plus 02.
                                if (isLock && times == BleConnectUtils.this.slotNum) {
                                    unlock("UL" + BleConnectUtils.this.lockKey + BleConnectUtils.this.slotNo); // 查完 slotNum 个卡槽后发起开锁指令
                                }

                            } else if (message.startsWith("Unlock")) {
                                MyUtils.log("开锁成功");
                                if (null != callback)
                                    callback.onCallBack(1);
                            }

                        } else {  // 单槽位锁


                            // Single-slot locks skip counting and slot matching: a present card
                            // triggers the unlock command at once.
                            if (message.startsWith("STA")) { // 状态指令：STA Truth Addr
                                isIn = message.substring(4, 5).equals("1");
                                MyUtils.log("isIn::" + isIn);

                                if (isIn) {
                                    unlock("UL" + BleConnectUtils.this.lockKey);
                                    isLock = true;
                                } else {   // 开锁失败
                                    if (null != callback)
                                        callback.onCallBack(2);
                                }

                            } else if (message.startsWith("Unlock")) {
                                MyUtils.log("开锁成功");
                                if (null != callback)
                                    callback.onCallBack(1);
                            }
                        }
                    }
                });
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
                MyUtils.log("onDisConnected");

                // Reports code 3 on every disconnect, regardless of isActiveDisConnected or of any
                // earlier result.
                MyUtils.log("卡槽锁已开，开锁失败");
                if (null != callback)
                    callback.onCallBack(3);

            }
        });

    }

    public void unlock(String command) {
        writeBle(command.getBytes());
    }

    private void writeBle(final byte[] data) {
        BleManager.getInstance().write(bleDevice, serviceWrite.toString(), charWrite.toString(), data, new BleWriteCallback() {
            @Override
            public void onWriteSuccess(final int current, final int total, final byte[] hexValue) {
                MyUtils.log("onWriteSuccess::::" + MyUtils.hex2Str(MyUtils.bytesToHexString(hexValue)));
                // Every successful write toggles isLock, so its value after an unlock depends on
                // how many writes have completed.
                isLock = !isLock;
            }

            @Override
            public void onWriteFailure(BleException exception) {
                MyUtils.log("onWriteFailure::::" + exception.getDescription());
            }
        });
    }

    /**
     * Disconnects only when the stored device is connected or connecting; otherwise nothing
     * happens.
     */
    public void des() {
        if (BleManager.getInstance().getConnectState(bleDevice) == BluetoothGatt.STATE_CONNECTED || BleManager.getInstance().getConnectState(bleDevice) == BluetoothGatt.STATE_CONNECTING)
            BleManager.getInstance().disconnect(bleDevice);
    }

}
