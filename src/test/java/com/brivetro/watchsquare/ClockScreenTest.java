/*
 * Drives the wallpaper service through Robolectric as the host would, then checks pixel by pixel
 * what it draws and how it reacts to settings. Each test calls start, which writes settings into
 * the shared preferences file, creates the service and its engine, sizes the surface to the
 * display and makes it visible. idle then advances the main looper so that the engine's frames
 * run. ShadowSurfaceHolder keeps the last frame and a frame counter, which shows, textPixels and
 * showsBadge read. Settings written after start with set reach the engine through its preference
 * listener, and most checks wait one 40 ms idle for the rebuilt frame.
 */
package com.brivetro.watchsquare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.widget.ListView;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * A 360x640 dp screen at xhdpi (2x density) gives a 720x1280 pixel display, the size the first
 * test expects of the background. Native graphics mode makes bitmaps hold real pixels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowSurfaceHolder.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClockScreenTest {
	
	/**
	 * Set by start; the tests read this service's fields directly.
	 */
	ClockScreen clock;
	/**
	 * Kept so that tests can send surface, visibility and destroy callbacks after start.
	 */
	WallpaperService.Engine engine;
	
	/**
	 * Opens the same named file that the engine and the settings screen use, so writes here reach
	 * the running engine.
	 */
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(ClockScreen.PREFERENCES, Context.MODE_PRIVATE);
	}
	
	/** Stores settings as the settings screen does: strings for lists, booleans for check boxes. */
	static void set(Object... settings) {
		SharedPreferences.Editor editor = prefs().edit();
		// Settings must come as key, value pairs; for example set(PREF_CASE, "0",
		// PREF_TEXT_ENABLE, false) makes one putString and one putBoolean.
		for (int i = 0; i < settings.length; i += 2) {
			if (settings[i + 1] instanceof Boolean) editor.putBoolean((String) settings[i], (Boolean) settings[i + 1]);
			else editor.putString((String) settings[i], (String) settings[i + 1]);
		}
		// Tests read engine fields right after set returns, relying on the change having been
		// delivered by the time commit finishes.
		editor.commit();
	}
	
	/** Starts the wallpaper as Android does: service, onCreateEngine, surface, visibility. */
	void start(Object... settings) {
		set(settings);
		// create() runs the service's onCreate before the engine is made.
		clock = Robolectric.buildService(ClockScreen.class).create().get();
		engine = clock.onCreateEngine();
		DisplayMetrics display = clock.getResources().getDisplayMetrics();
		// The display size is passed as the surface size; under the class config the first test
		// expects frames 720 wide.
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBX_8888, display.widthPixels, display.heightPixels);
		// Becoming visible is what starts drawing, and the first test shows that frames stop again
		// when the engine is hidden.
		engine.onVisibilityChanged(true);
	}
	
	/**
	 * Runs the main looper's due tasks while advancing its clock by ms, so that delayed frame
	 * posts fire; 400 ms should give at least ten 40 ms frames.
	 */
	static void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
	
	/**
	 * Expected colours come from the decoded drawables themselves rather than from fixed colour
	 * numbers.
	 */
	int colour(int drawable, int x, int y) {
		return BitmapFactory.decodeResource(clock.getResources(), drawable).getPixel(x, y);
	}
	
	/**
	 * Allows up to 3 per RGB channel and ignores alpha, to absorb rounding from scaling and
	 * blending; for example 0xFF102030 and 0xFF132233 match.
	 */
	static boolean near(int a, int b) {
		return Math.abs(Color.red(a) - Color.red(b)) <= 3 && Math.abs(Color.green(a) - Color.green(b)) <= 3
				&& Math.abs(Color.blue(a) - Color.blue(b)) <= 3;
	}
	
	/**
	 * True only when a's channel sum is more than 30 below b's; for example grey 100 (sum 300) is
	 * darker than grey 111 (sum 333) but not than grey 110 (sum 330).
	 */
	static boolean darker(int a, int b) {
		return Color.red(a) + Color.green(a) + Color.blue(a) < Color.red(b) + Color.green(b) + Color.blue(b) - 30;
	}
	
	float centreX() {
		return clock.width_canvas / 2;
	}
	
	/**
	 * The clock centre sits below the canvas midline by the status bar height and shifts by the
	 * align offset, which the tests expect to be -255 or +255 at half scale.
	 */
	float centreY() {
		return clock.height_canvas / 2 + clock.mStatBarHeight + clock.mAlignOffset;
	}
	
	/** Whether the last frame shows the colour within 8 degrees of the angle, r px from the clock centre. */
	boolean shows(int colour, float angle, float r) {
		// Samples about 65 points along an arc from angle-8 to angle+8 in quarter-degree steps.
		// Angles run clockwise from twelve o'clock, so 90 gives x = centre + r and y = centre.
		for (float a = angle - 8; a <= angle + 8; a += 0.25f) {
			double rad = Math.toRadians(a);
			// y is subtracted because screen y grows downward; with angle 0 and r 290 the point is
			// 290 px straight above the centre.
			int x = (int) Math.round(centreX() + r * Math.sin(rad)), y = (int) Math.round(centreY() - r * Math.cos(rad));
			// One matching pixel is enough, so a thin hand anywhere within the arc counts.
			if (near(ShadowSurfaceHolder.frame.getPixel(x, y), colour)) return true;
		}
		return false;
	}
	
	/** How many frame pixels around the text show the paint's colour over the background. */
	int textPixels(Paint paint, float x, float y) {
		int count = 0, c = paint.getColor();
		// Alpha as a fraction; for example 0xCC gives 204 / 255 = 0.8.
		float a = Color.alpha(c) / 255f;
		// Scans a box 200 px wide and 32 rows high, from 100 px left of x to 100 px right of it
		// and from 30 rows above the baseline y to 1 row below it.
		for (int i = (int) x - 100; i < x + 100; i++) {
			for (int j = (int) y - 30; j < y + 2; j++) {
				int back = clock.b_back.getPixel(i, j);
				// Blends the paint over the frame-free background as source-over drawing would;
				// for example red 0xD7 (215) at alpha 0.8 over a red of 0 gives 172.
				int blend = Color.rgb(Math.round(Color.red(c) * a + Color.red(back) * (1 - a)),
						Math.round(Color.green(c) * a + Color.green(back) * (1 - a)), Math.round(Color.blue(c) * a + Color.blue(back) * (1 - a)));
				// Tests expect more than 30 matches when the text shows and none when it is
				// hidden.
				if (near(ShadowSurfaceHolder.frame.getPixel(i, j), blend)) count++;
			}
		}
		return count;
	}
	
	@Test
	public void startsDrawsEveryFortyMillisecondsAndStops() {
		start();
		// The background bitmap covers the whole 720x1280 display.
		assertEquals(720, clock.b_back.getWidth());
		assertEquals(1280, clock.b_back.getHeight());
		int frames = ShadowSurfaceHolder.frames;
		idle(400);
		// At 40 ms per frame, 400 ms gives ten frames; using >= tolerates an extra frame already
		// pending.
		assertTrue(ShadowSurfaceHolder.frames - frames >= 10);
		assertEquals(720, ShadowSurfaceHolder.frame.getWidth());
		assertEquals(Color.BLACK, ShadowSurfaceHolder.frame.getPixel(360, 10));
		// The second hand's colour is looked for 290 px from the centre along its angle.
		assertTrue(shows(colour(R.drawable.ar_s_5, 4, 10), clock.angle_sec, 290));
		
		// Hiding, surface loss and destruction must each stop frames on their own, so visibility
		// is restored before each next step.
		engine.onVisibilityChanged(false);
		assertNoFrames();
		engine.onVisibilityChanged(true);
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		assertNoFrames();
		engine.onVisibilityChanged(true);
		engine.onDestroy();
		assertNoFrames();
		// A destroyed engine no longer hears setting changes.
		set(ClockScreen.PREF_BACKGROUND, "2");
		// 4 is the background loaded at start; it stays unchanged, and no rebuild is flagged,
		// because the destroyed engine's listener no longer runs.
		assertEquals(4, clock.pref_background);
		assertFalse(clock.pref_engine_reinit);
	}
	
	/**
	 * Waits 200 ms, five frame periods, and expects the counter not to move.
	 */
	static void assertNoFrames() {
		int frames = ShadowSurfaceHolder.frames;
		idle(200);
		assertEquals(frames, ShadowSurfaceHolder.frames);
	}
	
	@Test
	public void portraitBackgroundIsCentreImageWithTilesBelowAndMirroredAbove() {
		// Perspective is off so that the tiles keep their plain colours for exact comparisons.
		start(ClockScreen.PREF_BACKGROUND_PERSPECTIVE_ENABLE, false);
		int tile = colour(R.drawable.bn_5, 1, 1);
		assertEquals(18, clock.scale_backimage, 0.001);
		// The sample points fall inside the centre image, a tile below it and a mirrored tile
		// above it; a tile's (1,1) colour is expected in both tile spots.
		assertEquals(colour(R.drawable.bnp_5, 0, 0), clock.b_back.getPixel(715, 1000));
		assertEquals(tile, clock.b_back.getPixel(500, 1090));
		assertEquals(tile, clock.b_back.getPixel(500, 240));
		
		set(ClockScreen.PREF_BACKGROUND_PERSPECTIVE_ENABLE, true);
		idle(40);
		// Turning perspective on must darken the lower tiles by more than 30 in channel sum after
		// one frame.
		assertTrue(darker(clock.b_back.getPixel(500, 1090), tile));
	}
	
	@Test
	@Config(qualifiers = "w640dp-h360dp-xhdpi")
	public void landscapeBackgroundIsCentreImageWithTilesRightAndMirroredLeft() {
		start(ClockScreen.PREF_BACKGROUND_PERSPECTIVE_ENABLE, false);
		int tile = colour(R.drawable.bn_l_5, 1, 1);
		assertEquals(18, clock.scale_backimage, 0.001);
		assertEquals(colour(R.drawable.bnp_l_5, 0, 0), clock.b_back.getPixel(290, 700));
		// In landscape, tiles lie to the right of the centre image and mirrored tiles to the left.
		assertEquals(tile, clock.b_back.getPixel(1030, 600));
		assertEquals(tile, clock.b_back.getPixel(249, 600));
		
		set(ClockScreen.PREF_BACKGROUND_PERSPECTIVE_ENABLE, true);
		idle(40);
		assertTrue(darker(clock.b_back.getPixel(1030, 600), tile));
		
		set(ClockScreen.PREF_BACKGROUND_PERSPECTIVE_ENABLE, false, ClockScreen.PREF_BACKGROUND_ROTATION_ENABLE, true);
		idle(40);
		assertEquals(32, clock.scale_backimage, 0.001);
		assertEquals(colour(R.drawable.bn_5, 1, 1), clock.b_back.getPixel(100, 500));
	}
	
	@Test
	public void clockLayersAreScaledStackedAndAligned() {
		start();
		// 0.9 is the clock scale expected at the default size on a 720x1280 display.
		assertEquals(0.9f, clock.mScale, 0.0001);
		// Layers share the centre column x = 360 and are offset by drawable rows times mScale: the
		// clock back's row 400 lands at y 665, digit row 110 lands (400-110) * 0.9 = 261 above it,
		// and case row 34 lands (400-34) * 0.9 ≈ 329 above it.
		assertEquals(colour(R.drawable.cl_b_5, 400, 400), clock.b_back.getPixel(360, 665));
		assertEquals(colour(R.drawable.di_5, 400, 110), clock.b_back.getPixel(360, 665 - 261));
		assertEquals(colour(R.drawable.ca_5, 400, 34), clock.b_back.getPixel(360, 665 - 329));
		int twist = colour(R.drawable.tw_5, 30, 30);
		assertEquals(twist, clock.b_back.getPixel(680, 985));
		
		set(ClockScreen.PREF_CLOCK_TWIST_ENABLE, false);
		idle(40);
		// With the twist disabled, its pixel must no longer show there.
		assertFalse(near(twist, clock.b_back.getPixel(680, 985)));
		
		set(ClockScreen.PREF_CLOCK_SCALE, "3", ClockScreen.PREF_CLOCK_ALIGN, "1");
		idle(40);
		assertEquals(0.45f, clock.mScale, 0.0001);
		assertEquals(-255, clock.mAlignOffset, 0.001);
		assertEquals(colour(R.drawable.ca_5, 400, 34), clock.b_back.getPixel(360, 410 - 165));
		
		set(ClockScreen.PREF_CLOCK_ALIGN, "2");
		idle(40);
		assertEquals(255, clock.mAlignOffset, 0.001);
		assertEquals(colour(R.drawable.cl_b_5, 400, 400), clock.b_back.getPixel(360, 920));
	}
	
	/**
	 * Ticking angles: 6 degrees per second and per minute, and 30 per hour plus the truncated 0.5
	 * per minute; for example 3:20:15 gives 90, 120 and 100.
	 */
	static float[] tickAngles(Calendar c) {
		return new float[] {c.get(Calendar.SECOND) * 6, c.get(Calendar.MINUTE) * 6,
				c.get(Calendar.HOUR) * 30 + (int) (c.get(Calendar.MINUTE) * 30f / 60)};
	}
	
	/**
	 * Smooth angles carry fractions: seconds by milliseconds, minutes by seconds, and hours by
	 * minutes without truncation; for example 15.5 s gives 93 degrees.
	 */
	static float[] smoothAngles(Calendar c) {
		return new float[] {c.get(Calendar.SECOND) * 6 + c.get(Calendar.MILLISECOND) * 6f / 1000,
				c.get(Calendar.MINUTE) * 6 + c.get(Calendar.SECOND) * 6f / 60, c.get(Calendar.HOUR) * 30 + c.get(Calendar.MINUTE) * 30f / 60};
	}
	
	@Test
	public void handsTurnAboutTheClockCentreWithTheTime() {
		start();
		Calendar before = Calendar.getInstance();
		idle(40);
		Calendar after = Calendar.getInstance();
		float[] angles = {clock.angle_sec, clock.angle_min, clock.angle_hour};
		// The frame may fall on either side of a second boundary, so either reading is accepted.
		assertTrue(Arrays.equals(tickAngles(before), angles) || Arrays.equals(tickAngles(after), angles));
		
		// For each hand, the x_d_ and x_t_ values, and likewise the y values, must add up to the
		// clock centre within half a pixel.
		assertEquals(centreX(), clock.x_d_hour + clock.x_t_hour, 0.5);
		assertEquals(centreY(), clock.y_d_hour + clock.y_t_hour, 0.5);
		assertEquals(centreX(), clock.x_d_min + clock.x_t_min, 0.5);
		assertEquals(centreY(), clock.y_d_sec + clock.y_t_sec, 0.5);
		int hour = colour(R.drawable.ar_h_5, 18, 10), minute = colour(R.drawable.ar_m_5, 10, 10);
		// Each hand is seen along its angle but not opposite it, which shows it turns about the
		// centre rather than spanning it.
		assertTrue(shows(hour, clock.angle_hour, 120));
		assertFalse(shows(hour, clock.angle_hour + 180, 120));
		assertTrue(shows(minute, clock.angle_min, 230));
		assertFalse(shows(minute, clock.angle_min + 180, 230));
		
		set(ClockScreen.PREF_ARROW_SEC_MOVE, "0");
		before = Calendar.getInstance();
		idle(40);
		after = Calendar.getInstance();
		float[] low = smoothAngles(before), high = smoothAngles(after);
		float second = clock.angle_sec;
		// If the seconds wrapped past 360 between the two readings (low above high), the angle
		// must be at or above low or at or below high.
		assertTrue(low[0] <= high[0] ? second >= low[0] && second <= high[0] : second >= low[0] || second <= high[0]);
		// Minute and hour must both match the same reading.
		assertTrue(clock.angle_min == low[1] && clock.angle_hour == low[2] || clock.angle_min == high[1] && clock.angle_hour == high[2]);
	}
	
	/** The 50 px middle of the badge shows the sheet's cell over the case, the corner the case. */
	static void assertStamped(Bitmap badge, Bitmap sheet, int left, int top, int caseColour) {
		assertEquals(caseColour, badge.getPixel(0, 0));
		for (int x = 0; x < 50; x++) {
			for (int y = 0; y < 50; y++) {
				int cell = sheet.getPixel(left + x, top + y);
				// The badge pixel is the sheet pixel shifted by 15,15; cell pixels with partial
				// alpha at glyph edges are not checked.
				if (Color.alpha(cell) == 255) assertEquals(cell, badge.getPixel(15 + x, 15 + y));
				if (Color.alpha(cell) == 0) assertEquals(caseColour, badge.getPixel(15 + x, 15 + y));
			}
		}
	}
	
	boolean showsBadge(float x, float y, int caseColour) {
		// These are inset corners of the 80 px badge (15 + 50 + 15); any one showing the exact
		// case colour counts, so hands covering some corners do no harm.
		int[][] corners = {{1, 1}, {78, 1}, {1, 78}, {78, 78}};
		for (int[] corner : corners) {
			if (ShadowSurfaceHolder.frame.getPixel((int) x + corner[0], (int) y + corner[1]) == caseColour) return true;
		}
		return false;
	}
	
	@Test
	@Config(qualifiers = "w400dp-h700dp-xhdpi")
	public void dateAndWeekdayBadgesShowToday() {
		start();
		// At w400dp the clock scale is exactly 1, so badge positions need no scaling.
		assertEquals(1, clock.mScale, 0);
		Calendar today = Calendar.getInstance();
		int day = today.get(Calendar.DATE), week = today.get(Calendar.DAY_OF_WEEK), caseColour = colour(R.drawable.da_ca_d_2, 0, 0);
		Bitmap days = BitmapFactory.decodeResource(clock.getResources(), R.drawable.da_di_d_2);
		Bitmap weekdays = BitmapFactory.decodeResource(clock.getResources(), R.drawable.we_di_d_2);
		// The days sheet holds ten 50 px cells per row; for example day 23 is cell (2,2) at
		// (100,100). Weekdays form one row starting with Sunday, since Calendar.SUNDAY is 1.
		assertStamped(clock.b_date, days, (day - 1) % 10 * 50, (day - 1) / 10 * 50, caseColour);
		assertStamped(clock.b_week, weekdays, (week - 1) * 50, 0, caseColour);
		assertEquals(clock.x_d_week, clock.x_d_date, 0);
		// By default the badges sit in one column 220 px apart, with the date below.
		assertEquals(220, clock.y_d_date - clock.y_d_week, 0.001);
		assertTrue(showsBadge(clock.x_d_date, clock.y_d_date, caseColour));
		assertTrue(showsBadge(clock.x_d_week, clock.y_d_week, caseColour));
		
		set(ClockScreen.PREF_DATE_ALIGN, "0", ClockScreen.PREF_DATE_ENABLE, false);
		idle(40);
		assertEquals(clock.y_d_week, clock.y_d_date, 0);
		assertEquals(220, clock.x_d_date - clock.x_d_week, 0.001);
		assertFalse(showsBadge(clock.x_d_date, clock.y_d_date, caseColour));
		assertTrue(showsBadge(clock.x_d_week, clock.y_d_week, caseColour));
		
		set(ClockScreen.PREF_DATE_ENABLE, true, ClockScreen.PREF_WEEK_ENABLE, false);
		idle(40);
		assertTrue(showsBadge(clock.x_d_date, clock.y_d_date, caseColour));
		assertFalse(showsBadge(clock.x_d_week, clock.y_d_week, caseColour));
		
		Bitmap stamped = clock.b_date;
		// day % 28 + 1 always differs from today and stays within 1..28; the next frame must
		// notice the mismatch, reload today and stamp a new bitmap.
		clock.mDate = day % 28 + 1;
		idle(40);
		assertEquals(Calendar.getInstance().get(Calendar.DATE), clock.mDate);
		assertNotSame(stamped, clock.b_date);
	}
	
	@Test
	public void textsTakeTheirColoursAndCanBeHidden() {
		// Value 5 is a green whose upper alpha BB differs from the lower CC, and value 9 is
		// expected to give the same colours as 5.
		int[] up = {0xCC666666, 0xCCD71010, 0xCC000000, 0xCCFFFFFF, 0xCC206BC0, 0xBB04D32B, 0xBB04D32B};
		int[] down = {0xCC666666, 0xCCD71010, 0xCC000000, 0xCCFFFFFF, 0xCC206BC0, 0xCC04D32B, 0xCC04D32B};
		String[] values = {"0", "1", "2", "3", "4", "5", "9"};
		start();
		for (int i = 0; i < values.length; i++) {
			set(ClockScreen.PREF_TEXT_UP_COLOR, values[i], ClockScreen.PREF_TEXT_DOWN_COLOR, values[i]);
			idle(40);
			assertEquals(up[i], clock.p_text_up.getColor());
			assertEquals(down[i], clock.p_text_down.getColor());
		}
		// Checked with the last colour set, value 9.
		assertTrue(textPixels(clock.p_text_up, clock.x_text_up, clock.y_text_up) > 30);
		assertTrue(textPixels(clock.p_text_down, clock.x_text_down, clock.y_text_down) > 30);
		
		set(ClockScreen.PREF_TEXT_ENABLE, false);
		idle(40);
		assertEquals(0, textPixels(clock.p_text_up, clock.x_text_up, clock.y_text_up));
		assertEquals(0, textPixels(clock.p_text_down, clock.x_text_down, clock.y_text_down));
	}
	
	@Test
	public void changedSettingIsReloadedAloneAndRebuiltAtTheNextFrame() {
		start();
		idle(40);
		Bitmap back = clock.b_back;
		// Poked directly so that a full reload would show: the listener must reload only the
		// changed key.
		clock.pref_background = 7;
		set(ClockScreen.PREF_CASE, "0");
		assertEquals(0, clock.pref_case);
		assertEquals(7, clock.pref_background);
		// A change only flags a rebuild, and the bitmap stays the same until the next frame.
		assertTrue(clock.pref_engine_reinit);
		assertSame(back, clock.b_back);
		
		// The next frame reloads every setting, restoring background 4 from the file, and rebuilds
		// with case 0, which is drawn from ca_1.
		idle(40);
		assertFalse(clock.pref_engine_reinit);
		assertNotSame(back, clock.b_back);
		assertEquals(4, clock.pref_background);
		assertEquals(colour(R.drawable.ca_1, 400, 34), clock.b_back.getPixel(360, 665 - 329));
	}
	
	@Test
	public void themesWriteTheirPresetsAndTheEngineRebuildsWithThem() {
		start();
		String[] keys = {ClockScreen.PREF_BACKGROUND, ClockScreen.PREF_CLOCK_ARROW_MH, ClockScreen.PREF_CLOCK_ARROW_S,
				ClockScreen.PREF_CLOCK_BACKGROUND, ClockScreen.PREF_CLOCK_DIGITS, ClockScreen.PREF_CASE, ClockScreen.PREF_DATE,
				ClockScreen.PREF_CLOCK_TWIST, ClockScreen.PREF_TEXT_UP_COLOR, ClockScreen.PREF_TEXT_DOWN_COLOR};
		// Rows follow the themes; each column holds the value expected in the file for the key
		// above it.
		String[][] presets = {{"2", "2", "2", "2", "2", "2", "0", "2", "0", "0"},
				{"5", "4", "5", "5", "5", "10", "1", "5", "1", "2"},
				{"4", "5", "4", "4", "4", "11", "1", "4", "1", "3"}};
		String[] themes = {"2", "10", "11"};
		int[] cases = {R.drawable.ca_3, R.drawable.ca_11, R.drawable.ca_12};
		for (int t = 0; t < themes.length; t++) {
			set(ClockScreen.PREF_THEME, themes[t]);
			// Writing the theme must rewrite every preset key in the file at once.
			for (int k = 0; k < keys.length; k++) assertEquals(presets[t][k], prefs().getString(keys[k], null));
			int[] engine = {clock.pref_background, clock.pref_clock_arrow_mh, clock.pref_clock_arrow_s, clock.pref_clock_background,
					clock.pref_clock_digits, clock.pref_case, clock.pref_date, clock.pref_clock_twist, clock.pref_text_up_color,
					clock.pref_text_down_color};
			// The engine must already hold them as ints before any frame runs.
			for (int k = 0; k < keys.length; k++) assertEquals(Integer.parseInt(presets[t][k]), engine[k]);
			assertTrue(clock.pref_engine_reinit);
			idle(40);
			assertFalse(clock.pref_engine_reinit);
			assertEquals(colour(cases[t], 400, 34), clock.b_back.getPixel(360, 665 - 329));
		}
	}
	
	/** Taps the list entry at position as a user does, then the item of the dialog that it opens. */
	static void choose(ListView list, int position, int item) {
		// position doubles as the id; clicking the entry opens that preference's dialog.
		list.performItemClick(null, position, position);
		idle(20);
		// Picking an item in the single-choice dialog stores the value; each idle lets the dialog
		// open and the change land.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
		idle(20);
	}
	
	@Test
	public void choicesOnTheSettingsScreenReachTheRunningWallpaper() {
		start();
		ClockSettings settings = Robolectric.buildActivity(ClockSettings.class).setup().get();
		ListView list = settings.getListView();
		// The entry positions used below depend on this count and on the order of the settings
		// list.
		assertEquals(23, list.getAdapter().getCount());
		
		// Two list choices and then one check-box click, each expected to reach the engine through
		// the file.
		choose(list, 0, 3);
		choose(list, 13, 3);
		Bitmap back = clock.b_back;
		list.performItemClick(null, 8, 8);
		assertEquals("3", prefs().getString(ClockScreen.PREF_THEME, null));
		assertEquals(3, clock.pref_case);
		assertEquals(3, clock.pref_clock_scale);
		assertFalse(clock.pref_clock_twist_enable);
		assertTrue(clock.pref_engine_reinit);
		
		idle(40);
		assertFalse(clock.pref_engine_reinit);
		assertNotSame(back, clock.b_back);
		assertEquals(0.45f, clock.mScale, 0.0001);
		// Scale 3 gives 0.45, so case row 34 lands (400-34) * 0.45 ≈ 165 px above 665, now drawn
		// from ca_4.
		assertEquals(colour(R.drawable.ca_4, 400, 34), clock.b_back.getPixel(360, 665 - 165));
	}
}
