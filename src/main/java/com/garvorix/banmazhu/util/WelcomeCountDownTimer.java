/*
 * Updates a skip label on each tick with the whole seconds left and drops the count at the end;
 * the timer itself does no navigation.
 */
package com.garvorix.banmazhu.util;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Countdown on the splash screen's skip text.
 */
public class WelcomeCountDownTimer extends CountDownTimer {
    private TextView textView;

    public WelcomeCountDownTimer(long millisInFuture, long countDownInterval, TextView textView) {
        super(millisInFuture, countDownInterval);
        this.textView = textView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates, so 2999 ms shows 2s.
        textView.setText("跳过 " + millisUntilFinished / 1000 + "s");
    }

    @Override
    public void onFinish() {
        textView.setText("跳过");
    }
}
