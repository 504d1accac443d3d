/*
 * Drives the live wallpaper engine through a Host under Robolectric. It checks what reaches
 * preferences, the GL thread and the recorded GL calls. Each test attaches a fresh engine, then
 * commits preferences or sends engine callbacks. It then runs frames at 480x800 and reads the last
 * recorded GL call of a given name, or the renderer's fields by reflection. Settings reach the
 * running renderer through committed preferences, with no restart in between. The last test runs
 * the window surface factory alone on a thread of its own.
 */
package jp.galrimex.bullet;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import java.io.File;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGLSurface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The default preferences of the test application: the store the engine writes its defaults to
	 * and reads its settings from.
	 */
	static SharedPreferences pref() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/**
	 * Reads the engine's private GL thread by reflection, so tests can look at its renderer,
	 * render mode, size, pause flag and liveness.
	 */
	static Thread glThread(Host host) {
		return ReflectionHelpers.getField(host.myEngine, "mGLThread");
	}

	@Test
	public void startWritesDefaultsPushesThemAndRunsTheRendererContinuously() throws Exception {
		// Attaching to empty preferences must write every default checked next.
		Host host = new Host().attach();
		SharedPreferences pref = pref();
		assertTrue(pref.contains("first_run"));
		assertEquals("scatter", pref.getString("mode", null));
		assertEquals(50, pref.getInt("element_count", 0));
		assertEquals(100, pref.getInt("element_scale", 0));
		assertEquals(100, pref.getInt("element_speed", 0));
		assertEquals("concrete0", pref.getString("bg_mode", null));
		assertEquals(0xFF000000, pref.getInt("gradation0", 0));
		assertEquals(0xFF404040, pref.getInt("gradation1", 0));
		assertTrue(pref.getBoolean("element_blur", false));

		MyRenderer renderer = host.myEngine.renderer;
		assertSame(renderer, ReflectionHelpers.getField(glThread(host), "mRenderer"));
		// 1 is GLSurfaceView's RENDERMODE_CONTINUOUSLY, so frames come without render requests.
		assertEquals(1, (int) ReflectionHelpers.getField(glThread(host), "mRenderMode"));
		// the host's surface and its size reach the GL thread
		assertTrue(ReflectionHelpers.getField(glThread(host), "mHasSurface"));
		assertEquals(320, (int) ReflectionHelpers.getField(glThread(host), "mWidth"));
		assertEquals(MyRenderer.MODE_SCATTER, renderer.Mode);
		// frames drives the renderer at the given size for the given number of frames; two of them
		// must end in a draw.
		host.frames(480, 800, 2);
		assertNotNull(host.last("glDrawArrays"));
	}

	@Test
	public void userChoicesSurviveANewEngine() throws Exception {
		// Written before attach, so the default-writing step must keep an existing mode rather
		// than overwrite it.
		pref().edit().putString("mode", "fall").putInt("element_count", 7).commit();
		Host host = new Host().attach();
		assertEquals("fall", pref().getString("mode", null));
		assertEquals(MyRenderer.MODE_FALL, host.myEngine.renderer.Mode);
	}

	@Test
	public void backgroundsGradationBuiltInImageAndTurnedFile() throws Exception {
		Host host = new Host().attach();
		// built-in concrete: 64x64 scaled to cover 480x800, centred
		host.frames(480, 800, 1);
		// Cover scale is max(480/64, 800/64) = 12.5, giving 800x800; centring then shifts x by
		// (480 - 800) / 2 = -160.
		assertArrayEquals(new Object[] {800f, 800f, 1f}, host.last("glScalef"));
		assertArrayEquals(new Object[] {-160f, 0f, 0f}, host.last("glTranslatef"));

		// Colours are read as 0xAABBGGRR: 0x99 is red, 0x66 green, 0x33 blue and alpha 0, each
		// divided by 255 for glClearColor.
		pref().edit().putInt("gradation0", 0x00336699).putString("bg_mode", "gradation").commit();
		host.frames(480, 800, 1);
		assertArrayEquals(new Object[] {0x99 / 255f, 0x66 / 255f, 0x33 / 255f, 0f}, host.last("glClearColor"));

		// EXIF 6: a 200x100 picture stands as 100x200, so it is fitted to the width
		File file = Pictures.write(folder.newFile("turned.jpg"), 200, 100, 0xFF00FF00, 6);
		pref().edit().putString("image_path", file.getPath()).putString("bg_mode", "image").commit();
		host.frames(480, 800, 1);
		// Width fit: 480 / 100 = 4.8, so the stood-up 100x200 picture is drawn at 480x960.
		assertArrayEquals(new Object[] {480f, 960f, 1f}, host.last("glScalef"));

		// scroll: fitted to twice the width, moved by the home-screen offset
		pref().edit().putString("bg_mode", "image_scroll").commit();
		host.frames(480, 800, 1);
		// Doubled width is 960, which makes the height 1920, centred at (800 - 1920) / 2 = -560;
		// at offset 0, x stays 0.
		assertArrayEquals(new Object[] {0f, -560f, 0f}, host.last("glTranslatef"));
		// An x offset of 0.5 moves by half of the 960 - 480 overhang, which is -240.
		host.myEngine.onOffsetsChanged(0.5f, 0f, 0.25f, 0f, -240, 0);
		host.frames(480, 800, 1);
		assertArrayEquals(new Object[] {-240f, -560f, 0f}, host.last("glTranslatef"));

		// concrete, then image again: the stored file comes back
		pref().edit().putString("bg_mode", "concrete0").commit();
		// Switching away first, so the next image mode has to reload from the stored image_path;
		// it gives the same 480x960 fit.
		host.frames(480, 800, 1);
		pref().edit().putString("bg_mode", "image").commit();
		host.frames(480, 800, 1);
		assertArrayEquals(new Object[] {480f, 960f, 1f}, host.last("glScalef"));
	}

	@Test
	public void scatterAndFallMoveBulletsWithCountScaleSpeedAndBlur() throws Exception {
		Host host = new Host().attach();
		MyRenderer renderer = host.frames(480, 800, 1);
		// The element manager is private to the renderer and is read by reflection.
		MyRenderer.ElementMng elements = ReflectionHelpers.getField(renderer, "elementMng");
		// each update launches a bullet with a chance of count in 1001
		pref().edit().putInt("element_count", 100).commit();
		// Up to 300 updates at a chance of 100 in 1001 each; the loop stops as soon as
		// ScatterIndex leaves 0.
		for (int i = 0; i < 300 && renderer.ScatterIndex == 0; i++) {
			host.frames(480, 800, 1);
		}
		assertTrue("a bullet flew in", renderer.ScatterIndex > 0);

		pref().edit().putString("mode", "fall").putInt("element_count", 10).putInt("element_scale", 150)
				.putInt("element_speed", 200).commit();
		// The commit is applied before any frame runs; scale and speed arrive as percentages, so
		// 150 becomes 1.5 and 200 becomes 2.
		assertEquals(10, elements.Count);
		assertEquals(1.5f, elements.Scale, 0f);
		assertEquals(2f, elements.Speed, 0f);
		// Y of the first falling element before one update, which must change it.
		float y = elements.element[0].Y;
		host.frames(480, 800, 1);
		assertTrue(elements.element[0].Y != y);
		// blur draws four trail sprites behind each falling bullet, six vertices each
		assertEquals(10 * 5 * 6, host.last("glDrawArrays")[2]);
		// Without blur only the bullet sprite is left: 10 * 6 = 60 vertices.
		pref().edit().putBoolean("element_blur", false).commit();
		host.frames(480, 800, 1);
		assertEquals(10 * 6, host.last("glDrawArrays")[2]);
	}

	@Test
	public void aPressPushesScatteredBulletsAway() throws Exception {
		Host host = new Host().attach();
		MyRenderer renderer = host.frames(480, 800, 1);
		MyRenderer.ElementMng elements = ReflectionHelpers.getField(renderer, "elementMng");
		// A chance of 1 in 1001 keeps launches rare, so the chosen slot stays untouched while the
		// press acts.
		pref().edit().putInt("element_count", 1).commit();
		// Every scatter slot is parked far off-screen, so only the bullet placed below is near the
		// press.
		for (MyRenderer.ElementMng.Element e : elements.scatter) {
			e.X = -1000;
			e.Y = -1000;
		}
		// a slot that no launch reaches in these few updates
		MyRenderer.ElementMng.Element bullet = elements.scatter[250];
		bullet.X = 240;
		// The renderer's y counts up from the bottom of the 800-high surface. The press at 300
		// from the top sits at 500, and the bullet 40 lower sits at 460.
		bullet.Y = 800 - 300 - 40;
		long now = SystemClock.uptimeMillis();
		host.engine.dispatchPointer(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 240, 300, 0));
		// Runs the posted touch handling on the main looper before frames are drawn.
		shadowOf(getMainLooper()).idle();
		host.frames(480, 800, 6);
		// 40 px below the press, pushed straight down for 5 updates
		assertEquals(240f, bullet.X, 0.01f);
		// More than 20 below its start after the updates, with x unchanged because it sat straight
		// under the press.
		assertTrue(bullet.Y < 800 - 300 - 40 - 20);
	}

	@Test
	public void oneChangedKeyReachesTheRendererAloneAndTheScreenFlagPausesTheThread() throws Exception {
		Host host = new Host().attach();
		MyRenderer renderer = host.myEngine.renderer;
		// Set by hand to a mode that no preference holds, so a full reload of the settings would
		// show.
		renderer.Mode = MyRenderer.MODE_ALL;
		pref().edit().putInt("element_count", 20).commit();
		// Changing only element_count must not reapply mode.
		assertEquals(MyRenderer.MODE_ALL, renderer.Mode);

		Thread thread = glThread(host);
		// VisibilityChanged acts as a screen flag: false pauses the GL thread and true resumes it.
		pref().edit().putBoolean("VisibilityChanged", false).commit();
		assertTrue(ReflectionHelpers.getField(thread, "mPaused"));
		pref().edit().remove("VisibilityChanged").commit();
		pref().edit().putBoolean("VisibilityChanged", true).commit();
		assertFalse(ReflectionHelpers.getField(thread, "mPaused"));

		// A new desired size is expected to reload all settings, so the stored scatter mode
		// replaces MODE_ALL once the looper runs.
		host.engine.setDesiredSize(960, 800);
		shadowOf(getMainLooper()).idle();
		assertEquals(MyRenderer.MODE_SCATTER, renderer.Mode);
	}

	@Test
	public void destroyStopsTheThreadAndLaterCallbacksDoNothing() throws Exception {
		Host host = new Host().attach();
		Thread thread = glThread(host);
		// Idled afterwards so the teardown posted on the main looper runs.
		host.engine.destroy();
		shadowOf(getMainLooper()).idle();
		assertFalse(thread.isAlive());
		assertNull(host.myEngine.renderer);
		// Preference, offset and touch callbacks after destroy must return without throwing, with
		// no renderer left.
		pref().edit().putString("mode", "fall").commit();
		host.myEngine.onOffsetsChanged(0.5f, 0f, 0.25f, 0f, -240, 0);
		long now = SystemClock.uptimeMillis();
		host.myEngine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	@Test
	public void aWindowSurfaceThatKeepsFailingIsReportedNotRetriedForever() throws Exception {
		// EGL can't be loaded here (its constants need natives), so a missing one stands for an EGL
		// whose surface creation keeps throwing; on a thread of its own, so that a retry that never
		// ends fails the test instead of hanging it
		FutureTask<EGLSurface> task = new FutureTask<>(
				() -> new DefaultWindowSurfaceFactory().createWindowSurface(null, null, null, null));
		Thread thread = new Thread(task);
		// A daemon thread, so a factory stuck retrying does not keep the JVM alive after the test.
		thread.setDaemon(true);
		thread.start();
		try {
			// A TimeoutException after 5 seconds escapes and fails the test. A normal return
			// reaches fail(), because no surface can be made here.
			task.get(5, TimeUnit.SECONDS);
			fail();
		} catch (ExecutionException e) {
			// The ExecutionException wraps what the factory threw, and that must in turn carry the
			// NullPointerException.
			assertTrue(e.getCause().getCause() instanceof NullPointerException);
		}
	}
}
