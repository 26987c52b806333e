package com.norreto.busho;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.content.DialogInterface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

/**
 * The start command (mvn -Pstart test): launches the game as its host does, taps what -Dtaps names
 * one after another (comma separated: a view id; X:Y, a touch at that point of the 640x960
 * design grid; yes or no, a button of the dialog shown; frames:N, N frames of the surface shown),
 * and after the launch and each tap writes what the screen shows to target/screen-N.png and
 * prints which screens are up.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h540dp") // the whole 640x960 design grid below the action bar
public class Start {

	@Test
	public void start() throws Exception {
		Game.allowMedia(); // the host plays the sounds
		MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With no -Dtaps, only the launch screen is written.
		String taps = System.getProperty("taps", "");
		int step = 0;
		show(act, step);
		for (String name : taps.split(",")) {
			// Skips the empty entries left by a leading, trailing or doubled comma.
			if (name.isEmpty()) continue;
			if (name.equals("yes") || name.equals("no")) {
				// A dialog has to be up: getLatestAlertDialog gives null when none was shown.
				ShadowAlertDialog.getLatestAlertDialog().getButton(name.equals("yes")
						? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
			} else if (name.startsWith("frames:")) {
				// substring(7) drops "frames:", so "frames:3" runs 3 frames. A non-number throws.
				frames(act.getWindow().getDecorView(), Integer.parseInt(name.substring(7)));
			} else if (name.matches("\\d+:\\d+")) {
				touch(act, Integer.parseInt(name.split(":")[0]), Integer.parseInt(name.split(":")[1]));
			} else {
				// Any other name is read as an id name of the app. getIdentifier gives 0 for a
				// name that is not one.
				int id = act.getResources().getIdentifier(name, "id", act.getPackageName());
				act.findViewById(id).performClick();
			}
			// Lets what the tap posted run before the screen is written.
			ShadowLooper.idleMainLooper();
			System.out.println("tapped " + name);
			show(act, ++step);
		}
	}

	/**
	 * Robolectric gives a surface no canvas, so each shown surface (My Room, battle) draws its
	 * frame through its own drawing code, and the frame is set as the surface's foreground for the
	 * screenshot: it lies where the surface lies, and the views above it are drawn over it, as on
	 * a device. With done, the foregrounds are taken off again.
	 */
	private static void frameSurfaces(View v, boolean done) throws Exception {
		// The done pass is checked first, so it clears every surface, shown or not.
		if (v instanceof SurfaceView && done) {
			v.setForeground(null);
		} else if (v instanceof SurfaceView && v.isShown() && v.getWidth() > 0) {
			Bitmap frame = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
			// doDraw paints into mCanvas. Pointing it at a bitmap canvas for one call captures
			// that frame.
			Field canvas = Game.findField(v.getClass(), "mCanvas");
			canvas.set(v, new Canvas(frame));
			Method draw = v.getClass().getDeclaredMethod("doDraw");
			draw.setAccessible(true);
			draw.invoke(v);
			// Set back to null so that no later drawing goes into the screenshot bitmap.
			canvas.set(v, null);
			v.setForeground(new BitmapDrawable(v.getResources(), frame));
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) frameSurfaces(((ViewGroup) v).getChildAt(i), done);
		}
	}

	/** Runs frames of the first surface found. */
	private static boolean frames(View v, int n) {
		// Only a surface that is its own holder callback can be driven by Game.frame.
		if (v instanceof SurfaceView && v instanceof SurfaceHolder.Callback) {
			// Stops early once a frame takes the surface off the window.
			for (int i = 0; i < n && v.isAttachedToWindow(); i++) {
				Game.frame((SurfaceView) v);
				// Moves the clock on 1 ms so that posts delayed by that much run between frames.
				ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
			}
			// True as soon as one surface is found, so only the first one found gets frames.
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (frames(((ViewGroup) v).getChildAt(i), n)) return true;
			}
		}
		return false;
	}

	private static void touch(MainActivity act, int x, int y) {
		View content = act.findViewById(android.R.id.content);
		int[] at = new int[2];
		// The content's offset in the window, so the action bar above it is skipped.
		content.getLocationInWindow(at);
		// Scale from the 640-wide design grid. If content is 320 px wide, s is 0.5 and 640:960
		// lands 320:480 from the content's corner.
		float s = content.getWidth() / 640f;
		long t = SystemClock.uptimeMillis();
		// Down and up carry the same time and point: a tap with no movement.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			act.getWindow().getDecorView().dispatchTouchEvent(
					MotionEvent.obtain(t, t, action, at[0] + x * s, at[1] + y * s, 0));
		}
	}

	private static void show(MainActivity act, int step) throws Exception {
		ShadowLooper.idleMainLooper();
		View root = act.getWindow().getDecorView();
		// Sized from the decor view, so the bars above the content are in the shot too.
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		// Surfaces get their frames only for this one draw and lose them right after. Otherwise a
		// stale frame would cover later screens.
		frameSurfaces(root, false);
		root.draw(new Canvas(b));
		frameSurfaces(root, true);
		String file = "target/screen-" + step + ".png";
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + screens(act) + " -> " + file);
	}

	/** The current screen and, inside each group, its current and front screens. */
	private static String screens(Object holder) throws Exception {
		StringBuilder sb = new StringBuilder();
		// Current screen first, then the front one, giving for example "HomeViewGroup
		// [GameViewGroup [AreaView + front StageListView]]".
		for (String name : new String[] { "mCurrentView", "mFrontView" }) {
			Field f = Game.findField(holder.getClass(), name);
			// A screen that is not a group has neither field, which ends the recursion.
			if (f == null) continue;
			Object v = f.get(holder);
			if (v == null) continue;
			if (sb.length() > 0) sb.append(" + front ");
			sb.append(v.getClass().getSimpleName());
			String inner = screens(v);
			if (!inner.isEmpty()) sb.append(" [").append(inner).append("]");
		}
		return sb.toString();
	}
}
