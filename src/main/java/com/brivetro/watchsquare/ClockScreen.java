/*
 * Runs an analogue clock live wallpaper. Each engine bakes the static layers (scenery, optional
 * twist ring, dial background, digits and case) into one screen-sized bitmap and keeps the hour,
 * minute and second hands as separate bitmaps. Every frame it paints that backdrop, the two
 * captions, the date and weekday cards and the rotated hands, then reposts itself 40 ms later
 * while visible. Settings come from a private SharedPreferences file: onPreferencesInit copies
 * them into the outer pref_* fields, and a change only raises pref_engine_reinit so the next frame
 * rebuilds everything. Sizes scale from an 800-pixel reference to the shorter side of the usable
 * screen.
 */
package com.brivetro.watchsquare;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.util.Calendar;

/**
 * All drawing state sits in the service's own fields rather than in the engine, so every engine
 * returned by onCreateEngine reads and overwrites the same bitmaps, positions and preference
 * copies.
 */
public class ClockScreen extends WallpaperService{
	
	//fields
	Rect mScreenRect;
	/**
	 * Replaced with a fresh Calendar instance on every frame by onArrowDraw before the hand angles
	 * are read.
	 */
	Calendar mCalendar; 
	/**
	 * Canvas over b_back, rebuilt by onBackInit or onBackInitLand; onBitmapLoad paints the twist,
	 * dial, digits and case through it, so it only exists after one of those background builders
	 * has run.
	 */
	Canvas c_back;
	
	/**
	 * p_arrow filters bitmaps so rotated hands are smoothed; p_bars is opaque black and covers the
	 * status-bar and button strips after everything else is drawn.
	 */
	Paint p_arrow, p_glass, p_text_up, p_text_down, p_bars;
	/**
	 * b_back is the composited backdrop drawn first each frame; b_cache and b_backimage are
	 * scratch bitmaps that hold one decoded layer at a time and are recycled once copied into
	 * b_back; b_date and b_week are the finished cards.
	 */
	Bitmap b_back, b_backimage, b_cache, b_glass, b_arrow_min, b_arrow_hour, b_arrow_sec, b_week, b_date;
	
	/**
	 * x_t/y_t is the pivot inside a hand bitmap (its centre) and x_d/y_d the translation that
	 * lands that pivot on the clock centre; the angle is in degrees, applied clockwise by
	 * Matrix.setRotate. The same holds for the two lines below.
	 */
	float x_d_hour, y_d_hour, x_t_hour, y_t_hour, angle_hour; 
	float x_d_min, y_d_min, x_t_min, y_t_min, angle_min; 
	float x_d_sec, y_d_sec, x_t_sec, y_t_sec, angle_sec; 
	/**
	 * Top-left positions at which onBitmapLoad draws each static layer into b_back, every one
	 * centred on the clock centre.
	 */
	float x_d_back, y_d_back, x_d_twist, y_d_twist, x_d_case, y_d_case, x_d_digits, y_d_digits, x_d_cl_back, y_d_cl_back;
	float x_d_glass, y_d_glass; 
	float x_d_date, y_d_date, x_d_week, y_d_week;
	float x_text_up, y_text_up, x_text_down, y_text_down;

	/**
	 * width_canvas and height_canvas_o are the full display size; height_canvas has the reserved
	 * top strip subtracted, so vertical positions add mStatBarHeight back to land below that
	 * strip.
	 */
	float width_canvas, height_canvas;	
	float height_canvas_o;
	/**
	 * mAlignOffset shifts the clock centre vertically from the middle of the usable area (negative
	 * moves it up); mMinSize is the shorter of width and usable height and drives mScale.
	 */
	float mAlignOffset, mMinSize;
	boolean mPortret;
	/**
	 * height_statusbar and mStatBarHeight both come from the same 25 dp calculation;
	 * height_buttons is the 60 dp strip blanked below the usable area.
	 */
	int height_statusbar, height_buttons;
	int mStatBarHeight;
	/**
	 * mDate is the day of month baked into b_date, mCurentDate is reread each frame to spot a
	 * change, and mWeek is Calendar.DAY_OF_WEEK, which runs 1 (Sunday) to 7.
	 */
	int mDate, mCurentDate, mWeek;
	
	//preferences
	public static final String PREFERENCES = "com.brivetro.watchsquare";
	/**
	 * Key of the theme preference; unlike the other keys it is applied only when it changes, never
	 * in a full reload.
	 */
	public static final String PREF_THEME = "pref_theme";
	public static final String PREF_RATEIT = "pref_rateit";
	int pref_theme;
	boolean pref_background_perspective_enable = true;
	boolean pref_background_rotation_enable = false;
	/**
	 * Each of these holds an index into a family of drawable or colour choices; the loaders test
	 * fixed values and send any other value, including negatives, to their final else branch.
	 */
	int pref_background, pref_case, pref_clock_background, pref_clock_digits, pref_clock_twist, pref_clock_scale, pref_clock_align, pref_clock_arrow_s, pref_clock_arrow_mh, pref_date, pref_text_up_color, pref_text_down_color, pref_arrow_sec_move = 0;
	boolean pref_clock_twist_enable; 
	boolean pref_date_enable, pref_week_enable; 
	boolean pref_text_enable = true; 
	int pref_date_align;
	String pref_text_up = "ANDROID", pref_text_down = "Watch Sq"; 
	/**
	 * Raised by the preference listener and consumed by onDraw, which rebuilds through
	 * onEngineInit on the next frame and clears it there.
	 */
	boolean pref_engine_reinit = false;
	final String pref_version_code = "103";
	public static final String PREF_VERSION_CODE = "pref_version_code";
	//options
	public static final String PREF_BACKGROUND = "pref_background";
	public static final String PREF_BACKGROUND_PERSPECTIVE_ENABLE = "pref_background_perspective_enable";
	public static final String PREF_BACKGROUND_ROTATION_ENABLE = "pref_background_rotation_enable";
	public static final String PREF_CLOCK_BACKGROUND = "pref_clock_background";
	public static final String PREF_CASE = "pref_case";
	public static final String PREF_CLOCK_DIGITS = "pref_clock_digits";
	public static final String PREF_CLOCK_TWIST = "pref_clock_twist"; 
	public static final String PREF_CLOCK_TWIST_ENABLE = "pref_clock_twist_enable";
	public static final String PREF_CLOCK_ARROW_S = "pref_clock_arrow_s";
	public static final String PREF_CLOCK_ARROW_MH = "pref_clock_arrow_mh";
	public static final String PREF_ARROW_SEC_MOVE = "pref_arrow_sec_move";
	public static final String PREF_CLOCK_ALIGN = "pref_clock_align";
	public static final String PREF_CLOCK_SCALE = "pref_clock_scale";
	public static final String PREF_DATE = "pref_date";
	public static final String PREF_DATE_ALIGN = "pref_date_align";
	public static final String PREF_DATE_ENABLE = "pref_date_enable";
	public static final String PREF_WEEK_ENABLE = "pref_week_enable";
	public static final String PREF_TEXT_ENABLE = "pref_text_enable";
	public static final String PREF_TEXT_UP = "pref_text_up";
	public static final String PREF_TEXT_DOWN = "pref_text_down";
	public static final String PREF_TEXT_UP_COLOR = "pref_text_up_color";
	public static final String PREF_TEXT_DOWN_COLOR = "pref_text_down_color";
	
	/**
	 * Ratio of the shorter usable screen side to 800 pixels, optionally reduced by the scale
	 * preference; every layer, hand, card and text size is multiplied by it.
	 */
	float mScale = 1;
	float scale_backimage = 1;
	/**
	 * Reference distance in pixels of the date and weekday cards from the clock centre, multiplied
	 * by mScale; onEngineInit resets it to 110 before each build.
	 */
	float date_width_offset = 100;
	/**
	 * Reference text size and caption offsets in pixels, scaled by mScale in onDateLoad.
	 */
	final float TEXT_SIZE = 33;
	final float TEXT_UP_Y_OFFSET = 33;
	final float TEXT_DOWN_Y_OFFSET = 55;
	float text_size, text_up_y_offset, text_down_y_offset;
	
	
	boolean night_enable = false;
	
	//frame rate fields
	int v_fps = 0, v_fps_show;
	long v_fps_time_elapsed, v_fps_time_current;

	 
	/**
	 * Returns a new engine on every call; each engine registers its own preference listener.
	 */
	@Override
	public Engine onCreateEngine() {
		return new ClockScreenEngine();
		
	}
	
	/**
	 * Drawing engine: surface callbacks trigger a full build and the first frame, a Handler-driven
	 * loop redraws while visible, and preference changes are turned into a deferred rebuild.
	 */
	private class ClockScreenEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener{
		
		/**
		 * Created when the engine is constructed; mUpdateDisplay is posted to it to drive the
		 * frame loop, and every stop path removes that callback.
		 */
		private final Handler mHandler = new Handler();
		/**
		 * Gates rescheduling in draw(); a frame drawn while hidden does not queue another.
		 */
		private boolean mVisible = false;
		private SharedPreferences pref;
		
		public ClockScreenEngine(){
			super();
			// The listener is removed again in onDestroy, so each engine's callbacks stop with it.
			pref = ClockScreen.this.getSharedPreferences(ClockScreen.PREFERENCES, MODE_PRIVATE);
			pref.registerOnSharedPreferenceChangeListener(this);
			
		}
		
