/*
 * Shows the buy-resource screen. Tapping the already-purchased row starts AlreadyBuyActivity with
 * a plain intent.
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
 * 购买资源
 */

public class BuyResourceActivity extends BaseActivity {

    @FindViewById(id = R.id.already_layout)
    private View alreadyLayout;
    @FindViewById(id = R.id.count)
    private TextView countTv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_buy_resource);

        alreadyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No extras are passed, and AlreadyBuyActivity reads none.
                startActivity(new Intent(mActivity, AlreadyBuyActivity.class));
            }
        });
    }
}
