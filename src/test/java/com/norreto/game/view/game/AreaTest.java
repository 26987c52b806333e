/*
 * Checks the Game tab's area map and stage list: the map's own music, the stamina label and
 * countdown fed by a timer, areas opening with progress, stage rows marked cleared or new, the
 * stamina cost before a battle, the share offer when stamina runs short, and the
 * interrupted-battle and review dialogs. setUp seeds the save data and marks tutorial 1001 as
 * shown so its dialog stays away.
 */
package com.norreto.game.view.game;

import static com.norreto.busho.Game.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norreto.busho.MainActivity;
import com.norreto.busho.R;
import com.norreto.game.db.PrefDAO;
import com.norreto.game.view.HelpFullView;
import com.norreto.game.view.HomeViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AreaTest {
	private final Context c = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		allowMedia();
		launch();
		PrefDAO.setShowTutorial(c, 1001, true);
	}

	/** Launches, taps START and then the Game tab. */
	static MainActivity map() {
		MainActivity act = home();
		tap(act, R.id.tab_1);
		return act;
	}

	/** Waits for the map's countdown timer to refresh the labels. */
	static void tick(MainActivity act) throws InterruptedException {
		((TextView) act.findViewById(R.id.area_ato_label)).setText("");
		// The label is cleared first, so text in it proves the timer ran again; 100 rounds of 20
		// ms sleep and looper idling allow it about 2 s.
		for (int i = 0; i < 100 && text(act, R.id.area_ato_label).isEmpty(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}

	@Test
	public void gameTabShowsTheMapWithStamina() throws Exception {
		// Removing the mark set in setUp lets the tutorial dialog appear on this launch.
		c.getSharedPreferences("save_data", 0).edit().remove("SHOW_TUTORIAL1001").commit();
		MainActivity act = map();
		HomeViewGroup home = screen(act, 1);
		GameViewGroup group = screen(home, 1);
		assertTrue(screen(group, 1) instanceof AreaView);
		// The game group plays its own music while the home group's is stopped.
		assertTrue(((MediaPlayer) field(group, "mBgm")).isPlaying());
		assertFalse(home.mBgm.isPlaying());
		assertTrue(dialogText().startsWith("学习操作吧"));
		tick(act);
		assertEquals("10/10", text(act, R.id.area_stamina_label));
		tick(act); // the countdown gives way to MAX on the next refresh
		assertEquals("MAX", text(act, R.id.area_ato_label));
		// Progress is still at stage 1, so only area 1 is open.
		assertEquals(View.VISIBLE, act.findViewById(R.id.map_button1).getVisibility());
		assertEquals(View.GONE, act.findViewById(R.id.map_button2).getVisibility());
	}

	@Test
	public void staminaRecoversForTheTimeAwayUpToMax() throws Exception {
		PrefDAO.setValueWithKey(c, "SAVED_KEY_CURRENT_STAMINA", 5);
		long before = System.currentTimeMillis();
		// At 300 s a point, 700 s brings back two points for 7 of 10, and the 100 s past the
		// second leaves 200 s to the third.
		PrefDAO.setLastStaminaRecoverTime(c, before - 700_000);
		MainActivity act = map();
		tick(act);
		long waited = System.currentTimeMillis() - before;
		assertEquals("7/10", text(act, R.id.area_stamina_label));
		String ato = text(act, R.id.area_ato_label);
		assertTrue(ato, ato.matches("还有\\d\\d:\\d\\d"));
		// Reads the mm:ss after the two-character prefix: for 03:20 that is 3 * 60 + 20 = 200 s.
		int left = Integer.parseInt(ato.substring(2, 4)) * 60 + Integer.parseInt(ato.substring(5));
		assertTrue(ato, left <= 200 && left >= (200_000 - waited) / 1000); // 03:20 less the time the launch took
		int full = act.findViewById(R.id.area_stamina_gauge).getLayoutParams().width;

		// Ten hours back far exceeds the time for the missing points, so stamina stops at 10, is
		// saved, and the gauge grows wider than at 7.
		PrefDAO.setLastStaminaRecoverTime(c, System.currentTimeMillis() - 36_000_000);
		tick(act);
		assertEquals("10/10", text(act, R.id.area_stamina_label));
		tick(act); // the countdown gives way to MAX on the next refresh
		assertEquals("MAX", text(act, R.id.area_ato_label));
		assertEquals(10, PrefDAO.getValueWithKey(c, "SAVED_KEY_CURRENT_STAMINA"));
		assertTrue(act.findViewById(R.id.area_stamina_gauge).getLayoutParams().width > full);
	}

	@Test
	public void areasOpenWithProgress() {
		PrefDAO.setValueWithKey(c, PrefDAO.SAVED_KEY_CURRENT_CAN_GO_STAGE_ID, 5); // first stage of area 3
		MainActivity act = map();
		for (int area = 1; area <= 6; area++) {
			int id = act.getResources().getIdentifier("map_button" + area, "id", act.getPackageName());
			assertEquals("area " + area, area <= 3 ? View.VISIBLE : View.GONE, act.findViewById(id).getVisibility());
		}
	}

	private static View row(MainActivity act, int position) {
		ListView lv = act.findViewById(R.id.listview_stage_list);
		// Builds the row at position from the adapter with no recycled view, apart from what the
		// list has laid out.
		return lv.getAdapter().getView(position, null, lv);
	}

	@Test
	public void stageListMarksAndCounts() {
		PrefDAO.setValueWithKey(c, PrefDAO.SAVED_KEY_CURRENT_CAN_GO_STAGE_ID, 2);
		PrefDAO.setStageClear(c, 1, true);
		PrefDAO.setStageChallenged(c, 1, true);
		MainActivity act = map();
		tap(act, R.id.map_button1);
		GameViewGroup group = screen(screen(act, 1), 1);
		assertTrue(field(group, "mFrontView") instanceof StageListView);
		assertEquals("九州", text(act, R.id.stage_list_header_title));
		assertEquals("1/2", text(act, R.id.stage_list_header_progress));
		ListView lv = act.findViewById(R.id.listview_stage_list);
		assertEquals(2, lv.getAdapter().getCount());
		View cleared = row(act, 0), fresh = row(act, 1);
		// Marks are shown or hidden by layout width: cleared stage 1 gets the clear mark and no
		// new mark, unchallenged stage 2 the reverse.
		assertTrue(cleared.findViewById(R.id.stage_list_clear_image).getLayoutParams().width > 0);
		assertEquals(0, cleared.findViewById(R.id.stage_list_new_image).getLayoutParams().width);
		assertEquals(0, fresh.findViewById(R.id.stage_list_clear_image).getLayoutParams().width);
		assertTrue(fresh.findViewById(R.id.stage_list_new_image).getLayoutParams().width > 0);

		tap(act, R.id.stage_list_close_button);
		assertNull(field(group, "mFrontView"));
		assertTrue(screen(group, 1) instanceof AreaView);
	}

	@Test
	public void confirmSpendsStaminaAndOpensTheTutorial() {
		MainActivity act = map();
		tap(act, R.id.map_button1);
		row(act, 0).findViewById(R.id.background_stage_listview).performClick();
		// The first stage costs one stamina; confirming saves stamina 10 - 1 = 9, fuel 1, stage id
		// 1 and the challenged flag, then opens tutorial page 1 in front.
		assertTrue(dialogText().startsWith("战场1|要消费1体力"));
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(9, PrefDAO.getValueWithKey(c, "SAVED_KEY_CURRENT_STAMINA"));
		assertEquals(1, PrefDAO.getValueWithKey(c, "SAVED_KEY_CURRENT_FUEL"));
		assertEquals(1, PrefDAO.getValueWithKey(c, "SAVED_KEY_CURRENT_STAGE_ID"));
		assertTrue(PrefDAO.isStageChallenged(c, 1));
		HelpFullView tutorial = field(screen(screen(act, 1), 1), "mFrontView");
		assertTrue(tutorial.isTutorial);
		assertEquals(1, tutorial.helpId);
	}

	@Test
	public void tooLittleStaminaOffersSharing() {
		PrefDAO.setValueWithKey(c, "SAVED_KEY_CURRENT_STAMINA", 0);
		PrefDAO.setLastStaminaRecoverTime(c, System.currentTimeMillis());
		MainActivity act = map();
		tap(act, R.id.map_button1);
		row(act, 0).findViewById(R.id.background_stage_listview).performClick();
		// With 0 stamina and the recovery clock reset to now, none has come back, so the dialog
		// offers sharing instead of a battle.
		assertTrue(dialogText().startsWith("体力1是必须的"));
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		ShadowActivity.IntentForResult sent = shadowOf(act).getNextStartedActivityForResult();
		// Request code 999 is the share; stamina and the challenged flag stay as they were because
		// no battle started.
		assertEquals(999, sent.requestCode);
		assertEquals(Intent.ACTION_VIEW, sent.intent.getAction());
		assertTrue(sent.intent.getDataString().startsWith("twitter://post?message="));
		assertEquals(0, PrefDAO.getValueWithKey(c, "SAVED_KEY_CURRENT_STAMINA"));
		assertFalse(PrefDAO.isStageChallenged(c, 1));

		// With activity checks on, the view intent finds no app to handle it, and an error dialog
		// follows.
		shadowOf(act.getApplication()).checkActivities(true); // no app takes the intent
		row(act, 0).findViewById(R.id.background_stage_listview).performClick();
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertTrue(dialogText().startsWith("错误"));
	}

	@Test
	public void interruptedBattleOfferAndReviewPrompt() {
		PrefDAO.setValueWithKey(c, "SAVED_KEY_CURRENT_FUEL", 1);
		map();
		// Fuel 1 left from an unfinished battle makes the map offer it; declining resets fuel to
		// 0.
		assertTrue(dialogText().startsWith("战斗中断了。"));
		clickDialog(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(0, PrefDAO.getValueWithKey(c, "SAVED_KEY_CURRENT_FUEL"));

		PrefDAO.setValueWithKey(c, PrefDAO.SAVED_KEY_CURRENT_CAN_GO_STAGE_ID, 7);
		// The count is 1 before this map launch and 2 after it; the next launch, with progress at
		// stage 7, shows the review dialog, whose positive button starts request 997.
		PrefDAO.setValueWithKey(c, "SAVED_KEY_LAUNCH_COUNT", 1);
		map();
		assertEquals(2, PrefDAO.getValueWithKey(c, "SAVED_KEY_LAUNCH_COUNT"));
		MainActivity act = map();
		assertTrue(dialogText().startsWith("★稀有角色礼物★"));
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		ShadowActivity.IntentForResult sent = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(997, sent.requestCode);
		assertEquals(act.getString(R.string.review_url), sent.intent.getDataString());
	}
}
