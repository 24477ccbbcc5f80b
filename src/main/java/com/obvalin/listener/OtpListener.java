package com.obvalin.listener;

import com.obvalin.model.Task;

/**
 * Outcome of an OTP verification.
 */
public interface OtpListener {

    void onOtpSuccess(Task task);

    void onOtpFailure();
}
