/*
 * Stands in for the wallpaper's surface holder so that engine drawing lands in in-memory bitmaps;
 * tests read the static frame and counter.
 */
package com.brivetro.watchsquare;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Plays the surface that Android hands a wallpaper engine: Robolectric attaches no window surface,
 * so each lockCanvas returns a canvas on a new bitmap of the locked size, kept as the last frame.
 */
@Implements(className = "com.android.internal.view.BaseSurfaceHolder", isInAndroidSdk = false)
public class ShadowSurfaceHolder {
	
	/**
	 * Static so that tests reach the newest frame without a holder; each lock replaces it.
	 */
	static Bitmap frame;
	/**
	 * Only grows, so tests count frames by comparing before and after.
	 */
	static int frames;
	
	@Implementation
	public Canvas lockCanvas(Rect dirty) {
		frame = Bitmap.createBitmap(dirty.width(), dirty.height(), Bitmap.Config.ARGB_8888);
		frames++;
		return new Canvas(frame);
	}
	
	@Implementation
	public void unlockCanvasAndPost(Canvas canvas) {
	}
}
