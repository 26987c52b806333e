/*
 * Tests the training table reached from the room's TRAIN point. It checks a row's stats and cost,
 * starting a training, and the refusals for a character already training, full slots and too
 * little money. It also covers clearing the slots, the three sort buttons, and the return to the
 * room when no character is owned. The static helpers `touchRoom`, `openTable` and `row` are also
 * used by the party editor tests, which import `touchRoom`.
 */
package com.norreto.game.view.myroom;

import static com.norreto.busho.Game.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norreto.busho.MainActivity;
import com.norreto.busho.R;
import com.norreto.game.db.PrefDAO;
import com.norreto.game.view.HomeViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TrainingTest {
	private final Context c = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		allowMedia();
	}

	/** Touches the room's surface at a design-grid point (TRAIN: 480,720; PARTY: 160,720). */
	static void touchRoom(MainActivity act, int x, int y) {
		View surface = ((LinearLayout) act.findViewById(R.id.surface_view)).getChildAt(0);
		float s = act.getResources().getDisplayMetrics().widthPixels / 640f;
		long t = SystemClock.uptimeMillis();
		surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x * s, y * s, 0));
		surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x * s, y * s, 0));
		ShadowLooper.idleMainLooper();
	}

	static MainActivity openTable() {
		// Opens home and taps the TRAIN point.
		MainActivity act = home();
		touchRoom(act, 480, 720);
		return act;
	}

	/**
	 * Binds the row at `position` freshly, with no view to reuse, so it reflects the current
	 * adapter data.
	 */
	static View row(MainActivity act, int position) {
		ListView lv = act.findViewById(R.id.listview_item_table);
		return lv.getAdapter().getView(position, null, lv);
	}

	@Test
	public void trainFromTheRoomAndCloseBack() {
		MainActivity act = openTable();
		HomeViewGroup home = screen(act, 1);
		assertTrue(screen(home, 2) instanceof ItemTableView);
		int money = PrefDAO.getMoney(c);
		View row = row(act, 0);
		assertEquals("Lv.1 武将01", text(row, R.id.title_label));
		assertEquals("90", text(row, R.id.item_tabel_rare_label)); // hp x level
		assertEquals("13", text(row, R.id.item_tabel_atk_label));
		assertEquals("2 min", text(row, R.id.lifespan_label));
		assertEquals("60", text(row, R.id.count_label)); // level x trainPoint

		// Starting the training charges the 60 shown in the row, puts character 1 in a slot and
		// shows 1 of 3 slots used.
		row.findViewById(R.id.add_button).performClick();
		assertEquals(money - 60, PrefDAO.getMoney(c));
		assertTrue(PrefDAO.isInMyRoomData(c, 1));
		assertEquals("1/3", text(act, R.id.item_table_count_label));

		// Closing the table returns the home group's second screen to the room view and shows the
		// start dialog.
		tap(act, R.id.close_button);
		assertTrue(screen(home, 2) instanceof MyroomView);
		assertTrue(dialogText().startsWith("训练开始！"));
	}

	@Test
	public void refusalsAndStop() {
		launch();
		// Character 4 gives a fourth row, and the large balance makes the room's limit the only
		// reason to refuse it.
		PrefDAO.setCharaLv(c, 4, 1);
		PrefDAO.setMoney(c, 100000);
		MainActivity act = openTable();

		row(act, 0).findViewById(R.id.add_button).performClick();
		int money = PrefDAO.getMoney(c);
		// Adding the same character again is refused with a dialog and no charge.
		row(act, 0).findViewById(R.id.add_button).performClick();
		assertTrue(dialogText().startsWith("在训练中哦。"));
		assertEquals(money, PrefDAO.getMoney(c));

		row(act, 1).findViewById(R.id.add_button).performClick();
		row(act, 2).findViewById(R.id.add_button).performClick();
		money = PrefDAO.getMoney(c);
		// With three slots filled, a fourth character is refused, not charged and not stored.
		row(act, 3).findViewById(R.id.add_button).performClick();
		assertTrue(dialogText().startsWith("有好多土地哦。"));
		assertEquals(money, PrefDAO.getMoney(c));
		assertFalse(PrefDAO.isInMyRoomData(c, 4));

		// The trash button, once confirmed, empties every slot and resets the count to 0 of 3.
		tap(act, R.id.trash_button);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertTrue(PrefDAO.getMyroomData(c).isEmpty());
		assertEquals("0/3", text(act, R.id.item_table_count_label));

		// 10 money is below the 60 that row 0 costs, so the add is refused and nothing is stored.
		PrefDAO.setMoney(c, 10);
		row(act, 0).findViewById(R.id.add_button).performClick();
		assertTrue(dialogText().startsWith("钱不够哦。"));
		assertTrue(PrefDAO.getMyroomData(c).isEmpty());
	}

	/**
	 * Reads the table's item ids in adapter order.
	 */
	private static int[] order(MainActivity act) {
		ListView lv = act.findViewById(R.id.listview_item_table);
		int[] ids = new int[lv.getAdapter().getCount()];
		for (int i = 0; i < ids.length; i++) ids[i] = (Integer) lv.getAdapter().getItem(i);
		return ids;
	}

	@Test
	public void sortByNumberHpAndAttack() {
		launch();
		PrefDAO.setCharaLv(c, 1, 3); // hp 270, atk 39
		PrefDAO.setCharaLv(c, 4, 1); // hp 120, atk 22
		MainActivity act = openTable(); // char 2: hp 100 atk 16, char 3: hp 110 atk 19
		tap(act, R.id.sort2_button);
		assertEquals("[1, 4, 3, 2]", java.util.Arrays.toString(order(act)));
		// Hit points and attack give the same order here, so the attack sort matches the hit-point
		// sort.
		tap(act, R.id.sort3_button);
		assertEquals("[1, 4, 3, 2]", java.util.Arrays.toString(order(act)));
		PrefDAO.setCharaLv(c, 2, 9); // atk 144, hp 900
		// At level 9 character 2 leads in attack; a second tap on this sort still sorts by attack.
		tap(act, R.id.sort3_button);
		assertEquals("[2, 1, 4, 3]", java.util.Arrays.toString(order(act)));
		// Sorting by number puts the ids back in ascending order.
		tap(act, R.id.sort1_button);
		assertEquals("[1, 2, 3, 4]", java.util.Arrays.toString(order(act)));
	}

	@Test
	public void noOwnedCharacterSendsThePlayerBack() {
		launch();
		// Clearing the saved flags of characters 1 to 3 leaves no owned character. The table then
		// shows a dialog whose confirm leads back to the room view.
		for (int id = 1; id <= 3; id++) PrefDAO.setSavedItem(c, id, false);
		MainActivity act = openTable();
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertTrue(screen(screen(act, 1), 2) instanceof MyroomView);
	}
}
