package com.norreto.busho;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

/** Test helpers: launching the game as its host does, tapping, and reading what is shown. */
public final class Game {
	private Game() {
	}

	/**
	 * Runs one frame of a game surface: surfaceCreated posts the frame, which is run at once, and
	 * the next frame it posts is taken off again.
	 */
	public static void frame(SurfaceView surface) {
		((SurfaceHolder.Callback) surface).surfaceCreated(surface.getHolder());
		// Reads the surface's private handler and frame runnable by these names; renaming either
		// field breaks this helper.
		Handler loop = field(surface, "mHandler");
		Runnable frame = field(surface, "mRunnable");
		// Takes off the frame that surfaceCreated posted, so that it runs here once and not again
		// when the looper idles.
		loop.removeCallbacks(frame);
		frame.run();
		// The frame run above posts the next one. Removing it keeps this call to exactly one
		// frame.
		loop.removeCallbacks(frame);
	}

	/** Lets Robolectric's MediaPlayer play the game's sounds. */
	public static void allowMedia() {
		// Every data source reports 1000 ms of length and no prepare delay, so any sound the game
		// loads can be prepared and played.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	public static MainActivity launch() {
		// setup takes the activity through create, start and resume, as the host does.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Launches and taps START: the home screen with My Room. */
	public static MainActivity home() {
		MainActivity act = launch();
		tap(act, R.id.start_button);
		return act;
	}

	public static void tap(Activity act, int id) {
		tap(act.findViewById(id));
	}

	public static void tap(View v) {
		v.performClick();
		// Runs what the click posted to the main looper before the test looks at the screen.
		ShadowLooper.idleMainLooper();
	}

	/** The named field of a class or its superclasses, made accessible, or null. */
	public static Field findField(Class<?> c, String name) {
		// Walks up the superclasses, because fields such as mCurrentView are declared in the base
		// classes and not in the screens' own classes.
		for (; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
			}
		}
		return null;
	}

	/** The named screen field (mCurrentView, mFrontView, ...) of a screen holder. */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object holder, String name) {
		Field f = findField(holder.getClass(), name);
		// A missing field fails the test here rather than giving null.
		if (f == null) throw new AssertionError("no field " + name);
		try {
			return (T) f.get(holder);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	/** The current screen of each holder in turn, starting from the activity. */
	public static <T> T screen(Object holder, int depth) {
		Object v = holder;
		// Depth 0 gives the holder itself. From the activity, depth 1 is the home group and depth
		// 2 is that group's current screen.
		for (int i = 0; i < depth; i++) v = field(v, "mCurrentView");
		@SuppressWarnings("unchecked") T t = (T) v;
		return t;
	}

	public static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	public static Bitmap bitmap(Activity act, int id) {
		return ((BitmapDrawable) ((ImageView) act.findViewById(id)).getDrawable()).getBitmap();
	}

	public static void clickDialog(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Title and message of the alert dialog shown last, or null when none was shown. */
	public static String dialogText() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		if (d == null) return null;
		ShadowAlertDialog s = Shadows.shadowOf(d);
		// Joined with "|" so that a test can match title and message as one prefix, such as
		// "Title|Message".
		return s.getTitle() + "|" + s.getMessage();
	}
}
