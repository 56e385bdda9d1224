/*
 * Stand-in for the Wooboo ad SDK's banner view, which cannot be had. It takes the arguments the
 * start screen passes and shows no ad.
 */
package com.wooboo.adlib_android;

import android.content.Context;
import android.view.View;

public class WoobooAdView extends View {

	public WoobooAdView(Context context, String publisherId, int textColor, int backgroundColor,
			boolean transparentBackground, int textSize) {
		super(context);
	}
}