		/**
		 * Full rebuild: reloads every preference, measures the display, recreates paints and
		 * bitmaps, then places the hands. Runs on each surface change and whenever a changed
		 * preference raised pref_engine_reinit.
		 */
		private void onEngineInit(){
			
			// Reset before reloading so a stale scale from the previous build cannot leak into the
			// new one.
			mScale = 1;
			scale_backimage = 1;
			
			date_width_offset  = 110;
			
			// The key "zero" matches no preference, so only the initall branches run: every
			// setting is reread but the theme branch is skipped, leaving its bundle unapplied, and
			// reinit is false so no new rebuild is requested.
			onPreferencesInit (pref, "zero", false, true);
			//initialize variables
			Resources res = getResources();
			WindowManager mWM = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display d_display = mWM.getDefaultDisplay();			
			width_canvas = d_display.getWidth();
			height_canvas = d_display.getHeight();
			height_canvas_o = d_display.getHeight();
			//remove status bar height
			mStatBarHeight = (int)Math.ceil(25 * res.getDisplayMetrics().density);
			height_canvas -= mStatBarHeight;			
			height_statusbar = (int)Math.ceil(25 * res.getDisplayMetrics().density);
			height_buttons = (int)Math.ceil(60 * res.getDisplayMetrics().density);
			// Orientation is judged against the usable height; for example a 720 x 1280 display at
			// density 2.0 gives height_canvas 1230, so the screen is portrait and mMinSize is 720.
			if(width_canvas < height_canvas){
				mPortret = true;
				mMinSize = width_canvas;
			}else{
				mPortret = false;
				mMinSize = height_canvas;
			}
			
			// Captions are centred on their x position; the size of 30 set here is replaced by
			// TEXT_SIZE * mScale in onDateLoad.
			p_text_up = new Paint(Paint.ANTI_ALIAS_FLAG);
			p_text_up.setTextSize(30);
			p_text_up.setTextAlign(Paint.Align.CENTER);
			p_text_down = new Paint(Paint.ANTI_ALIAS_FLAG);
			p_text_down.setTextSize(30);
			p_text_down.setTextAlign(Paint.Align.CENTER);
			
			p_arrow = new Paint();
			p_arrow.setFilterBitmap(true);
			
			p_bars = new Paint();
			p_bars.setColor(0xFF000000);
			
			// Maps the colour index to an ARGB value; indices 0 to 4 have their own colour and any
			// other value, negatives included, takes the final branch. The lower caption below
			// uses the same table except for the alpha of its last entry.
			if(pref_text_up_color == 0){
				p_text_up.setColor(0xCC666666);
			}else if (pref_text_up_color == 1){
				p_text_up.setColor(0xCCD71010);
			}else if (pref_text_up_color == 2){
				p_text_up.setColor(0xCC000000);
			}else if (pref_text_up_color == 3){
				p_text_up.setColor(0xCCFFFFFF);
			}else if (pref_text_up_color == 4){
				p_text_up.setColor(0xCC206BC0);
			}else{
				p_text_up.setColor(0xBB04D32B);
			}
			
			if(pref_text_down_color == 0){
				p_text_down.setColor(0xCC666666);
			}else if (pref_text_down_color == 1){
				p_text_down.setColor(0xCCD71010);
			}else if (pref_text_down_color == 2){
				p_text_down.setColor(0xCC000000);
			}else if (pref_text_down_color == 3){
				p_text_down.setColor(0xCCFFFFFF);
			}else if (pref_text_down_color == 4){
				p_text_down.setColor(0xCC206BC0);
			}else{
				p_text_down.setColor(0xCC04D32B);
			}
			
			// Must come before onPivot, which reads the freshly loaded hand bitmaps and the
			// mAlignOffset computed while loading.
			onBitmapLoad();
			
			onPivot();
			
			// Cleared only after the rebuild so a frame that finds it set always gets fresh
			// bitmaps first.
			pref_engine_reinit = false;
		}
		

		/**
		 * Computes rotation pivots and translations for the three hands from their current bitmap
		 * sizes; must rerun whenever the hands are reloaded or rescaled.
		 */
		private void onPivot(){

			x_t_sec = b_arrow_sec.getWidth()/2;
			y_t_sec = b_arrow_sec.getHeight()/2;
			x_t_min = b_arrow_min.getWidth()/2;
			y_t_min = b_arrow_min.getHeight()/2;
			x_t_hour = b_arrow_hour.getWidth()/2;
			y_t_hour = b_arrow_hour.getHeight()/2;
			
			// Example: width 720 and a 40-pixel-wide second hand give x_t_sec 20 and x_d_sec 360 -
			// 20 = 340, so after rotation about its centre the hand's centre sits on the screen
			// centre line.
			x_d_sec = width_canvas/2 - x_t_sec;
			y_d_sec = height_canvas/2 - y_t_sec + mStatBarHeight + mAlignOffset;
			
			x_d_min = width_canvas/2 - x_t_min;
			y_d_min = height_canvas/2 - y_t_min + mStatBarHeight + mAlignOffset;
			
			x_d_hour = width_canvas/2 - x_t_hour;
			y_d_hour = height_canvas/2 - y_t_hour + mStatBarHeight + mAlignOffset;

		}
		
		/**
		 * Landscape backdrop: a centre scenery image scaled to full height, with a second image
		 * tiled rightwards from the middle and its mirror tiled leftwards, then an optional
		 * gradient overlay. mAlignBack is accepted but horizontal placement does not use it.
		 */
		private void onBackInitLand(Paint p_grad, float mAlignBack){
			int i, i_back;
			
			Resources res = getResources();
			if(b_back != null){
				b_back.recycle();
				b_back = null;
			}		
			// Sized to the full display height, not the usable height, so the backdrop also fills
			// the strip later blanked by p_bars.
			b_back = Bitmap.createBitmap((int)width_canvas, (int)height_canvas_o, Bitmap.Config.ARGB_8888);
			b_back.eraseColor(0xFF000000);
			
			// The old Canvas is dropped before a new one is bound to the freshly created b_back.
			if(c_back != null){
				c_back = null;
			}
			c_back = new Canvas(b_back);
			
			if(b_backimage != null){
				b_backimage.recycle();
				b_backimage = null;
			}
			// Centre image chosen by background index; indices 1, 2 and 3 decode the same resource
			// and anything above 8 or below 0 takes the last one. The copy yields a mutable
			// ARGB_8888 bitmap.
			if(pref_background == 0){
				b_backimage = BitmapFactory.decodeResource(res, R.drawable.bnp_l_1).copy(Bitmap.Config.ARGB_8888, true);
			}else if(pref_background == 1){
				b_backimage = BitmapFactory.decodeResource(res, R.drawable.bnp_l_2).copy(Bitmap.Config.ARGB_8888, true);
			}else if(pref_background == 2){
				b_backimage = BitmapFactory.decodeResource(res, R.drawable.bnp_l_2).copy(Bitmap.Config.ARGB_8888, true);
			}else if(pref_background == 3){
				b_backimage = BitmapFactory.decodeResource(res, R.drawable.bnp_l_2).copy(Bitmap.Config.ARGB_8888, true);
			}else if(pref_background == 4){
				b_backimage = BitmapFactory.decodeResource(res, R.drawable.bnp_l_5).copy(Bitmap.Config.ARGB_8888, true);
			}else if(pref_background == 5){
				b_backimage = BitmapFactory.decodeResource(res, R.drawable.bnp_l_6).copy(Bitmap.Config.ARGB_8888, true);
			}else if(pref_background == 6){
				b_backimage = BitmapFactory.decodeResource(res, R.drawable.bnp_l_7).copy(Bitmap.Config.ARGB_8888, true);
			}else if(pref_background == 7){
				b_backimage = BitmapFactory.decodeResource(res, R.drawable.bnp_l_8).copy(Bitmap.Config.ARGB_8888, true);
			}else if(pref_background == 8){
				b_backimage = BitmapFactory.decodeResource(res, R.drawable.bnp_l_9).copy(Bitmap.Config.ARGB_8888, true);
			}else{
				b_backimage = BitmapFactory.decodeResource(res, R.drawable.bnp_l_10).copy(Bitmap.Config.ARGB_8888, true);
			}
			
			// Scales to fill the display height; a 600-pixel-tall image on a 1080-pixel display
			// gives 1.8, and that factor is reused for the side image below.
			scale_backimage = height_canvas_o/b_backimage.getHeight();
			b_backimage = Bitmap.createScaledBitmap(b_backimage, (int)(b_backimage.getWidth() * scale_backimage), (int)(b_backimage.getHeight() * scale_backimage), true);

			// Centres the scaled image horizontally; the side tiles drawn next start at the centre
			// line and cover its right and left halves.
			x_d_back = width_canvas/2 - b_backimage.getWidth()/2;
			y_d_back = 0;
				
			c_back.drawBitmap(b_backimage, x_d_back, y_d_back, null);
			
			if(b_backimage != null){
				b_backimage.recycle();
				b_backimage = null;
			}
			// Side image for the same background index, drawn over the centre image starting at
			// the middle of the screen.
			if(pref_background == 0){
				b_backimage = BitmapFactory.decodeResource(res, R.drawable.bn_l_1).copy(Bitmap.Config.ARGB_8888, true);
			}else if(pref_background == 1){
				b_backimage = BitmapFactory.decodeResource(res, R.drawable.bn_l_2).copy(Bitmap.Config.ARGB_8888, true);		
			}else if(pref_background == 2){
				b_backimage = BitmapFactory.decodeResource(res, R.drawable.bn_l_3).copy(Bitmap.Config.ARGB_8888, true);
			}else if(pref_background == 3){
				b_backimage = BitmapFactory.decodeResource(res, R.drawable.bn_l_4).copy(Bitmap.Config.ARGB_8888, true);
			}else if(pref_background == 4){
				b_backimage = BitmapFactory.decodeResource(res, R.drawable.bn_l_5).copy(Bitmap.Config.ARGB_8888, true);
			}else if(pref_background == 5){
				b_backimage = BitmapFactory.decodeResource(res, R.drawable.bn_l_6).copy(Bitmap.Config.ARGB_8888, true);
			}else if(pref_background == 6){
				b_backimage = BitmapFactory.decodeResource(res, R.drawable.bn_l_7).copy(Bitmap.Config.ARGB_8888, true);
			}else if(pref_background == 7){
				b_backimage = BitmapFactory.decodeResource(res, R.drawable.bn_l_8).copy(Bitmap.Config.ARGB_8888, true);
			}else if(pref_background == 8){
				b_backimage = BitmapFactory.decodeResource(res, R.drawable.bn_l_9).copy(Bitmap.Config.ARGB_8888, true);
			}else{
				b_backimage = BitmapFactory.decodeResource(res, R.drawable.bn_l_10).copy(Bitmap.Config.ARGB_8888, true);
			}
			
			b_backimage = Bitmap.createScaledBitmap(b_backimage, (int)(b_backimage.getWidth() * scale_backimage), (int)(b_backimage.getHeight() * scale_backimage), true);

			// Counts half-width steps needed to reach the right edge; a 1920-wide screen and a
			// 400-wide tile give ceil(960 / 200) = 5, drawn at x = 960, 1160, 1360, 1560 and 1760.
			i_back = (int)Math.ceil((width_canvas/2) / (b_backimage.getWidth()/2));
			for(i = 0; i < i_back ; i++){
				x_d_back = width_canvas/2 + b_backimage.getWidth() * i /2 ;
				y_d_back = 0;
				
				c_back.drawBitmap(b_backimage, x_d_back, y_d_back, null);
			}
			//Flip horizontally
			Matrix matrix_flip = new Matrix();
			matrix_flip.preScale(-1,1);
			
			// Mirrors the side tile so the left half is a reflection of the right half around the
			// centre line.
			b_backimage = Bitmap.createBitmap(b_backimage, 0, 0, b_backimage.getWidth(), b_backimage.getHeight(), matrix_flip, true);
			i_back = (int)Math.ceil((width_canvas/2) / (b_backimage.getWidth()/2));
			
			for(i = 0; i < i_back ; i++){
				// Places each mirrored tile so its right edge is at the centre minus i
				// half-widths, stepping leftwards to match the right side.
				x_d_back = width_canvas/2 - b_backimage.getWidth() * i /2 - b_backimage.getWidth();
				y_d_back = 0;
				
				c_back.drawBitmap(b_backimage, x_d_back, y_d_back, null);
			}
			
			// Darkens the finished backdrop with the gradient built in onBitmapLoad.
			if(pref_background_perspective_enable) c_back.drawRect(0, 0, width_canvas, height_canvas_o, p_grad);
			
			if(b_backimage != null){
				b_backimage.recycle();
				b_backimage = null;
			}		
			
		}
		
