/*
 * Works as a menu for company settings. Nine views, eight layout rows plus one example text, share
 * a single click listener that opens a separate settings screen for each. The listener tells the
 * views apart by reference equality against the bound fields, so a branch fires only for the exact
 * view it names. No extras are passed to any target screen.
 */
package com.garvorix.banmazhu.control.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.manggeek.android.geek.view.FindViewById;
import com.garvorix.banmazhu.BaseActivity;
import com.garvorix.banmazhu.R;

/**
 * 企业设置
 */

public class CompanySetActivity extends BaseActivity {

    @FindViewById(id = R.id.company)
    private View companyLayout;
    @FindViewById(id = R.id.role)
    private View roleLayout;
    @FindViewById(id = R.id.type)
    private View typeLayout;
    @FindViewById(id = R.id.form)
    private View formLayout;
    @FindViewById(id = R.id.state)
    private View stateLayout;
    @FindViewById(id = R.id.material)
    private View materialLayout;
    @FindViewById(id = R.id.progress)
    private View progressLayout;
    @FindViewById(id = R.id.channel)
    private View channelLayout;
    @FindViewById(id = R.id.example)
    private TextView exampleTv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_company_set);

        // Every registration uses the same clickListener instance. It is a field initializer, so
        // it is set when the activity is constructed, before onCreate runs.
        companyLayout.setOnClickListener(clickListener);
        roleLayout.setOnClickListener(clickListener);
        typeLayout.setOnClickListener(clickListener);
        formLayout.setOnClickListener(clickListener);
        stateLayout.setOnClickListener(clickListener);
        materialLayout.setOnClickListener(clickListener);
        progressLayout.setOnClickListener(clickListener);
        channelLayout.setOnClickListener(clickListener);
        exampleTv.setOnClickListener(clickListener);
    }

    /**
     * To add a row, bind a field, register it in onCreate and add a branch here. A view that is
     * registered but has no branch does nothing when tapped.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == companyLayout) {       // 企业名称设置
                startActivity(new Intent(mActivity, SetCompanyNameActivity.class));
            } else if (v == roleLayout) {   // 企业角色设置
                startActivity(new Intent(mActivity, SetCompanyRoleActivity.class));
            } else if (v == typeLayout) {   // 工程类别
                startActivity(new Intent(mActivity, SetTypeActivity.class));
            } else if (v == formLayout) {   // 项目形式
                startActivity(new Intent(mActivity, SetFormActivity.class));
            } else if (v == stateLayout) {  // 项目状态
                startActivity(new Intent(mActivity, SetStateActivity.class));
            } else if (v == materialLayout) {   // 申领材料
                startActivity(new Intent(mActivity, SetMaterialActivity.class));
            } else if (v == progressLayout) {   // 项目进度
                startActivity(new Intent(mActivity, SetProgressActivity.class));
            } else if (v == channelLayout) {  // 项目渠道
                startActivity(new Intent(mActivity, SetChannelActivity.class));
            } else if (v == exampleTv) {    // 项目示例
                startActivity(new Intent(mActivity, SetExampleActivity.class));
            }
        }
    };
}
