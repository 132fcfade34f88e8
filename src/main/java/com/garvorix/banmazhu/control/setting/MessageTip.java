/*
 * Settings screen that shows the app version, opens the about and us screens, gives a tap-counted
 * entry to DarkActivity, and keeps a toggle in step with the server's socket setting for the
 * cached user. onCreate first wires the click handlers and the version text. It then asks the
 * server for the current setting through initData, and only after that registers the toggle
 * listener that writes each change back through UserBo.setSocket. The DarkActivity entry depends
 * on the static HideClick counter, which the UI thread raises and short-lived background threads
 * lower.
 */
package com.garvorix.banmazhu.control.setting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.manggeek.android.geek.http.Result;
import com.manggeek.android.geek.view.FindViewById;
import com.garvorix.banmazhu.BaseActivity;
import com.garvorix.banmazhu.R;
import com.garvorix.banmazhu.bean.User;
import com.garvorix.banmazhu.bo.NewResultCallBack;
import com.garvorix.banmazhu.bo.UserBo;
import com.garvorix.banmazhu.cache.UserCache;
import com.zcw.togglebutton.ToggleButton;

public class MessageTip extends BaseActivity {

    @FindViewById(id = R.id.about)
    private View aboutLayout;

    @FindViewById(id = R.id.version)
    private TextView versionTv;

    @FindViewById(id = R.id.us)
    private TextView usTv;

    @FindViewById(id = R.id.dark)
    private View dark;

    @FindViewById(id = R.id.toggle)
    private ToggleButton toggleButton;

    private TextView tv_set;
    private TextView tv_status;

    /**
     * Dispatches on view identity, so only the three views wired in initView trigger anything; any
     * other view falls through silently.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == aboutLayout) {
                startActivity(new Intent(mActivity, AboutActivity.class));
            } else if (view == usTv) {
                startActivity(new Intent(mActivity, UsActivity.class));
            } else if (view == dark) {
                // Hidden entry: opens after five taps within a few seconds
                new HideClick().start();
                // The constructor above has already raised the count, and each thread lowers it
                // three seconds later, so the value is roughly the number of taps in the last
                // three seconds; five quick taps reach 5 and open DarkActivity, and a sixth tap
                // inside that window opens it again.
                if (HideClick.sIsAlive >= 5) {
                    Intent intent = new Intent(mActivity, DarkActivity.class);
                    startActivity(intent);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_message);
        initView();
        initData();
        // Registered after initData has issued its request; each change sends the new state as the
        // string "true" or "false".
        toggleButton.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                if (on) {
                    // A missing user id falls back to an empty string, so setSocket gets a
                    // non-null id in both branches.
                    String userId = "";
                    if (UserCache.getUser().getUserId() != null) {
                        userId = UserCache.getUser().getUserId();
                    }
                    UserBo.setSocket(userId, "true", new NewResultCallBack() {
                        @Override
                        public void onResultSuccess(int what, Result result) {
                            // Success needs no further work; on failure only the error message is
                            // printed.
                            if (result.isSuccess()) {

                            } else {
                                result.printErrorMsg();
                            }
                        }
                    });
                } else {
                    String userId = "";
                    if (UserCache.getUser().getUserId() != null) {
                        userId = UserCache.getUser().getUserId();
                    }
                    UserBo.setSocket(userId, "false", new NewResultCallBack() {
                        @Override
                        public void onResultSuccess(int what, Result result) {
                            if (result.isSuccess()) {

                            } else {
                                result.printErrorMsg();
                            }
                        }
                    });
                }
            }
        });
    }

    private void initView() {
        aboutLayout.setOnClickListener(clickListener);
        usTv.setOnClickListener(clickListener);
        dark.setOnClickListener(clickListener);
        // Shows the versionName of this app's own package, prefixed with V.
        versionTv.setText("V" + getPackageInfo(getApplicationContext()).versionName);
    }
    /**
     * Looks up PackageInfo by this app's own package name; any exception is printed and null is
     * returned.
     */
    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;

        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);

            return pi;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }

    private void setNotification() {
        // Both branches open the general system settings screen through Settings.ACTION_SETTINGS.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.BASE) {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            startActivity(intent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            startActivity(intent);
        }
    }

    /**
     * Asks the server for the cached user's socket setting and mirrors it on the toggle, sending
     * an empty id when the user has none.
     */
    private void initData() {
        String userId = "";
        if (UserCache.getUser().getUserId() != null) {
            userId = UserCache.getUser().getUserId();
        }
        UserBo.gainSocket(userId, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if (result.isSuccess()) {
                    User user = result.getObj(User.class);
                    // Only the exact string true turns the toggle on; false, any other text or
                    // null turns it off.
                    if ("true".equals(user.getSocket())) {
                        toggleButton.setToggleOn();
                    } else {
                        toggleButton.setToggleOff();
                    }
                } else {
                    result.printErrorMsg();
                }
            }
        });
    }

    /**
     * Each instance stands for one tap: construction adds one to the shared counter, and the
     * thread removes it three seconds after it starts.
     */
    static class HideClick extends Thread {

        /**
         * Volatile so that decrements made on background threads are seen by the UI thread when
         * the click handler reads the count.
         */
        public volatile static int sIsAlive = 0;

        /** Counts the tap on the UI thread, before the click handler reads the count. */
        HideClick() {
            sIsAlive++;
        }

        @Override
        public void run() {
            try {
                // If the sleep is interrupted, the trace is printed and the decrement happens
                // early.
                Thread.sleep(3 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The guard keeps the counter from dropping below zero.
            if (sIsAlive > 0) {
                sIsAlive--;
            }
            super.run();
        }
    }
}