		/**
		 * Portrait (or rotation-enabled) backdrop: a centre scenery image scaled to full width and
		 * centred on the clock centre, a second image tiled downward from that centre and its
		 * vertical mirror tiled upward, then the optional gradient.
		 */
		private void onBackInit(Paint p_grad, float mAlignBack){
			int i, i_back;
			
			Resources res = getResources();
			if(b_back != null){
				b_back.recycle();
				b_back = null;
			}		
			b_back = Bitmap.createBitmap((int)width_canvas, (int)height_canvas_o, Bitmap.Config.ARGB_8888);
			b_back.eraseColor(0xFF000000);
			
			if(c_back != null){
				c_back = null;
			}
			c_back = new Canvas(b_back);
			
			if(b_backimage != null){
				b_backimage.recycle();
				b_backimage = null;
			}
			if(pref_background == 0){
				b_backimage = BitmapFactory.decodeResource(res, R.drawable.bnp_1).copy(Bitmap.Config.ARGB_8888, true);
			}else if(pref_background == 1){
				b_backimage = BitmapFactory.decodeResource(res, R.drawable.bnp_2).copy(Bitmap.Config.ARGB_8888, true);
			}else if(pref_background == 2){
				b_backimage = BitmapFactory.decodeResource(res, R.drawable.bnp_2).copy(Bitmap.Config.ARGB_8888, true);
			}else if(pref_background == 3){
				b_backimage = BitmapFactory.decodeResource(res, R.drawable.bnp_2).copy(Bitmap.Config.ARGB_8888, true);
			}else if(pref_background == 4){
				b_backimage = BitmapFactory.decodeResource(res, R.drawable.bnp_5).copy(Bitmap.Config.ARGB_8888, true);
			}else if(pref_background == 5){
				b_backimage = BitmapFactory.decodeResource(res, R.drawable.bnp_6).copy(Bitmap.Config.ARGB_8888, true);
			}else if(pref_background == 6){
				b_backimage = BitmapFactory.decodeResource(res, R.drawable.bnp_7).copy(Bitmap.Config.ARGB_8888, true);
			}else if(pref_background == 7){
				b_backimage = BitmapFactory.decodeResource(res, R.drawable.bnp_8).copy(Bitmap.Config.ARGB_8888, true);
			}else if(pref_background == 8){
				b_backimage = BitmapFactory.decodeResource(res, R.drawable.bnp_9).copy(Bitmap.Config.ARGB_8888, true);
			}else{
				b_backimage = BitmapFactory.decodeResource(res, R.drawable.bnp_10).copy(Bitmap.Config.ARGB_8888, true);
			}
			
			// Scales to fill the display width, e.g. 720 / 480 = 1.5; the tiles below use the same
			// factor.
			scale_backimage = width_canvas/b_backimage.getWidth();
			b_backimage = Bitmap.createScaledBitmap(b_backimage, (int)(b_backimage.getWidth() * scale_backimage), (int)(b_backimage.getHeight() * scale_backimage), true);
			
			x_d_back = 0;
			// Centres the image on the clock centre, including the top strip and the alignment
			// shift, so the scenery follows the dial when it moves up or down.
			y_d_back = height_canvas/2 - b_backimage.getHeight()/2 + mStatBarHeight + mAlignBack;
			
			c_back.drawBitmap(b_backimage, x_d_back, y_d_back, null);
			
			if(b_backimage != null){
				b_backimage.recycle();
				b_backimage = null;
			}
			if(pref_background == 0){
				b_backimage = BitmapFactory.decodeResource(res, R.drawable.bn_1).copy(Bitmap.Config.ARGB_8888, true);
			}else if(pref_background == 1){
				b_backimage = BitmapFactory.decodeResource(res, R.drawable.bn_2).copy(Bitmap.Config.ARGB_8888, true);		
			}else if(pref_background == 2){
				b_backimage = BitmapFactory.decodeResource(res, R.drawable.bn_3).copy(Bitmap.Config.ARGB_8888, true);
			}else if(pref_background == 3){
				b_backimage = BitmapFactory.decodeResource(res, R.drawable.bn_4).copy(Bitmap.Config.ARGB_8888, true);
			}else if(pref_background == 4){
				b_backimage = BitmapFactory.decodeResource(res, R.drawable.bn_5).copy(Bitmap.Config.ARGB_8888, true);
			}else if(pref_background == 5){
				b_backimage = BitmapFactory.decodeResource(res, R.drawable.bn_6).copy(Bitmap.Config.ARGB_8888, true);
			}else if(pref_background == 6){
				b_backimage = BitmapFactory.decodeResource(res, R.drawable.bn_7).copy(Bitmap.Config.ARGB_8888, true);
			}else if(pref_background == 7){
				b_backimage = BitmapFactory.decodeResource(res, R.drawable.bn_8).copy(Bitmap.Config.ARGB_8888, true);
			}else if(pref_background == 8){
				b_backimage = BitmapFactory.decodeResource(res, R.drawable.bn_9).copy(Bitmap.Config.ARGB_8888, true);
			}else{
				b_backimage = BitmapFactory.decodeResource(res, R.drawable.bn_10).copy(Bitmap.Config.ARGB_8888, true);
			}
			
			b_backimage = Bitmap.createScaledBitmap(b_backimage, (int)(b_backimage.getWidth() * scale_backimage), (int)(b_backimage.getHeight() * scale_backimage), true);

			// Counts half-height steps from the clock centre to the bottom; with height_canvas_o
			// 1280, mAlignBack -255 and a 300-pixel tile it is ceil((640 + 255) / 150) = 6.
			i_back = (int)Math.ceil((height_canvas_o/2 - mAlignBack) / (b_backimage.getHeight()/2));
			
			for(i = 0; i < i_back ; i++){
				// Each tile moves down by half its height per step, starting at the clock centre
				// line.
				y_d_back = height_canvas/2 + b_backimage.getHeight() * i /2 + mStatBarHeight + mAlignBack;
				x_d_back = 0;
				
				c_back.drawBitmap(b_backimage, x_d_back, y_d_back, null);
			}
			//Flip vertically
			Matrix matrix_flip = new Matrix();
			matrix_flip.preScale(1,-1);
			
			b_backimage = Bitmap.createBitmap(b_backimage, 0, 0, b_backimage.getWidth(), b_backimage.getHeight(), matrix_flip, true);
			// The upward count adds mAlignBack because a negative shift leaves less room above the
			// centre, e.g. ceil((640 - 255) / 150) = 3.
			i_back = (int)Math.ceil((height_canvas_o/2 + mAlignBack) / (b_backimage.getHeight()/2));
			
			for(i = 0; i < i_back ; i++){
				// Each mirrored tile ends i half-heights above the clock centre line, so the upper
				// half reflects the lower half.
				y_d_back = height_canvas/2 - b_backimage.getHeight() * i /2 - b_backimage.getHeight() + mStatBarHeight + mAlignBack;
				x_d_back = 0;
				
				c_back.drawBitmap(b_backimage, x_d_back, y_d_back, null);
			}
			
			if(pref_background_perspective_enable) c_back.drawRect(0, 0, width_canvas, height_canvas_o, p_grad);
			
			if(b_backimage != null){
				b_backimage.recycle();
				b_backimage = null;
			}		
				
		}
		
