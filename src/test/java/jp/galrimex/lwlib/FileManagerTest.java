/*
 * Runs the image file browser against pictures written to Robolectric's external storage. These
 * are an EXIF-turned JPEG in an older folder, a PNG and a text file in a newer folder, and a
 * hidden folder. Opening the activity first scans for image folders behind a progress dialog.
 * Picking a folder lists its images, with thumbnails loaded on a background thread, and picking an
 * image returns its path. Activities are built through open so the @After step destroys each one,
 * and background work is awaited with await, which idles the main looper between polls.
 */
package jp.galrimex.lwlib;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.galrimex.bullet.Pictures;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {
	File older;
	File newer;

	@Before
	public void pictures() throws Exception {
		// the folder scan and the thumbnail cache live as long as the process
		ReflectionHelpers.setStaticField(FileManager.class, "ImageFolderList", null);
		// A fresh array of CACHE_COUNT_MAX empty slots, so no thumbnail from an earlier test is
		// found.
		ReflectionHelpers.setStaticField(FileManager.class, "Cache", new FileManager.Thumbnail[FileManager.CACHE_COUNT_MAX]);
		File storage = Environment.getExternalStorageDirectory();
		older = Pictures.write(new File(storage, "DCIM/trip/turned.jpg"), 200, 100, 0x00ff00, 6);
		// Set back so that the trip folder sorts after home in the newest-first scan.
		older.setLastModified(1_000_000_000_000L);
		newer = Pictures.write(new File(storage, "Pictures/home/b.png"), 40, 30, 0x0000ff, 0);
		// Under a dot folder, which the scan must skip; that is why it finds two folders.
		Pictures.write(new File(storage, "Pictures/.hidden/c.png"), 10, 10, 0xff0000, 0);
		new File(storage, "Pictures/home/notes.txt").createNewFile();
	}

	/**
	 * Every controller built by open, kept so that close can destroy them all.
	 */
	final List<ActivityController<FileManager>> opened = new ArrayList<>();

	FileManager open() {
		opened.add(Robolectric.buildActivity(FileManager.class).setup());
		return opened.get(opened.size() - 1).get();
	}

	@After
	public void close() {
		// ends their image load threads
		opened.forEach(ActivityController::destroy);
	}

	/**
	 * Polls up to 500 times with 10 ms sleeps, about 5 seconds. It idles the main looper each
	 * round so results posted from background threads are delivered, and the final assert fails
	 * the test if the condition never held.
	 */
	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	static GridView grid(FileManager activity) {
		return activity.findViewById(R.id.grid_view);
	}

	static String directory(FileManager activity) {
		return ((TextView) activity.findViewById(R.id.directory)).getText().toString();
	}

	FileManager scanned() throws InterruptedException {
		FileManager activity = open();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		// Two folders, home and trip; the .hidden one is left out.
		await(() -> grid(activity).getAdapter() != null && grid(activity).getAdapter().getCount() == 2);
		// The progress dialog is dismissed once the scan's list is in place.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		return activity;
	}

	@Test
	public void firstOpenScansForImageFoldersNewestFirst() throws Exception {
		FileManager activity = scanned();
		View first = grid(activity).getAdapter().getView(0, null, grid(activity));
		assertEquals("home", ((TextView) first.findViewById(R.id.name)).getText().toString());
		// The top-level folder list hides the toolbar.
		assertEquals(View.GONE, activity.findViewById(R.id.toolbar).getVisibility());

		// its image load thread ends with it, even while a loaded thumbnail waits for the screen
		ReflectionHelpers.setStaticField(FileManager.class, "Cache", new FileManager.Thumbnail[FileManager.CACHE_COUNT_MAX]);
		grid(activity).getAdapter().getView(0, null, grid(activity));
		grid(activity).getAdapter().getView(1, null, grid(activity));
		List<?> queued = ReflectionHelpers.getField(activity, "LoadList");
		// Sleeps without idling the main looper, so what the load thread posts stays queued while
		// the activity is destroyed.
		for (int i = 0; i < 500 && (activity.LoadImageView == null || !queued.isEmpty()); i++) {
			Thread.sleep(10);
		}
		// Removed from opened, so close does not destroy it a second time.
		opened.remove(0).destroy();
		// No live thread may still be running code of a FileManager inner class.
		await(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> Arrays.stream(stack)
				.anyMatch(frame -> frame.getClassName().startsWith(FileManager.class.getName() + "$"))));
	}

	@Test
	public void cancellingTheScanListsTheRoot() throws Exception {
		FileManager activity = open();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// Cancelling the scan falls back to browsing the storage root, with the toolbar shown.
		progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals("/", directory(activity));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar).getVisibility());
	}

	@Test
	public void aFolderOpensToItsImagesWithTurnedThumbnailsAndIsRemembered() throws Exception {
		FileManager activity = scanned();
		// Position 1 is the trip folder, which sorts second.
		grid(activity).performItemClick(null, 1, 1);
		String folder = older.getParent();
		assertEquals(folder, directory(activity));
		assertEquals(1, grid(activity).getAdapter().getCount());

		ImageView thumbnail = grid(activity).getAdapter().getView(0, null, grid(activity)).findViewById(R.id.image);
		// The drawable's bitmap is filled in once the background load has been delivered.
		await(() -> ((BitmapDrawable) thumbnail.getDrawable()).getBitmap() != null);
		BitmapDrawable drawable = (BitmapDrawable) thumbnail.getDrawable();
		assertTrue("EXIF 6 stands the picture up", drawable.getBitmap().getHeight() > drawable.getBitmap().getWidth());
		// The loaded thumbnail is also cached under the file's path.
		assertNotNull(activity.GetCache(older.getPath()));

		// The shown image's path is saved, and a new FileManager opens straight into its folder.
		assertEquals(older.getPath(), PreferenceManager.getDefaultSharedPreferences(
				RuntimeEnvironment.getApplication()).getString("image_manager_path", null));
		FileManager again = open();
		assertEquals(folder, directory(again));
	}

	@Test
	public void pickingAnImageReturnsItsPathAndBackReturnsToTheScan() throws Exception {
		FileManager activity = scanned();
		// Position 0 is home; the back button returns from it to the scan list.
		grid(activity).performItemClick(null, 0, 0);
		activity.findViewById(R.id.back).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.toolbar).getVisibility());
		await(() -> grid(activity).getAdapter().getCount() == 2);

		grid(activity).performItemClick(null, 0, 0);
		// The back key does the same and reports the key as handled.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(View.GONE, activity.findViewById(R.id.toolbar).getVisibility());
		await(() -> grid(activity).getAdapter().getCount() == 2);

		grid(activity).performItemClick(null, 0, 0);
		// The first click enters home and the second picks its first entry, b.png.
		grid(activity).performItemClick(null, 0, 0);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(newer.getPath(), shadowOf(activity).getResultIntent().getStringExtra("Path"));
	}

	@Test
	public void entriesOfOneDateCompareEqualBothWays() {
		// Built without setup, only to create instances of its inner classes.
		FileManager activity = Robolectric.buildActivity(FileManager.class).get();
		FileManager.IMAGE_FOLDER one = activity.new IMAGE_FOLDER();
		FileManager.IMAGE_FOLDER other = activity.new IMAGE_FOLDER();
		one.ImageDate = other.ImageDate = older.lastModified();
		// Equal dates must give 0 in both orders. Anything else breaks the Comparator contract,
		// which List.sort may reject with an IllegalArgumentException.
		assertEquals(0, new FileManager.ImageFolderComparator().compare(one, other));
		assertEquals(0, new FileManager.ImageFolderComparator().compare(other, one));

		// the scan lists each folder at index 0
		FileManager.FILE_PARAM first = activity.new FILE_PARAM();
		FileManager.FILE_PARAM second = activity.new FILE_PARAM();
		first.SetParam("/a/1.png", "a", 0, FileManager.FILE_TYPE_FOLDER, older.lastModified());
		second.SetParam("/b/2.png", "b", 0, FileManager.FILE_TYPE_FOLDER, older.lastModified());
		// Same type and date with different paths and names: DataComparator must still give 0 both
		// ways.
		assertEquals(0, new FileManager.DataComparator().compare(first, second));
		assertEquals(0, new FileManager.DataComparator().compare(second, first));
	}
}
