/*
 * Shows the main menu: it inflates the layout, adds a banner ad in code, and wires three buttons
 * that each launch another activity with an explicit Intent. The start and resume buttons both
 * open PlayingActivity and pass the sound checkbox as a muted flag. PlayingActivity then starts a
 * new game or restores the saved one depending on the game id extra.
 */
package com.cyvidex.blocks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.wooboo.adlib_android.WoobooAdView;

import java.util.UUID;

public class Netblocks extends Activity {

	private static final String LOG_TAG = Netblocks.class.getName();
	LinearLayout main;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.main);
	    
		main = (LinearLayout)findViewById( R.id.main );
		
		// The ad view is created in code rather than in the layout, and addView puts it after the
		// layout's existing children in the main LinearLayout.
		WoobooAdView ad = new WoobooAdView(Netblocks.this,
                "YOUR_WOOBOO_PUBLISHER_ID", // Publisher ID
                0xff000000, // Text color
                0xffffffff, // Background color
                false, // True means transparent background, false means the background color you specified.
                22); // Text size
		
        ViewGroup.LayoutParams layout=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ad.setLayoutParams(layout);    
        main.addView(ad);
		
		final CheckBox soundEffectsCheckbox = (CheckBox) findViewById(R.id.checkbox_sound_effects);
		
		// Main screen set up and wiring
		// button_start_game
		Button startGameButton = (Button) findViewById(R.id.button_start_game);
	    startGameButton.setOnClickListener(new View.OnClickListener() {
	        
	    	@Override
	    	public void onClick(View view) {
	    		// Start up a new game 
	    		Log.i(LOG_TAG, "Starting new game from main page");
	    		// A fresh random id never matches the id saved in the game's preferences, so
	    		// PlayingActivity.onResume resets the field instead of restoring it.
	    		String uniqueId = UUID.randomUUID().toString();

	    		Intent intent = new Intent();
	    		intent.setClass(Netblocks.this, PlayingActivity.class);
	    		intent.putExtra(PlayingActivity.GAME_ID_KEY, uniqueId);
	    		// The checkbox means sound is on, so the flag is its inverse; it is read at click
	    		// time so later toggles take effect.
	    		intent.putExtra(PlayingActivity.MUTED_KEY, !soundEffectsCheckbox.isChecked());
	            startActivityIfNeeded(intent, -1);
	        }
	    });
	    
		// button_resume_game
		Button resumeGameButton = (Button) findViewById(R.id.button_resume_game);
	    resumeGameButton.setOnClickListener(new View.OnClickListener() {
	        
	    	@Override
	    	public void onClick(View view) {
	    		// Resume the last game!
	    		Log.i(LOG_TAG, "Resuming existing game");

	    		// No game id is passed here, so PlayingActivity sees a null id and restores the
	    		// previously saved game.
	    		Intent intent = new Intent();
	    		intent.setClass(Netblocks.this, PlayingActivity.class);
	    		intent.putExtra(PlayingActivity.MUTED_KEY, !soundEffectsCheckbox.isChecked());
	            startActivityIfNeeded(intent, -1);
	        }
	    });
	    
		// button_how_to_play
		Button howToPlayButton = (Button) findViewById(R.id.button_how_to_play);
	    howToPlayButton.setOnClickListener(new View.OnClickListener() {
	        
	    	@Override
	    	public void onClick(View view) {
	    		Log.i(LOG_TAG, "Showing how-to-play screen");

	    		Intent intent = new Intent();
	    		intent.setClass(Netblocks.this, HowToPlayActivity.class);
	            startActivityIfNeeded(intent, 0);
	        }
	    });


	}
}