		/**
		 * Builds the static dial into b_back in a fixed stack: backdrop, optional twist ring, dial
		 * background, digits and case, each decoded into b_cache, scaled, centred, drawn and
		 * recycled. It then loads and scales the three hands and hands off to onDateLoad.
		 */
		private void onBitmapLoad(){
			Resources res = getResources();
			Paint p_grad;
			
			p_grad = new Paint();
			
			
			if(b_cache != null){
				b_cache.recycle();
				b_cache = null;
			}
			
			// The twist image is decoded even when the ring is disabled, because its height sets
			// the clock extent used for alignment in landscape.
			if(pref_clock_twist == 0){
				b_cache = BitmapFactory.decodeResource(res, R.drawable.tw_1);
			}else if(pref_clock_twist == 1){
				b_cache = BitmapFactory.decodeResource(res, R.drawable.tw_2);
			}else if(pref_clock_twist == 2){
				b_cache = BitmapFactory.decodeResource(res, R.drawable.tw_3);
			}else if(pref_clock_twist == 3){
				b_cache = BitmapFactory.decodeResource(res, R.drawable.tw_4);
			}else if(pref_clock_twist == 4){
				b_cache = BitmapFactory.decodeResource(res, R.drawable.tw_5);
			}else if(pref_clock_twist == 5){
				b_cache = BitmapFactory.decodeResource(res, R.drawable.tw_6);
			}else if(pref_clock_twist == 6){
				b_cache = BitmapFactory.decodeResource(res, R.drawable.tw_7);
			}else if(pref_clock_twist == 7){
				b_cache = BitmapFactory.decodeResource(res, R.drawable.tw_8);
			}else if(pref_clock_twist == 8){
				b_cache = BitmapFactory.decodeResource(res, R.drawable.tw_9);
			}else{
				b_cache = BitmapFactory.decodeResource(res, R.drawable.tw_10);
			}
			
			// Both branches compute the same ratio; for example a 720-pixel short side gives 720 /
			// 800 = 0.9.
			if(mMinSize < 800) 
				mScale = mMinSize/800;
			else 
				mScale = mMinSize/800;
			// Scale preference 1, 2 or 3 shrinks the dial further; 0.9 with option 2 becomes 0.63,
			// and any other value leaves it unchanged.
			if(pref_clock_scale == 1) mScale *= 0.9f;
			else if(pref_clock_scale == 2) mScale *= 0.7f;
			else if(pref_clock_scale == 3) mScale *= 0.5f;
							
			
			// In landscape the clock extent is the scaled twist height rather than the screen's
			// short side, so top or bottom alignment keys off the drawn dial size.
			float mMinSizeCache = mMinSize;
			if(!mPortret) mMinSizeCache = b_cache.getHeight() * mScale;
			
			//align color overlay
			if(pref_clock_align == 1){
				// Option 1 pushes the dial to the top: with usable height 1230 and extent 720 the
				// offset is -(615 - 360) = -255, putting the dial's upper edge just under the top
				// strip. Option 2 mirrors this to the bottom.
				mAlignOffset = -(height_canvas/2 - mMinSizeCache/2);
				
				p_grad.setShader(null);	

				// Six stops spread evenly down the full display height because no positions array
				// is given; clearing the shader first before setting the new one has no further
				// effect on the result.
				p_grad.setShader(new LinearGradient(0, 0, 0, height_canvas_o, new int[] {
						0xFF000000,
						0x11000000,
						0x00000000,
						0x55000000,
						0xAA000000,
						0xFF000000,
				},  null, Shader.TileMode.CLAMP));
			}else if(pref_clock_align == 2){
				mAlignOffset = height_canvas/2 - mMinSizeCache/2;
				
				p_grad.setShader(null);	

				p_grad.setShader(new LinearGradient(0, 0, 0, height_canvas_o, new int[] {
						0xFF000000,
						0xAA000000,
						0x55000000,
						0x00000000,
						0x11000000,
						0xFF000000,	
				},  null, Shader.TileMode.CLAMP));
			}else{
				mAlignOffset = 0;
				
				p_grad.setShader(null);	

				p_grad.setShader(new LinearGradient(0, 0, 0, height_canvas_o, new int[] {
						0xFF000000,
						0x99000000,
						0x00000000,
						0x00000000,
						0x33000000,
						0xFF000000,			
				},  null, Shader.TileMode.CLAMP));
			}

			// In landscape without rotation the vertical gradient is replaced by a horizontal one
			// that darkens both side edges instead.
			if(!pref_background_rotation_enable & !mPortret){
				p_grad.setShader(null);
				
				p_grad.setShader(new LinearGradient(0, 0, width_canvas, 0, new int[] {
						0xFF000000,
						0x55000000,
						0x00000000,
						0x00000000,
						0x55000000,
						0xFF000000,
				},  null, Shader.TileMode.CLAMP));					
			}
			

			//:-----------BACKGROUND INIT-----------:
			if(!pref_background_rotation_enable & !mPortret){
				// The landscape builder is used only when rotation is off and the screen is wider
				// than tall; every other case uses the portrait builder.
				onBackInitLand(p_grad, mAlignOffset);		
			}else{
				onBackInit(p_grad, mAlignOffset);
			}
			
			//:-----------TWIST INIT-----------:
			if(mScale != 1) b_cache = Bitmap.createScaledBitmap(b_cache, (int)(b_cache.getWidth() * mScale), (int)(b_cache.getHeight() * mScale), true);

			x_d_twist = width_canvas/2 - b_cache.getWidth()/2;
			y_d_twist = height_canvas/2 - b_cache.getHeight()/2 + mAlignOffset + mStatBarHeight;
			
			// Drawn only when the twist ring is enabled; its pixels are copied into b_back, so
			// b_cache can be freed right after.
			if(pref_clock_twist_enable) c_back.drawBitmap(b_cache, x_d_twist, y_d_twist, null);
			
			if(b_cache != null){
				b_cache.recycle();
				b_cache = null;
			}
			
			//:-----------CLOCK BACKGROUND INIT-----------:
			if(pref_clock_background == 0){
				b_cache = BitmapFactory.decodeResource(res, R.drawable.cl_b_1);
			}else if(pref_clock_background == 1){
				b_cache = BitmapFactory.decodeResource(res, R.drawable.cl_b_2);
			}else if(pref_clock_background == 2){
				b_cache = BitmapFactory.decodeResource(res, R.drawable.cl_b_3);
			}else if(pref_clock_background == 3){
				b_cache = BitmapFactory.decodeResource(res, R.drawable.cl_b_4);
			}else if(pref_clock_background == 4){
				b_cache = BitmapFactory.decodeResource(res, R.drawable.cl_b_5);	
			}else if(pref_clock_background == 5){
				b_cache = BitmapFactory.decodeResource(res, R.drawable.cl_b_6);	
			}else if(pref_clock_background == 6){
				b_cache = BitmapFactory.decodeResource(res, R.drawable.cl_b_7);	
			}else if(pref_clock_background == 7){
				b_cache = BitmapFactory.decodeResource(res, R.drawable.cl_b_8);	
			}else if(pref_clock_background == 8){
				b_cache = BitmapFactory.decodeResource(res, R.drawable.cl_b_9);	
			}else{
				b_cache = BitmapFactory.decodeResource(res, R.drawable.cl_b_10);
			}
			
			if(mScale != 1) b_cache = Bitmap.createScaledBitmap(b_cache, (int)(b_cache.getWidth() * mScale), (int)(b_cache.getHeight() * mScale), true);
				
			x_d_cl_back = width_canvas/2 - b_cache.getWidth()/2;
			y_d_cl_back = height_canvas/2 - b_cache.getHeight()/2+ mAlignOffset + mStatBarHeight;
			
			c_back.drawBitmap(b_cache, x_d_cl_back, y_d_cl_back, null);
			
			if(b_cache != null){
				b_cache.recycle();
				b_cache = null;
			}
			
			//:-----------DIGITS INIT-----------:			
			if(pref_clock_digits == 0){
				b_cache = BitmapFactory.decodeResource(res, R.drawable.di_1);
			}else if(pref_clock_digits == 1){
				b_cache = BitmapFactory.decodeResource(res, R.drawable.di_2);
			}else if(pref_clock_digits == 2){
				b_cache = BitmapFactory.decodeResource(res, R.drawable.di_3);
			}else if(pref_clock_digits == 3){
				b_cache = BitmapFactory.decodeResource(res, R.drawable.di_4);
			}else if(pref_clock_digits == 4){
				b_cache = BitmapFactory.decodeResource(res, R.drawable.di_5);	
			}else if(pref_clock_digits == 5){
				b_cache = BitmapFactory.decodeResource(res, R.drawable.di_6);
			}else if(pref_clock_digits == 6){
				b_cache = BitmapFactory.decodeResource(res, R.drawable.di_7);	
			}else if(pref_clock_digits == 7){
				b_cache = BitmapFactory.decodeResource(res, R.drawable.di_8);	
			}else if(pref_clock_digits == 8){
				b_cache = BitmapFactory.decodeResource(res, R.drawable.di_9);	
			}else{
				b_cache = BitmapFactory.decodeResource(res, R.drawable.di_10);
			}
			
			if(mScale != 1) b_cache = Bitmap.createScaledBitmap(b_cache, (int)(b_cache.getWidth() * mScale), (int)(b_cache.getHeight() * mScale), true);
			
			x_d_digits = width_canvas/2 - b_cache.getWidth()/2;
			y_d_digits = height_canvas/2 - b_cache.getHeight()/2+ mAlignOffset + mStatBarHeight;
			
			c_back.drawBitmap(b_cache, x_d_digits, y_d_digits, null);
			
			if(b_cache != null){
				b_cache.recycle();
				b_cache = null;
			}



			//:-----------CASE, ARROWS, DATE INIT-----------:
			if(pref_case == 0){
				b_cache = BitmapFactory.decodeResource(res, R.drawable.ca_1);
			}else if(pref_case == 1){
				b_cache = BitmapFactory.decodeResource(res, R.drawable.ca_2);
			}else if(pref_case == 2){
				b_cache = BitmapFactory.decodeResource(res, R.drawable.ca_3);
			}else if(pref_case == 3){
				b_cache = BitmapFactory.decodeResource(res, R.drawable.ca_4);
			}else if(pref_case == 4){
				b_cache = BitmapFactory.decodeResource(res, R.drawable.ca_5);	
			}else if(pref_case == 5){
				b_cache = BitmapFactory.decodeResource(res, R.drawable.ca_6);
			}else if(pref_case == 6){
				b_cache = BitmapFactory.decodeResource(res, R.drawable.ca_7);	
			}else if(pref_case == 7){
				b_cache = BitmapFactory.decodeResource(res, R.drawable.ca_8);	
			}else if(pref_case == 8){
				b_cache = BitmapFactory.decodeResource(res, R.drawable.ca_9);	
			}else if(pref_case == 9){
				b_cache = BitmapFactory.decodeResource(res, R.drawable.ca_10);	
			}else if(pref_case == 10){
				b_cache = BitmapFactory.decodeResource(res, R.drawable.ca_11);	
			}else{
				b_cache = BitmapFactory.decodeResource(res, R.drawable.ca_12);	
			}
				
			if(mScale != 1) b_cache = Bitmap.createScaledBitmap(b_cache, (int)(b_cache.getWidth() * mScale), (int)(b_cache.getHeight() * mScale), true);
			
			x_d_case = width_canvas/2 - b_cache.getWidth()/2;
			y_d_case = height_canvas/2 - b_cache.getHeight()/2 + mAlignOffset + mStatBarHeight;
			
			c_back.drawBitmap(b_cache, x_d_case, y_d_case, null);	
			
			if(b_cache != null){
				b_cache.recycle();
				b_cache = null;
			}
												
			// Frees the previous hands before reloading; only b_arrow_sec is tested because all
			// three are always loaded together below.
			if(b_arrow_sec != null){
				b_arrow_hour.recycle();
				b_arrow_hour = null;
				b_arrow_min.recycle();
				b_arrow_min = null;
				b_arrow_sec.recycle();
				b_arrow_sec = null;
			}
			
			// Second hand chosen on its own index, independent of the minute and hour pair.
			if(pref_clock_arrow_s == 0){
				b_arrow_sec =  BitmapFactory.decodeResource(res, R.drawable.ar_s_1);
			}else if(pref_clock_arrow_s == 1){
				b_arrow_sec =  BitmapFactory.decodeResource(res, R.drawable.ar_s_2);
			}else if(pref_clock_arrow_s == 2){
				b_arrow_sec =  BitmapFactory.decodeResource(res, R.drawable.ar_s_3);
			}else if(pref_clock_arrow_s == 3){
				b_arrow_sec =  BitmapFactory.decodeResource(res, R.drawable.ar_s_4);
			}else if(pref_clock_arrow_s == 4){
				b_arrow_sec =  BitmapFactory.decodeResource(res, R.drawable.ar_s_5);
			}else if(pref_clock_arrow_s == 5){
				b_arrow_sec =  BitmapFactory.decodeResource(res, R.drawable.ar_s_6);
			}else if(pref_clock_arrow_s == 6){
				b_arrow_sec =  BitmapFactory.decodeResource(res, R.drawable.ar_s_7);
			}else if(pref_clock_arrow_s == 7){
				b_arrow_sec =  BitmapFactory.decodeResource(res, R.drawable.ar_s_8);
			}else if(pref_clock_arrow_s == 8){
				b_arrow_sec =  BitmapFactory.decodeResource(res, R.drawable.ar_s_9);
			}else{
				b_arrow_sec =  BitmapFactory.decodeResource(res, R.drawable.ar_s_10);
			}

			// Minute and hour hands share one index so they always come from the same set.
			if(pref_clock_arrow_mh == 0){
				b_arrow_min =  BitmapFactory.decodeResource(res, R.drawable.ar_m_1);
				b_arrow_hour =  BitmapFactory.decodeResource(res, R.drawable.ar_h_1);
			}else if(pref_clock_arrow_mh == 1){
				b_arrow_min =  BitmapFactory.decodeResource(res, R.drawable.ar_m_2);
				b_arrow_hour =  BitmapFactory.decodeResource(res, R.drawable.ar_h_2);
			}else if(pref_clock_arrow_mh == 2){
				b_arrow_min =  BitmapFactory.decodeResource(res, R.drawable.ar_m_3);
				b_arrow_hour =  BitmapFactory.decodeResource(res, R.drawable.ar_h_3);
			}else if(pref_clock_arrow_mh == 3){
				b_arrow_min =  BitmapFactory.decodeResource(res, R.drawable.ar_m_4);
				b_arrow_hour =  BitmapFactory.decodeResource(res, R.drawable.ar_h_4);
			}else if(pref_clock_arrow_mh == 4){
				b_arrow_min =  BitmapFactory.decodeResource(res, R.drawable.ar_m_5);
				b_arrow_hour =  BitmapFactory.decodeResource(res, R.drawable.ar_h_5);
			}else if(pref_clock_arrow_mh == 5){
				b_arrow_min =  BitmapFactory.decodeResource(res, R.drawable.ar_m_6);
				b_arrow_hour =  BitmapFactory.decodeResource(res, R.drawable.ar_h_6);
			}else if(pref_clock_arrow_mh == 6){
				b_arrow_min =  BitmapFactory.decodeResource(res, R.drawable.ar_m_7);
				b_arrow_hour =  BitmapFactory.decodeResource(res, R.drawable.ar_h_7);
			}else if(pref_clock_arrow_mh == 7){
				b_arrow_min =  BitmapFactory.decodeResource(res, R.drawable.ar_m_8);
				b_arrow_hour =  BitmapFactory.decodeResource(res, R.drawable.ar_h_8);
			}else if(pref_clock_arrow_mh == 8){
				b_arrow_min =  BitmapFactory.decodeResource(res, R.drawable.ar_m_9);
				b_arrow_hour =  BitmapFactory.decodeResource(res, R.drawable.ar_h_9);
			}else{
				b_arrow_min =  BitmapFactory.decodeResource(res, R.drawable.ar_m_10);
				b_arrow_hour =  BitmapFactory.decodeResource(res, R.drawable.ar_h_10);
			}		
			
			// Hands are scaled with the dial so their centres and lengths stay matched to the
			// face.
			if(mScale != 1){
				b_arrow_sec = Bitmap.createScaledBitmap(b_arrow_sec, (int)(b_arrow_sec.getWidth() * mScale), (int)(b_arrow_sec.getHeight() * mScale), true);
				b_arrow_min = Bitmap.createScaledBitmap(b_arrow_min, (int)(b_arrow_min.getWidth() * mScale), (int)(b_arrow_min.getHeight() * mScale), true);
				b_arrow_hour = Bitmap.createScaledBitmap(b_arrow_hour, (int)(b_arrow_hour.getWidth() * mScale), (int)(b_arrow_hour.getHeight() * mScale), true);
			}
		
			// Cards are built with the same scale as the dial, then a collection is requested
			// after the scratch bitmaps were recycled.
			onDateLoad (mScale);
			System.gc();		
			
		}
		
