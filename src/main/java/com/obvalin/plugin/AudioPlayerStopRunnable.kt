package com.obvalin.plugin

internal class AudioPlayerStopRunnable(private val player: AudioPlayer) : Runnable {

    /**
     * stop and release the media player if it is currently playing
     */
    override fun run() {
        try {
            // Only a playing player is stopped and released; one that is not playing is kept as
            // is.
            if (player.mediaPlayer != null && player.mediaPlayer!!.isPlaying()) {
                player.mediaPlayer!!.stop()
                player.mediaPlayer!!.release()
                // Cleared so the next playback creates a fresh MediaPlayer.
                player.mediaPlayer = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
