/*
 * Builds the icon-and-label menu on the "my" page. Each click opens the screen that matches the
 * label. The icon comes from the row's position and the action from the label text, so the data
 * list must be in the same order as the icon array. The fault-report entry first checks camera
 * permission. If permission is missing, it shows a notice dialog and then asks for permission
 * through the hosting Activity.
 */
package cn.selbelor.carebed.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.selbelor.carebed.R;
import cn.selbelor.carebed.activity.AppSettingActivity;
import cn.selbelor.carebed.activity.CaptureActivity2;
import cn.selbelor.carebed.activity.MainActivity;
import cn.selbelor.carebed.activity.MakeTickerActivity;
import cn.selbelor.carebed.activity.MessageListActivity;
import cn.selbelor.carebed.activity.SetBorrowWayActivity;
import cn.selbelor.carebed.dialog.PermissonNoticeDialog;
import cn.selbelor.carebed.framework.DialogCallback;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class MyMenuAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    /**
     * Icons are matched to menu rows by position, so the data list may hold at most five labels,
     * in the order these icons expect.
     */
    private int[] resList = {R.mipmap.my_menu_3, R.mipmap.my_menu_4, R.mipmap.my_menu_6, R.mipmap.my_menu_7, R.mipmap.my_menu_5};

    public MyMenuAdapter(List<String> data) {
        super(R.layout.recycleritem_my_menu, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final String item) {
        // The layout position indexes resList directly; a sixth row would throw
        // ArrayIndexOutOfBoundsException.
        int position = helper.getLayoutPosition();
        helper.setImageResource(R.id.iv_my_menu, resList[position]);
        helper.setText(R.id.tv_my_menu, item);
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The action is chosen by the label text, so a label that matches no case gets a
                // row that does nothing when clicked.
                switch (item) {
                    case "设置":
                        getContext().startActivity(new Intent(getContext(), AppSettingActivity.class));
                        break;

                    case "故障上报":
                        // Every permission in MainActivity.permissionCamera must be granted; one
                        // missing permission is enough to show the notice instead of the scanner.
                        boolean grant = true;
                        for (String per : MainActivity.permissionCamera) {
                            if (ContextCompat.checkSelfPermission(getContext(), per) != PackageManager.PERMISSION_GRANTED) {
                                grant = false;
                            }
                        }
                        if (!grant) {
                            // The permission is requested only after the user confirms this
                            // notice; cancelling does nothing.
                            new PermissonNoticeDialog(getContext(), "使用扫一扫功能，需要您授权<手机摄像头访问权限>。", new DialogCallback() {
                                @Override
                                public void onCallBack(int flag, Object... values) {
                                    // 1: user confirmed the notice
                                    if (flag == 1) {
                                        // The cast requires the adapter's context to be an
                                        // Activity; the result arrives in that Activity under
                                        // request code MainActivity.ACTION_CAMERA_REQUEST_PERMISSIONS.
                                        ActivityCompat.requestPermissions((Activity) getContext(), MainActivity.permissionCamera, MainActivity.ACTION_CAMERA_REQUEST_PERMISSIONS);
                                    }
                                }
                            }).showDialog();
                        } else {
                            // The "report" extra of 1 opens the scanner in fault-report mode
                            // rather than its default use.
                            getContext().startActivity(new Intent(getContext(), CaptureActivity2.class).putExtra("report", 1));
                        }
                        break;
                    case "租借方式":
                        getContext().startActivity(new Intent(getContext(), SetBorrowWayActivity.class));
                        break;
                    case "消息":
                        getContext().startActivity(new Intent(getContext(), MessageListActivity.class));
                        break;
                    case "发票":
                        getContext().startActivity(new Intent(getContext(), MakeTickerActivity.class));
                        break;
                }
            }
        });
    }


}
