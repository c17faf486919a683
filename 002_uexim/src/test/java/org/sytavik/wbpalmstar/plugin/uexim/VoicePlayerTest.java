/*
 * Tests VoicePlayer under Robolectric's media player and vibrator shadows. It covers clip playback
 * with its listener events and the new-message alert, which picks ringing, vibrating, both or
 * neither from the notify type kept in shared preferences.
 */
package org.sytavik.wbpalmstar.plugin.uexim;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.Vibrator;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;

@RunWith(RobolectricTestRunner.class)
public class VoicePlayerTest {

	private Context context;
	private final VoicePlayer player = new VoicePlayer();
	/**
	 * Records listener calls as words, in order, so each test can compare the whole sequence, for
	 * example "start stop ".
	 */
	private final StringBuilder events = new StringBuilder();

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		EUExUtil.init(context);
		// Gives the default notification sound a 500 ms length and no prepare delay, so the ring
		// alert has something the shadow player can play.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context,
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)), new ShadowMediaPlayer.MediaInfo(500, 0));
		player.setPlayerListener(new VoicePlayer.VoicePlayerListener() {
			public void onStartPlay(VoicePlayer voicePlayer) {
				events.append("start ");
			}

			public void onStopPlay(VoicePlayer voicePlayer) {
				events.append("stop ");
			}

			public void onErrorOccured(VoicePlayer voicePlayer) {
				events.append("error ");
			}
		});
	}

	private void notifyType(int type) {
		// commit writes synchronously, so the type is stored before alerm runs.
		context.getSharedPreferences(IMConfig.SP_NAME, Context.MODE_PRIVATE).edit()
				.putInt(IMConfig.KEY_NOTIFY_TYPE, type).commit();
	}

	private boolean vibrating() {
		return shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
	}

	/** A clip file that the player stand-in plays as the info says; its path. */
	private String clip(String name, ShadowMediaPlayer.MediaInfo info) throws Exception {
		// An empty file is created so the path exists; the media info registered for that path
		// decides its length and any scheduled error.
		File clip = new File(context.getFilesDir(), name);
		clip.createNewFile();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), info);
		return clip.getPath();
	}

	@Test
	public void aClipPlaysPausesAndStops() throws Exception {
		player.play(clip("clip.amr", new ShadowMediaPlayer.MediaInfo(1000, 0)));
		assertTrue(player.isPlaying());
		player.pause();
		assertFalse(player.isPlaying());
		player.stop();
		assertEquals("start stop ", events.toString());
	}

	@Test
	public void aMissingClipDoesNotPlayAndAFinishedOneStops() throws Exception {
		// This path is neither created nor registered, so nothing plays and no event is recorded
		// before the next clip.
		player.play(new File(context.getFilesDir(), "none.amr").getPath());
		assertFalse(player.isPlaying());
		player.play(clip("short.amr", new ShadowMediaPlayer.MediaInfo(200, 0)));
		// Running the main looper 300 ms passes the 200 ms end of the clip, so completion turns
		// into a stop event.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals("start stop ", events.toString());
	}

	@Test
	public void aClipWhosePlaybackFailsReportsTheError() throws Exception {
		ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(1000, 0);
		info.scheduleErrorAtOffset(100, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		player.play(clip("broken.amr", info));
		// The error scheduled at 100 ms falls inside the 200 ms run, so error follows start and no
		// stop is reported.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals("start error ", events.toString());
	}

	@Test
	public void ringTypeWithoutACustomSoundPlaysTheDefaultSound() {
		notifyType(IMConfig.NOTIFY_TYPE_RINGTONE);
		player.alerm(context);
		assertTrue(player.isPlaying());
		assertFalse(vibrating());
	}

	@Test
	public void vibrateTypeVibratesOnceWithoutSound() {
		notifyType(IMConfig.NOTIFY_TYPE_VIBRATE);
		player.alerm(context);
		assertFalse(player.isPlaying());
		assertTrue(vibrating());
		// The vibration pattern is four values: 500, 200, 500, 200.
		assertArrayEquals(new long[] { 500, 200, 500, 200 },
				shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
		// A second of main-looper time later the vibrator is off again, so the pattern does not
		// keep repeating.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertFalse(vibrating());
	}

	@Test
	public void bothTypeRingsAndVibratesAndMuteDoesNeither() {
		notifyType(IMConfig.NOTIFY_TYPE_MUTE);
		player.alerm(context);
		assertFalse(player.isPlaying() || vibrating());
		notifyType(IMConfig.NOTIFY_TYPE_BOTH);
		// The same player is reused after the mute alert, which left it neither playing nor
		// vibrating.
		player.alerm(context);
		assertTrue(player.isPlaying() && vibrating());
	}
}