		/**
		 * Builds the date and weekday cards for today: both start as copies of the same card
		 * image, one 50 x 50 cell is cut from a day-digit sheet and a weekday sheet and drawn at
		 * the card's middle, then the cards are scaled and positioned with the caption text.
		 */
		private void onDateLoad(float mScaleDate){
			Bitmap b_date_dig, b_week_day;
			Canvas c_date, c_week;
		
			if(b_date != null){
				b_date.recycle();
				b_date = null;
			}
			if(b_week != null){
				b_week.recycle();
				b_week = null;
			}
			
			// Card style 2 reuses the first digit sheets and any value other than 0 to 2 reuses
			// the second, each with its own card background.
			if(pref_date == 0){
				b_date = BitmapFactory.decodeResource(getResources(), R.drawable.da_ca_d_1).copy(Bitmap.Config.ARGB_8888, true);			
				// The weekday card starts as an independent mutable copy of the date card, so the
				// two digit draws below do not overlap.
				b_week = Bitmap.createBitmap(b_date).copy(Bitmap.Config.ARGB_8888, true);
				b_date_dig = BitmapFactory.decodeResource(getResources(), R.drawable.da_di_d_1);
				b_week_day = BitmapFactory.decodeResource(getResources(), R.drawable.we_di_d_1);
			}else if(pref_date == 1){
				b_date = BitmapFactory.decodeResource(getResources(), R.drawable.da_ca_d_2).copy(Bitmap.Config.ARGB_8888, true);
				b_week = Bitmap.createBitmap(b_date).copy(Bitmap.Config.ARGB_8888, true);
				b_date_dig = BitmapFactory.decodeResource(getResources(), R.drawable.da_di_d_2);
				b_week_day = BitmapFactory.decodeResource(getResources(), R.drawable.we_di_d_2);
			}else if(pref_date == 2){
				b_date = BitmapFactory.decodeResource(getResources(), R.drawable.da_ca_d_3).copy(Bitmap.Config.ARGB_8888, true);
				b_week = Bitmap.createBitmap(b_date).copy(Bitmap.Config.ARGB_8888, true);
				b_date_dig = BitmapFactory.decodeResource(getResources(), R.drawable.da_di_d_1);
				b_week_day = BitmapFactory.decodeResource(getResources(), R.drawable.we_di_d_1);
			}else{
				b_date = BitmapFactory.decodeResource(getResources(), R.drawable.da_ca_d_4).copy(Bitmap.Config.ARGB_8888, true);
				b_week = Bitmap.createBitmap(b_date).copy(Bitmap.Config.ARGB_8888, true);
				b_date_dig = BitmapFactory.decodeResource(getResources(), R.drawable.da_di_d_2);
				b_week_day = BitmapFactory.decodeResource(getResources(), R.drawable.we_di_d_2);
			}
			
			c_date = new Canvas(b_date);
			c_week = new Canvas(b_week);
			
			// A local Calendar that shadows the field; its day of month is stored in mDate so
			// onDateDraw can detect rollover.
			Calendar mCalendar = Calendar.getInstance();			
			mDate = mCalendar.get(Calendar.DATE);
			mWeek = mCalendar.get(Calendar.DAY_OF_WEEK);
			
			// source cells are 50x50: day digits in rows of ten, week days in one row
			int mWidth = 50, mHeight = 50;
			// Days sit ten to a row: day 15 gives left (14 % 10) * 50 = 200 and top (15 - 4) / 10
			// * 50 = 50; day 31 gives left 0 and top 150.
			int mLeftSrc = (mDate - 1) % 10 * mWidth;
			int mTopSrc = (mDate - ((mDate - 1) % 10)) / 10 * mWidth;
			int mRightSrc = mLeftSrc + mWidth;
			int mBottomSrc = mTopSrc + mHeight;
			
			// Weekdays sit in one row starting with Sunday; Monday (2) takes x 50 to 100.
			int mLeftSrcW = (mWeek - 1) * mWidth;
			int mTopSrcW = 0;		
			int mRightSrcW = mLeftSrcW + mWidth;
			int mBottomSrcW = mTopSrcW + mHeight;
			
			// Both destination coordinates come from the card width, b_date.getWidth()/2 - 25,
			// giving a 50 x 50 target.
			int mLeftDst = b_date.getWidth()/2 - mWidth/2;
			int mTopDst = b_date.getWidth()/2 - mHeight/2;
			int mRightDst = mLeftDst + mWidth;
			int mBottomDst = mTopDst + mHeight;
		
			Rect mSrc = new Rect(mLeftSrc, mTopSrc, mRightSrc, mBottomSrc);
			Rect mSrcW = new Rect(mLeftSrcW, mTopSrcW, mRightSrcW, mBottomSrcW);		
			Rect mDst = new Rect(mLeftDst, mTopDst, mRightDst, mBottomDst);
		
			c_date.drawBitmap(b_date_dig, mSrc, mDst, null);
			c_week.drawBitmap(b_week_day, mSrcW, mDst, null);
				
			// Scaling after the digits are drawn keeps the digit cell proportional to the card.
			if(mScaleDate != 1) {
				b_date = Bitmap.createScaledBitmap(b_date, (int)(b_date.getWidth() * mScaleDate), (int)(b_date.getHeight() * mScaleDate), true);
				b_week = Bitmap.createScaledBitmap(b_week, (int)(b_week.getWidth() * mScaleDate), (int)(b_week.getHeight() * mScaleDate), true);
			}
			
			// Align 0 puts the cards side by side, date right and weekday left of centre; e.g.
			// width 720, mScale 0.9 and a 108-pixel card give x_d_date = 360 + 99 - 54 = 405. Any
			// other value stacks them, date below and weekday above.
			if(pref_date_align == 0){
				x_d_date = width_canvas/2 + date_width_offset * mScale - b_date.getWidth()/2;
				y_d_date = height_canvas/2 + mStatBarHeight - b_date.getHeight()/2 + mAlignOffset;
				
				x_d_week = width_canvas/2 - date_width_offset * mScale - b_date.getWidth()/2;
				y_d_week = height_canvas/2 + mStatBarHeight - b_date.getHeight()/2 + mAlignOffset;
			}else{
				x_d_date = width_canvas/2 - b_date.getWidth()/2;
				y_d_date = height_canvas/2 + mStatBarHeight - b_date.getHeight()/2 + mAlignOffset + date_width_offset * mScale;
				x_d_week = width_canvas/2 - b_date.getWidth()/2;
				y_d_week = height_canvas/2 + mStatBarHeight - b_date.getHeight()/2 + mAlignOffset - date_width_offset * mScale;
			}
			
			// Caption size follows the dial; 33 * 0.9 = 29.7 pixels.
			text_size = TEXT_SIZE * mScale;
			p_text_up.setTextSize(text_size);
			p_text_down.setTextSize(text_size);
			
			x_text_up = width_canvas/2; 
			x_text_down = width_canvas/2; 
			// With side-by-side cards the captions move a further half card offset away from the
			// centre so they clear the cards; stacked cards keep the captions near the centre
			// line.
			if(pref_date_align == 0){
				y_text_up = height_canvas/2 + mStatBarHeight - text_size - date_width_offset * mScale /2 + mAlignOffset;
				y_text_down = height_canvas/2 + mStatBarHeight + TEXT_DOWN_Y_OFFSET * mScale + date_width_offset * mScale / 2 + mAlignOffset; 
			}else{
				y_text_up = height_canvas/2 + mStatBarHeight - text_size +  mAlignOffset;
				y_text_down = height_canvas/2 + mStatBarHeight + TEXT_DOWN_Y_OFFSET * mScale + mAlignOffset;
			}
		}
		
