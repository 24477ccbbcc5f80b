package com.obvalin.plugin

import android.app.Activity
import android.media.MediaPlayer
import android.net.Uri
import com.obvalin.listener.OnAudioListener
import com.obvalin.listener.OnDownloadListener
import java.io.File
import java.net.URL

/**
 * Plays a custom field's audio with MediaPlayer. A remote file (http or https) is first downloaded
 * into the app's cache (once; later plays reuse the copy) and played from there. Downloads and
 * preparing the player run on a worker thread.
 */
class AudioPlayer(val activity: Activity) {

    val TAG: String = AudioPlayer::class.java.simpleName

    var mediaPlayer: MediaPlayer? = null

    /** Playback position in ms; setting it seeks the playing audio. */
    var currentPosition: Int
        get() = try {
            mediaPlayer?.currentPosition ?: 0
        } catch (e: IllegalStateException) {
            0
        }
        set(position) {
            try {
                mediaPlayer?.seekTo(position)
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }
        }

    /** Length of the loaded audio in ms, 0 when none. */
    val duration: Int
        get() = try {
            mediaPlayer?.duration ?: 0
        } catch (e: IllegalStateException) {
            0
        }

    val isPlaying: Boolean
        get() = try {
            mediaPlayer?.isPlaying == true
        } catch (e: IllegalStateException) {
            false
        }

    /**
     * Plays path (a local file or a remote url) from position ms.
     */
    fun play(path: String, position: Int, onAudioListener: OnAudioListener?, completionListener: MediaPlayer.OnCompletionListener?) {
        if (path.startsWith("http://") || path.startsWith("https://")) {
            download(path, AudioPlayerDownloadListener(this, onAudioListener, position, completionListener, path))
        } else {
            playFile(position, path, onAudioListener, completionListener)
        }
    }

    /**
     * Plays a file the player can open directly, from position ms.
     */
    fun playFile(position: Int, path: String, onAudioListener: OnAudioListener?, completionListener: MediaPlayer.OnCompletionListener?) {
        Thread(AudioPlayerPlaybackRunnable(this, path, position, completionListener, onAudioListener)).start()
    }

    /** Stops and releases a playing player. */
    fun stop() {
        AudioPlayerStopRunnable(this).run()
    }

    /**
     * Copies url into the cache folder "audio", keeping its file name, and reports to listener.
     */
    private fun download(url: String, listener: OnDownloadListener) {
        Thread {
            listener.onDownloadStartListener()
            val folder = File(activity.cacheDir, "audio")
            val file = File(folder, Uri.parse(url).lastPathSegment ?: url.hashCode().toString())
            try {
                if (!file.exists()) {
                    folder.mkdirs()
                    val partial = File(folder, file.name + ".part")
                    URL(url).openStream().use { input -> partial.outputStream().use { input.copyTo(it) } }
                    if (!partial.renameTo(file)) throw IllegalStateException("could not save $file")
                }
                listener.onDownloadComplete(file)
            } catch (e: Exception) {
                e.printStackTrace()
                listener.onDownloadFailed()
            }
        }.start()
    }
}
