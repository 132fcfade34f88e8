package com.garvorix.banmazhu.util;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Countdown on the SMS-code button: shows the seconds left and keeps the button disabled until
 * the end, then puts its text back and enables it.
 */
public class MyCountDownTimer extends CountDownTimer {
    private TextView textView;
    private CharSequence text;

    public MyCountDownTimer(long millisInFuture, long countDownInterval, TextView textView) {
        super(millisInFuture, countDownInterval);
        this.textView = textView;
        this.text = textView.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        textView.setEnabled(false);
        textView.setText((millisUntilFinished + 999) / 1000 + "秒后重发");
    }

    @Override
    public void onFinish() {
        textView.setText(text);
        textView.setEnabled(true);
    }
}
