/*
 * Shows the wallpaper settings as a preference screen that reads and writes the engine's named
 * preferences file instead of the default one.
 */
package com.brivetro.watchsquare;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen that the wallpaper picker opens. It stores into the ClockScreen.PREFERENCES
 * file, whose changes the running engine listens to.
 */
public class ClockSettings extends PreferenceActivity{
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before addPreferencesFromResource, so that the inflated preferences bind
		// to this file.
		getPreferenceManager().setSharedPreferencesName(ClockScreen.PREFERENCES);
		addPreferencesFromResource(R.xml.settings);
	}
}
