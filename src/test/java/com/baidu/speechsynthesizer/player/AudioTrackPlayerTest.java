package com.baidu.speechsynthesizer.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioTrack;

import com.baidu.speechsynthesizer.config.SynthesizerParams;
import com.baidu.speechsynthesizer.data.DataSource;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class) // the player is no part of the app: no app class needed
public class AudioTrackPlayerTest {
	final List<String> events = new CopyOnWriteArrayList<String>();

	/** 0.5 s of 16 kHz PCM in 4000-byte pieces, progress in percent; the last piece waits for the resume */
	final DataSource pcm = new DataSource() {
		int pieces = 4;

		public synchronized byte[] fetchData() {
			if (pieces == 1 && !events.contains("resume")) {
				return null;
			}
			return pieces > 0 && pieces-- > 0 ? new byte[4000] : null;
		}

		public synchronized boolean isFinished() {
			return pieces == 0;
		}

		public synchronized boolean hasMoreData() {
			return pieces > 0;
		}

		public int getProgress(int playedBytes) {
			return playedBytes * 100 / 16000;
		}
	};

	final PlayerCallback callback = new PlayerCallback() {
		public void onPlayStart(BasePlayer p) {
			events.add("start");
		}

		public void onPlayProgressChange(BasePlayer p, int progress) {
			events.add(String.valueOf(progress));
		}

		public void onPlayPause(BasePlayer p) {
			events.add("pause");
		}

		public void onPlayResume(BasePlayer p) {
			events.add("resume");
		}

		public void onPlayStop(BasePlayer p) {
			events.add("stop");
		}
	};

	@Test
	public void playsPcmToItsEnd() throws Exception {
		AudioTrackPlayer player = new AudioTrackPlayer(pcm, new SynthesizerParams(), callback);
		AudioTrack track = player.track;
		player.start();
		waitFor(() -> events.contains("start"));
		player.pause();
		player.start();
		waitFor(() -> player.stopping);

		// the audio hardware's part: the head passes the end of the 8000 frames and the track
		// reports its marker (Robolectric's track keeps no marker)
		assertTrue(track.getPlaybackHeadPosition() >= 8000);
		ReflectionHelpers.callStaticMethod(AudioTrack.class, "postEventFromNative",
				ClassParameter.from(Object.class, new WeakReference<AudioTrack>(track)),
				ClassParameter.from(int.class, 3), ClassParameter.from(int.class, 0),
				ClassParameter.from(int.class, 0), ClassParameter.from(Object.class, null));
		ShadowLooper.idleMainLooper();

		assertEquals("start", events.get(0));
		assertTrue(events.toString(), events.indexOf("pause") < events.indexOf("resume"));
		assertEquals("[100, stop]", events.subList(events.size() - 2, events.size()).toString());
		assertEquals(AudioTrack.STATE_UNINITIALIZED, track.getState());

		// the track is released: starting again plays nothing and reports no start
		events.clear();
		player.start();
		Thread.sleep(300);
		assertEquals("[]", events.toString());
	}

	interface Condition {
		boolean met();
	}

	static void waitFor(Condition c) throws InterruptedException {
		for (int i = 0; i < 200 && !c.met(); i++) {
			Thread.sleep(10);
		}
		assertTrue(c.met());
	}
}
