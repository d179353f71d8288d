package privarel.matrixlivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/** Reads the pixels of the frames that the engine draws, hosted as the start hosts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MatrixWallpaperTest {

	private static final int W = 480, H = 800;
	// codesize 12 on a 480x800 screen gives 18 px columns; 6 more columns scroll.
	private static final int CHARSIZE = 18, SCROLL = CHARSIZE * 6;

	private final Bitmap frame = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
			.getSharedPreferences("matrixsettings", Context.MODE_PRIVATE);

	/** Solid colours only: no antialias, shadow or gradient. */
	private SharedPreferences.Editor plain(String backColor, String codeColor) {
		return prefs.edit().putString("backcolor", backColor).putString("codecolor", codeColor)
				.putBoolean("antialias", false).putBoolean("shadow", false).putBoolean("gradient", false);
	}

	/** Hosts the engine as the start does, drawing into frame. */
	private WallpaperService.Engine start() {
		try {
			return Preview.start(frame);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static void idle(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	private int count(int color, int left, int top, int right, int bottom) {
		int n = 0;
		for (int x = Math.max(0, left); x < Math.min(W, right); x++)
			for (int y = Math.max(0, top); y < Math.min(H, bottom); y++)
				if (frame.getPixel(x, y) == color)
					n++;
		return n;
	}

	private int count(int color) {
		return count(color, 0, 0, W, H);
	}

	@Test
	public void visibleEngineDrawsCodeEveryRefreshIntervalUntilHidden() {
		plain("1", "0").putInt("refreshinterval", 100).commit();
		WallpaperService.Engine engine = start();
		idle(2000);
		assertTrue(count(Color.BLUE) > W * H / 2);
		assertTrue(count(Color.GREEN) > 500);
		assertTrue(count(Color.WHITE) > 50);

		frame.eraseColor(Color.TRANSPARENT);
		idle(50);
		assertEquals(W * H, count(Color.TRANSPARENT));
		idle(60);
		assertEquals(0, count(Color.TRANSPARENT));

		engine.onVisibilityChanged(false);
		frame.eraseColor(Color.TRANSPARENT);
		idle(1000);
		assertEquals(W * H, count(Color.TRANSPARENT));
	}

	private static void touch(WallpaperService.Engine engine, int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		engine.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** Pixels around (x, y) that neither the black background nor red or white code can give. */
	private int iconPixels(int x, int y) {
		int l = x - 40, t = y - 40, r = x + 40, b = y + 40;
		return 80 * 80 - count(Color.BLACK, l, t, r, b) - count(Color.RED, l, t, r, b) - count(Color.WHITE, l, t, r, b);
	}

	@Test
	public void touchesMoveTheColumnHeadAndDrawAFadingTrail() {
		plain("7", "2").commit();
		WallpaperService.Engine engine = start();
		idle(500);
		int x = 13 * CHARSIZE + 5;
		touch(engine, MotionEvent.ACTION_DOWN, x, 700);
		touch(engine, MotionEvent.ACTION_MOVE, x, 700);
		touch(engine, MotionEvent.ACTION_MOVE, x, 700);
		idle(40);
		// The newest of two points is drawn at alpha 127: white tinted red gives half red.
		assertTrue(count(Color.rgb(127, 0, 0), x - 40, 660, x + 40, 740) > 3000);

		// The head of column 13 follows the finger up to row 300 / 18: nothing stays below it.
		touch(engine, MotionEvent.ACTION_MOVE, x, 300);
		idle(40);
		int column = 13 * CHARSIZE;
		assertEquals(0, count(Color.RED, column, 340, column + CHARSIZE, 600));
		assertTrue(count(Color.RED, column, 300 - 8 * CHARSIZE, column + CHARSIZE, 310) > 0);

		touch(engine, MotionEvent.ACTION_UP, x, 300);
		idle(400);
		assertEquals(0, iconPixels(x, 300));
		assertEquals(0, iconPixels(x, 700));
	}

	@Test
	public void touchesDrawNoIconWithShowtouchOffAndNothingWithTouchmatrixOff() {
		plain("7", "2").putBoolean("showtouch", false).commit();
		WallpaperService.Engine engine = start();
		idle(500);
		int x = 13 * CHARSIZE + 5;
		touch(engine, MotionEvent.ACTION_DOWN, x, 400);
		for (int i = 0; i < 3; i++)
			touch(engine, MotionEvent.ACTION_MOVE, x, 400);
		idle(40);
		assertEquals(0, iconPixels(x, 400));

		engine.onVisibilityChanged(false);
		prefs.edit().putBoolean("showtouch", true).putBoolean("touchmatrix", false).commit();
		engine = start();
		idle(500);
		touch(engine, MotionEvent.ACTION_DOWN, x, 400);
		for (int i = 0; i < 3; i++)
			touch(engine, MotionEvent.ACTION_MOVE, x, 400);
		idle(40);
		assertEquals(0, iconPixels(x, 400));
	}

	/** Writes a 696x800 PNG (the screen plus both scroll margins) whose left half is left, the rest right. */
	private String image(int left, int right) throws Exception {
		Bitmap image = Bitmap.createBitmap(W + 2 * SCROLL, H, Bitmap.Config.ARGB_8888);
		image.eraseColor(right);
		for (int x = 0; x < image.getWidth() / 2; x++)
			for (int y = 0; y < H; y++)
				image.setPixel(x, y, left);
		File file = File.createTempFile("background", ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}

	/** Pixels in the first code-free line, above the glyphs of the second row. */
	private int topLine(int color, int left, int right) {
		return count(color, left, 5, right, 7);
	}

	/** Per pixel column, the number of pixels that are not the background. */
	private int[] codeProfile(int background) {
		int[] profile = new int[W];
		for (int x = 0; x < W; x++)
			for (int y = 0; y < H; y++)
				if (frame.getPixel(x, y) != background)
					profile[x]++;
		return profile;
	}

	@Test
	public void scrollingShiftsTheCodeAndTwiceThatTheImage() throws Exception {
		plain("7", "0").putInt("codemaxspeed", 1).commit();
		WallpaperService.Engine engine = start();
		idle(3000);
		engine.onVisibilityChanged(false);
		engine.onOffsetsChanged(0, 0, 0.5f, 0, 0, 0);
		int[] before = codeProfile(Color.BLACK);
		engine.onOffsetsChanged(1, 0, 0.5f, 0, 0, 0);
		int[] after = codeProfile(Color.BLACK);
		// The shift that best lays the columns of the code over those before it.
		int best = -1;
		double bestError = Double.MAX_VALUE;
		for (int shift = 0; shift <= 2 * SCROLL; shift++) {
			double error = 0;
			for (int x = 0; x < W - shift; x++)
				error += Math.abs(after[x] - before[x + shift]);
			if (error / (W - shift) < bestError) {
				bestError = error / (W - shift);
				best = shift;
			}
		}
		assertEquals(SCROLL, best);

		int red = Color.RED, blue = Color.BLUE;
		prefs.edit().putBoolean("wallpaper", true).putString("wallpaperpath", image(red, blue)).commit();
		engine.onOffsetsChanged(0, 0, 0.5f, 0, 0, 0);
		assertEquals(2 * 340, topLine(red, 0, 340));
		assertEquals(2 * 130, topLine(blue, 350, W));
		engine.onOffsetsChanged(1, 0, 0.5f, 0, 0, 0);
		assertEquals(2 * 120, topLine(red, 0, 120));
		assertEquals(2 * 340, topLine(blue, 140, W));

		// codesize 20 gives 26 px columns: the image is fitted to the new scroll range, so it
		// still reaches the right edge.
		prefs.edit().putInt("codesize", 20).commit();
		frame.eraseColor(Color.TRANSPARENT);
		engine.onOffsetsChanged(1, 0, 0.5f, 0, 0, 0);
		assertEquals(2 * 80, topLine(red, 0, 80));
		assertEquals(2 * 390, topLine(blue, 90, W));
	}

	@Test
	public void backgroundImageIsBlendedOverTheBackColourAndTinted() throws Exception {
		int color = Color.rgb(200, 100, 50);
		plain("7", "0").putBoolean("wallpaper", true).putString("wallpaperpath", image(color, color))
				.putInt("wallpaperopacity", 50).commit();
		start();
		idle(100);
		assertEquals(2 * W, topLine(Color.rgb(100, 50, 25), 0, W));

		prefs.edit().putBoolean("wallpapercodecolor", true).commit();
		idle(100);
		assertEquals(2 * W, topLine(Color.rgb(0, 50, 0), 0, W));

		prefs.edit().putString("wallpaperpath", "/no/such/image.png").commit();
		idle(100);
		assertEquals(2 * W, topLine(Color.BLACK, 0, W));

		File text = File.createTempFile("notanimage", ".png");
		try (FileOutputStream out = new FileOutputStream(text)) {
			out.write("not an image".getBytes());
		}
		prefs.edit().putString("wallpaperpath", text.getPath()).commit();
		idle(100);
		assertEquals(2 * W, topLine(Color.BLACK, 0, W));
	}

	@Test
	public void settingsChangeTheRunningWallpaperAndResetReloadsThem() {
		plain("7", "0").commit();
		start();
		idle(1000);
		assertTrue(count(Color.GREEN) > 500);

		prefs.edit().putString("codecolor", "2").commit();
		idle(1000);
		assertEquals(0, count(Color.GREEN));
		assertTrue(count(Color.RED) > 500);

		// A reload starts every column above the screen again: the next frame has no code.
		MatrixWallpaper.reset = true;
		idle(40);
		assertFalse(MatrixWallpaper.reset);
		assertEquals(W * H, count(Color.BLACK));
	}
}
