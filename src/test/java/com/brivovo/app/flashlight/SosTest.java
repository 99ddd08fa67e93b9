/*
 * Runs the SOS screen under a watched torch and a recorded audio track, and drives the MorseCode
 * engine directly through a Recorder to check its timing. The screen starts signalling only after
 * a one-second delay, so watch first runs a second of simulated time and then samples in real time
 * while the Morse run keeps its own clock. Engine checks start a run, poll until the Recorder
 * holds the completion event, and compare the whole list of on, off, repeat and completion events.
 * The dot length follows words per minute, clamped to 1..35.
 */
package com.brivovo.app.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.brivovo.lib.morsecode.MorseCode;
import com.brivovo.lib.morsecode.MorseCodeListener;

import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** SOS in Morse on the torch and the screen, its sound, and the Morse timing it rests on. */
public class SosTest extends AppTestBase {
	/**
	 * Synchronised because audio may be written from the Morse run's thread while the test thread
	 * reads the list.
	 */
	private final List<Integer> written = Collections.synchronizedList(new ArrayList<Integer>());
	/**
	 * Records only each write's length in bytes.
	 */
	private final ShadowAudioTrack.OnAudioDataWrittenListener audio = (track, data, format) -> written.add(data.length);

	@After
	public void stopListening() {
		// ShadowAudioTrack keeps listeners through static methods, so this one is removed after
		// each test to keep it from counting another test's audio.
		ShadowAudioTrack.removeAudioDataListener(audio);
	}

	/** Starts SOS and watches the torch and the on-screen light for the given real time. */
	private Set<String> watch(ActMorseCode act, long ms) throws InterruptedException {
		Set<String> states = new HashSet<String>();
		idleFor(1000);
		// One sample every 20 ms of real time; 1500 ms gives 75 samples.
		for (long t = 0; t < ms; t += 20) {
			waitReal(20);
			// Each sample pairs the torch mode with the light image's entry name, as
			// "torch/mlight1"; the set keeps each distinct pair once.
			states.add(flashMode() + "/" + act.getResources().getResourceEntryName(imageOf(act, R.id.imgMorseLight)));
		}
		return states;
	}

	@Test
	public void sosFlashesTheTorchAndTheScreenLight() throws Exception {
		giveTorch();
		ShadowAudioTrack.addAudioDataListener(audio);
		ActMorseCode act = afterLicence(ActMorseCode.class);

		Set<String> states = watch(act, 1500);

		assertTrue(states.toString(), states.contains("torch/mlight1"));
		assertTrue(states.toString(), states.contains("off/mlight2"));
		// Sound is off by default, so no audio arrives even though the listener is registered.
		assertTrue("sound is off", written.isEmpty());
	}

	@Test
	public void leavingWithinASecondOfOpeningStartsNoSos() {
		giveTorch();
		launchAccepted();
		ActivityController<ActMorseCode> c = start(ActMorseCode.class, new Intent(app(), ActMorseCode.class));
		// Pausing and stopping before the one-second delay ends means no MorseCode is made and the
		// torch stays off.
		c.pause().stop();

		idleFor(1500);

		assertNull(c.get().mc);
		assertEquals("off", flashMode());
	}

	@Test
	public void speakerTogglesTheSoundAndStoresIt() {
		ActMorseCode act = afterLicence(ActMorseCode.class);
		// speaker0 is the muted image; one click shows speaker and stores sound on.
		assertEquals(R.drawable.speaker0, imageOf(act, R.id.imgSound));

		act.findViewById(R.id.imgSound).performClick();
		idle();
		assertEquals(R.drawable.speaker, imageOf(act, R.id.imgSound));
		assertTrue(settings().isSoundEnabled());

		act.findViewById(R.id.imgSound).performClick();
		idle();
		assertFalse(settings().isSoundEnabled());
	}

