package privarel.matrixlivewallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.android.internal.view.BaseSurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/**
 * The start: plays the part of Android that binds a live wallpaper to a surface, lets the
 * wallpaper draw for two seconds and writes the last frame to target/preview.png.
 * Run it with {@code mvn -q test -Dtest=Preview}; the default test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Preview {

	/** Creates the wallpaper's engine, binds it to a surface that draws into frame and shows it. */
	static WallpaperService.Engine start(final Bitmap frame) throws Exception {
		MatrixWallpaper service = Robolectric.setupService(MatrixWallpaper.class);
		WallpaperService.Engine engine = service.onCreateEngine();
		SurfaceHolder holder = engine.getSurfaceHolder();
		((Rect) field(BaseSurfaceHolder.class, "mSurfaceFrame").get(holder)).set(0, 0, frame.getWidth(), frame.getHeight());
		field(WallpaperService.Engine.class, "mDrawingAllowed").set(engine, true);
		// Robolectric's Surface gives no canvas: this one draws into the frame.
		field(BaseSurfaceHolder.class, "mSurface").set(holder, new Surface() {
			@Override
			public Canvas lockCanvas(Rect dirty) {
				return new Canvas(frame);
			}

			@Override
			public void unlockCanvasAndPost(Canvas canvas) {
			}

			@Override
			public boolean isValid() {
				return true;
			}
		});
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, frame.getWidth(), frame.getHeight());
		engine.onVisibilityChanged(true);
		return engine;
	}

	private static Field field(Class<?> type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	@Test
	public void preview() throws Exception {
		Bitmap frame = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		start(frame);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		File png = new File("target/preview.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			frame.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Preview written to " + png.getAbsolutePath());
	}
}
