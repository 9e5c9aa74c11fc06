package br.com.cyvenor.valet2;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen: draw grid and sound. The board listens to the preferences, so a change
 * shows at once.
 */
public class Preferences extends PreferenceActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
