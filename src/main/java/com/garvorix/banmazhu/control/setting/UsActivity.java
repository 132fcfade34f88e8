/*
 * Lets the user call customer service. Tapping the phone row requests CALL_PHONE through
 * AndPermission, and once it is granted the listener places a direct call to a fixed tel: number.
 * A permanent denial instead opens a dialog that leads to the app's system settings.
 */
package com.garvorix.banmazhu.control.setting;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.manggeek.android.geek.view.FindViewById;
import com.garvorix.banmazhu.BaseActivity;
import com.garvorix.banmazhu.R;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.List;

public class UsActivity extends BaseActivity{


    @FindViewById(id = R.id.phone_layout)
    private View phoneLayout;

    /**
     * This request code links the permission result to the call; both listener methods check it.
     */
    private static final int PERMISSION_CODE_CALL_PHONE = 12;
    

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_us);

        phoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AndPermission.with(mActivity)
                        .requestCode(PERMISSION_CODE_CALL_PHONE)
                        .permission(Manifest.permission.CALL_PHONE)
                        .callback(listener)
                        .start();
            }
        });
    }

    private PermissionListener listener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {
            if (requestCode == PERMISSION_CODE_CALL_PHONE) {
                // ACTION_CALL dials at once without showing the dialer, which is why CALL_PHONE is
                // needed.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "400-000-0000"));
                // 直接拨打电话
                if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                startActivity(intent);
            }
        }

        @Override
        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
            // Title and message stay empty for any other request code; only
            // PERMISSION_CODE_CALL_PHONE is requested here.
            String title = "";
            String message = "";
            if (requestCode == PERMISSION_CODE_CALL_PHONE) {
                title = "电话权限申请失败";
                message = "您拒绝了我们必要的电话权限，不能联系客服，请在设置中授权！";
            }

            // A one-time denial does nothing, so a later tap asks for the permission again.
            if (AndPermission.hasAlwaysDeniedPermission(mActivity, deniedPermissions)) {
                AndPermission.defaultSettingDialog(mActivity, PERMISSION_CODE_CALL_PHONE)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton("好，去设置").show();
            }
        }
    };
}