		/**
		 * Becoming visible draws at once and restarts the 40 ms loop; becoming hidden drops the
		 * pending frame so nothing redraws offscreen.
		 */
		@Override
		public void onVisibilityChanged(boolean visible) {
			mVisible = visible;
			if(visible) {
				draw();	
			}else{
				mHandler.removeCallbacks(mUpdateDisplay);
			}
		}
		
		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			mScreenRect = new Rect(0,0, width, height);
			onEngineInit();
			draw();
		}
		
		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			mVisible = false;
			mHandler.removeCallbacks(mUpdateDisplay);
		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();
			pref.unregisterOnSharedPreferenceChangeListener(this);
			mVisible = false;
			mHandler.removeCallbacks(mUpdateDisplay);
		}
		
		/**
		 * Posted by draw() itself, so each frame schedules the next one.
		 */
		private final Runnable mUpdateDisplay = new Runnable() {
			public void run() {
				draw();
			}
		};
		
		/**
		 * Locks the screen rectangle, paints a frame, posts it, then reschedules; a null canvas
		 * skips painting but still reschedules.
		 */
		@SuppressLint("WrongCall")
		private void draw(){								
			final SurfaceHolder holder = getSurfaceHolder();
			Canvas c = null;
			
			try{
				c = holder.lockCanvas(mScreenRect);
				if(c != null){
					onDraw(c);
				}		
			}finally{
				// An IllegalArgumentException from posting is ignored so the rescheduling below
				// still runs.
				if(c != null) try{
					holder.unlockCanvasAndPost(c); 
				} catch(IllegalArgumentException e){
				}
			}
			// Removing before reposting keeps at most one pending frame even if draw() is also
			// called from a surface or visibility callback.
			mHandler.removeCallbacks(mUpdateDisplay);
			if(mVisible){
				mHandler.postDelayed(mUpdateDisplay, 40);
			}
		}


		/**
		 * Reads the current time, converts it to three clockwise angles and draws the hands
		 * rotated about their centres and translated onto the clock centre.
		 */
		private void onArrowDraw(Canvas c){		
			mCalendar = Calendar.getInstance();

			if(pref_arrow_sec_move == 0){
				// Smooth mode adds the fractional part: 15 s 500 ms gives 90 + 3 = 93 degrees; 20
				// min 30 s gives 120 + 3 = 123; HOUR runs 0 to 11, so 3:30 gives 90 + 15 = 105.
				angle_sec =  (mCalendar.get(Calendar.SECOND) *6 %360) + (mCalendar.get(Calendar.MILLISECOND) * 6f /1000);
				angle_min = (mCalendar.get(Calendar.MINUTE) *6 %360) + (mCalendar.get(Calendar.SECOND) * 6f /60);
				angle_hour = (mCalendar.get(Calendar.HOUR) *30 %360) + (mCalendar.get(Calendar.MINUTE) * 30f /60);
			}else{
				// Stepped mode uses whole seconds and minutes; the hour hand still advances,
				// truncated to whole degrees, e.g. 3:45 gives 90 + 22 = 112.
				angle_sec =  mCalendar.get(Calendar.SECOND) *6 %360;
				angle_min = mCalendar.get(Calendar.MINUTE) *6 %360;
				angle_hour = (mCalendar.get(Calendar.HOUR) *30 %360) + (int)(mCalendar.get(Calendar.MINUTE) * 30f /60);
			}
		
			
        
			Matrix m_sec, m_min, m_hour;
			
			m_sec = new Matrix();m_min = new Matrix();m_hour = new Matrix();
			
	        // Rotation is set about the bitmap centre first and the translation applied after it,
	        // so the centre lands exactly on x_d + x_t, y_d + y_t.
	        m_sec.setRotate(angle_sec, x_t_sec, y_t_sec);
	        m_min.setRotate(angle_min, x_t_min, y_t_min);
	        m_hour.setRotate(angle_hour, x_t_hour, y_t_hour);
	    
	        m_sec.postTranslate(x_d_sec, y_d_sec);
	        m_min.postTranslate(x_d_min, y_d_min);
	        m_hour.postTranslate(x_d_hour, y_d_hour);
	        
	        // Hour goes on first and second last, so the second hand is on top.
	        c.drawBitmap(b_arrow_hour, m_hour, p_arrow);
	        c.drawBitmap(b_arrow_min, m_min, p_arrow);
	        c.drawBitmap(b_arrow_sec, m_sec, p_arrow);
        
		}
		
		/**
		 * Draws the captions if enabled, rebuilds the cards when the day has changed, then draws
		 * whichever cards are enabled.
		 */
		private void onDateDraw(Canvas c){
			
			if(pref_text_enable) {
				c.drawText(pref_text_up, x_text_up, y_text_up, p_text_up);
				c.drawText(pref_text_down, x_text_down, y_text_down, p_text_down);
			}

			// The day is only checked while at least one card is shown; with both off the cards
			// stay stale until a later rebuild.
			if(pref_date_enable | pref_week_enable){
				Calendar mCalendar = Calendar.getInstance();			
				mCurentDate = mCalendar.get(Calendar.DATE);
				
				// A new day of month rebuilds both cards and also rewrites the caption positions
				// and sizes.
				if(mCurentDate != mDate) onDateLoad (mScale);
				
				if(pref_date_enable) c.drawBitmap(b_date, x_d_date, y_d_date, null);
				if(pref_week_enable) c.drawBitmap(b_week, x_d_week, y_d_week, null);
			}

		}
		
		/**
		 * Frame order: backdrop, captions and cards, hands, then black strips over the reserved
		 * top and bottom areas so nothing shows beneath them.
		 */
		private void onDraw(Canvas c){

			// Rebuilding here, on the drawing path, means a preference change takes effect on the
			// next frame rather than inside the listener.
			if(pref_engine_reinit) onEngineInit();
			
			c.drawBitmap(b_back, 0,0,null);
		
			onDateDraw(c);

			onArrowDraw(c);

			c.drawRect(0, 0, width_canvas, height_statusbar, p_bars);
		
			// The bottom strip begins at the end of the usable area, height_canvas +
			// mStatBarHeight, and is height_buttons tall.
			c.drawRect(0, height_canvas + mStatBarHeight, width_canvas, height_canvas + mStatBarHeight + height_buttons, p_bars);
		
		}
		
		/**
		 * Reloads one preference by key or, with initall, every one but the theme; list values are
		 * stored as strings and parsed to ints, with defaults used when a key is absent. With
		 * reinit each reload raises pref_engine_reinit.
		 */
		private void onPreferencesInit(SharedPreferences sharedPreferences, String key, boolean reinit, boolean initall){
				
			
			// Theme is read only on its own key; applying it writes a whole bundle of other
			// preferences back to the store.
			if(key.equals(PREF_THEME)) {
				pref_theme = Integer.parseInt(sharedPreferences.getString(PREF_THEME, "4") );
				onThemeSet (pref_theme);
				if(reinit) pref_engine_reinit = true;
			}			
			// The non-short-circuit | evaluates both sides, with the same result as ||, so initall
			// reloads every branch.
			if(key.equals(PREF_BACKGROUND) | initall) {
				pref_background = Integer.parseInt(sharedPreferences.getString(PREF_BACKGROUND, "4") );
				if(reinit) pref_engine_reinit = true;
			}
			if(key.equals(PREF_BACKGROUND_PERSPECTIVE_ENABLE) | initall) {
				pref_background_perspective_enable = sharedPreferences.getBoolean(PREF_BACKGROUND_PERSPECTIVE_ENABLE, true);
				if(reinit) pref_engine_reinit = true;
			}
			if(key.equals(PREF_BACKGROUND_ROTATION_ENABLE) | initall) {
				pref_background_rotation_enable = sharedPreferences.getBoolean(PREF_BACKGROUND_ROTATION_ENABLE, false);
				if(reinit) pref_engine_reinit = true;
			}
			if(key.equals(PREF_CASE) | initall) {
				pref_case = Integer.parseInt(sharedPreferences.getString(PREF_CASE, "4") );
				if(reinit) pref_engine_reinit = true;
			}		
			if(key.equals(PREF_CLOCK_BACKGROUND) | initall) {
				pref_clock_background = Integer.parseInt(sharedPreferences.getString(PREF_CLOCK_BACKGROUND, "4") );
				if(reinit) pref_engine_reinit = true;
			}
			if(key.equals(PREF_CLOCK_DIGITS) | initall) {
				pref_clock_digits = Integer.parseInt(sharedPreferences.getString(PREF_CLOCK_DIGITS, "4") );
				if(reinit) pref_engine_reinit = true;
			}
			if(key.equals(PREF_CLOCK_TWIST_ENABLE) | initall) {
				pref_clock_twist_enable = sharedPreferences.getBoolean(PREF_CLOCK_TWIST_ENABLE, true);
				if(reinit) pref_engine_reinit = true;
			}
			if(key.equals(PREF_CLOCK_TWIST) | initall) {
				pref_clock_twist = Integer.parseInt(sharedPreferences.getString(PREF_CLOCK_TWIST, "4"));
				if(reinit) pref_engine_reinit = true;
			}
			if(key.equals(PREF_CLOCK_ARROW_MH) | initall) {
				pref_clock_arrow_mh = Integer.parseInt(sharedPreferences.getString(PREF_CLOCK_ARROW_MH, "4") );
				if(reinit) pref_engine_reinit = true;
			}
			if(key.equals(PREF_CLOCK_ARROW_S) | initall) {
				pref_clock_arrow_s = Integer.parseInt(sharedPreferences.getString(PREF_CLOCK_ARROW_S, "4") );
				if(reinit) pref_engine_reinit = true;
			}
			if(key.equals(PREF_ARROW_SEC_MOVE) | initall) {
				// Absent a stored value the hands step, since 1 selects the whole-second branch in
				// onArrowDraw.
				pref_arrow_sec_move = Integer.parseInt(sharedPreferences.getString(PREF_ARROW_SEC_MOVE, "1") );
				if(reinit) pref_engine_reinit = true;
			}
			if(key.equals(PREF_CLOCK_ALIGN) | initall) {
				pref_clock_align = Integer.parseInt(sharedPreferences.getString(PREF_CLOCK_ALIGN, "0"));
				if(reinit) pref_engine_reinit = true;
			}
			if(key.equals(PREF_CLOCK_SCALE) | initall) {
				pref_clock_scale = Integer.parseInt(sharedPreferences.getString(PREF_CLOCK_SCALE, "0") );
				if(reinit) pref_engine_reinit = true;
			}
			if(key.equals(PREF_DATE) | initall) {
				pref_date = Integer.parseInt(sharedPreferences.getString(PREF_DATE, "1") );
				if(reinit) pref_engine_reinit = true;
			}
			if(key.equals(PREF_DATE_ALIGN) | initall) {
				pref_date_align = Integer.parseInt(sharedPreferences.getString(PREF_DATE_ALIGN, "1"));
				if(reinit) pref_engine_reinit = true;
			}
			if(key.equals(PREF_DATE_ENABLE) | initall) {
				pref_date_enable = sharedPreferences.getBoolean(PREF_DATE_ENABLE, true);
				if(reinit) pref_engine_reinit = true;
			}
			if(key.equals(PREF_WEEK_ENABLE) | initall) {
				pref_week_enable = sharedPreferences.getBoolean(PREF_WEEK_ENABLE, true);
				if(reinit) pref_engine_reinit = true;
			}
			if(key.equals(PREF_TEXT_ENABLE) | initall) {
				pref_text_enable = sharedPreferences.getBoolean(PREF_TEXT_ENABLE, true);
				if(reinit) pref_engine_reinit = true;
			}
			if(key.equals(PREF_TEXT_UP_COLOR) | initall) {
				pref_text_up_color = Integer.parseInt(sharedPreferences.getString(PREF_TEXT_UP_COLOR, "1") );
				if(reinit) pref_engine_reinit = true;
			}
			if(key.equals(PREF_TEXT_DOWN_COLOR) | initall) {
				pref_text_down_color = Integer.parseInt(sharedPreferences.getString(PREF_TEXT_DOWN_COLOR, "0") );
				if(reinit) pref_engine_reinit = true;
			}
			if(key.equals(PREF_TEXT_UP) | initall) {
				pref_text_up = sharedPreferences.getString(PREF_TEXT_UP, "Watch");
				if(reinit) pref_engine_reinit = true;
			}
			if(key.equals(PREF_TEXT_DOWN) | initall) {
				pref_text_down = sharedPreferences.getString(PREF_TEXT_DOWN, "Square");
				if(reinit) pref_engine_reinit = true;
			}
		}
		
		/**
		 * Expands a theme index into a set of background, hand, dial, digit, case, card, twist and
		 * caption colour indices and commits them together.
		 */
		private void onThemeSet(int mTheme){
			SharedPreferences sharedPreferences = ClockScreen.this.getSharedPreferences(ClockScreen.PREFERENCES, MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			
			// Themes 0 to 9 mostly use the theme number for every layer, differing in card style
			// and caption colours.
			if(mTheme == 0){
				editor.putString(PREF_BACKGROUND, "0");
				editor.putString(PREF_CLOCK_ARROW_MH, "0");
				editor.putString(PREF_CLOCK_ARROW_S, "0");
				editor.putString(PREF_CLOCK_BACKGROUND, "0");
				editor.putString(PREF_CLOCK_DIGITS, "0");
				editor.putString(PREF_CASE, "0");
				editor.putString(PREF_DATE, "0");
				editor.putString(PREF_CLOCK_TWIST, "0");
				editor.putString(PREF_TEXT_UP_COLOR, "3");
				editor.putString(PREF_TEXT_DOWN_COLOR, "3");
			}else if(mTheme == 1){
				editor.putString(PREF_BACKGROUND, "1");
				editor.putString(PREF_CLOCK_ARROW_MH, "1");
				editor.putString(PREF_CLOCK_ARROW_S, "1");
				editor.putString(PREF_CLOCK_BACKGROUND, "1");
				editor.putString(PREF_CLOCK_DIGITS, "1");
				editor.putString(PREF_CASE, "1");
				editor.putString(PREF_DATE, "1");
				editor.putString(PREF_CLOCK_TWIST, "1");
				editor.putString(PREF_TEXT_UP_COLOR, "3");
				editor.putString(PREF_TEXT_DOWN_COLOR, "3");
			}else if(mTheme == 2){
				editor.putString(PREF_BACKGROUND, "2");
				editor.putString(PREF_CLOCK_ARROW_MH, "2");
				editor.putString(PREF_CLOCK_ARROW_S, "2");
				editor.putString(PREF_CLOCK_BACKGROUND, "2");
				editor.putString(PREF_CLOCK_DIGITS, "2");
				editor.putString(PREF_CASE, "2");
				editor.putString(PREF_DATE, "0");
				editor.putString(PREF_CLOCK_TWIST, "2");
				editor.putString(PREF_TEXT_UP_COLOR, "0");
				editor.putString(PREF_TEXT_DOWN_COLOR, "0");
			}else if(mTheme == 3){
				editor.putString(PREF_BACKGROUND, "3");
				editor.putString(PREF_CLOCK_ARROW_MH, "3");
				editor.putString(PREF_CLOCK_ARROW_S, "3");
				editor.putString(PREF_CLOCK_BACKGROUND, "3");
				editor.putString(PREF_CLOCK_DIGITS, "3");
				editor.putString(PREF_CASE, "3");
				editor.putString(PREF_DATE, "1");
				editor.putString(PREF_CLOCK_TWIST, "3");
				editor.putString(PREF_TEXT_UP_COLOR, "2");
				editor.putString(PREF_TEXT_DOWN_COLOR, "2");
			}else if(mTheme == 4){
				editor.putString(PREF_BACKGROUND, "4");
				editor.putString(PREF_CLOCK_ARROW_MH, "4");
				editor.putString(PREF_CLOCK_ARROW_S, "4");
				editor.putString(PREF_CLOCK_BACKGROUND, "4");
				editor.putString(PREF_CLOCK_DIGITS, "4");
				editor.putString(PREF_CASE, "4");
				editor.putString(PREF_DATE, "1");
				editor.putString(PREF_CLOCK_TWIST, "4");
				editor.putString(PREF_TEXT_UP_COLOR, "1");
				editor.putString(PREF_TEXT_DOWN_COLOR, "0");
			}else if(mTheme == 5){
				editor.putString(PREF_BACKGROUND, "5");
				editor.putString(PREF_CLOCK_ARROW_MH, "5");
				editor.putString(PREF_CLOCK_ARROW_S, "5");
				editor.putString(PREF_CLOCK_BACKGROUND, "5");
				editor.putString(PREF_CLOCK_DIGITS, "5");
				editor.putString(PREF_CASE, "5");
				editor.putString(PREF_DATE, "1");
				editor.putString(PREF_CLOCK_TWIST, "5");
				editor.putString(PREF_TEXT_UP_COLOR, "1");
				editor.putString(PREF_TEXT_DOWN_COLOR, "0");
			}else if(mTheme == 6){
				editor.putString(PREF_BACKGROUND, "6");
				editor.putString(PREF_CLOCK_ARROW_MH, "6");
				editor.putString(PREF_CLOCK_ARROW_S, "6");
				editor.putString(PREF_CLOCK_BACKGROUND, "6");
				editor.putString(PREF_CLOCK_DIGITS, "6");
				editor.putString(PREF_CASE, "6");
				editor.putString(PREF_DATE, "2");
				editor.putString(PREF_CLOCK_TWIST, "6");
				editor.putString(PREF_TEXT_UP_COLOR, "3");
				editor.putString(PREF_TEXT_DOWN_COLOR, "3");
			}else if(mTheme == 7){
				editor.putString(PREF_BACKGROUND, "7");
				editor.putString(PREF_CLOCK_ARROW_MH, "7");
				editor.putString(PREF_CLOCK_ARROW_S, "7");
				editor.putString(PREF_CLOCK_BACKGROUND, "7");
				editor.putString(PREF_CLOCK_DIGITS, "7");
				editor.putString(PREF_CASE, "7");
				editor.putString(PREF_DATE, "3");
				editor.putString(PREF_CLOCK_TWIST, "7");
				editor.putString(PREF_TEXT_UP_COLOR, "2");
				editor.putString(PREF_TEXT_DOWN_COLOR, "2");
			}else if(mTheme == 8){
				editor.putString(PREF_BACKGROUND, "8");
				editor.putString(PREF_CLOCK_ARROW_MH, "8");
				editor.putString(PREF_CLOCK_ARROW_S, "8");
				editor.putString(PREF_CLOCK_BACKGROUND, "8");
				editor.putString(PREF_CLOCK_DIGITS, "8");
				editor.putString(PREF_CASE, "8");
				editor.putString(PREF_DATE, "1");
				editor.putString(PREF_CLOCK_TWIST, "8");
				editor.putString(PREF_TEXT_UP_COLOR, "3");
				editor.putString(PREF_TEXT_DOWN_COLOR, "3");
			}else if(mTheme == 9){
				editor.putString(PREF_BACKGROUND, "9");
				editor.putString(PREF_CLOCK_ARROW_MH, "9");
				editor.putString(PREF_CLOCK_ARROW_S, "9");
				editor.putString(PREF_CLOCK_BACKGROUND, "9");
				editor.putString(PREF_CLOCK_DIGITS, "9");
				editor.putString(PREF_CASE, "9");
				editor.putString(PREF_DATE, "1");
				editor.putString(PREF_CLOCK_TWIST, "9");
				editor.putString(PREF_TEXT_UP_COLOR, "2");
				editor.putString(PREF_TEXT_DOWN_COLOR, "2");
			}else if(mTheme == 10){
				// Theme 10 mixes indices and selects case 10; every other value, including
				// negatives, falls through to a bundle with case 11.
				editor.putString(PREF_BACKGROUND, "5");
				editor.putString(PREF_CLOCK_ARROW_MH, "4");
				editor.putString(PREF_CLOCK_ARROW_S, "5");
				editor.putString(PREF_CLOCK_BACKGROUND, "5");
				editor.putString(PREF_CLOCK_DIGITS, "5");
				editor.putString(PREF_CASE, "10");
				editor.putString(PREF_DATE, "1");
				editor.putString(PREF_CLOCK_TWIST, "5");
				editor.putString(PREF_TEXT_UP_COLOR, "1");
				editor.putString(PREF_TEXT_DOWN_COLOR, "2");
			}else{
				editor.putString(PREF_BACKGROUND, "4");
				editor.putString(PREF_CLOCK_ARROW_MH, "5");
				editor.putString(PREF_CLOCK_ARROW_S, "4");
				editor.putString(PREF_CLOCK_BACKGROUND, "4");
				editor.putString(PREF_CLOCK_DIGITS, "4");
				editor.putString(PREF_CASE, "11");
				editor.putString(PREF_DATE, "1");
				editor.putString(PREF_CLOCK_TWIST, "4");
				editor.putString(PREF_TEXT_UP_COLOR, "1");
				editor.putString(PREF_TEXT_DOWN_COLOR, "3");
			}	
			
			// commit writes synchronously, and the store then notifies listeners for each changed
			// key, so each of these values arrives back through onSharedPreferenceChanged and
			// raises pref_engine_reinit.
			editor.commit();
			
		}
		
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			onPreferencesInit(sharedPreferences, key, true, false);
			
		}
	}
}
