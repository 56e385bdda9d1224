package com.cyvidex.blocks;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows how to play, opened from the start screen.
 */
public class HowToPlayActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.howtoplay);
	}
}
