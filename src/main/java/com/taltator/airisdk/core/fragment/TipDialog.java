/*
 * Two-button prompt built through its Builder, which collects the text, button labels and
 * callbacks and wires them together in build(). The dialog is not cancelable, so back and outside
 * touches do nothing. It ends only through a button callback or the optional close icon. The
 * static button helper is shared with TipErrorDialog.
 */
package com.taltator.airisdk.core.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.taltator.airisdk.core.R;

/**
 * Confirmation prompt with a text and two buttons. With setClose(false) the user must choose;
 * setClose(true) adds a close icon that dismisses it.
 */
public class TipDialog extends Dialog {

    /**
     * Private, so dialogs come only from Builder.build, which sets the layout that every view
     * lookup there depends on.
     */
    private TipDialog(Activity activity) {
        super(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
    }

    public interface OnLeftClickCallBack {
        void onLeftClick(TipDialog dialog);
    }

    public interface OnRightClickCallBack {
        void onRightClick(TipDialog dialog);
    }

    public static class Builder {
        private final Activity activity;
        /**
         * Defaults to false, so the close icon stays hidden unless setClose(true) is called.
         */
        private boolean close;
        private String text, leftText, rightText;
        private OnLeftClickCallBack leftCallBack;
        private OnRightClickCallBack rightCallBack;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setClose(boolean close) {
            this.close = close;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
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

        public TipDialog build() {
            final TipDialog dialog = new TipDialog(activity);
            dialog.setContentView(R.layout.dialog_tip);
            // Back and outside touches are ignored; the close icon calls cancel, which still
            // dismisses a non-cancelable dialog.
            dialog.setCancelable(false);
            ((TextView) dialog.findViewById(R.id.tv_dialog_text)).setText(text);
            View ivClose = dialog.findViewById(R.id.iv_dialog_close);
            ivClose.setVisibility(close ? View.VISIBLE : View.GONE);
            ivClose.setOnClickListener(v -> dialog.cancel());
            // A side whose callback is null, or was never set, is hidden. The lambda captures this
            // dialog, so the callback receives the instance that was clicked.
            TipDialog.button(dialog.findViewById(R.id.btn_dialog_left), leftText,
                    leftCallBack == null ? null : v -> leftCallBack.onLeftClick(dialog));
            TipDialog.button(dialog.findViewById(R.id.btn_dialog_right), rightText,
                    rightCallBack == null ? null : v -> rightCallBack.onRightClick(dialog));
            return dialog;
        }
    }

    /**
     * Shows a dialog button with its text and action, or hides it when it has no action.
     */
    static void button(TextView button, String text, View.OnClickListener action) {
        // Visibility follows the action, not the text: a label without a callback stays hidden.
        button.setVisibility(action == null ? View.GONE : View.VISIBLE);
        button.setText(text);
        button.setOnClickListener(action);
    }
}