	@Test
	public void withSoundEachLightStepPlaysAToneOfItsLength() throws Exception {
		SettingsContainer sc = settings();
		sc.bHasSound = true;
		sc.morse_wpm = 10;
		save(sc);
		ShadowAudioTrack.addAudioDataListener(audio);
		ActMorseCode act = afterLicence(ActMorseCode.class);

		watch(act, 1200);

		// 10 wpm gives a 130 ms dot; 8000 samples a second of 16 bits give 16 bytes a millisecond
		assertFalse(written.isEmpty());
		// The first write is one dot: 16 bytes a millisecond × 130 ms = 2080 bytes.
		assertEquals(16 * 130, (int) written.get(0));
		// Tones are cached by their length in milliseconds.
		assertTrue(act.worker.tones.containsKey(130));
	}

	/** Records what a MorseCode run reports, as "+ms" for on, "-ms" for off, "R" and "C". */
	static class Recorder implements MorseCodeListener {
		/**
		 * Synchronised because MorseCode reports from its own thread while the test polls.
		 */
		final List<String> events = Collections.synchronizedList(new ArrayList<String>());

		public void onTurnOn(long ms) {
			events.add("+" + ms);
		}

		public void onTurnOff(long ms) {
			events.add("-" + ms);
		}

		public void onRepeat() {
			events.add("R");
		}

		public void onCompleted() {
			events.add("C");
		}
	}

	private static List<String> code(String text, int wpm, int repeat) throws InterruptedException {
		Recorder r = new Recorder();
		MorseCode mc = new MorseCode(r, wpm);
		mc.startCoding(text, repeat);
		// Polls up to 100 × 20 ms = 2 s; a run that never completes returns its partial events and
		// fails the comparison.
		for (int i = 0; i < 100 && !r.events.contains("C"); i++) {
			Thread.sleep(20);
		}
		return r.events;
	}

	@Test
	public void morseTimingFollowsTheCodesAndGaps() throws Exception {
		// 10 wpm: 460 dots a minute, a 130 ms dot; dashes and character gaps are 3 dots
		assertEquals("[+130, -130, +130, -130, +130, -390, +390, -130, +390, -130, +390, -390, "
				+ "+130, -130, +130, -130, +130, C]", code("sos", 10, MorseCode.REPEAT_NONE).toString());
		// a repeat waits a word gap of 7 dots
		assertEquals("[+130, -910, R, +130, C]", code("E", 10, 2).toString());
	}

	@Test
	public void aSecondStartIsRefusedAndACancelRightAfterAStartEndsTheRun() throws Exception {
		Recorder r = new Recorder();
		MorseCode mc = new MorseCode(r, 35);
		mc.startCoding("E", 2);
		// Ignored while the first run is active: a T would add a three-dot dash, which the
		// expected list lacks.
		mc.startCoding("T", MorseCode.REPEAT_INFINITE);
		for (int i = 0; i < 100 && !r.events.contains("C"); i++) {
			Thread.sleep(20);
		}
		// At 35 wpm a dot is 37 ms and a word gap 7 × 37 = 259 ms.
		assertEquals("[+37, -259, R, +37, C]", r.events.toString());

		// Twenty start/cancel pairs on endless runs; a cancel that hangs leaves this thread alive
		// after the three-second join, and the daemon flag keeps such a thread from holding the
		// JVM open.
		Thread cancels = new Thread(() -> {
			for (int i = 0; i < 20; i++) {
				MorseCode forever = new MorseCode(new Recorder(), 35);
				forever.startCoding("E", MorseCode.REPEAT_INFINITE);
				forever.cancelCoding();
			}
		});
		cancels.setDaemon(true);
		cancels.start();
		cancels.join(3000);
		assertFalse("a cancel was lost", cancels.isAlive());
	}

	@Test
	public void wordsPerMinuteAreClampedFromOneToThirtyFive() throws Exception {
		// 0 wpm is raised to 1, which gives 60000 ms / 46 dots = 1304 ms; 50 wpm is lowered to 35,
		// the same 37 ms dot as above.
		assertEquals("[+1304, C]", code("E", 0, MorseCode.REPEAT_NONE).toString());
		assertEquals("[+37, C]", code("E", 50, MorseCode.REPEAT_NONE).toString());
	}
}
