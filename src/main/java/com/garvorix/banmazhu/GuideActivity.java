/*
 * Shows the first-run layout; tapping the start button opens the login screen and closes this one.
 */
package com.garvorix.banmazhu;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;

import com.manggeek.android.geek.view.FindViewById;
import com.garvorix.banmazhu.control.login.LoginActivity;

/**
 * First-run guide: one line about the app and a button that goes on to the login screen.
 */
public class GuideActivity extends BaseActivity {
    @FindViewById(id = R.id.start)
    private Button startBtn;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before the listener is attached, because startBtn is a view inside
        // activity_guide.
        setContentView(R.layout.activity_guide);
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, LoginActivity.class));
                // finish() removes the guide from the back stack, so pressing Back on the login
                // screen does not come back here.
                finish();
            }
        });
    }
}
