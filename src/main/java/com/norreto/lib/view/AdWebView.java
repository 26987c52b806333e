package com.norreto.lib.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.norreto.lib.Util;

/**
 * An ad strip: a web view showing the markup held in a string resource.
 */
public class AdWebView extends WebView {

	public AdWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows the markup of stringId, laid out for a page of the given design width and scaled to
	 * the screen like the rest of the design grid.
	 */
	public void init(Activity activity, int stringId, int width) {
		// Initial scale in percent: the display width over the design width. If getDisplayX gives
		// 1080 for a width of 640, the scale is 1080 * 100 / 640 = 168, with integer division
		// dropping the fraction. A width of 0 throws.
		setInitialScale(Util.getDisplayX(activity, width) * 100 / width);
		// With a null base URL, relative links in the markup have no page to resolve against.
		loadDataWithBaseURL(null, activity.getString(stringId), "text/html", "utf-8", null);
	}
}
