/*
 * Renders the wallpaper and its settings screen to PNG files rather than asserting anything.
 * preview starts the engine at 720x1280, lets five 40 ms frame periods pass and saves the last
 * frame. settings finds the settings activity the way the system does, through the wallpaper
 * service's meta-data, then draws its window. Both write through save into target/preview.
 */
package com.brivetro.watchsquare;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the wallpaper as Android does and saves what it draws. Only the host's part is played
 * here: the surface (ShadowSurfaceHolder) and the engine callbacks Android makes.
 * Run it with: mvn test -Dtest=WallpaperPreview
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowSurfaceHolder.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperPreview {
	
	@Test
	public void preview() throws Exception {
		ClockScreen service = Robolectric.buildService(ClockScreen.class).create().get();
		WallpaperService.Engine engine = service.onCreateEngine();
		// A fixed 720x1280, matching the xhdpi config, rather than a size read from the display.
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBX_8888, 720, 1280);
		engine.onVisibilityChanged(true);
		// 200 ms of looper time lets several frames draw, so the saved frame follows the first
		// setup.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		save(ShadowSurfaceHolder.frame, "wallpaper.png");
		// Hiding stops the frame posts before the test ends.
		engine.onVisibilityChanged(false);
	}
	
	/** Opens the settings screen as the picker does: the activity that the wallpaper's meta-data names. */
	@Test
	@Config(qualifiers = "w360dp-h1350dp-hdpi")
	public void settings() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// SERVICE_INTERFACE is the action wallpaper services declare; limiting the query to this
		// package finds this app's wallpaper.
		Intent intent = new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(context.getPackageName());
		// get(0) needs at least one match; GET_META_DATA lets WallpaperInfo read the wallpaper XML
		// that names the settings activity.
		ResolveInfo service = context.getPackageManager().queryIntentServices(intent, PackageManager.GET_META_DATA).get(0);
		WallpaperInfo info = new WallpaperInfo(context, service);
		// setup() creates, starts, resumes and shows the activity, so its window is laid out and
		// has a size.
		Activity activity = Robolectric.buildActivity(Class.forName(info.getSettingsActivity()).asSubclass(Activity.class)).setup().get();
		View root = activity.getWindow().getDecorView();
		// The tall 1350 dp hdpi config gives a window about 2025 px high, so the whole list fits.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		save(bitmap, "settings.png");
	}
	
	static void save(Bitmap bitmap, String name) throws Exception {
		File dir = new File("target/preview");
		// If the folder already exists, this does nothing.
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + new File(dir, name).getAbsolutePath());
	}
}
