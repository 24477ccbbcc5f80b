package com.obvalin.listener;

/**
 * Progress of audio playback.
 */
public interface OnAudioListener {

    /**
     * Preparing the audio has started (for example a download).
     */
    void onStartListener();

    void onMediaPlayerStarted();

    /**
     * @param status whether the audio is being played
     */
    void onStatusListener(boolean status);
}
