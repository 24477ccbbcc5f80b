package com.obvalin.listener;

/**
 * Progress of an audio recording.
 */
public interface OnRecordListener {

    void onStart();

    void onCancel();

    /**
     * @param time length of the recording in milliseconds
     */
    void onFinish(long time);

    /**
     * The recording was shorter than a second and is dropped.
     */
    void onLessThanSecond();
}
