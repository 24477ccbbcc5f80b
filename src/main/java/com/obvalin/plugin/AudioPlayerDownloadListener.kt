package com.obvalin.plugin

import android.media.MediaPlayer
import com.obvalin.appdata.AppManager
import com.obvalin.appdata.Constants
import com.obvalin.listener.OnAudioListener
import com.obvalin.listener.OnDownloadListener
import java.io.File

/**
 * Plays an audio file with `AudioPlayer` once its download has completed or failed,
 * and forwards the status to `OnAudioListener`.
 */
internal class AudioPlayerDownloadListener(private val player: AudioPlayer, private val onAudioListener: OnAudioListener?, private val playerCurrentPosition: Int, private val completionListener: MediaPlayer.OnCompletionListener?, private val inputPath: String) : OnDownloadListener {

    /**
     * Callback received when the download of the audio file to local storage starts
     */
    override fun onDownloadStartListener() {
        // Start is reported only while the app is in the foreground; in the background nothing is
        // signalled.
        if (AppManager.getInstance().getAppStatus() === Constants.AppStatus.IN_FOREGROUND) onAudioListener?.onStartListener()
    }

    /**
     * Callback received when the download of the audio file to local storage is complete
     *
     * @param savedFile - audio file saved in local storage.
     */
    override fun onDownloadComplete(savedFile: File?) { // play the downloaded file only if the app is in foreground
        // True only in the foreground. The same flag gates playback and is passed to the listener,
        // so false means nothing was played.
        val isInForeground: Boolean = AppManager.getInstance().getAppStatus() === Constants.AppStatus.IN_FOREGROUND
        if (isInForeground) { // start play after download
            // Playback resumes from playerCurrentPosition using the downloaded local copy.
            player.playFile(playerCurrentPosition, savedFile!!.getAbsolutePath(), onAudioListener, completionListener)
        }
        if (onAudioListener != null) onAudioListener.onStatusListener(isInForeground)
    }

    /**
     * Callback received when the download of the audio file to local storage fails
     */
    override fun onDownloadFailed() {
        // play the original path only if the app is in foreground
        val isInForeground: Boolean = AppManager.getInstance().getAppStatus() === Constants.AppStatus.IN_FOREGROUND
        if (isInForeground) { // start play after download fail
            // On failure this falls back to playing inputPath directly instead of a local copy.
            player.playFile(playerCurrentPosition, inputPath, onAudioListener, completionListener)
        }
        if (onAudioListener != null) onAudioListener.onStatusListener(isInForeground)
    }
}
