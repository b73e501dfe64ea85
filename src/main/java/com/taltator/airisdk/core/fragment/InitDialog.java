/*
 * Builds the init-failed dialog only through Builder. The setters collect the text, button labels
 * and callbacks, and build inflates the layout and wires each view from them. Every callback
 * receives the dialog, so the caller decides when to dismiss it.
 */
package com.taltator.airisdk.core.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.taltator.airisdk.core.R;

/**
 * Init-failed prompt: the error text, two buttons and a "contact customer service" link. It can
 * only be left through its buttons or, with setClose(true), its close icon, which also finishes a
 * BackgroundAct host.
 */
public class InitDialog extends Dialog {

    private InitDialog(Activity activity) {
        // The constructor is private, so every dialog gets the layout and listeners set up in
        // build.
        super(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
    }

    public interface OnLeftClickCallBack {
        void onLeftClick(InitDialog dialog);
    }

    public interface OnRightClickCallBack {
        void onRightClick(InitDialog dialog);
    }

    public interface OnBottomClickCallBack {
        void onBottomClick(InitDialog dialog);
    }

    public static class Builder {
        private final Activity activity;
        /**
         * Defaults to false, which hides the close icon.
         */
        private boolean close;
        private String text, leftText, rightText;
        private OnLeftClickCallBack leftCallBack;
        private OnRightClickCallBack rightCallBack;
        private OnBottomClickCallBack bottomCallBack;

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

        public Builder setOnBottomClickListener(OnBottomClickCallBack callBack) {
            this.bottomCallBack = callBack;
            return this;
        }

        public InitDialog build() {
            final InitDialog dialog = new InitDialog(activity);
            dialog.setContentView(R.layout.dialog_init);
            // Back presses and outside touches do not dismiss it.
            dialog.setCancelable(false);
            ((TextView) dialog.findViewById(R.id.tv_dialog_text)).setText(text);
            View ivClose = dialog.findViewById(R.id.iv_dialog_close);
            ivClose.setVisibility(close ? View.VISIBLE : View.GONE);
            ivClose.setOnClickListener(v -> {
                // Cancelling alone would leave a BackgroundAct host open as a transparent screen
                // over the game, so that host is finished too; any other activity stays open.
                dialog.cancel();
                if (activity instanceof BackgroundAct) {
                    activity.finish();
                }
            });
            // A missing callback is passed on as a null listener; the dialog itself is handed to
            // the callback.
            TipDialog.button(dialog.findViewById(R.id.btn_dialog_left), leftText,
                    leftCallBack == null ? null : v -> leftCallBack.onLeftClick(dialog));
            TipDialog.button(dialog.findViewById(R.id.btn_dialog_right), rightText,
                    rightCallBack == null ? null : v -> rightCallBack.onRightClick(dialog));
            View tvBottom = dialog.findViewById(R.id.tv_dialog_bottom);
            // Without a bottom callback the link is hidden, since a click would have nothing to
            // call.
            if (bottomCallBack == null) {
                tvBottom.setVisibility(View.GONE);
            } else {
                tvBottom.setOnClickListener(v -> bottomCallBack.onBottomClick(dialog));
            }
            return dialog;
        }
    }
}
