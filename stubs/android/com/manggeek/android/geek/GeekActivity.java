/*
 * Stand-in for the app framework's base activity: a support FragmentActivity that injects every
 * @FindViewById field after setContentView and registers itself with ActivityManager.
 */
package com.manggeek.android.geek;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;

import com.manggeek.android.geek.manager.ActivityManager;
import com.manggeek.android.geek.view.FindViewById;

public class GeekActivity extends FragmentActivity {
    protected GeekActivity mActivity;
    protected LayoutInflater mInflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mActivity = this;
        mInflater = LayoutInflater.from(this);
        GeekApplication.setContext(this);
        super.onCreate(savedInstanceState);
        ActivityManager.getActivity().add(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        FindViewById.Injector.inject(this, getWindow().getDecorView());
    }

    @Override
    protected void onDestroy() {
        ActivityManager.getActivity().remove(this);
        super.onDestroy();
    }
}
