package jp.galrimex.bullet;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.TreeMap;

import jp.galrimex.lwlib.MainView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: runs a build as Android would, prints what each part shows and writes each screen as
 * a PNG under target/. StartPaid and StartFree pick the build.
 */
public abstract class Start {
	String build() {
		// The build is told apart by package name: a name ending in free is the free build,
		// anything else the paid one.
		return RuntimeEnvironment.getApplication().getPackageName().endsWith("free") ? "free" : "paid";
	}

	void png(View view, String name) throws Exception {
		// A view not yet laid out is measured at exactly 320 wide and at most 470 high, so the
		// bitmap gets a nonzero size.
		if (view.getWidth() == 0) {
			view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.AT_MOST));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// Named build-name.png, such as free-settings.png; FileOutputStream does not create the
		// target directory, so it must already exist.
		File file = new File("target", build() + "-" + name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  screen written to " + file);
	}

	static void printStarted(String who, Intent intent) {
		// Prints the intent as a URI, adding the live wallpaper component when the intent carries
		// one.
		System.out.println("  " + who + " starts " + (intent == null ? "nothing" : intent.toUri(0)
				+ (intent.hasExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT) ? " for "
						+ intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT) : "")));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void launcher() throws Exception {
		System.out.println("== " + build() + ": the launcher opens MainView");
		// Pass 0 runs with no wallpaper set and pass 1 after this one is set, so the menu and what
		// Settings starts can differ between them.
		for (int pass = 0; pass < 2; pass++) {
			MainView activity = Robolectric.buildActivity(MainView.class,
					new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
			Dialog menu = ShadowDialog.getLatestDialog();
			if (menu != null && menu.isShowing()) {
				for (int id : new int[] {R.id.text0, R.id.text1}) {
					TextView text = menu.findViewById(id);
					// Text colour 0xffa0a0a0 marks an entry that can't be used now.
					System.out.printf("  menu: %s (%s)%n", text.getText(),
							text.getCurrentTextColor() == 0xffa0a0a0 ? "grey, not available now" : "available");
				}
				png(menu.getWindow().getDecorView(), "launcher-menu-" + pass);
				// Settings: the picker while inactive, the settings screen once active
				menu.findViewById(R.id.text1).performClick();
			}
			printStarted("MainView", shadowOf(activity).getNextStartedActivity());
			if (pass == 0) {
				System.out.println("== the picker sets this wallpaper; the launcher opens MainView again");
				Host.activate();
			}
		}
	}

	@Test
	public void picker() throws Exception {
		System.out.println("== " + build() + ": the wallpaper picker attaches MyWallpaperService");
		Host host = new Host().attach();
		SharedPreferences pref = WallpaperTest.pref();
		System.out.println("  settings written on first start: " + new TreeMap<>(pref.getAll()));
		Thread thread = WallpaperTest.glThread(host);
		System.out.println("  GL thread: started, render mode " + ReflectionHelpers.getField(thread, "mRenderMode")
				+ ", surface " + ReflectionHelpers.getField(thread, "mWidth") + "x"
				+ ReflectionHelpers.getField(thread, "mHeight")
				+ " (EGL has no natives under Robolectric, so the start draws the frames itself on a stand-in GL10)");
		// 150 frames at 34 ms each advance the clock by 5.1 s.
		MyRenderer renderer = host.frames(480, 800, 150);
		System.out.println("  after 150 frames of 480x800: mode " + (renderer.Mode == 0 ? "scatter" : "fall")
				+ ", background " + pref.getString("bg_mode", "") + ", " + renderer.ScatterIndex
				+ " bullets scattered, watermark " + (renderer.Watermark ? "shown" : "not shown"));
		System.out.println("  a touch at 240,400, then 5 frames");
		long now = SystemClock.uptimeMillis();
		// A down event at the centre of the 480x800 screen; idling delivers it to the engine
		// before the next frames.
		host.engine.dispatchPointer(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 240, 400, 0));
		shadowOf(getMainLooper()).idle();
		host.frames(480, 800, 5);
		// Mode changes through the preferences only; the next 30 frames are drawn after the
		// change.
		pref.edit().putString("mode", "fall").commit();
		host.frames(480, 800, 30);
		// Index 2 of glDrawArrays' arguments is its vertex count.
		System.out.println("  mode set to fall: " + host.last("glDrawArrays")[2] + " vertices of falling bullets a frame");
		host.engine.destroy();
		// destroy is handed to the main looper; idling runs the engine's teardown before the
		// thread and renderer are printed.
		shadowOf(getMainLooper()).idle();
		System.out.println("  destroyed: GL thread alive " + thread.isAlive() + ", renderer " + host.myEngine.renderer);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void settings() throws Exception {
		System.out.println("== " + build() + ": the wallpaper's settings open MyWallpaperSetting");
		new Host().attach();
		MyWallpaperSetting activity = Robolectric.buildActivity(MyWallpaperSetting.class).setup().get();
		PreferenceScreen screen = activity.getPreferenceScreen();
		// Only the root screen's own entries are listed, not those of nested screens.
		for (int i = 0; i < screen.getPreferenceCount(); i++) {
			Preference p = screen.getPreference(i);
			System.out.println("  " + p.getTitle() + ": " + p.getSummary());
		}
		// Lets posted work finish before the screen is drawn.
		shadowOf(getMainLooper()).idle();
		png(activity.getWindow().getDecorView(), "settings");
	}
}
