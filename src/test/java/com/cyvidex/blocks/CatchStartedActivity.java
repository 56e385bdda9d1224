/*
 * Robolectric shadow for Activity that stores the intent given to startActivityIfNeeded in a
 * static field, so tests can open the target activity themselves.
 */
package com.cyvidex.blocks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Keeps the intent of startActivityIfNeeded, which Robolectric does not record.
 */
@Implements(Activity.class)
public class CatchStartedActivity extends ShadowActivity {

	/**
	 * Static and never cleared, so it keeps the last intent across clicks and tests.
	 */
	static Intent started;

	@Implementation
	protected boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
		started = intent;
		return true;
	}
}
