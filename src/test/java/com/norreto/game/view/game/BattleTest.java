package com.norreto.game.view.game;

import static com.norreto.busho.Game.*;
import static com.norreto.game.view.game.AreaTest.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norreto.busho.MainActivity;
import com.norreto.busho.R;
import com.norreto.game.db.PrefDAO;
import com.norreto.game.view.game.TowerDefense.TDData;
import com.norreto.game.view.game.TowerDefense.TDPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Every test here starts from a launched game and drives the real screens through Robolectric, so
 * state persists in PrefDAO between steps of one test.
 */
@RunWith(RobolectricTestRunner.class)
public class BattleTest {
	private final Context c = RuntimeEnvironment.getApplication();
	private MainActivity act;
	private GameViewGroup group;
	private GameSurface surface;
	private float scale;

	@Before
	public void setUp() {
		allowMedia();
		launch();
		PrefDAO.setShowTutorial(c, 1001, true);
	}

	/** From the map: area 1, stage 1, confirm, then the tutorial page's CLOSE into the battle. */
	private void startStage1() {
		act = map();
		group = screen(screen(act, 1), 1);
		tap(act, R.id.map_button1);
		ListView lv = act.findViewById(R.id.listview_stage_list);
		// Binds row 0 with no view to reuse and clicks its background, as a tap on stage 1 in the
		// list would.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.background_stage_listview).performClick();
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		tap(act, R.id.help_full_close_button);
		assertTrue(field(group, "mFrontView") instanceof GameView);
		surface = (GameSurface) ((LinearLayout) act.findViewById(R.id.surface_view)).getChildAt(0);
		// Touches are given on a 640-wide design grid; on a 1280-pixel-wide screen the scale is
		// 2.0, so design point (300, 20) is touched at (600, 40).
		scale = act.getResources().getDisplayMetrics().widthPixels / 640f;
	}

