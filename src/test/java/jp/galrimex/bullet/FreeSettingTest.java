/*
 * Checks the free build's settings screen: tapping a locked entry shows the purchase dialog
 * instead of its own editor, its negative button starts nothing, its positive button starts a view
 * intent for the paid package, and the mode entry locks only once trial_end is stored.
 */
package jp.galrimex.bullet;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.LinearLayout;

import com.google.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

@RunWith(FreeRunner.class)
public class FreeSettingTest {

	static AlertDialog purchase() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Null when no dialog has shown, the last one is closed, or its title is not the purchase
		// one, so assertNull means no purchase dialog is up.
		return dialog != null && dialog.isShowing() && "Paid version".equals(shadowOf(dialog).getTitle())
				? dialog : null;
	}

	@Test
	public void lockedEntriesOpenThePurchaseDialogAndTheAdShows() throws Exception {
		MyWallpaperSetting activity = SettingTest.open();
		LinearLayout layout = activity.findViewById(R.id.layout);
		assertTrue(layout.getChildAt(0) instanceof AdView);

		Screens.click(activity, "element_count");
		AlertDialog dialog = purchase();
		assertNotNull(dialog);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs the main looper so the dismissal has taken effect before isShowing and the started
		// activity are checked.
		shadowOf(getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());

		Screens.click(activity, "bg_mode");
		dialog = purchase();
		assertNotNull(dialog);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=jp.galrimex.bullet_paid", market.getDataString());
	}

	@Test
	public void modeStaysOpenUntilTheTrialEnds() throws Exception {
		MyWallpaperSetting activity = SettingTest.open();
		Screens.click(activity, "mode");
		assertNull(purchase());

		WallpaperTest.pref().edit().putBoolean("trial_end", true).commit();
		// The screen is opened again so the click is handled with trial_end already stored.
		activity = SettingTest.open();
		Screens.click(activity, "mode");
		assertNotNull(purchase());
	}
}
