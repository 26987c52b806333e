/*
 * Tests the home screen's room: the layout and music at start, the login bonus by day count,
 * finished training, and the room's three training slots kept in `PrefDAO`. Each test opens the
 * activity through shared helpers, then checks views, dialogs and stored preferences. Preference
 * values set early in a test persist across the later `home()` calls in that test. This is what
 * lets one test walk through several login days in sequence.
 */
package com.norreto.game.view.myroom;

import static com.norreto.busho.Game.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.norreto.busho.MainActivity;
import com.norreto.busho.R;
import com.norreto.game.db.PrefDAO;
import com.norreto.game.db.data.ItemData;
import com.norreto.game.view.HomeViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.content.Context;

@RunWith(RobolectricTestRunner.class)
public class MyroomTest {
	private final Context c = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		allowMedia();
	}

	@Test
	public void startShowsMyRoomWithTabsAndMusic() {
		MainActivity act = home();
		// The home group's first screen is the room group, and its second screen is the room view
		// drawn under it.
		HomeViewGroup home = screen(act, 1);
		assertTrue(screen(home, 1) instanceof MyroomViewGroup);
		assertTrue(screen(home, 2) instanceof MyroomView);
		assertTrue(home.mBgm.isPlaying());
		// The pixel just inside each tab's corner tells the selected tab 2 apart from tab 1 by its
		// colour.
		assertEquals(Color.parseColor("#ef6c00"), bitmap(act, R.id.tab_2).getPixel(2, 2));
		assertEquals(Color.parseColor("#455a64"), bitmap(act, R.id.tab_1).getPixel(2, 2));
		LinearLayout surfaceParent = act.findViewById(R.id.surface_view);
		assertTrue(surfaceParent.getChildAt(0) instanceof MyroomSurface);
		assertEquals(View.GONE, act.findViewById(R.id.zukan_new_image).getVisibility());
		assertTrue(dialogText().startsWith("欢迎")); // first visit

		// tab 2 again: nothing changes
		Object room = screen(home, 1);
		tap(act, R.id.tab_2);
		assertTrue(room == screen(home, 1));
	}

	@Test
	public void closingTheGameReleasesTheHomeMusic() {
		// `setup()` takes the activity through its full start, and the start button then opens
		// home. Destroying the activity afterwards must leave the music player in `MediaPlayer`'s
		// END state, which it reaches once released.
		ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
		tap(game.get(), R.id.start_button);
		HomeViewGroup home = screen(game.get(), 1);
		game.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(home.mBgm).getState());
	}

	/**
	 * Sets the login count to one less than `day` and overwrites the stored day, so the next
	 * `home()` counts a new login as day `day`. The plain `home()` call in the login test shows
	 * the contrast: without this reset, no new day is counted.
	 */
	private MainActivity visitOnDay(int day) {
		PrefDAO.setValueWithKey(c, "SAVED_KEY_LOGIN_COUNT", day - 1);
		// This writes the "save_data" preferences file directly with `commit()`, so the value is
		// stored before `home()` reads it.
		c.getSharedPreferences("save_data", 0).edit().putString(PrefDAO.KEY_SAVED_DAY_STRING, "0").commit();
		return home();
	}

	@Test
	public void loginBonusByDayCountOncePerDay() {
		launch();
		PrefDAO.setShowTutorial(c, 1, true);
		PrefDAO.setMoney(c, 1000);
		visitOnDay(2); // the money hint comes first, the bonus waits
		assertTrue(dialogText().startsWith("做好出阵的准备吧"));
		// The count stays at 1, so this visit was not counted; the next visit to day 2 is what
		// pays.
		assertEquals(1, PrefDAO.getValueWithKey(c, "SAVED_KEY_LOGIN_COUNT"));
		int money = PrefDAO.getMoney(c);

		visitOnDay(2);
		// The day-2 bonus is 6000 money.
		assertEquals(money + 6000, PrefDAO.getMoney(c));
		assertTrue(dialogText().startsWith("总计登陆2天"));
		home(); // same day again: nothing more
		assertEquals(money + 6000, PrefDAO.getMoney(c));
		assertEquals(2, PrefDAO.getValueWithKey(c, "SAVED_KEY_LOGIN_COUNT"));

		// Day 3 gives character 7 at level 1 instead of money; the unchanged money and the visible
		// new-entry image confirm it.
		MainActivity act = visitOnDay(3);
		assertTrue(PrefDAO.isSavedItem(c, 7));
		assertEquals(1, PrefDAO.getCharaLv(c, 7));
		assertEquals(money + 6000, PrefDAO.getMoney(c));
		assertEquals(View.VISIBLE, act.findViewById(R.id.zukan_new_image).getVisibility());

		money = PrefDAO.getMoney(c);
		visitOnDay(20);
		assertEquals(money + 50000, PrefDAO.getMoney(c));

		// Each pair is a login day and the item that day's visit must leave saved.
		int[][] gifts = { { 5, 33 }, { 10, 39 }, { 30, 38 } };
		for (int[] g : gifts) {
			visitOnDay(g[0]);
			assertTrue(PrefDAO.isSavedItem(c, g[1]));
		}
	}

	@Test
	public void finishedTrainingLevelsUpAndFreesItsSlot() {
		MainActivity first = launch();
		// Character 2's training entry has a dead time already in the past, so it is due when the
		// room opens. `setMyroomData` returning true means the entry took a slot.
		ItemData d = new ItemData();
		d.setItemId(2);
		d.setCreateTime(1000L);
		d.setDeadTime(System.currentTimeMillis() - 1);
		d.setRare(1);
		d.setSize(1f);
		d.setSpeed(1f);
		assertTrue(PrefDAO.setMyroomData(c, d));

		MainActivity act = home();
		MyroomSurface surface = (MyroomSurface) ((LinearLayout) act.findViewById(R.id.surface_view)).getChildAt(0);
		// Each pass calls `surfaceCreated` and idles the main looper so posted work runs. After 50
		// passes the level must still be 1.
		for (int frame = 0; frame < 50; frame++) {
			surface.surfaceCreated(surface.getHolder());
			ShadowLooper.idleMainLooper();
		}
		assertEquals(1, PrefDAO.getCharaLv(c, 2)); // still blinking out
		// After a destroy and 60 more passes, the level must reach 2 and the slot must be empty,
		// so finishing continues across the surface being recreated.
		surface.surfaceDestroyed(surface.getHolder()); // the app goes to the background and back
		for (int frame = 0; frame < 60; frame++) {
			surface.surfaceCreated(surface.getHolder());
			ShadowLooper.idleMainLooper();
		}
		assertEquals(2, PrefDAO.getCharaLv(c, 2));
		assertTrue(PrefDAO.getMyroomData(c).isEmpty());
	}

	@Test
	public void roomSlots() {
		launch(); // three slots
		// Fills all three slots with create times 1..3 and dead times 101..103.
		for (long t = 1; t <= 3; t++) {
			ItemData d = new ItemData();
			d.setItemId((int) t);
			d.setCreateTime(t);
			d.setDeadTime(t + 100);
			assertTrue(PrefDAO.setMyroomData(c, d));
		}
		ItemData fourth = new ItemData();
		fourth.setItemId(4);
		fourth.setCreateTime(4L);
		fourth.setDeadTime(104L);
		// A fourth entry is refused and not stored while all slots are taken.
		assertFalse(PrefDAO.setMyroomData(c, fourth));
		assertFalse(PrefDAO.isInMyRoomData(c, 4));

		// Removes the entry created at 2, which holds item 2.
		PrefDAO.removeMyroomData(c, 2L);
		assertEquals(2, PrefDAO.getMyroomData(c).size());
		assertFalse(PrefDAO.isInMyRoomData(c, 2));
		assertTrue(PrefDAO.setMyroomData(c, fourth)); // takes the freed slot
		// The fourth entry lands at index 1, the place the removed entry held, identified by its
		// dead time of 104.
		assertEquals(Long.valueOf(104L), PrefDAO.getMyroomData(c).get(1).getDeadTime());

		// The no-argument form empties every slot; looking up an entry afterwards yields an item
		// id of -1.
		PrefDAO.removeMyroomData(c);
		assertTrue(PrefDAO.getMyroomData(c).isEmpty());
		assertEquals(-1, PrefDAO.getItemData(c, 1L).getItemId());
	}
}
