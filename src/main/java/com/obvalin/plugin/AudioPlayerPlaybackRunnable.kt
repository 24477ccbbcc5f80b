/*
 * Starts playback of a file path on the MediaPlayer held by the AudioPlayer, creating that player
 * if it is missing and seeking to a saved position. Nothing happens while the player is already
 * playing. The completion listener is attached and the start is reported only when the activity is
 * TaskDetailsActivity or EditTaskActivity. On an exception, the stack trace is printed and, for
 * those same activities, the completion listener is still attached if a player exists.
 */
package com.obvalin.plugin

import android.media.MediaPlayer
import com.obvalin.activities.EditTaskActivity
import com.obvalin.activities.TaskDetailsActivity
import com.obvalin.listener.OnAudioListener
import com.obvalin.utility.Log

internal class AudioPlayerPlaybackRunnable(private val player: AudioPlayer, private val audioSavePathInDevice: String, private val playerCurrentPosition: Int, private val completionListener: MediaPlayer.OnCompletionListener?, private val onAudioListener: OnAudioListener?) : Runnable {

    override fun run() {
        try { // check for an already active MediaPlayer instance
            if (player.mediaPlayer == null)  // create new MediaPlayer instance
                player.mediaPlayer = MediaPlayer()
            if (!player.mediaPlayer!!.isPlaying()) {
                // reset returns a reused player to the idle state, so setDataSource can be called
                // on it again.
                player.mediaPlayer!!.reset()
                Log.e(player.TAG, audioSavePathInDevice)
                player.mediaPlayer!!.setDataSource(audioSavePathInDevice)
                // prepare is synchronous, so seekTo (in milliseconds) and start run on a player
                // that is already prepared.
                player.mediaPlayer!!.prepare()
                player.mediaPlayer!!.seekTo(playerCurrentPosition)
                player.mediaPlayer!!.start()
                if (player.activity is TaskDetailsActivity) {
                    player.mediaPlayer!!.setOnCompletionListener(completionListener)
                    if (onAudioListener != null) onAudioListener.onMediaPlayerStarted()
                }
                if (player.activity is EditTaskActivity) {
                    player.mediaPlayer!!.setOnCompletionListener(completionListener)
                    if (onAudioListener != null) onAudioListener.onMediaPlayerStarted()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            if (player.activity is TaskDetailsActivity) if (player.mediaPlayer != null) {
                player.mediaPlayer!!.setOnCompletionListener(completionListener)
            }
            if (player.activity is EditTaskActivity) if (player.mediaPlayer != null) {
                player.mediaPlayer!!.setOnCompletionListener(completionListener)
            }
        }
    }
}
