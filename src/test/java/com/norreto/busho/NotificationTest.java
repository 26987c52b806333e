/*
 * Checks the training alarm and its notification, and how MainActivity handles the results of the
 * share and review activities. Training rows are written straight into the save data, then the
 * activity controller pauses and resumes the activity, so the alarm is set on pause and cleared on
 * resume. The last test feeds results by request code and reads stamina, the review flag, the
 * gifted character, the dialog and the low-memory toast.
 */
package com.norreto.busho;

import static com.norreto.busho.Game.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.norreto.game.db.PrefDAO;
import com.norreto.game.db.data.ItemData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
	private final Context c = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		allowMedia();
	}

	/**
	 * Saves a My Room training row for itemId that ends restMillis from now, with the id also used
	 * as its create time; the save must succeed.
	 */
	private void train(int itemId, long restMillis) {
		ItemData d = new ItemData();
		d.setItemId(itemId);
		d.setCreateTime((long) itemId);
		d.setDeadTime(System.currentTimeMillis() + restMillis);
		assertTrue(PrefDAO.setMyroomData(c, d));
	}

	@Test
	public void leavingWhileTrainingSetsTheAlarmAndComingBackCancelsIt() {
		ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
		train(1, 61_000);
		train(2, 4 * 60_000 + 30_000);
		long now = System.currentTimeMillis();
		game.pause();

		AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// Math.round absorbs the few milliseconds between now and the pause: a trigger 300 s out
		// gives exactly 5.
		long minutes = Math.round((alarm.getTriggerAtMs() - now) / 60_000.0);
		assertEquals(5, minutes); // the longer training, rounded up to whole minutes
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(NotificationReceiver.class.getName(), fired.getComponent().getClassName());

		// The receiver is run by hand with the saved intent, as the alarm would deliver it, and it
		// must post exactly one notification.
		new NotificationReceiver().onReceive(c, fired);
		NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> posted = shadowOf(nm).getAllNotifications();
		assertEquals(1, posted.size());
		Notification n = posted.get(0);
		assertEquals(R.drawable.icon_mini, n.icon);
		// The sound is a resource URI, so only its last path segment, the raw id, is compared.
		assertTrue(n.sound.toString().endsWith("/" + R.raw.notification_sound_beads2));
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());

		// Resuming must both cancel the posted notification and remove the scheduled alarm.
		game.resume();
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
		assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
	}

	@Test
	public void noTrainingNoAlarm() {
		ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
		game.pause();
		AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
		assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
	}

	@Test
	public void shareLineAndReviewResults() {
		MainActivity act = launch();
		PrefDAO.setValueWithKey(c, "SAVED_KEY_CURRENT_STAMINA", 2);
		// A cancelled LINE share leaves stamina at 2; a successful one sets it to 10.
		shadowOf(act).callOnActivityResult(MainActivity.INTENT_LINE, Activity.RESULT_CANCELED, null);
		assertEquals(2, PrefDAO.getValueWithKey(c, "SAVED_KEY_CURRENT_STAMINA"));
		shadowOf(act).callOnActivityResult(MainActivity.INTENT_LINE, Activity.RESULT_OK, null);
		assertEquals(10, PrefDAO.getValueWithKey(c, "SAVED_KEY_CURRENT_STAMINA"));

		PrefDAO.setValueWithKey(c, "SAVED_KEY_CURRENT_STAMINA", 2);
		// Unlike the LINE request, the Twitter request code refills stamina even when cancelled.
		shadowOf(act).callOnActivityResult(MainActivity.INTENT_TWITTER, Activity.RESULT_CANCELED, null);
		assertEquals(10, PrefDAO.getValueWithKey(c, "SAVED_KEY_CURRENT_STAMINA"));

		// Even a cancelled review result sets the reviewed flag, gives character 9 at level 1 and
		// shows a dialog.
		shadowOf(act).callOnActivityResult(MainActivity.INTENT_REVIEW, Activity.RESULT_CANCELED, null);
		assertEquals(1, PrefDAO.getValueWithKey(c, "SAVED_KEY_REVIEWD"));
		assertEquals(1, PrefDAO.getCharaLv(c, 9));
		assertTrue(PrefDAO.isSavedItem(c, 9));
		assertTrue(dialogText().startsWith("★谢谢你★"));

		act.onLowMemory();
		assertEquals("内存不足。请关闭其他应用。", ShadowToast.getTextOfLatestToast());
	}
}
