/*
 * Shows an in-app notification as a dialog pinned to the top of the screen at full width, filled
 * from an AppNotification, and closes it after five seconds or when the close view is tapped.
 * showDialog builds the dialog and a CountDownTimer whose onFinish calls dismissDialog. Both are
 * kept in fields so that dismissDialog can cancel the one and close the other. Each showDialog
 * call replaces both fields, so only the latest dialog can be closed through them.
 */
package com.obvalin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.appdata.Constants;
import com.obvalin.appdata.Restring;
import com.obvalin.model.AppNotification;
import com.obvalin.utility.Utils;

public class NotificationDialog extends DialogFragment {
    private Dialog notificationDialog;
    private CountDownTimer timer;

    public void showDialog(final Activity activity, AppNotification notification) {
        notificationDialog = new Dialog(activity, R.style.NotificationDialogTheme);
        notificationDialog.setCancelable(true);
        notificationDialog.setContentView(R.layout.layout_push_notification);
        Window window = notificationDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Gravity only takes effect when wlp is written back by setAttributes further down, after
        // the content has been filled in.
        wlp.gravity = Gravity.TOP;
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        TextView tvMessage = notificationDialog.findViewById(R.id.tvMessage);
        TextView tvTimeAndType = notificationDialog.findViewById(com.uberz.agent.R.id.tvTimeAndType);
        tvMessage.setText(Utils.assign(notification.getMessage(), Restring.getString(activity, R.string.obvalin_notification)));
        // Delivery and pick-up jobs read as time, task type, a "to" or "from" word and the
        // customer name. Any other job type shows the time alone.
        if (notification.getJob_type() == Constants.TaskType.DELIVERY) {
            tvTimeAndType.setText(notification.getTime(activity) + " - " + Restring.getString(activity, notification.getJob_type().resourceId) + " " + Restring.getString(activity, R.string.to_text) + " " + notification.getCust_name());
        } else if (notification.getJob_type() == Constants.TaskType.PICK_UP) {
            tvTimeAndType.setText(notification.getTime(activity) + " - " + Restring.getString(activity, notification.getJob_type().resourceId) + " " + Restring.getString(activity, R.string.from_text) + " " + notification.getCust_name());
        } else {
            tvTimeAndType.setText(notification.getTime(activity));
        }
        // Falls back to the generic notification label when the chosen text came out empty, for
        // example a job with no matching type and an empty time string.
        if (tvTimeAndType.getText().toString().isEmpty()) {
            tvTimeAndType.setText(Restring.getString(activity, R.string.obvalin_notification));
        }
        // Flag 16 overrides every label set above with the app name.
        if (notification.getFlag() == 16) {
            tvTimeAndType.setText(Restring.getString(activity, R.string.app_name));
        }
        notificationDialog.findViewById(R.id.llCloseNotification).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        window.setAttributes(wlp);
        try {
            notificationDialog.show();
            // Runs five seconds in one-second ticks. onTick does nothing, so only onFinish has an
            // effect.
            timer = new CountDownTimer(5000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    dismissDialog();
                }
            };
            // Notifications with flag 16 stay until closed manually
            if (notification.getFlag() == 16) return;
            timer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Cancels the timer before dismissing so that a pending onFinish does not fire later. It does
     * nothing when no dialog was built or the dialog is already hidden. For flag 16 the timer
     * exists but was never started, and cancelling it has no effect.
     */
    public void dismissDialog() {
        if (notificationDialog != null) {
            if (notificationDialog.isShowing()) {
                try {
                    timer.cancel();
                    notificationDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
