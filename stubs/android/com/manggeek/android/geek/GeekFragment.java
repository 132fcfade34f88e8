/*
 * Stand-in for the app framework's base fragment: keeps the host activity and inflater and
 * injects every @FindViewById field of the inflated view.
 */
package com.manggeek.android.geek;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.manggeek.android.geek.view.FindViewById;

public class GeekFragment extends Fragment {
    protected GeekActivity mActivity;
    protected LayoutInflater mInflater;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (GeekActivity) context;
    }

    public View setContentView(LayoutInflater inflater, int layoutId, ViewGroup container, boolean attachToRoot) {
        mInflater = inflater;
        View view = inflater.inflate(layoutId, container, attachToRoot);
        FindViewById.Injector.inject(this, view);
        return view;
    }
}
