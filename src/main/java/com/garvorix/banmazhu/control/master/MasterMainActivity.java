/*
 * Main screen with two tabs, projects and messages, switched by a RadioGroup that swaps fragments
 * into one container. On start it copies the organization named by the "organizationId" extra into
 * the cached user and may select a tab from the "index" extra. It also asks the server for the
 * latest version. If that version is newer than the installed one, it requests storage permission,
 * and the permission callbacks lead to an update dialog with the server's download URL. Back must
 * be pressed twice within two seconds to exit, and logout clears the cache and returns to login.
 */
package com.garvorix.banmazhu.control.master;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.manggeek.android.geek.dialog.WaitDialog;
import com.manggeek.android.geek.http.Result;
import com.manggeek.android.geek.manager.ActivityManager;
import com.manggeek.android.geek.utils.JSONUtil;
import com.manggeek.android.geek.utils.PrintUtil;
import com.manggeek.android.geek.view.FindViewById;
import com.garvorix.banmazhu.BaseActivity;
import com.garvorix.banmazhu.R;
import com.garvorix.banmazhu.bean.User;
import com.garvorix.banmazhu.bo.NewResultCallBack;
import com.garvorix.banmazhu.bo.UserBo;
import com.garvorix.banmazhu.cache.UserCache;
import com.garvorix.banmazhu.control.login.LoginActivity;
import com.garvorix.banmazhu.control.main.MessageFragment;
import com.garvorix.banmazhu.dialog.UpdateDialog;
import com.garvorix.banmazhu.entity.InitAppEntity;
import com.garvorix.banmazhu.util.VersionUtil;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.List;

