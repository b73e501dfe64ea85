package com.taltator.airisdk.core.views;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.taltator.airisdk.core.R;

/**
 * Countdown of the "send code" button: while it runs the button shows the seconds left and is
 * marked busy (tag Boolean.TRUE, so the email field's watcher leaves it alone); at the end the
 * button gets its text back and is enabled again when an email is entered.
 */
public class CountDownTimerEmail extends CountDownTimer {
    private final Activity activity;
    private final EditText etEmail;
    private final TextView tvSendCode;
    private final CharSequence sendText;

    public CountDownTimerEmail(Activity activity, EditText etEmail, TextView tvSendCode, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
        this.etEmail = etEmail;
        this.tvSendCode = tvSendCode;
        this.sendText = tvSendCode.getText();
        tvSendCode.setTag(Boolean.TRUE);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        tvSendCode.setEnabled(false);
        tvSendCode.setTextColor(activity.getResources().getColor(R.color.c_b9b9b9));
        tvSendCode.setText((millisUntilFinished + 999) / 1000 + "s");
    }

    @Override
    public void onFinish() {
        tvSendCode.setTag(Boolean.FALSE);
        tvSendCode.setText(sendText);
        boolean hasEmail = !TextUtils.isEmpty(etEmail.getText());
        tvSendCode.setEnabled(hasEmail);
        tvSendCode.setTextColor(activity.getResources().getColor(hasEmail ? R.color.c_000000 : R.color.c_b9b9b9));
    }

    /**
     * Stops the countdown and gives the button back at once.
     */
    public void cancle() {
        cancel();
        onFinish();
    }
}
