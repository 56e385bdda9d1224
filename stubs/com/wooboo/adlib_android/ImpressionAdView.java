/*
 * Stand-in for the Wooboo ad SDK's impression ad, which cannot be had. show and close do nothing,
 * so no ad is shown over the game.
 */
package com.wooboo.adlib_android;

import android.content.Context;
import android.view.View;

public class ImpressionAdView {

	public static void show(Context context, String publisherId, View parent, int x, int y,
			int textColor, boolean transparentBackground, int refreshInterval) {
	}

	public static void close() {
	}
}
