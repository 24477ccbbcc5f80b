package com.obvalin.dialog;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.StringRes;

import com.obvalin.R;

/**
 * Asks the user to choose between two options. The choice is reported to the listener with the
 * dialog's purpose and its backpack (never null).
 */
public class OptionsDialog {

    private final Activity activity;
    private final android.app.AlertDialog dialog;

    private OptionsDialog(final Builder builder) {
        activity = builder.activity;
        dialog = new android.app.AlertDialog.Builder(activity)
                .setMessage(builder.message)
                .setCancelable(false)
                .setPositiveButton(builder.positiveButton, (d, which) -> {
                    if (builder.listener != null) builder.listener.performPositiveAction(builder.purpose, builder.backpack);
                })
                .setNegativeButton(builder.negativeButton, (d, which) -> {
                    if (builder.listener != null) builder.listener.performNegativeAction(builder.purpose, builder.backpack);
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

        void performPositiveAction(int purpose, Bundle backpack);

        void performNegativeAction(int purpose, Bundle backpack);
    }

    public static class Builder {

        private final Activity activity;
        private String message;
        @StringRes
        private int positiveButton = R.string.dialog_yes;
        @StringRes
        private int negativeButton = R.string.dialog_no;
        private Listener listener;
        private int purpose;
        private Bundle backpack = new Bundle();

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder message(@StringRes int message) {
            this.message = activity.getString(message);
            return this;
        }

        public Builder positiveButton(@StringRes int text) {
            this.positiveButton = text;
            return this;
        }

        public Builder negativeButton(@StringRes int text) {
            this.negativeButton = text;
            return this;
        }

        public Builder listener(Listener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Identifies the question in the listener.
         */
        public Builder purpose(int purpose) {
            this.purpose = purpose;
            return this;
        }

        /**
         * Data handed back to the listener.
         */
        public Builder backpack(Bundle backpack) {
            if (backpack != null) this.backpack = backpack;
            return this;
        }

        public OptionsDialog build() {
            return new OptionsDialog(this);
        }
    }
}
