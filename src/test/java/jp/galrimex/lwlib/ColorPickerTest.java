/*
 * Opens the colour picker activity with a starting colour. It checks the shown hex value, a touch
 * on the palette, and the results of its ok and ng buttons.
 */
package jp.galrimex.lwlib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerTest {

	static ColorPickerDialog open(int color) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ColorPickerDialog.class)
				.putExtra("SelectedColor", color);
		// Full setup with the colour in the SelectedColor extra, the same key the picked colour
		// comes back under.
		return Robolectric.buildActivity(ColorPickerDialog.class, intent).setup().get();
	}

	@Test
	public void aTouchPicksTheColourAndOkReturnsIt() {
		ColorPickerDialog activity = open(0xFF336699);
		TextView shown = activity.findViewById(R.id.nColor);
		// Shown without alpha, as #RRGGBB.
		assertEquals("#336699", shown.getText().toString());

		// hue from left to right, brightness from top to bottom: the middle is half-dark cyan
		View palette = activity.findViewById(R.id.colorView);
		// Laid out by hand to 360x200 so a touch maps onto a known size. x 180 is hue 180 and y
		// 100 is half brightness, so green and blue read 0x80.
		palette.layout(0, 0, 360, 200);
		long now = SystemClock.uptimeMillis();
		palette.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 180, 100, 0));
		assertEquals("#008080", shown.getText().toString());

		activity.findViewById(R.id.ok).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The picked colour comes back with full alpha.
		assertEquals(0xFF008080, shadowOf(activity).getResultIntent().getIntExtra("SelectedColor", 0));
	}

	@Test
	public void ngCancels() {
		ColorPickerDialog activity = open(0xFF336699);
		activity.findViewById(R.id.ng).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}
}
