package com.obvalin.dialog;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.StringRes;

import com.obvalin.R;

/**
 * Tells the user something, with one button. Pressing it reports the request code and data to
 * the listener.
 */
public class AlertDialog {

    private final Activity activity;
    private final android.app.AlertDialog dialog;

    private AlertDialog(final Builder builder) {
        activity = builder.activity;
        dialog = new android.app.AlertDialog.Builder(activity)
                .setMessage(builder.message)
                .setCancelable(false)
                .setPositiveButton(builder.button, (d, which) -> {
                    if (builder.listener != null) builder.listener.performPostAlertAction(builder.requestCode, builder.data);
                })
                .create();
    }

    public void show() {
        if (!activity.isFinishing()) dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public interface Listener {

        void performPostAlertAction(int requestCode, Bundle data);
    }

    public static class Builder {

        private final Activity activity;
        private String message;
        @StringRes
        private int button = R.string.dialog_ok;
        private Listener listener;
        private int requestCode;
        private Bundle data;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder button(@StringRes int text) {
            this.button = text;
            return this;
        }

        public Builder listener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public Builder requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Builder data(Bundle data) {
            this.data = data;
            return this;
        }

        public AlertDialog build() {
            return new AlertDialog(this);
        }
    }
}
