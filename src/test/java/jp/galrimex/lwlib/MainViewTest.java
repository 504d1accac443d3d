/*
 * Checks the paid build's launcher, which shows no menu. It goes straight to the live wallpaper
 * picker or to the settings, depending on whether the wallpaper is active. When no activity can
 * take the picker intent, it shows a failure dialog instead.
 */
package jp.galrimex.lwlib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;

import jp.galrimex.bullet.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainViewTest {

	@Test
	public void inactiveOpensThePickerForThisWallpaperAndItsResultFinishes() {
		MainView activity = Robolectric.buildActivity(MainView.class).setup().get();
		Intent picker = shadowOf(activity).getNextStartedActivity();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
		// The component is the paid package's own wallpaper service.
		assertEquals(new ComponentName("jp.galrimex.bullet", "jp.galrimex.bullet.MyWallpaperService"),
				picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
		assertFalse(activity.isFinishing());
		// The picker's result finishes the launcher.
		shadowOf(activity).receiveResult(picker, 0, null);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void activeOpensTheSettings() throws Exception {
		// Makes the wallpaper count as active before the launcher starts.
		Host.activate();
		MainView activity = Robolectric.buildActivity(MainView.class).setup().get();
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(new ComponentName("jp.galrimex.bullet", "jp.galrimex.bullet.MyWallpaperSetting"),
				settings.getComponent());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withNoPickerAtAllTheFailureDialogStaysUntilItsCancel() {
		// With activity checks on, Robolectric throws ActivityNotFoundException for an intent that
		// no activity resolves, so launching the picker fails.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		MainView activity = Robolectric.buildActivity(MainView.class).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("open faild", shadowOf(dialog).getTitle());
		// The launcher keeps running while the dialog is up.
		assertFalse(activity.isFinishing());
		// Its negative button closes it, and the activity finishes once the looper runs.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
