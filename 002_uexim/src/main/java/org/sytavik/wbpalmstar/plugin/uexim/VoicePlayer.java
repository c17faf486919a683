/*
 * Plays a local audio file or a message alert through one shared MediaPlayer field and reports
 * playback to an optional VoicePlayerListener. play and the ringtone path of alerm each build a
 * new player into that field and register this object for completion and errors, so pause, stop
 * and isPlaying act on whichever player was made last. Completion calls stop, which releases the
 * player, clears the field and fires onStopPlay; an error fires onErrorOccured instead. alerm
 * reads the stored notification choice and rings, vibrates, does both, or does nothing.
 */
package org.sytavik.wbpalmstar.plugin.uexim;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Vibrator;

import java.io.File;
import java.io.IOException;

import org.sytavik.wbpalmstar.base.BDebug;

public class VoicePlayer implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

	public static final String TAG = "VoicePlayer";

	public interface VoicePlayerListener {
		public void onStartPlay(VoicePlayer voicePlayer);

		public void onStopPlay(VoicePlayer voicePlayer);

		public void onErrorOccured(VoicePlayer voicePlayer);
	}

	private VoicePlayerListener playerListener;
	/**
	 * Shared by play and the ringtone alert; pause, stop and isPlaying check it for null before
	 * use.
	 */
	private MediaPlayer mediaPlayer;

	public void setPlayerListener(VoicePlayerListener playerListener) {
		this.playerListener = playerListener;
	}

	/**
	 * Returns silently on a null path or a missing file. Errors are only logged and release the
	 * player, so onStartPlay fires only after start() has succeeded.
	 */
	public void play(String filePath) {
		BDebug.d(TAG, "play: " + filePath);
		if (filePath == null) {
			return;
		}
		File file = new File(filePath);
		if (!file.exists()) {
			return;
		}
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setLooping(false);
			mediaPlayer.setDataSource(filePath);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnErrorListener(this);
			// prepare loads the file synchronously, so start follows a finished load; an
			// unreadable file throws IOException here and reaches the release below.
			mediaPlayer.prepare();
			mediaPlayer.start();

			if (playerListener != null) {
				playerListener.onStartPlay(this);
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
			mediaPlayer.release();
			mediaPlayer = null;
		} catch (IOException e) {
			e.printStackTrace();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * alerm notice when message receive, sharepreference store user's ringtone
	 * selection, use system defaults if no value store in sharepreference
	 */
	public void alerm(Context context) {
		
		try {
			SharedPreferences preferences = context
					.getSharedPreferences(IMConfig.SP_NAME,
							Context.MODE_PRIVATE);
			// The default, mute, or any value other than the three below does nothing.
			int notify_type = preferences.getInt(IMConfig.KEY_NOTIFY_TYPE,
					IMConfig.NOTIFY_TYPE_MUTE);
			if (notify_type == IMConfig.NOTIFY_TYPE_VIBRATE) {

				// vibration

				onlyVibrate(context);

			} else if (notify_type == IMConfig.NOTIFY_TYPE_RINGTONE) {
				// sound
				onlyRing(context);
			} else if (notify_type == IMConfig.NOTIFY_TYPE_BOTH) {
				both(context);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Any failure throws to alerm, which only logs it, so a bad stored sound leaves the alert
	 * silent.
	 */
	private void onlyRing(Context context)throws Exception {
		Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		SharedPreferences preferences = context.getSharedPreferences(IMConfig.SP_NAME, Context.MODE_PRIVATE);
		String str = preferences.getString(IMConfig.KEY_NOTIFY_CUSTOMSOUND,
				IMConfig.NOTIFY_DEFAULTSOUND);
		// The RingtoneManager notification default is kept when no custom sound is stored; any
		// stored string replaces it.
		final Uri value = str == null ? null : Uri.parse(str);
		if (value != null) {
			alert = value;
		}

		mediaPlayer = new MediaPlayer();
		mediaPlayer.setLooping(false);
		mediaPlayer.setDataSource(context, alert);
		// STREAM_RING makes the alert follow the ringer volume, while play uses STREAM_MUSIC.
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.prepare();
		mediaPlayer.start();
	}
	private void onlyVibrate(Context context)throws Exception {
		final Vibrator vibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);

		// Vibrator reads the array as alternating off and on times, starting with off: wait 500
		// ms, buzz 200, wait 500, buzz 200; the -1 below plays it once without repeating.
		long[] pattern = new long[] { 500, 200, 500, 200 }; // 停止，开启

		vibrator.vibrate(pattern, -1);

		// new Handler() binds to the calling thread's Looper and throws without one, which alerm
		// catches; the Runnable cancels the vibration 1000 ms after it began.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				vibrator.cancel();
			}
		}, 1000);
	}
	private void both(Context context)throws Exception {
		// Ringing runs first; if it throws, the vibration is never started.
		onlyRing(context);
		onlyVibrate(context);
	}
	public boolean isPlaying() {
		return mediaPlayer != null && mediaPlayer.isPlaying();
	}

	public void pause() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	public void stop() {
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// In finally so the player is released, the field cleared and onStopPlay fired
				// even when stop throws.
				mediaPlayer.release();
				mediaPlayer = null;

				if (playerListener != null) {
					playerListener.onStopPlay(this);
				}
			}
		}

	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (playerListener != null) {
			playerListener.onErrorOccured(this);
		}
		// Returning true marks the error as handled, so MediaPlayer does not follow it with
		// onCompletion and stop is not called.
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Ends each play or alert the same way a caller's stop does, releasing the player and
		// notifying onStopPlay.
		this.stop();
	}
}
