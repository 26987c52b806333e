/*
 * Checks what a fresh launch of MainActivity leaves behind: the save data seeded on first run, the
 * loaded tables, the splash screen's images, music and web view, and that a later launch keeps
 * what the player changed. The second test checks that the recommend button starts a view intent
 * for the link string. Each test builds its own activity through Robolectric.
 */
package com.norreto.busho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norreto.game.db.PrefDAO;
import com.norreto.game.db.Sound;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	static MainActivity launch() {
		// setup takes the activity through create, start and resume, so the splash screen is laid
		// out and its music started before any assert runs.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		return c.get();
	}

	@Test
	public void firstLaunchWritesSaveDataOnceAndShowsSplash() {
		MainActivity act = launch();

		assertEquals(act.getResources().getInteger(R.integer.DEFAULT_MONEY), PrefDAO.getMoney(act));
		for (int id = 1; id <= 3; id++) {
			assertEquals(1, PrefDAO.getCharaLv(act, id));
			assertTrue(PrefDAO.isSavedItem(act, id));
		}
		// Five party slots: the three starting characters, then 0 for each empty slot.
		assertEquals(Arrays.asList(1, 2, 3, 0, 0), PrefDAO.getPartyIds(act));
		assertEquals(1, PrefDAO.getValueWithKey(act, PrefDAO.SAVED_KEY_CURRENT_CAN_GO_STAGE_ID));

		// tables loaded
		assertEquals(47, act.mItemCSV.getAll().size());
		assertEquals(6, act.mShopCSV.getAll().size());
		assertEquals(14, act.mShop2CSV.getAll().size());
		assertEquals(14, act.mCharCSV.getAll().size());
		assertTrue(act.mStageCSV.getAll().size() >= 12);
		assertTrue(act.mStageDetailCSV.getAll().size() >= 12);

		// splash screen
		for (int id : new int[] { R.id.bg_main, R.id.title, R.id.start_button, R.id.recommend_button }) {
			ImageView iv = act.findViewById(id);
			assertTrue(iv.getDrawable() instanceof BitmapDrawable);
		}
		assertTrue(act.findViewById(R.id.start_button).hasOnClickListeners());
		RelativeLayout.LayoutParams cell = (RelativeLayout.LayoutParams) act.findViewById(R.id.myCell4).getLayoutParams();
		// The left margin plus the width of this cell must fit within the display width, so
		// scaling the design grid keeps the cell on screen.
		assertTrue(cell.leftMargin + cell.width <= act.getResources().getDisplayMetrics().widthPixels); // on screen
		assertNotNull(act.findViewById(R.id.webview_main));
		assertTrue(shadowOf(Sound.SP).wasResourcePlayed(R.raw.bgm_main));

		// a second launch keeps what the player changed
		PrefDAO.setMoney(act, 4321);
		PrefDAO.setCharaLv(act, 1, 5);
		// Relaunching in the same test reads the same SharedPreferences, so the values set just
		// above must survive the launch rather than be seeded again.
		MainActivity again = launch();
		assertEquals(4321, PrefDAO.getMoney(again));
		assertEquals(5, PrefDAO.getCharaLv(again, 1));
	}

	@Test
	public void recommendOpensTheLink() {
		MainActivity act = launch();
		act.findViewById(R.id.recommend_button).performClick();
		Intent sent = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sent.getAction());
		assertEquals(Uri.parse(act.getString(R.string.ad_recommend)), sent.getData());
	}
}
