/*
 * Checks the free build's launcher menu under FreeRunner. The menu's Set wallpaper and settings
 * entries are greyed by whether the wallpaper is active, a banner fills the ad slot, and each
 * entry opens its target. Unlike the paid build, the picker's result refreshes the menu instead of
 * finishing the activity.
 */
package jp.galrimex.lwlib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdView;

import jp.galrimex.bullet.FreeRunner;
import jp.galrimex.bullet.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(FreeRunner.class)
public class FreeMainViewTest {
	/**
	 * Text colour of an entry that is unavailable.
	 */
	static final int GREY = 0xffa0a0a0;

	static TextView text(Dialog menu, int id) {
		return menu.findViewById(id);
	}

	@Test
	public void menuGreysWhatIsUnavailableShowsTheAdAndFollowsThePicker() throws Exception {
		MainView activity = Robolectric.buildActivity(MainView.class).setup().get();
		Dialog menu = ShadowDialog.getLatestDialog();
		assertEquals("Set wallpaper", text(menu, R.id.text0).getText().toString());
		// Settings is greyed while the wallpaper is inactive, and Set wallpaper is not.
		assertEquals(GREY, text(menu, R.id.text1).getCurrentTextColor());
		assertNotEquals(GREY, text(menu, R.id.text0).getCurrentTextColor());
		assertTrue(((LinearLayout) menu.findViewById(R.id.ad)).getChildAt(0) instanceof AdView);

		// settings while inactive opens the picker too
		text(menu, R.id.text1).performClick();
		Intent picker = shadowOf(activity).getNextStartedActivity();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
		// The component is the free package's wallpaper service.
		assertEquals(new ComponentName("jp.galrimex.bullet_free", "jp.galrimex.bullet.MyWallpaperService"),
				picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

		// With the wallpaper made active, the returned picker result must redraw the menu with the
		// greys swapped and leave the activity open.
		Host.activate();
		shadowOf(activity).receiveResult(picker, 0, null);
		assertFalse(activity.isFinishing());
		assertEquals(GREY, text(menu, R.id.text0).getCurrentTextColor());
		assertNotEquals(GREY, text(menu, R.id.text1).getCurrentTextColor());

		text(menu, R.id.text0).performClick();
		// Set wallpaper while active only shows a toast.
		assertEquals("This wallpaper is already set.", ShadowToast.getTextOfLatestToast());
		text(menu, R.id.text1).performClick();
		assertEquals(new ComponentName("jp.galrimex.bullet_free", "jp.galrimex.bullet.MyWallpaperSetting"),
				shadowOf(activity).getNextStartedActivity().getComponent());
		// Opening settings also finishes the menu activity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backOnTheMenuFinishes() {
		MainView activity = Robolectric.buildActivity(MainView.class).setup().get();
		// Cancelling the menu dialog finishes the activity once the main looper runs.
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
