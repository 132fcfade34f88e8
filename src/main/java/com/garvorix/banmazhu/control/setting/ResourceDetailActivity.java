/*
 * Resource detail screen whose onCreate only sets the activity_resource_detail layout, binding no
 * data and registering no listeners.
 */
package com.garvorix.banmazhu.control.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.garvorix.banmazhu.BaseActivity;
import com.garvorix.banmazhu.R;

public class ResourceDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_detail);
    }
}
