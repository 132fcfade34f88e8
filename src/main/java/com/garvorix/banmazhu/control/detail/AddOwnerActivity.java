/*
 * Shows a form for adding a named contact with a phone number to a project, plus a checkbox that
 * becomes a 0/1 flag. On confirm the input is checked, the organization and user ids are read from
 * the cached user, the project id from the launching intent, and ProjectBo.saveProjectMaster is
 * called. A successful result closes the screen; otherwise the server error is printed and the
 * form stays open. Cancel closes without saving.
 */
package com.garvorix.banmazhu.control.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.manggeek.android.geek.http.Result;
import com.manggeek.android.geek.utils.PrintUtil;
import com.manggeek.android.geek.view.FindViewById;
import com.garvorix.banmazhu.BaseActivity;
import com.garvorix.banmazhu.R;
import com.garvorix.banmazhu.bo.NewResultCallBack;
import com.garvorix.banmazhu.bo.ProjectBo;
import com.garvorix.banmazhu.cache.UserCache;

public class AddOwnerActivity extends BaseActivity {
    /**
     * Mirrors the power checkbox as 1 when checked and 0 otherwise; it starts at 0 and only
     * changes through the listener below, so it is sent as 0 until the box is toggled.
     */
    private int isLogin = 0;
    @FindViewById(id = R.id.title)
    private TextView titleTv;
    @FindViewById(id = R.id.name)
    private EditText nameEt;
    @FindViewById(id = R.id.phone)
    private EditText phoneEt;
    @FindViewById(id = R.id.power)
    private CheckBox powerCb;
    @FindViewById(id = R.id.confirm)
    private TextView confirmTv;
    @FindViewById(id = R.id.cancel)
    private ImageView cancelIv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_owner);
        confirmTv.setOnClickListener(clickListener);
        cancelIv.setOnClickListener(clickListener);

        // Each view gets its own animation resource, applied in layout order from the title down
        // to the cancel icon.
        Animation enterAnimation = AnimationUtils.loadAnimation(this, R.anim.activity_open);
        Animation enterAnimation2x = AnimationUtils.loadAnimation(this, R.anim.view_2x);
        Animation enterAnimation3x = AnimationUtils.loadAnimation(this, R.anim.view_3x);
        Animation enterAnimation4x = AnimationUtils.loadAnimation(this, R.anim.view_4x);
        Animation enterAnimation5x = AnimationUtils.loadAnimation(this, R.anim.view_5x);
        Animation enterAnimation6x = AnimationUtils.loadAnimation(this, R.anim.view_6x);
        titleTv.setAnimation(enterAnimation);
        nameEt.setAnimation(enterAnimation2x);
        phoneEt.setAnimation(enterAnimation3x);
        powerCb.setAnimation(enterAnimation4x);
        confirmTv.setAnimation(enterAnimation5x);
        cancelIv.setAnimation(enterAnimation6x);
        powerCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked){
                    isLogin = 1;
                }else{
                    isLogin = 0;
                }
            }
        });
    }
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == confirmTv){
                Intent intent = getIntent();

                String orgId = "";
                // Each id falls back to an empty string when the cached user has none, so the
                // request never carries a null id; this relies on a user being cached, since
                // getUser returns null when none is.
                if (UserCache.getUser().getOrganizationId()!=null){
                    orgId = UserCache.getUser().getOrganizationId();
                }
                String userId = "";
                if (UserCache.getUser().getUserId()!=null){
                    userId = UserCache.getUser().getUserId();
                }
                String name = nameEt.getText().toString();
                String phone = phoneEt.getText().toString();
                if (TextUtils.isEmpty(name)){
                    PrintUtil.toastMakeText("请输入姓名");
                    return;
                }
                // Only the length is checked: a 10-character entry such as 1380013800 is rejected,
                // while any entry of 11 or more characters passes.
                if (phone.length()<11){
                    PrintUtil.toastMakeText("请输入正确的手机号");
                    return;
                }
                // The project id comes from the projectId extra that the launching screen must
                // supply; on failure the screen stays open so the user can correct the input and
                // retry.
                ProjectBo.saveProjectMaster(isLogin, name, phone, orgId, intent.getStringExtra("projectId"), userId, new NewResultCallBack() {
                    @Override
                    public void onResultSuccess(int what, Result result) {
                        if (result.isSuccess()){
                            PrintUtil.toastMakeText("添加成功");
                            finish();
                        }else{
                            result.printErrorMsg();
                        }
                    }
                });
            }else if (view == cancelIv){
                finish();
            }
        }
    };
}
