/*
 * Drives the settings activity under Robolectric and checks what it does to the matrixsettings
 * preferences, to Settings.cfg, to toasts and to started activities. The helpers act for the user:
 * click finds a preference's row in the list and performs the item click, and confirm then presses
 * a button on the newest alert dialog. Both helpers idle the main looper so that posted work runs
 * before the checks. The tests cover dependent enabling, picking the wallpaper image with its path
 * fallback, export and import of the file, reset and the slider dialog.
 */
package privarel.matrixlivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.provider.MediaStore;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MatrixWallpaperSettingsTest {

	/**
	 * This is the file the screen stores into, so every check after a click reads the result back
	 * from here.
	 */
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
			.getSharedPreferences("matrixsettings", Context.MODE_PRIVATE);
	/**
	 * Export writes this file and import reads it; writeSettingsFile creates its parent directory
	 * before writing.
	 */
	private final File settingsFile = new File(Environment.getExternalStorageDirectory(), "TheMatrixLiveWallpaper/Settings.cfg");

	/**
	 * Each key must resolve to a preference on the screen, and the assert message names the first
	 * key that is missing.
	 */
	private static final String[] KEYS = { "backcolor", "codecolor", "wallpaper", "wallpaperopacity",
			"wallpapercodecolor", "codesize", "codemaxspeed", "codeminlength", "codemaxlength", "antialias",
			"shadow", "gradient", "touchmatrix", "showtouch", "maxtouch", "refreshinterval", "about",
			"exportprefs", "importprefs", "reset" };

	/**
	 * setup() runs create, start, resume and visible, so the preference list and the ad are laid
	 * out when this returns.
	 */
	private static MatrixWallpaperSettings open() {
		return Robolectric.buildActivity(MatrixWallpaperSettings.class).setup().get();
	}

	/** Clicks the preference's row in the screen's list, as a finger would. */
	private static void click(MatrixWallpaperSettings screen, String key) {
		ListView list = screen.getListView();
		ListAdapter adapter = list.getAdapter();
		// Matches the preference object itself, not its key, and clicks every row that holds it; a
		// key with no row clicks nothing and raises no error.
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i) == screen.findPreference(key))
				list.performItemClick(null, i, adapter.getItemId(i));
		// Click handlers may post dialogs or activity starts, and idling lets that work run before
		// the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the preference, then the confirm dialog's button. */
	private static void confirm(MatrixWallpaperSettings screen, String key, int button) {
		click(screen, key);
		// Uses the newest alert dialog, so the click on key must have opened one.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Reads the text of one child of a dialog layout; in the slider dialog, child 0 is the title
	 * and child 1 is the value.
	 */
	private static String text(LinearLayout dialogView, int child) {
		return ((TextView) dialogView.getChildAt(child)).getText().toString();
	}

	@Test
	public void screenShowsEveryPreferenceTheAdAndDependentItems() {
		// Committed before the activity is built, so the screen reads showtouch as off from the
		// start.
		prefs.edit().putBoolean("showtouch", false).commit();
		// The controller is kept so that the test can pause the screen at the end.
		ActivityController<MatrixWallpaperSettings> controller = Robolectric.buildActivity(MatrixWallpaperSettings.class).setup();
		MatrixWallpaperSettings screen = controller.get();

		for (String key : KEYS)
			assertNotNull(key, screen.findPreference(key));
		LinearLayout layout = screen.findViewById(R.id.settings_layout);
		// The ad is the last child of settings_layout, and 50 is BANNER's dp height at density 1.
		AdView ad = (AdView) layout.getChildAt(layout.getChildCount() - 1);
		// A normal screen gets the 50 dp banner.
		assertEquals(50, ad.getHeight());

		// Stored values: wallpaper off, touchmatrix on by default, showtouch off.
		assertFalse(screen.findPreference("wallpaperopacity").isEnabled());
		assertFalse(screen.findPreference("wallpapercodecolor").isEnabled());
		assertTrue(screen.findPreference("showtouch").isEnabled());
		assertFalse(screen.findPreference("maxtouch").isEnabled());

		// Ticking and unticking updates the dependent items live.
		click(screen, "showtouch");
		assertTrue(screen.findPreference("maxtouch").isEnabled());
		// Unticking touchmatrix disables maxtouch as well, even though showtouch itself stays
		// ticked.
		click(screen, "touchmatrix");
		assertFalse(screen.findPreference("showtouch").isEnabled());
		assertFalse(screen.findPreference("maxtouch").isEnabled());

		// The saved toast appears on pause, not when a value changes.
		controller.pause();
		assertEquals(screen.getString(R.string.setting_saved), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tickingWallpaperChoosesAnImageAndCancelOrUntickClearsIt() {
		MatrixWallpaperSettings screen = open();
		CheckBoxPreference wallpaper = (CheckBoxPreference) screen.findPreference("wallpaper");
		click(screen, "wallpaper");
		// The GET_CONTENT image pick arrives wrapped in a chooser, and the inner intent sits in
		// EXTRA_INTENT.
		Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
		Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());

		// For a file Uri, the path is stored as it is and is also shown as the checkbox summary.
		shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/sdcard/rain.png"))));
		assertEquals("/sdcard/rain.png", prefs.getString("wallpaperpath", null));
		assertEquals("/sdcard/rain.png", wallpaper.getSummary());
		assertTrue(screen.findPreference("wallpaperopacity").isEnabled());
		assertTrue(screen.findPreference("wallpapercodecolor").isEnabled());

		// A click on the ticked box unticks it, which empties the path and summary and disables
		// the dependent items again.
		click(screen, "wallpaper");
		assertEquals("", prefs.getString("wallpaperpath", null));
		assertEquals("", wallpaper.getSummary());
		assertFalse(screen.findPreference("wallpaperopacity").isEnabled());

		click(screen, "wallpaper");
		chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
		// A cancelled pick leaves the box unticked, and reading with a default of true shows that
		// false was actually stored.
		shadowOf(screen).receiveResult(chooser, Activity.RESULT_CANCELED, null);
		assertFalse(wallpaper.isChecked());
		assertFalse(prefs.getBoolean("wallpaper", true));
	}

	/** Serves the cursor for content://picker/..., as a picker app's provider would. */
	private static void pickerAnswers(final Cursor cursor) {
		// Registers a provider under the authority "picker", so the screen's query for the chosen
		// content Uri returns the given cursor.
		ShadowContentResolver.registerProviderInternal("picker", new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return cursor; }
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues values) { return null; }
			public int delete(Uri uri, String selection, String[] args) { return 0; }
			public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
		});
	}

	@Test
	public void chosenImageWithoutAStoredFilePathKeepsTheUriPath() {
		Uri image = Uri.parse("content://picker/images/rain.png");
		MatrixCursor noDataColumn = new MatrixCursor(new String[] { "_display_name" });
		noDataColumn.addRow(new Object[] { "rain.png" });
		// Two cursors are tried: one lacks the _data column, and one has that column but no rows.
		// In both cases the stored path falls back to the Uri's own path, /images/rain.png.
		for (Cursor cursor : new Cursor[] { noDataColumn, new MatrixCursor(new String[] { MediaStore.Images.Media.DATA }) }) {
			pickerAnswers(cursor);
			MatrixWallpaperSettings screen = open();
			click(screen, "wallpaper");
			Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
			shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(image));
			assertEquals("/images/rain.png", prefs.getString("wallpaperpath", null));
			// Cleared between rounds so that the second round cannot pass on the path stored by
			// the first.
			prefs.edit().clear().commit();
		}
	}

	@Test
	public void exportWritesEveryStoredValueAfterYes() throws Exception {
		// One value of each type the export writes: Integer, String and Boolean.
		prefs.edit().putInt("maxtouch", 7).putString("codecolor", "2").putBoolean("shadow", true).commit();
		MatrixWallpaperSettings screen = open();
		// Answering no leaves the file absent, which shows the write happens only after yes.
		confirm(screen, "exportprefs", DialogInterface.BUTTON_NEGATIVE);
		assertFalse(settingsFile.exists());

		confirm(screen, "exportprefs", DialogInterface.BUTTON_POSITIVE);
		List<String> lines = Files.readAllLines(settingsFile.toPath());
		// Each stored value becomes one line of the form key;value;Type, so the line count equals
		// the number of stored entries.
		assertEquals(prefs.getAll().size(), lines.size());
		assertTrue(lines.contains("maxtouch;7;Integer"));
		assertTrue(lines.contains("codecolor;2;String"));
		assertTrue(lines.contains("shadow;true;Boolean"));
		// The success toast ends with the file's path.
		assertEquals(screen.getString(R.string.setting_exportprefs_ok) + settingsFile.getPath(), ShadowToast.getTextOfLatestToast());
	}

	private void writeSettingsFile(String text) throws Exception {
		// The directory must exist before FileWriter can create the file in it.
		settingsFile.getParentFile().mkdirs();
		try (FileWriter out = new FileWriter(settingsFile)) {
			out.write(text);
		}
	}

	@Test
	public void importReplacesTheStoredValuesAndClosesTheScreen() throws Exception {
		prefs.edit().putInt("codesize", 20).commit();
		MatrixWallpaperSettings screen = open();
		// With no Settings.cfg present, codesize stays at 20, yet the screen still finishes.
		confirm(screen, "importprefs", DialogInterface.BUTTON_POSITIVE);
		assertEquals(20, prefs.getInt("codesize", 0));
		assertTrue(screen.isFinishing());

		writeSettingsFile("maxtouch;9;Integer\ncodecolor;3;String\nwallpaper;true;Boolean\n");
		screen = open();
		confirm(screen, "importprefs", DialogInterface.BUTTON_POSITIVE);
		assertEquals(9, prefs.getInt("maxtouch", 0));
		assertEquals("3", prefs.getString("codecolor", null));
		assertTrue(prefs.getBoolean("wallpaper", false));
		// Import replaces every value rather than merging, so codesize, which is absent from the
		// file, is removed.
		assertFalse(prefs.contains("codesize"));
		// The import opened no image chooser.
		assertNull(shadowOf(screen).getNextStartedActivityForResult());
		assertEquals(screen.getString(R.string.setting_importprefs_ok), ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());

		// A malformed line fails the whole import and keeps the stored values.
		writeSettingsFile("codesize;12;Integer\nmaxtouch;9\n");
		confirm(open(), "importprefs", DialogInterface.BUTTON_POSITIVE);
		// startsWith allows detail to follow the fixed error message.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(screen.getString(R.string.setting_importprefs_error)));
		assertEquals(9, prefs.getInt("maxtouch", 0));
		assertEquals("3", prefs.getString("codecolor", null));
		assertFalse(prefs.contains("codesize"));
	}

	@Test
	public void resetClearsTheSettingsAndReloadsTheWallpaper() {
		// Cleared first so that the assert proves the reset set this static flag, which the
		// running wallpaper reads and clears when it reloads.
		MatrixWallpaper.reset = false;
		prefs.edit().putInt("codesize", 20).commit();
		MatrixWallpaperSettings screen = open();
		confirm(screen, "reset", DialogInterface.BUTTON_POSITIVE);
		// Reset empties the whole preferences file and then finishes the screen.
		assertTrue(prefs.getAll().isEmpty());
		assertTrue(MatrixWallpaper.reset);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void sliderDialogStoresTheValueOnOkOnly() {
		prefs.edit().putInt("codesize", 20).commit();
		MatrixWallpaperSettings screen = open();
		click(screen, "codesize");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		LinearLayout view = (LinearLayout) shadowOf(dialog).getView();
		assertEquals("Size of the characters", text(view, 0));
		assertEquals("20 px", text(view, 1));
		// codesize runs from 6 to 40.
		SeekBar bar = (SeekBar) view.getChildAt(2);
		// codesize runs from 6 to 40 on a bar from 0 to 34, with progress equal to value minus 6.
		// So 20 sits at progress 14, and progress 4 shows 4 + 6 = 10 px.
		assertEquals(34, bar.getMax());
		assertEquals(14, bar.getProgress());
		bar.setProgress(4);
		assertEquals("10 px", text(view, 1));
		// Cancel discards the moved slider, so the stored 20 stays, and the next dialog opens at
		// 20 again.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(20, prefs.getInt("codesize", 0));

		click(screen, "codesize");
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		view = (LinearLayout) shadowOf(dialog).getView();
		assertEquals("20 px", text(view, 1));
		((SeekBar) view.getChildAt(2)).setProgress(4);
		// OK stores the value shown, which is 10.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(10, prefs.getInt("codesize", 0));
	}
}