	/** Runs n frames, and after each what the frame posted to the main looper. */
	private void frames(int n) {
		// Stops as soon as the battle has left GameView, so a run of 6000 ends at the result
		// screen instead of driving a surface that is no longer shown.
		for (int i = 0; i < n && field(group, "mFrontView") instanceof GameView; i++) {
			frame(surface);
			// Only 1 ms of looper time passes, so just what this frame posted runs before the next
			// frame.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		}
	}

	@Test
	public void surfaceBackFromTheBackgroundRunsAtItsPace() throws InterruptedException {
		startStage1();
		frames(1);
		surface.surfaceDestroyed(surface.getHolder());
		Thread.sleep(300); // away for a while
		surface.surfaceCreated(surface.getHolder());
		Handler loop = field(surface, "mHandler");
		Runnable frame = field(surface, "mRunnable");
		// Drops the frame that surfaceCreated posted, so hasCallbacks below can only be true if
		// run() posted the next one itself.
		loop.removeCallbacks(frame);
		frame.run(); // Robolectric's surface gives no canvas, so the frame fails,
		assertTrue(loop.hasCallbacks(frame)); // and the next one is posted
		assertTrue((long) field(surface, "mWaitTime") > 0); // at its time, with no catching up
	}

	private void touch(int action, float designX, float designY) {
		long t = SystemClock.uptimeMillis();
		surface.dispatchTouchEvent(MotionEvent.obtain(t, t, action, designX * scale, designY * scale, 0));
	}

	private void tapAt(float designX, float designY) {
		touch(MotionEvent.ACTION_DOWN, designX, designY);
		touch(MotionEvent.ACTION_UP, designX, designY);
		// Runs what the touch posted, such as a dialog or a change of state, before the caller
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private TDData data() {
		return field(surface, "tdData");
	}

	private List<TDPlayer> players(boolean friends) {
		List<TDPlayer> out = new ArrayList<>();
		// The type witness is needed because field is generic and the for-each gives it no target
		// type.
		for (TDPlayer p : com.norreto.busho.Game.<List<TDPlayer>>field(surface, "players")) {
			if (p.isFriend == friends) out.add(p);
		}
		return out;
	}

	/** Counts down and fills the attack gauge, so the board takes touches. */
	private void readyBoard() {
		// 125 frames are enough for the countdown to reach mStatus 1, which the assert checks.
		frames(125);
		assertEquals(1, (int) com.norreto.busho.Game.<Integer>field(surface, "mStatus"));
		while (data().friendAtkGauge < data().friendAtkGaugeMax) frames(1);
	}

	/** A path of exactly len same-type tiles, each a neighbour (8 ways) of the one before. */
	private List<PuzzleNode> chain(int len) {
		// Depth-first search from every tile in turn; returns null when no tile starts a chain of
		// len.
		List<PuzzleNode> nodes = field(surface, "puzzleNodes");
		for (PuzzleNode start : nodes) {
			List<PuzzleNode> path = new ArrayList<>();
			path.add(start);
			if (extend(nodes, path, len)) return path;
		}
		return null;
	}

	private static boolean extend(List<PuzzleNode> nodes, List<PuzzleNode> path, int len) {
		// A path already len long is done; len 1 is met by any tile.
		if (path.size() == len) return true;
		PuzzleNode last = path.get(path.size() - 1);
		for (PuzzleNode n : nodes) {
			// A tile may appear once in a path; diagonal neighbours count, so (2,3) and (3,4)
			// link.
			if (!path.contains(n) && n.puzzleId == last.puzzleId
					&& Math.abs(n.posX - last.posX) <= 1 && Math.abs(n.posY - last.posY) <= 1) {
				path.add(n);
				if (extend(nodes, path, len)) return true;
				// Backtracks so that the next neighbour is tried from the same tile.
				path.remove(path.size() - 1);
			}
		}
		return false;
	}

	/** Drags across the tiles of a chain of len and lets go; a board without one is reshuffled. */
	private int swipe(int len) {
		List<PuzzleNode> path = chain(len);
		while (path == null) { // clear any pair to get a fresh board, as a player would
			swipePath(chain(2));
			frames(2);
			while (data().friendAtkGauge < data().friendAtkGaugeMax) frames(1);
			path = chain(len);
		}
		return swipePath(path);
	}

	private int swipePath(List<PuzzleNode> path) {
		// Tile type n belongs to party slot n - 1, the index used for skills and for getPartyIds.
		int slot = path.get(0).puzzleId - 1;
		// currentPos is on the design grid; touch() scales it to pixels.
		touch(MotionEvent.ACTION_DOWN, path.get(0).currentPos.x, path.get(0).currentPos.y);
		for (PuzzleNode n : path.subList(1, path.size())) touch(MotionEvent.ACTION_MOVE, n.currentPos.x, n.currentPos.y);
		PuzzleNode last = path.get(path.size() - 1);
		touch(MotionEvent.ACTION_UP, last.currentPos.x, last.currentPos.y);
		return slot;
	}

	@Test
	public void stage1PlayedToAWin() {
		// Party 1 to 3 at level 99, so that the first unit sent can carry the stage alone.
		for (int id = 1; id <= 3; id++) PrefDAO.setCharaLv(c, id, 99);
		int money = PrefDAO.getMoney(c);
		startStage1();
		readyBoard();
		swipe(3);
		frames(6000); // the slowest first unit wins in about 4000
		assertTrue(field(group, "mFrontView") instanceof GameResultView);
		assertEquals(1, PrefDAO.getValueWithKey(c, "SAVED_KEY_CURRENT_STAGE_WIN"));
		assertTrue(PrefDAO.isStageClear(c, 1));
		assertEquals(2, PrefDAO.getValueWithKey(c, PrefDAO.SAVED_KEY_CURRENT_CAN_GO_STAGE_ID));
		assertEquals(0, PrefDAO.getValueWithKey(c, "SAVED_KEY_CURRENT_FUEL"));
		int paid = PrefDAO.getMoney(c) - money;
		assertTrue(paid >= 80 && paid < 100); // stage 1 pays 100: 80 % plus up to 20 %
		assertTrue(text(act, R.id.result_description).startsWith("[战场1]勝利"));

		tap(act, R.id.game_result_close_button);
		assertTrue(field(group, "mFrontView") == null);
		assertTrue(screen(group, 1) instanceof AreaView);
	}

	@Test
	public void stage1PlayedToALossAtDoubleSpeed() {
		startStage1();
		frames(125);
		tapAt(300, 20); // PAUSE
		assertTrue(data().isPaused);
		tapAt(240, 260); // speed x2
		assertTrue(data().isDoubleSpeed);
		tapAt(100, 920); // resume
		assertTrue(!data().isPaused);
		frames(6000);
		assertTrue(field(group, "mFrontView") instanceof GameResultView);
		assertEquals(0, PrefDAO.getValueWithKey(c, "SAVED_KEY_CURRENT_STAGE_WIN"));
		assertTrue(!PrefDAO.isStageClear(c, 1));
		assertEquals(1, PrefDAO.getValueWithKey(c, PrefDAO.SAVED_KEY_CURRENT_CAN_GO_STAGE_ID));
		assertTrue(text(act, R.id.result_description).startsWith("将拼图竖着")); // stage 1's tip
	}

	@Test
	public void chainsOfTwoChargeAndOfThreeSendAUnit() {
		startStage1();
		readyBoard();
		int slot = swipe(2);
		frames(2);
		assertEquals(0, players(true).size());
		// A pair sends no unit but adds one turn to the skill of its slot.
		assertEquals(1, data().skills.get(slot).skillCurrentTurn);
		assertTrue(data().friendAtkGauge < data().friendAtkGaugeMax); // the board waits for the gauge again

		while (data().friendAtkGauge < data().friendAtkGaugeMax) frames(1);
		slot = swipe(3);
		frames(2);
		assertEquals(1, players(true).size());
		int id = PrefDAO.getPartyIds(c).get(slot);
		assertEquals(id, players(true).get(0).playerId);
		// A chain of three keeps at least the turn the pair gave.
		assertTrue(data().skills.get(slot).skillCurrentTurn >= 1);
	}

	/** Fills the skill of a party slot and taps its button; the effect comes after the cut-in. */
	private void useSkill(int slot) {
		TDData.Skill skill = data().skills.get(slot);
		// Fills the charge directly instead of playing turns for it.
		skill.skillCurrentTurn = skill.skillNeedTurn;
		// Skill buttons sit 128 design pixels apart at y 308: slot 0 at x 20, slot 1 at 148, slot
		// 2 at 276.
		tapAt(128 * slot + 20, 288 + 20);
		// Using a skill empties its charge at once, before the effect.
		assertEquals(0, skill.skillCurrentTurn);
		frames(130);
	}

	@Test
	public void skillsOneTwoAndSix() {
		startStage1(); // party 1, 2, 3 have skills 1, 2 and 6
		readyBoard();
		useSkill(0);
		for (PuzzleNode n : com.norreto.busho.Game.<List<PuzzleNode>>field(surface, "puzzleNodes")) {
			// Skill 1 turns every tile into type 1.
			assertEquals(1, n.puzzleId);
		}

		// Lowered first so that the 100-point heal shows in full.
		data().friendHp = 100;
		useSkill(1); // heals level tenths of the castle: 1000 x 1/10
		assertEquals(200, data().friendHp);

		while (players(false).isEmpty()) frames(1);
		TDPlayer enemy = players(false).get(0);
		int hp = enemy.hp;
		useSkill(2); // hits every enemy for attack x level: 19 x 1
		// At most, because enemies may also be hurt during the 130 frames of the cut-in.
		assertTrue(enemy.hp <= hp - 19);
	}

	@Test
	public void aUnitAtZeroHitPointsFalls() {
		startStage1();
		frames(125);
		while (players(false).isEmpty()) frames(1);
		TDPlayer enemy = players(false).get(0);
		enemy.hp = 0;
		frames(2); // a unit moves every second frame
		assertFalse(players(false).contains(enemy));
	}

	@Test
	public void giveUpAsksFirst() {
		startStage1();
		frames(125);
		tapAt(300, 20);
		tapAt(480, 920); // GIVE UP
		assertTrue(dialogText().startsWith("要放弃吗？"));
		clickDialog(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(field(group, "mFrontView") instanceof GameView);
		tapAt(480, 920);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertTrue(field(group, "mFrontView") instanceof GameResultView);
		assertEquals(0, PrefDAO.getValueWithKey(c, "SAVED_KEY_CURRENT_STAGE_WIN"));
		assertEquals(9, PrefDAO.getValueWithKey(c, "SAVED_KEY_CURRENT_STAMINA")); // not given back
	}

	@Test
	public void anInterruptedBattleCanBeRestarted() {
		// A stage id with fuel still 1 is the state a battle leaves when it never reaches its
		// result, since the result sets fuel to 0.
		PrefDAO.setValueWithKey(c, "SAVED_KEY_CURRENT_FUEL", 1);
		PrefDAO.setValueWithKey(c, "SAVED_KEY_CURRENT_STAGE_ID", 1);
		act = map();
		group = screen(screen(act, 1), 1);
		assertTrue(dialogText().startsWith("战斗中断了。"));
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertTrue(field(group, "mFrontView") instanceof GameView);
	}
}