public class MasterMainActivity extends BaseActivity {
    @FindViewById(id = R.id.title)
    private TextView titleTv;
    @FindViewById(id = R.id.title_layout)
    private View titleLayout;
    @FindViewById(id = R.id.option)
    private RadioGroup optionRg;
    /**
     * Both tab fragments are created once in onCreate and reused by every switchFragment call.
     */
    private MasterProjectFragment projectFragment;
    private MessageFragment messageFragment;
    /**
     * Position of the last selected tab; resetPage checks that button again.
     */
    private int index;
    private int page;
    private WaitDialog waitDialog;
    /**
     * Set to 1 when the projects tab is chosen and to 3 for the messages tab.
     */
    private int flag = 0;
    private String isAdmin;
    private UpdateDialog updateDialog;
    /**
     * Filled by gainVersion on success; update reads its download URL, and update is only reached
     * through permission callbacks started after that check.
     */
    private InitAppEntity initAppEntity;
    /**
     * On grant it moves on to update. On denial it logs the denied list and offers the system
     * settings screen under request code 142; cancelling finishes this activity.
     */
    private PermissionListener listener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
            update();
        }

        @Override
        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {

            PrintUtil.log("拒绝权限:" + JSONUtil.toString(deniedPermissions));
            // 提示用户到设置中授权
            String message = "关闭权限，应用将无法使用，建议您去设置中开启内存读写权限";
            // Request code 142 matches the case in onActivityResult, so coming back from settings
            // requests the permission again.
            AndPermission.defaultSettingDialog(mActivity, 142)
                    .setTitle("")
                    .setMessage(message)
                    .setPositiveButton("好，去设置")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            finish();
                        }
                    })
                    .show();

        }
    };
    /**
     * Instead of showing an explanation, it requests the same permission again straight away with
     * the same callback.
     */
    private RationaleListener rationaleListener = new RationaleListener() {
        @Override
        public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
            AndPermission.with(mActivity)
                    .requestCode(142)
                    .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .callback(listener)
                    .start();
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };
    /**
     * Maps the checked id to a tab by comparing it with the ids of the first two children; any
     * other id leaves the content unchanged.
     */
    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (group.getChildAt(0).getId() == checkedId) {
                index = 0;
                flag = 1;
                switchFragment(projectFragment, R.id.content);
            } else if (group.getChildAt(1).getId() == checkedId) {
                index = 1;
                flag = 3;

                // The title bar is made non-clickable on the messages tab; the projects branch
                // does not set it back.
                titleLayout.setClickable(false);
                switchFragment(messageFragment, R.id.content);
            }

        }

    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_master_main);
        projectFragment = new MasterProjectFragment();
        messageFragment = new MessageFragment();
        // The projects fragment is shown before the listener is attached; checking the first
        // button afterwards goes through that listener when it changes the selection.
        setDefaultFragment(projectFragment, R.id.content);
        optionRg.setOnCheckedChangeListener(onCheckedChangeListener);
        ((RadioButton) optionRg.getChildAt(0)).setChecked(true);
        titleLayout.setOnClickListener(clickListener);
        waitDialog = new WaitDialog(mActivity);
        Intent intent = getIntent();
        String org = intent.getStringExtra("organizationId");
        // When an organization id was passed, each organization whose id matches has its name and
        // id copied into the cached user, which is stored again. With no extra the cached user is
        // left as it was.
        User user = UserCache.getUser();
        List<User.Organization> companyList = user.getOrganizations();
        for (int i = 0; i < companyList.size(); i++) {
            User.Organization organization = companyList.get(i);
            if (org != null) {
                if (organization.getOrganizationId().equals(org)) {
                    user.setName(organization.getName());
                    user.setOrganizationId(organization.getOrganizationId());
                    UserCache.putUser(user);
                }

            }
        }
        // The default of -1 means no tab was asked for; only a non-negative index selects a tab,
        // and that selection goes through the RadioGroup listener.
        if (intent.getIntExtra("index", -1) >= 0) {
            page = intent.getIntExtra("index", -1);
            choosePage(page);
        }
        gainVersion();
        // Clears the cached user and finishes every tracked activity before opening login, so back
        // cannot return to a logged-in screen.
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserCache.clean();
                ActivityManager.getActivity().finishAll();
                startActivity(new Intent(mActivity, LoginActivity.class));
            }
        });
    }

    @FindViewById(id = R.id.logout)
    private TextView logout;

    private void gainVersion() {
        UserBo.gainVersion(new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if (result.isSuccess()) {
                    initAppEntity = result.getObj(InitAppEntity.class);
                    // For example, a server version of 1.3 against an installed 1.2 starts the
                    // storage permission request.
                    if (VersionUtil.isNewer(initAppEntity.getVersion(), getPackageInfo(getApplicationContext()).versionName)) {
                        // Only a newer server version starts the permission request; the
                        // listener's grant path then calls update.
                        AndPermission.with(mActivity)
                                .requestCode(142)
                                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .callback(listener)
                                .rationale(rationaleListener)
                                .start();
                    }
                } else {
                    result.printErrorMsg();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the user comes back from the settings screen opened under code 142, the permission
        // is requested again whatever the result code.
        switch (requestCode) {
            case 142: {


                AndPermission.with(mActivity)
                        .requestCode(142)
                        .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .callback(listener)
                        .start();

                break;
            }
        }

    }

    /**
     * Requests storage permission once more with its own callback. That callback shows the update
     * dialog on both grant and denial, so the download prompt appears either way.
     */
    private void update() {
        AndPermission.with(mActivity)
                .requestCode(142)
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                        UpdateDialog updateDialog = new UpdateDialog(mActivity);
                        updateDialog.setDownloadURL(initAppEntity.getDownUrl());

                        updateDialog.show();
                    }

                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                        UpdateDialog updateDialog = new UpdateDialog(mActivity);
                        updateDialog.setDownloadURL(initAppEntity.getDownUrl());

                        updateDialog.show();
                    }
                })
                .start();


    }

    /**
     * 当前应用信息
     *
     * @param cxt cxt
     * @return PackageInfo
     */
    private static PackageInfo getPackageInfo(Context cxt) {
        // Returns null if the package lookup throws; the exception's stack trace is printed first.
        PackageInfo pi = null;
        try {
            PackageManager pm = cxt.getPackageManager();
            pi = pm.getPackageInfo(cxt.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pi;
    }

    /**
     * Set by the first back press and cleared 2000 ms later; a second press while it is set exits.
     */
    private boolean isExit = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first key-down of a back press is handled here; repeats from a held key and all
        // other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if (isExit) {
                ActivityManager.getActivity().finishAll();
            } else {
                isExit = true;
                PrintUtil.toastMakeText(mActivity, "再按一次,退出应用");

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isExit = false;
                    }
                }, 2000);// 2秒后重置退出标记
            }
            // Consuming the event stops the default back action from closing only this activity.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * Checking the button fires onCheckedChanged, which switches the fragment; the index must be a
     * valid child position of the RadioGroup.
     */
    public void choosePage(int index) {
        ((RadioButton) optionRg.getChildAt(index)).setChecked(true);
    }

    /**
     * Checks the button for the last selected tab again, using the stored index.
     */
    public void resetPage() {
        ((RadioButton) optionRg.getChildAt(index)).setChecked(true);
    }
}
