/*
 * Checks the free build's one-day trial: each test stores a first_run time and mode fall, attaches
 * the wallpaper and draws 200 frames of 480x800, and the surface change decides. A day past
 * first_run, or a first_run over an hour ahead of the clock, stores trial_end, forces scatter and
 * shows the watermark; within the day nothing changes.
 */
package jp.galrimex.bullet;

import static org.junit.Assert.*;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(FreeRunner.class)
public class FreeWallpaperTest {
	/**
	 * One day in milliseconds: 24 x 60 x 60 x 1000 = 86,400,000.
	 */
	static final long DAY = 24 * 60 * 60 * 1000L;

	Host runWithFirstRun(long firstRun) throws Exception {
		SharedPreferences pref = WallpaperTest.pref();
		pref.edit().putLong("first_run", firstRun).putString("mode", "fall").commit();
		// the host's surface change runs the trial check
		Host host = new Host().attach();
		host.frames(480, 800, 200);
		return host;
	}

	@Test
	public void pastOneDayTheTrialForcesScatterAndShowsTheWatermark() throws Exception {
		// first_run one second more than a day ago.
		Host host = runWithFirstRun(System.currentTimeMillis() - DAY - 1000);
		MyRenderer renderer = host.myEngine.renderer;
		SharedPreferences pref = WallpaperTest.pref();
		assertEquals("scatter", pref.getString("mode", null));
		assertTrue(pref.getBoolean("trial_end", false));
		assertEquals(MyRenderer.MODE_SCATTER, renderer.Mode);
		assertTrue(renderer.Watermark);
		// the logo fades in at the bottom-left: a third of the width, half as high
		assertArrayEquals(new Object[] {0f, 800f - 80 - 50, 0f}, host.last("glTranslatef"));
		assertArrayEquals(new Object[] {160f, 80f, 1f}, host.last("glScalef"));
	}

	@Test
	public void aClockMovedBackOverAnHourEndsTheTrialToo() throws Exception {
		runWithFirstRun(System.currentTimeMillis() + 2 * 60 * 60 * 1000L);
		assertTrue(WallpaperTest.pref().getBoolean("trial_end", false));
	}

	@Test
	public void withinTheDayModeStaysAndNoWatermark() throws Exception {
		Host host = runWithFirstRun(System.currentTimeMillis() - DAY / 2);
		MyRenderer renderer = host.myEngine.renderer;
		assertEquals("fall", WallpaperTest.pref().getString("mode", null));
		assertFalse(WallpaperTest.pref().contains("trial_end"));
		assertFalse(renderer.Watermark);
		assertEquals(MyRenderer.MODE_FALL, renderer.Mode);
		// The last scale is the 800x800 one rather than the logo's 160x80, since no watermark is
		// drawn.
		assertArrayEquals(new Object[] {800f, 800f, 1f}, host.last("glScalef"));
	}
}
