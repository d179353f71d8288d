package privarel.matrixlivewallpaper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

/**
 * Helpers shared by the settings screen and About.
 */
public class Utility {

	/** The versionName of this package, or "" when the package manager does not know it. */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** The screen's size class, one of Configuration.SCREENLAYOUT_SIZE_SMALL .. _XLARGE. */
	public static int getScreenLayout(Context context) {
		return context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	}
}
