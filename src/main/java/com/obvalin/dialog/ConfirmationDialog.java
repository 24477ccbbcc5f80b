package com.obvalin.dialog;

import android.app.Activity;

/**
 * Asks the user to confirm an action: an {@link OptionsDialog} whose listener hears the answer.
 */
public class ConfirmationDialog {

    public interface Listener extends OptionsDialog.Listener {
    }

    public static class Builder extends OptionsDialog.Builder {

        public Builder(Activity activity) {
            super(activity);
        }
    }
}
