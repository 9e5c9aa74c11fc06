/*
 * Fills the screen with one text view holding the about string, padded 20 pixels on each side,
 * with no layout resource.
 */
package br.com.cyvenor.valet2;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * A few words about the game.
 */
public class About extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(R.string.about_text);
		text.setPadding(20, 20, 20, 20);
		setContentView(text);
	}
}
