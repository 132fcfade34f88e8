/*
 * Shows the teaching-videos layout; tapping the back view in its title bar closes the screen.
 */
package com.garvorix.banmazhu.control.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.manggeek.android.geek.view.FindViewById;
import com.garvorix.banmazhu.BaseActivity;
import com.garvorix.banmazhu.R;

/**
 * The teaching-videos screen: a title bar with a back button.
 */
public class TeachVideoActivity extends BaseActivity {
    @FindViewById(id = R.id.backView)
    private TextView backTv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before the listener is attached, because backTv is a view inside
        // activity_teach_video.
        setContentView(R.layout.activity_teach_video);
        backTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() returns to whichever screen started this one.
                finish();
            }
        });
    }
}
