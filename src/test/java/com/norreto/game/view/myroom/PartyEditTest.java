/*
 * Tests the party editor that opens over the room. `setUp` gives characters 4 to 6 level 1, so six
 * can be picked, then taps the room's PARTY point through `TrainingTest.touchRoom`, so every test
 * starts with the editor open. The starting party is 1, 2, 3 followed by two zero slots. Picks and
 * removals change the editor's `editIds`, and only a successful close writes them to `PrefDAO`.
 * Separate tests cover the detail overlay and the sort buttons.
 */
package com.norreto.game.view.myroom;

import static com.norreto.busho.Game.*;
import static com.norreto.game.view.myroom.TrainingTest.touchRoom;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.norreto.busho.MainActivity;
import com.norreto.busho.R;
import com.norreto.game.db.PrefDAO;
import com.norreto.game.view.HomeViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PartyEditTest {
	private final Context c = RuntimeEnvironment.getApplication();
	private MainActivity act;
	private MyroomViewGroup room;

	@Before
	public void setUp() {
		allowMedia();
		launch();
		// Six owned characters let the test fill all five slots and still have one left to try,
		// which must be refused.
		for (int id = 4; id <= 6; id++) PrefDAO.setCharaLv(c, id, 1);
		act = home();
		room = screen(act, 2);
		touchRoom(act, 160, 720);
	}

	/**
	 * The editor is the room group's front view; it reads as null once closed.
	 */
	private PartyEditView party() {
		return field(room, "mFrontView");
	}

	/** The grid cell of a character, bound as the grid binds it. */
	private View cell(int itemId) {
		GridView gv = act.findViewById(R.id.party_edit_grid);
		for (int i = 0; i < gv.getAdapter().getCount(); i++) {
			if ((Integer) gv.getAdapter().getItem(i) == itemId) {
				return gv.getAdapter().getView(i, null, gv).findViewById(R.id.background_party_edit_listview);
			}
		}
		throw new AssertionError("no cell for " + itemId);
	}

	@Test
	public void editTheParty() {
		assertTrue(party() != null);
		assertTrue(screen(room, 1) instanceof MyroomView); // the room stays underneath, once
		// The room container must hold exactly one child, so opening the editor does not stack a
		// second room.
		assertEquals(1, ((ViewGroup) act.findViewById(R.id.container_myroom)).getChildCount());
		assertEquals("武将01", text(act, R.id.party_edit_char_name1));
		// With three members the fourth thumbnail is hidden.
		assertEquals(View.GONE, act.findViewById(R.id.party_edit_charas_thumb4).getVisibility());

		cell(4).performClick();
		cell(5).performClick();
		assertEquals(Arrays.asList(1, 2, 3, 4, 5), party().editIds.subList(0, 5));
		// With all five slots used, a sixth pick shows a dialog and leaves the list as it was.
		cell(6).performClick();
		assertTrue(dialogText().startsWith("无法继续选择了。"));
		assertEquals(Arrays.asList(1, 2, 3, 4, 5), party().editIds.subList(0, 5));

		// Removing member 2 shifts 3, 4 and 5 one place left and puts 0 in the last slot.
		cell(2).performClick(); // removed, the rest close up
		assertEquals(Arrays.asList(1, 3, 4, 5, 0), party().editIds.subList(0, 5));
		assertEquals("武将03", text(act, R.id.party_edit_char_name2));

		// Closing saves `editIds` to preferences and clears the front view, leaving the room
		// screen in place.
		tap(act, R.id.party_edit_close_button);
		assertEquals(Arrays.asList(1, 3, 4, 5, 0), PrefDAO.getPartyIds(c));
		assertNull(field(room, "mFrontView"));
		assertTrue(screen(room, 1) instanceof MyroomView);
	}

	@Test
	public void closeWithTwoIsRefused() {
		// Removing 3 leaves two members, so the close is refused. The stored party keeps its
		// earlier value and the editor stays open.
		cell(3).performClick();
		tap(act, R.id.party_edit_close_button);
		assertTrue(dialogText().startsWith("请选择3人以上"));
		assertEquals(Arrays.asList(1, 2, 3, 0, 0), PrefDAO.getPartyIds(c));
		assertTrue(party() != null);
	}

	@Test
	public void detailOverlay() {
		// A long press opens the detail overlay for character 2 without changing the party.
		cell(2).performLongClick();
		assertEquals(View.VISIBLE, act.findViewById(R.id.container_party_edit_detail).getVisibility());
		assertEquals("武将02", text(act, R.id.party_edit_detail_name));
		assertEquals("100", text(act, R.id.party_edit_detail_hp));
		assertEquals("恢复城池的HP", text(act, R.id.party_edit_detail_skill_desc));
		assertEquals("远", text(act, R.id.party_edit_detail_atk_range));
		cell(2).performClick(); // ignored while the detail is open
		assertEquals(Arrays.asList(1, 2, 3, 0, 0), party().editIds.subList(0, 5));
		// Tapping the overlay's base hides it again.
		tap(act, R.id.party_edit_detail_base);
		assertEquals(View.GONE, act.findViewById(R.id.container_party_edit_detail).getVisibility());
		// The expected range is `ranges[(id - 1) % 3]`; for example, id 4 gives index 0 and id 6
		// gives index 2.
		String[] ranges = {"中", "远", "近"}; // characters 1..6 cover every range twice
		for (int id = 1; id <= 6; id++) {
			cell(id).performLongClick();
			assertEquals("range of " + id, ranges[(id - 1) % 3], text(act, R.id.party_edit_detail_atk_range));
			tap(act, R.id.party_edit_detail_base);
		}
	}

	/**
	 * Joins the grid's item ids in adapter order, separated by spaces.
	 */
	private String order() {
		GridView gv = act.findViewById(R.id.party_edit_grid);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < gv.getAdapter().getCount(); i++) sb.append(gv.getAdapter().getItem(i)).append(' ');
		return sb.toString().trim();
	}

	@Test
	public void sortAndUnsort() {
		// Raising characters 1 and 4 changes their stats, so the descending sorts differ from
		// plain id order.
		PrefDAO.setCharaLv(c, 1, 3);
		PrefDAO.setCharaLv(c, 4, 2);
		tap(act, R.id.sort1_button); // hp: 1:270 2:100 3:110 4:240 5:130 6:140
		assertEquals("1 4 6 5 3 2", order());
		tap(act, R.id.sort2_button); // atk: 1:39 2:16 3:19 4:44 5:25 6:28
		assertEquals("4 1 6 5 3 2", order());
		// For example, 2 and 6 both have defence 3 and keep their table order, and so do 4 and 5
		// at 2.
		tap(act, R.id.sort3_button); // def: 1:6 2:3 3:4 4:2 5:2 6:3, ties in table order
		assertEquals("1 3 2 6 4 5", order());
		// Tapping the active sort button again restores plain id order.
		tap(act, R.id.sort3_button); // again: plain order
		assertEquals("1 2 3 4 5 6", order());
	}
}
