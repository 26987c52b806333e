/*
 * Static helpers for view layout and cleanup. Layout values are written in a 640-unit design space
 * and scaled by display width / 640 on both axes, so positions and sizes keep their design
 * proportions on any screen width. Other helpers clear view drawables, convert between dp and
 * pixels, look up resources by name and format money.
 */
package com.norreto.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norreto.lib.view.AdWebView;

public class Util {

	/**
	 * Design width that every scale factor divides by.
	 */
	static public int SUPPORTSIZEX = 640;
	static public int SUPPORTSIZEY = 960;

	public static void cleanView(View v) {
		v.setBackgroundDrawable(null);
	}

	public static void cleanImageView(ImageView v) {
		v.setImageDrawable(null);
		cleanView(v);
	}

	public static void cleanWebView(WebView v) {
		v.stopLoading();
		v.setWebChromeClient(null);
		v.setWebViewClient(null);
		v.clearCache(true);
		v.destroy();
		cleanView(v);
	}

	/**
	 * Only direct children are cleaned; a nested ViewGroup has its background cleared but its own
	 * children are left alone.
	 */
	public static void cleanViewGroup(ViewGroup v) {
		int length = v.getChildCount();
		for (int i = 0; i < length; i++) {
			View _v = v.getChildAt(i);
			if (_v instanceof ImageView) {
				cleanImageView((ImageView) _v);
			} else if (_v instanceof WebView) {
				cleanWebView((WebView) _v);
			} else {
				cleanView(_v);
			}
		}
		cleanView(v);
	}

	/**
	 * Example: on a 1080-pixel-wide display the scale is 1.6875, so x = 440 gives 742.5, truncated
	 * to 742.
	 */
	public static int getDisplayX(Context context, int x) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		float scale = (float) disp.getWidth() / SUPPORTSIZEX;
		int ret = (int) (x * scale);
		return ret;
	}

	/**
	 * Maps screen pixels back to design units: 742 on a 1080-wide display gives 439.7, truncated
	 * to 439, so a round trip can lose a unit.
	 */
	public static int getX(Context context, int x) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		float scale = (float) disp.getWidth() / SUPPORTSIZEX;
		int ret = (int) (x / scale);
		return ret;
	}
	/**
	 * Uses the width factor rather than the height, so both axes scale alike; on a 1080x1920
	 * screen the 960-unit design height maps to 1620 pixels.
	 */
	public static int getDisplayY(Context context, int y) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		float scale = (float) disp.getWidth() / SUPPORTSIZEX;
		int ret = (int) (y * scale);
		return ret;
	}

	public static int getY(Context context,int y) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		float scale = (float) disp.getWidth() / SUPPORTSIZEX;
		int ret = (int) (y / scale);
		return ret;
	}
	public static int getDispalayWidth(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		return disp.getWidth();
	}

	public static int getDispalayHeight(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		return disp.getHeight();
	}

	public static float getScaleSize(Context context){
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		float scale = (float) disp.getWidth() / SUPPORTSIZEX;
		return scale;
	}
	public static void setImageSize(Activity act, int resId, int width, int height) {
		View v = act.findViewById(resId);
		setImageSize(act, v, width, height);
	}

	/**
	 * Passing -1 for width or height leaves that dimension as it is; the view must already have
	 * layout params.
	 */
	public static void setImageSize(Activity act, View v, int width, int height) {
		ViewGroup.LayoutParams params = v.getLayoutParams();
		if(width != -1){
			params.width = getDisplayX(act, width);
		}
		if(height != -1) {
			params.height = getDisplayY(act, height);
		}
		v.setLayoutParams(params);
	}

	public static Bitmap setBitmapSize(Activity act, Bitmap src, int width, int height) {
		int w = getDisplayX(act, width);
		int h = getDisplayY(act, height);
		Bitmap dst = Bitmap.createScaledBitmap(src, w, h, true);
		return dst;
	}

	public static void setPosition(Activity act, int resId, int x, int y) {
		View v = act.findViewById(resId);
		setPosition(act, v, x, y);
	}

	/**
	 * Only works for views whose params are RelativeLayout.LayoutParams, because of the cast; the
	 * margins are measured from the parent's left and top edges.
	 */
	public static void setPosition(Activity act, View v, int x, int y) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
		params.leftMargin = getDisplayX(act, x);
		params.topMargin = getDisplayY(act, y);
		v.setLayoutParams(params);
	}

	/**
	 * Example: 100 px at density 1.5 gives 66.6, truncated to 66.
	 */
	public static int pixelToDp(Context context, int px) {
		// Density keeps its fraction, such as 0.75 or 1.5.
		float d = context.getResources().getDisplayMetrics().density;
		int ret = (int) (px / d);
		return ret;
	}

	public static int dpToPixel(Context context, int dp) {
		float d = context.getResources().getDisplayMetrics().density;
		int ret = (int) (dp * d);
		return ret;
	}

	/**
	 * Android's getIdentifier returns 0 when this package has no resource with that name and type,
	 * so callers get 0 rather than an exception.
	 */
	public static int getId(Context ctx, String name, String type) {

		Resources res = ctx.getResources();
		int resId = res.getIdentifier(name, type, ctx.getPackageName());
		return resId;
	}

	public static int getDrawableId(Context ctx, String name) {
		return getId(ctx, name, "drawable");
	}

	public static int getRawId(Context ctx, String name) {
		return getId(ctx, name, "raw");
	}

	public static void setupWebView(Activity activity, AdWebView webview, int stringId,int width) {
		webview.init(activity, stringId,width);
	}
	/**
	 * Groups digits with the default locale's separator, so 1234567 becomes "1,234,567" in an
	 * English locale.
	 */
	public static String toMoneyFormat(int money){
		return String.format("%,d", money);
	}
	/**
	 * Straight-line distance from the x and y differences; for example, (0,0) to (3,4) gives 5.0.
	 */
	public static double getDistance(PointF startPos, PointF endPos) {
		PointF vec = new PointF(endPos.x - startPos.x, endPos.y - startPos.y);
		return Math.sqrt((vec.x * vec.x) + (vec.y * vec.y));
	}

}
