/*
 * Builds a one-button message dialog on top of OptionsDialog. The builder gathers the message, the
 * button text and the listener, and build passes 0 as the negative text, so no second button is
 * created.
 */
package com.obvalin.dialog;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.StringRes;

import com.obvalin.R;

/**
 * Tells the user something, with one button. Pressing it reports request code 0 and no data to
 * the listener.
 */
public class AlertDialog {

    public interface Listener {

        void performPostAlertAction(int requestCode, Bundle data);
    }

    public static class Builder {

        private final Activity activity;
        private String message;
        @StringRes
        private int button = R.string.dialog_ok;
        private Listener listener;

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

        public OptionsDialog build() {
            // The button press reaches the listener with null data, whereas OptionsDialog hands
            // out a new Bundle. Without a listener, the press just closes the dialog.
            return new OptionsDialog(activity, message, button, 0, (d, which) -> {
                if (listener != null) listener.performPostAlertAction(0, null);
            });
        }
    }
}
