/*
 * Drives the About screen under Robolectric and checks its window icon, version text and ad banner
 * height for each screen size qualifier. The first test reaches the screen as a user does: it
 * fires the settings screen's "about" preference and starts About from the intent that screen
 * launched. The second test starts About directly. Both tests read the banner through the ad
 * helper, which also checks that the banner is pinned to the bottom of the layout.
 */
package privarel.matrixlivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	/**
	 * The banner must be the last child of about_layout, because any view added after it would
	 * fail the cast to AdView.
	 */
	private static AdView ad(About about) {
		RelativeLayout layout = about.findViewById(R.id.about_layout);
		AdView ad = (AdView) layout.getChildAt(layout.getChildCount() - 1);
		// Pinned to the bottom.
		assertEquals(layout.getHeight(), ad.getBottom());
		return ad;
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void settingsOpenAboutWithIconVersionAndLeaderboard() {
		MatrixWallpaperSettings screen = Robolectric.buildActivity(MatrixWallpaperSettings.class).setup().get();
		screen.findPreference("about").getOnPreferenceClickListener().onPreferenceClick(screen.findPreference("about"));
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(new ComponentName(screen, About.class), intent.getComponent());

		About about = Robolectric.buildActivity(About.class, intent).setup().get();
		// Drains pending main-looper work so that the window icon and version text are in place
		// before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(((ImageView) about.getWindow().findViewById(com.android.internal.R.id.left_icon)).getDrawable());
		assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.Version)).getText().toString());
		// 90 is the dp height of AdSize.LEADERBOARD, and the banner measures dp times density, so
		// this check holds only at density 1.
		assertEquals(90, ad(about).getHeight());
	}

	@Test
	@Config(qualifiers = "large")
	public void largeScreensGetAFullBanner() {
		About about = Robolectric.buildActivity(About.class).setup().get();
		// 60 is the dp height of FULL_BANNER, which the large qualifier is expected to select.
		assertEquals(60, ad(about).getHeight());
	}
}
