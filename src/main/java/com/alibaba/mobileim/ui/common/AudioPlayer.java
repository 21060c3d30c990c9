/*
 * Plays audio files through one lazily created MediaPlayer and remembers the last loaded path, so
 * a repeated play call for that path resumes instead of reloading. For a new path, play resets the
 * player, loads the file asynchronously and starts playback once preparation finishes. pause,
 * isPlaying and stop all act on that same player. The completion listener is kept in a field, so a
 * player recreated after stop or after a load failure gets it again.
 */
package com.alibaba.mobileim.ui.common;

import android.media.MediaPlayer;
import android.text.TextUtils;

import java.io.IOException;

public class AudioPlayer {

	private MediaPlayer player;

	private String currentPath;

	private MediaPlayer.OnCompletionListener completionListener;

    /**
     * -1 means no stream type is applied and the player keeps its default; any other value is
     * passed to setAudioStreamType before preparing.
     */
    private int streamType = UNSET_STREAM_TYPE;

    public static int UNSET_STREAM_TYPE = -1;

    public static int STREAM_VOICE_CALL = 0;

	public void setCompletionListener(MediaPlayer.OnCompletionListener listener) {
		if (player == null) {
			player = new MediaPlayer();
		}
		player.setOnCompletionListener(listener);
		completionListener = listener;
	}

	public void play(String path) {
		if (player == null) {
			player = new MediaPlayer();
			player.setOnCompletionListener(completionListener);
		}
		// Null or empty paths are ignored. A path equal to currentPath just resumes the existing
		// player, for example after pause.
		if (!TextUtils.isEmpty(path)) {
			if (!path.equals(currentPath)) {
				// reset returns a reused player to its idle state so that setDataSource can be
				// called on it again.
				player.reset();
				try {
					player.setDataSource(path);
                    if(streamType != UNSET_STREAM_TYPE){
                        player.setAudioStreamType(streamType);
                    }
					player.prepareAsync();
					player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							player.start();
						}
					});
				} catch (IllegalArgumentException e) {
					// On failure the player is dropped. currentPath is cleared, so a later call
					// with the same path loads it again.
					player = null;
					e.printStackTrace();
				} catch (IllegalStateException e) {
					player = null;
					e.printStackTrace();
				} catch (IOException e) {
					player = null;
					e.printStackTrace();
				}
				currentPath = player != null ? path : null;
			} else {
				if (player != null)
					player.start();
			}
		}
	}

	public void pause() {
		if (player != null)
			player.pause();
	}

	public boolean isPlaying() {
		return player != null && player.isPlaying();
	}

	/**
	 * Does nothing when paused. After release the player reference is cleared, so the next play
	 * creates a new player.
	 */
	public void stop() {
		if (player != null && player.isPlaying()) {
			player.stop();
			player.release();
			player = null;
			currentPath = null;
		}
	}

}
