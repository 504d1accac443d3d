/*
 * Checks the paid build's settings screen with the default runner: list summaries and colour
 * icons, a list choice, the seek-bar dialog, the colour picker and file manager round trips, and
 * the preference flag the activity's lifecycle writes. Tests that need the wallpaper attach a Host
 * before opening the screen, so its engine and renderer exist to take up what the screen stores.
 * open() is shared with the free build's settings test.
 */
package jp.galrimex.bullet;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.ListPreference;
import android.widget.Button;
import android.widget.SeekBar;

import java.io.File;

import jp.galrimex.lwlib.IconPreferenceScreen;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * setup() takes the activity through create, start and resume, so the preference screen is
	 * built and visible.
	 */
	static MyWallpaperSetting open() {
		return Robolectric.buildActivity(MyWallpaperSetting.class).setup().get();
	}

	/**
	 * Reads the icon's top-left pixel and drops alpha, so only the RGB it shows is compared.
	 */
	static int iconColor(MyWallpaperSetting activity, String key) {
		IconPreferenceScreen icon = (IconPreferenceScreen) activity.getPreferenceScreen().findPreference(key);
		Bitmap bitmap = ((BitmapDrawable) icon.getIcon()).getBitmap();
		return bitmap.getPixel(0, 0) & 0xffffff;
	}

	@Test
	public void paidScreenShowsListSummariesAndColourIcons() throws Exception {
		WallpaperTest.pref().edit().putString("mode", "fall").putInt("gradation0", 0x00332211).commit();
		MyWallpaperSetting activity = open();
		ListPreference mode = (ListPreference) activity.getPreferenceScreen().findPreference("mode");
		// The summary is the entry label for the stored value: fall shows Fall.
		assertEquals("Fall", mode.getSummary());
		assertEquals("Concrete", activity.getPreferenceScreen().findPreference("bg_mode").getSummary());
		// stored colours are 0x00BBGGRR
		assertEquals(0x112233, iconColor(activity, "gradation0"));

		Screens.click(activity, "mode");
		AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
		// The first entry of the mode list stores scatter, and the summary follows it.
		shadowOf(list).clickOnItem(0);
		shadowOf(getMainLooper()).idle();
		assertEquals("scatter", WallpaperTest.pref().getString("mode", null));
		assertEquals("Scatter", mode.getSummary());
	}

	@Test
	public void seekBarDialogShowsTheValueRestoresTheDefaultAndSavesOnOkOnly() throws Exception {
		WallpaperTest.pref().edit().putInt("element_count", 30).commit();
		MyWallpaperSetting activity = open();
		Screens.click(activity, "element_count");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		SeekBar bar = Screens.find(dialog.getWindow().getDecorView(), SeekBar.class);
		assertEquals(30, bar.getProgress());
		// The bar spans 0 to 100 and starts at the stored 30.
		assertEquals(100, bar.getMax());
		bar.setProgress(70);
		// The negative button drops the 70 just set; the stored count stays 30.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals(30, WallpaperTest.pref().getInt("element_count", 0));

		Screens.click(activity, "element_count");
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		bar = Screens.find(dialog.getWindow().getDecorView(), SeekBar.class);
		// The reset button sits in the dialog's custom view; it moves the bar to 50 without
		// saving, and the positive button then stores 50.
		Button reset = Screens.find(dialog.getWindow().getDecorView().findViewById(android.R.id.custom), Button.class);
		reset.performClick();
		assertEquals(50, bar.getProgress());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals(50, WallpaperTest.pref().getInt("element_count", 0));
	}

	@Test
	public void pickedGradationColourIsStoredDrawnAndReachesTheWallpaper() throws Exception {
		// Attached first so the engine's renderer is there to receive the new colour.
		Host host = new Host().attach();
		MyWallpaperSetting activity = open();
		ShadowActivity shadow = shadowOf(activity);
		Screens.click(activity, "gradation0");
		ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
		assertEquals("jp.galrimex.lwlib.ColorPickerDialog", started.intent.getComponent().getClassName());
		// the stored 0x00BBGGRR black goes out as ARGB
		assertEquals(0x000000, started.intent.getIntExtra("SelectedColor", -1));

		shadow.receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		assertEquals(0xFF000000, WallpaperTest.pref().getInt("gradation0", 0));

		shadow.receiveResult(started.intent, Activity.RESULT_OK,
				new Intent().putExtra("SelectedColor", 0xFF112233));
		// ARGB 0xFF112233 is red 0x11, green 0x22, blue 0x33; stored with blue in the high byte
		// and no alpha it is 0x00332211, while the icon shows 0x112233 again.
		assertEquals(0x00332211, WallpaperTest.pref().getInt("gradation0", 0));
		assertEquals(0x112233, iconColor(activity, "gradation0"));
		// Picking a gradation colour also switches the background mode to gradation.
		assertEquals("gradation", WallpaperTest.pref().getString("bg_mode", null));
		int[] colors = ReflectionHelpers.getField(host.myEngine.renderer, "GradationColor");
		// The renderer holds the stored value with full alpha added: 0x00332211 becomes
		// 0xFF332211.
		assertEquals(0xFF332211, colors[0]);
	}

	@Test
	public void pickedImageIsStoredAndTheWallpaperLoadsIt() throws Exception {
		Host host = new Host().attach();
		MyWallpaperSetting activity = open();
		ShadowActivity shadow = shadowOf(activity);
		// choosing image with no path stored opens the file manager
		Screens.click(activity, "bg_mode");
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		shadowOf(getMainLooper()).idle();
		ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
		assertEquals("jp.galrimex.lwlib.FileManager", started.intent.getComponent().getClassName());

		// The image_path entry opens the file manager as well.
		Screens.click(activity, "image_path");
		started = shadow.getNextStartedActivityForResult();
		assertEquals("jp.galrimex.lwlib.FileManager", started.intent.getComponent().getClassName());
		// A 40x30 blue PNG with no orientation tag.
		File file = Pictures.write(folder.newFile("picked.png"), 40, 30, 0x0000ff, 0);
		// The file manager returns the chosen file in the extra Path; taking it stores image_path
		// and sets bg_mode to image.
		shadow.receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("Path", file.getPath()));
		assertEquals(file.getPath(), WallpaperTest.pref().getString("image_path", null));
		assertEquals("image", WallpaperTest.pref().getString("bg_mode", null));
		// One frame is enough for the renderer to load the image: its texture width matches the
		// file's 40.
		MyRenderer renderer = host.frames(480, 800, 1);
		jp.galrimex.lwlib.GLVertexBuffer image = ReflectionHelpers.getField(renderer, "BackGround");
		assertEquals(40, image.TexWidth);
	}

	@Test
	public void lifecycleWritesVisibilityChangedForTheEngine() throws Exception {
		Host host = new Host().attach();
		Thread thread = WallpaperTest.glThread(host);
		ActivityController<MyWallpaperSetting> controller = Robolectric.buildActivity(MyWallpaperSetting.class).setup();
		assertTrue(WallpaperTest.pref().getBoolean("VisibilityChanged", false));
		controller.pause();
		assertFalse(WallpaperTest.pref().getBoolean("VisibilityChanged", true));
		// Pausing the screen also pauses the attached engine's GL thread.
		assertTrue(ReflectionHelpers.getField(thread, "mPaused"));
		controller.stop();
		assertTrue(WallpaperTest.pref().getBoolean("VisibilityChanged", false));
		assertFalse(ReflectionHelpers.getField(thread, "mPaused"));
		// Cleared first so the assertion below shows that destroy itself writes true.
		WallpaperTest.pref().edit().putBoolean("VisibilityChanged", false).commit();
		controller.destroy();
		assertTrue(WallpaperTest.pref().getBoolean("VisibilityChanged", false));
	}
}
