/*
 * Runs the battle result screen without playing a battle. The `result` helper writes a stage id, a
 * win flag and a fuel value into preferences, then switches the game view group to the result
 * scene. Each test then reads back what that scene stored: the cleared flag, the next playable
 * stage, money, recruited generals and the description text. The activity and view group come from
 * `setUp`, and all result calls in a test share the same preferences, so earlier calls affect
 * later ones.
 */
package com.norreto.game.view.game;

import static com.norreto.busho.Game.*;
import static com.norreto.game.view.game.AreaTest.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import com.norreto.busho.MainActivity;
import com.norreto.busho.R;
import com.norreto.game.db.PrefDAO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResultTest {
	private final Context c = RuntimeEnvironment.getApplication();
	private MainActivity act;
	private GameViewGroup group;

	@Before
	public void setUp() {
		allowMedia();
		launch();
		PrefDAO.setShowTutorial(c, 1001, true);
		act = map();
		// The result scene is opened through this group, which is the second-level screen under
		// the map activity.
		group = screen(screen(act, 1), 1);
	}

	/** The result of a battle of the stage, as the battle's end opens it. */
	private void result(int stageId, boolean win) {
		// These three keys are written before every switch to the result scene. Fuel 1 is reset to
		// 0 by that scene, so the assertion below proves the scene ran on each call.
		PrefDAO.setValueWithKey(c, "SAVED_KEY_CURRENT_STAGE_ID", stageId);
		PrefDAO.setValueWithKey(c, "SAVED_KEY_CURRENT_STAGE_WIN", win ? 1 : 0);
		PrefDAO.setValueWithKey(c, "SAVED_KEY_CURRENT_FUEL", 1);
		group.changeToView(GameViewGroup.SCENE_RESULT, null);
		assertEquals(0, PrefDAO.getValueWithKey(c, "SAVED_KEY_CURRENT_FUEL"));
	}

	@Test
	public void onlyAFirstWinOpensTheNextStage() {
		result(1, false);
		assertFalse(PrefDAO.isStageClear(c, 1));
		// A loss leaves stage 1 uncleared; the first win clears it and lifts the next playable
		// stage to 2.
		result(1, true);
		assertTrue(PrefDAO.isStageClear(c, 1));
		assertEquals(2, PrefDAO.getValueWithKey(c, PrefDAO.SAVED_KEY_CURRENT_CAN_GO_STAGE_ID));
		// A second win on a cleared stage leaves the next playable stage at 2 rather than moving
		// it to 3.
		result(1, true);
		assertEquals(2, PrefDAO.getValueWithKey(c, PrefDAO.SAVED_KEY_CURRENT_CAN_GO_STAGE_ID));

		// With the stage uncleared again and the special-stage flag set, a win neither clears
		// stage 1 nor changes the next playable stage.
		PrefDAO.setStageClear(c, 1, false);
		PrefDAO.setSpStage(c, true);
		result(1, true); // the bonus stage
		assertFalse(PrefDAO.isStageClear(c, 1));
		assertEquals(2, PrefDAO.getValueWithKey(c, PrefDAO.SAVED_KEY_CURRENT_CAN_GO_STAGE_ID));
	}

	@Test
	public void recruitChanceAndMoneyBounds() {
		int recruits = 0, least = Integer.MAX_VALUE, most = 0;
		// With 100 draws at 30 %, about 30 recruits are expected with a spread of about 4.6, so
		// the 10..50 bounds sit more than four spreads out on each side.
		for (int i = 0; i < 100; i++) { // stage 1: general 15 at 30 %, money 100
			// Resetting the level and the saved flag each pass makes general 15 unowned again, so
			// every win gets a fresh draw.
			PrefDAO.setCharaLv(c, 15, 0);
			PrefDAO.setSavedItem(c, 15, false);
			int money = PrefDAO.getMoney(c);
			result(1, true);
			int paid = PrefDAO.getMoney(c) - money;
			least = Math.min(least, paid);
			most = Math.max(most, paid);
			// Level 1 marks a recruit on this pass; the saved flag, the text ending and the
			// new-entry image must all agree with it.
			if (PrefDAO.getCharaLv(c, 15) == 1) {
				recruits++;
				assertTrue(PrefDAO.isSavedItem(c, 15));
				assertTrue(text(act, R.id.result_description).endsWith("武将15成为同伴了"));
				assertEquals(View.VISIBLE, act.findViewById(R.id.zukan_new_image).getVisibility());
			}
		}
		assertTrue(recruits > 10 && recruits < 50);
		// Payout must stay in 80..99 of the stage's 100; `most > least` checks that the amount
		// varies across draws.
		assertTrue(least >= 80 && most <= 99 && most > least);

		PrefDAO.setCharaLv(c, 15, 3); // owned: never recruited again
		for (int i = 0; i < 10; i++) {
			result(1, true);
			assertEquals(3, PrefDAO.getCharaLv(c, 15));
		}
		for (int i = 0; i < 10; i++) { // nor after a loss
			PrefDAO.setCharaLv(c, 16, 0);
			result(3, false);
			assertEquals(0, PrefDAO.getCharaLv(c, 16));
		}
	}

	@Test
	public void tipsAfterALoss() {
		int money = PrefDAO.getMoney(c);
		// Stages 2 and 4 have fixed tips, so the text start is checked exactly.
		result(2, false);
		assertTrue(text(act, R.id.result_description).startsWith("拿着枪的武将"));
		result(4, false);
		assertTrue(text(act, R.id.result_description).startsWith("总是赢不了的时候"));
		result(9, false); // later stages: any of the tips
		assertFalse(text(act, R.id.result_description).isEmpty());
		// All three losses together must leave the money unchanged.
		assertEquals(money, PrefDAO.getMoney(c)); // a loss pays nothing
	}
}
