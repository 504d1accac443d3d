/*
 * Tap helpers for tests: click looks up a preference by key among the root screen's list items and
 * fires the screen's item click at that position; find searches a view tree depth-first, each
 * parent before its children.
 */
package jp.galrimex.bullet;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/** Does on the settings screen what a user's tap does. */
public class Screens {
	public static void click(PreferenceActivity activity, String key) {
		PreferenceScreen screen = activity.getPreferenceScreen();
		ListAdapter adapter = screen.getRootAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
				screen.onItemClick(activity.getListView(), null, i, i);
				// Idles the main looper so a dialog or started activity the click posts is in
				// place when click returns.
				shadowOf(getMainLooper()).idle();
				return;
			}
		}
		// Only the root screen's items are searched; a key not found there fails the test.
		throw new AssertionError("no preference " + key);
	}

	/** The first view of that type in the tree, or null. */
	public static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
