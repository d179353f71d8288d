package privarel.matrixlivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.widget.LinearLayout;


import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MatrixWallpaperSettingsTest {

	private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
			.getSharedPreferences("matrixsettings", Context.MODE_PRIVATE);

	private static final String[] KEYS = { "backcolor", "codecolor", "wallpaper", "wallpaperopacity",
			"wallpapercodecolor", "codesize", "codemaxspeed", "codeminlength", "codemaxlength", "antialias",
			"shadow", "gradient", "touchmatrix", "showtouch", "maxtouch", "refreshinterval", "about",
			"exportprefs", "importprefs", "reset" };

	@Test
	public void screenShowsEveryPreferenceTheAdAndDependentItems() {
		prefs.edit().putBoolean("showtouch", false).commit();
		ActivityController<MatrixWallpaperSettings> controller = Robolectric.buildActivity(MatrixWallpaperSettings.class).setup();
		MatrixWallpaperSettings screen = controller.get();

		for (String key : KEYS)
			assertNotNull(key, screen.findPreference(key));
		LinearLayout layout = (LinearLayout) screen.findViewById(R.id.settings_layout);
		assertTrue(layout.getChildAt(layout.getChildCount() - 1) instanceof AdView);

		// Stored values: wallpaper off, touchmatrix on by default, showtouch off.
		assertFalse(screen.findPreference("wallpaperopacity").isEnabled());
		assertFalse(screen.findPreference("wallpapercodecolor").isEnabled());
		assertTrue(screen.findPreference("showtouch").isEnabled());
		assertFalse(screen.findPreference("maxtouch").isEnabled());

		// Ticking and unticking updates the dependent items live.
		((CheckBoxPreference) screen.findPreference("showtouch")).setChecked(true);
		assertTrue(screen.findPreference("maxtouch").isEnabled());
		((CheckBoxPreference) screen.findPreference("touchmatrix")).setChecked(false);
		assertFalse(screen.findPreference("showtouch").isEnabled());
		assertFalse(screen.findPreference("maxtouch").isEnabled());

		controller.pause();
		assertEquals(screen.getString(R.string.setting_saved), ShadowToast.getTextOfLatestToast());
	}
}
