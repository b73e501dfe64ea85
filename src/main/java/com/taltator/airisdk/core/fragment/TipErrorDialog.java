/*
 * Error prompt built through Builder, like TipDialog but with a title, a close callback and an
 * option to finish the host activity. build() inflates dialog_tip_error, makes the dialog
 * non-cancelable, and wires the close icon and the two buttons. The buttons reuse
 * TipDialog.button, so a side without a callback is hidden.
 */
package com.taltator.airisdk.core.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.taltator.airisdk.core.R;

/**
 * Error prompt with a title, a text, up to two buttons and an optional close icon. The close icon
 * runs the close callback (or just dismisses) and, with setCloseFinish(true), finishes the host.
 */
public class TipErrorDialog extends Dialog {

    private TipErrorDialog(Activity activity) {
        super(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
    }

    public interface OnCloseClickCallBack {
        void onCloseClick(TipErrorDialog dialog);
    }

    public interface OnLeftClickCallBack {
        void onLeftClick(TipErrorDialog dialog);
    }

    public interface OnRightClickCallBack {
        void onRightClick(TipErrorDialog dialog);
    }

    public static class Builder {
        private final Activity activity;
        /**
         * Both flags default to false: no close icon is shown, and closing leaves the activity
         * running.
         */
        private boolean close, closeFinish;
        private String title, text, leftText, rightText;
        private OnCloseClickCallBack closeCallBack;
        private OnLeftClickCallBack leftCallBack;
        private OnRightClickCallBack rightCallBack;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setClose(boolean close) {
            this.close = close;
            return this;
        }

        public Builder setCloseFinish(boolean closeFinish) {
            this.closeFinish = closeFinish;
            return this;
        }

        /**
         * Sets the same close flag as setClose, so whichever of the two is called last decides
         * whether the icon shows.
         */
        public Builder setOnCloseClickListener(boolean showClose, OnCloseClickCallBack callBack) {
            this.close = showClose;
            this.closeCallBack = callBack;
            return this;
        }

        public Builder setOnLeftClickListener(String leftText, OnLeftClickCallBack callBack) {
            this.leftText = leftText;
            this.leftCallBack = callBack;
            return this;
        }

        public Builder setOnRightClickListener(String rightText, OnRightClickCallBack callBack) {
            this.rightText = rightText;
            this.rightCallBack = callBack;
            return this;
        }

        public TipErrorDialog build() {
            final TipErrorDialog dialog = new TipErrorDialog(activity);
            dialog.setContentView(R.layout.dialog_tip_error);
            // Only the close icon and the buttons can end the dialog; back and outside touches are
            // ignored.
            dialog.setCancelable(false);
            ((TextView) dialog.findViewById(R.id.tv_dialog_title)).setText(title);
            ((TextView) dialog.findViewById(R.id.tv_dialog_text)).setText(text);
            View ivClose = dialog.findViewById(R.id.iv_dialog_close);
            ivClose.setVisibility(close ? View.VISIBLE : View.GONE);
            // A close callback takes the place of cancel; the dialog stays up unless that callback
            // dismisses it.
            ivClose.setOnClickListener(v -> {
                if (closeCallBack != null) {
                    closeCallBack.onCloseClick(dialog);
                } else {
                    dialog.cancel();
                }
                // This runs after either the callback or cancel. With setCloseFinish(true), the
                // activity given to the Builder is finished even when a close callback was set.
                if (closeFinish) {
                    activity.finish();
                }
            });
            TipDialog.button(dialog.findViewById(R.id.btn_dialog_left), leftText,
                    leftCallBack == null ? null : v -> leftCallBack.onLeftClick(dialog));
            TipDialog.button(dialog.findViewById(R.id.btn_dialog_right), rightText,
                    rightCallBack == null ? null : v -> rightCallBack.onRightClick(dialog));
            return dialog;
        }
    }
}
