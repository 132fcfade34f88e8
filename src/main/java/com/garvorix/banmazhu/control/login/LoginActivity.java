/*
 * Handles login with a mobile number and a code that the server is asked to issue for that number.
 * send() requests the code and, on a successful result, starts a 60-second countdown on the send
 * button. login() posts the number and code, reads the returned User, and copies the fields of the
 * organization marked default into it before caching it with UserCache. The default organization's
 * isMaster then picks MasterMainActivity or MainActivity. Each request shows the shared waitDialog
 * first, and its callback dismisses it.
 */
package com.garvorix.banmazhu.control.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.manggeek.android.geek.dialog.WaitDialog;
import com.manggeek.android.geek.http.Result;
import com.manggeek.android.geek.http.ResultCallBack;
import com.manggeek.android.geek.utils.PrintUtil;
import com.manggeek.android.geek.view.FindViewById;
import com.garvorix.banmazhu.BaseActivity;
import com.garvorix.banmazhu.R;
import com.garvorix.banmazhu.TryActivity;
import com.garvorix.banmazhu.bean.User;
import com.garvorix.banmazhu.bo.NewResultCallBack;
import com.garvorix.banmazhu.bo.UserBo;
import com.garvorix.banmazhu.cache.UserCache;
import com.garvorix.banmazhu.control.main.MainActivity;
import com.garvorix.banmazhu.control.master.MasterMainActivity;
import com.garvorix.banmazhu.util.MyCountDownTimer;

import java.util.List;

public class LoginActivity extends BaseActivity {
    @FindViewById(id = R.id.login)
    private TextView loginTv;
    @FindViewById(id = R.id.register)
    private TextView registerTv;
    @FindViewById(id = R.id.phone)
    private EditText phoneEt;
    @FindViewById(id = R.id.code)
    private EditText codeEt;
    @FindViewById(id = R.id.send)
    private TextView sendTv;
    private MyCountDownTimer myCountDownTimer;
    private WaitDialog waitDialog;
    /**
     * Set only inside the login callback from a default organization, so as a field it keeps the
     * value of an earlier attempt when a later response has no default organization.
     */
    private String isMaster;

    /**
     * One listener serves all four views and tells them apart by identity; the comparison happens
     * at click time, so tryTv being declared below this field does not matter.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == registerTv) {
                startActivity(new Intent(mActivity, RegisterActivity.class));
            } else if (view == loginTv) {
                login();
            } else if (view == sendTv) {
                send();
            } else if (view == tryTv){
                startActivity(new Intent(mActivity, TryActivity.class));
            }
        }
    };

    @FindViewById(id = R.id.use_try)
    private TextView tryTv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // 60000 ms in total with 1000 ms ticks, bound to sendTv; it is started only after a
        // successful code request.
        myCountDownTimer = new MyCountDownTimer(60000, 1000, sendTv);
        loginTv.setOnClickListener(clickListener);
        registerTv.setOnClickListener(clickListener);
        sendTv.setOnClickListener(clickListener);
        tryTv.setOnClickListener(clickListener);
        waitDialog = new WaitDialog(mActivity);
    }

    private void send() {
        String mobile = phoneEt.getText().toString().trim();
        // Empty input or fewer than 11 characters is rejected, e.g. a 10-digit number; longer
        // input passes.
        if (TextUtils.isEmpty(mobile) || mobile.length() < 11) {
            PrintUtil.toastMakeText("请输入手机号");
            return;
        }

        waitDialog.show();
        UserBo.gainCode(mobile, new ResultCallBack() {
            @Override
            public void onSuccess(int what, Result result) {
                if (result.isSuccess()) {
                    myCountDownTimer.start();
                } else {
                    result.printErrorMsg();
                }
                // Dismissed for both successful and failed results.
                waitDialog.dismiss();
            }
        });
    }

    private void login() {
        String mobile = phoneEt.getText().toString().trim();
        String code = codeEt.getText().toString().trim();
        // Unlike send(), only emptiness is checked here, not the length.
        if (TextUtils.isEmpty(mobile)) {
            PrintUtil.toastMakeText("请输入手机号");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            PrintUtil.toastMakeText("请输入验证码");
            return;
        }

        waitDialog.show();
        UserBo.login(mobile, code, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if (result.isSuccess()) {
                    User user = result.getObj(User.class);
                    List<User.Organization> list = user.getOrganizations();
                    // With no organizations the user is cached as returned and isMaster is left
                    // untouched.
                    if (list.size() == 0) {
                        UserCache.putUser(user);
                    }
                    // Only organizations whose isDefault is "true" copy their fields into the user
                    // and cache it; isMaster follows that default organization.
                    for (int i = 0; i < list.size(); i++) {
                        User.Organization organization = list.get(i);
                        if ("true".equals(organization.getIsDefault())) {
                            user.setName(organization.getName());
                            user.setIsMaster(organization.getIsMaster());
                            user.setOrganizationId(organization.getOrganizationId());
                            user.setIsAdmin(organization.getIsAdmin());
                            UserCache.putUser(user);
                            isMaster = organization.getIsMaster();
                        }
                    }
                    // The literal-first equals stays false when isMaster is null, so MainActivity
                    // is opened.
                    if("true".equals(isMaster)) {
                        startActivity(new Intent(mActivity, MasterMainActivity.class));
                    } else {
                        startActivity(new Intent(mActivity, MainActivity.class));
                    }
                } else {
                    result.printErrorMsg();
                }
                waitDialog.dismiss();
            }
        });
    }
}
