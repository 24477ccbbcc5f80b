/*
 * Builds an OTP entry dialog in code: a title, a numeric field, and Cancel and Verify buttons
 * aligned to the end. The builder only holds the activity and the listener, and the private
 * constructor reads both to wire the buttons. Verify reports purpose 0 and leaves dismissing and
 * clearOtp to the caller. The back key cannot close the dialog.
 */
package com.obvalin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.utility.Utils;

/**
 * Asks for the OTP of a task. Verify hands the entered OTP to the listener under "message" and
 * keeps the dialog open until the caller hides it; Cancel closes it.
 */
public class OtpDialog extends Dialog {

    private final EditText etOtp;

    private OtpDialog(final Builder builder) {
        super(builder.activity);
        setCancelable(false);
        Activity activity = builder.activity;
        // 16 dp converted to pixels for this screen's density, used on all four sides.
        int padding = Utils.dpToPx(activity, 16);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        TextView tvTitle = new TextView(activity);
        tvTitle.setText(R.string.otp_title);
        tvTitle.setTextSize(18);
        root.addView(tvTitle);

        etOtp = new EditText(activity);
        etOtp.setHint(R.string.otp_hint);
        // Opens a numeric keypad for the OTP digits.
        etOtp.setInputType(InputType.TYPE_CLASS_NUMBER);
        root.addView(etOtp);

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setGravity(Gravity.END);
        Button btnCancel = new Button(activity);
        btnCancel.setText(R.string.dialog_cancel);
        Button btnVerify = new Button(activity);
        btnVerify.setText(R.string.dialog_verify);
        buttons.addView(btnCancel);
        buttons.addView(btnVerify);
        root.addView(buttons);
        setContentView(root);

        btnVerify.setOnClickListener(v -> {
            // An empty entry marks the field with the hint text as its error and returns before
            // the listener is called.
            String otp = Utils.get(etOtp);
            if (otp.isEmpty()) {
                etOtp.setError(activity.getString(R.string.otp_hint));
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("message", otp);
            if (builder.listener != null) builder.listener.performPositiveAction(0, bundle);
        });
        btnCancel.setOnClickListener(v -> {
            // The dialog closes before the listener hears of it, so the listener sees it already
            // dismissed. It gets purpose 0 and an empty Bundle.
            dismiss();
            if (builder.listener != null) builder.listener.performNegativeAction(0, new Bundle());
        });
    }

    /**
     * Empties the OTP field, for example after a wrong OTP.
     */
    public void clearOtp() {
        etOtp.setText("");
    }

    public interface Listener extends OptionsDialog.Listener {
    }

    public static class Builder {

        private final Activity activity;
        private Listener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder listener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public OtpDialog build() {
            return new OtpDialog(this);
        }
    }
}
