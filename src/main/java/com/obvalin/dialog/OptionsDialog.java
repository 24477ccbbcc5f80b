/*
 * Wraps a platform AlertDialog behind a builder. Settings gather in Builder, and build wires one
 * click handler to both buttons. The constructor creates the dialog at once, so show only has to
 * display it. The handler tells the buttons apart by its which argument and calls the matching
 * listener method with the builder's purpose. AlertDialog reuses the package-private constructor
 * with a negative text of 0.
 */
package com.obvalin.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.StringRes;

import com.obvalin.R;

/**
 * Asks the user to choose between two options. The choice is reported to the listener with the
 * dialog's purpose and an empty backpack (never null).
 */
public class OptionsDialog {

    private final Activity activity;
    private final android.app.AlertDialog dialog;

    /**
     * A message that can't be cancelled, with a negative button unless its text is 0.
     */
    OptionsDialog(Activity activity, String message, @StringRes int positiveButton, @StringRes int negativeButton,
                  DialogInterface.OnClickListener onClick) {
        this.activity = activity;
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveButton, onClick);
        // Android resource ids are never 0, so 0 means no negative button here. Both buttons share
        // onClick, which separates them by which.
        if (negativeButton != 0) builder.setNegativeButton(negativeButton, onClick);
        dialog = builder.create();
    }

    public void show() {
        // Showing a dialog on a finishing activity can fail with a window error, so the call is
        // skipped and the dialog stays hidden.
        if (!activity.isFinishing()) dialog.show();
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

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder message(@StringRes int message) {
            // The text is resolved right away through the activity, so a later message(String)
            // call replaces it.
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

        public OptionsDialog build() {
            // The purpose and the listener are read when a button is pressed, not when build runs,
            // so later builder changes still apply.
            return new OptionsDialog(activity, message, positiveButton, negativeButton, (d, which) -> {
                if (listener == null) return;
                if (which == DialogInterface.BUTTON_POSITIVE) listener.performPositiveAction(purpose, new Bundle());
                else listener.performNegativeAction(purpose, new Bundle());
            });
        }
    }
}
