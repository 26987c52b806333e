/*
 * Checks the game's CSV tables together with the save data: item ids and area lists, the
 * collection completion that follows owned and seen characters, and that stages, stage details and
 * both shops point at rows that exist.
 */
package com.norreto.game.db.csv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.SparseArray;

import com.norreto.game.db.PrefDAO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CsvTest {
	private final Context c = RuntimeEnvironment.getApplication();

	@Test
	public void itemTableIdsAreasAndLast() {
		ItemCSV items = ItemCSV.getInstance(c);
		for (int id = 1; id <= 47; id++) {
			assertEquals(id, items.get(id).getItemId());
		}
		assertEquals(47, items.getLast().getItemId());

		// getAreaItem renumbers the items of an area from key 0 in ascending item-id order, which
		// the loop checks key by key.
		SparseArray<ItemCSV._Item> area = items.getAreaItem(1);
		assertTrue(area.size() > 0);
		int lastId = 0;
		for (int i = 0; i < area.size(); i++) {
			assertEquals(i, area.keyAt(i));
			assertEquals(1, area.valueAt(i).getAppearArea());
			assertTrue(area.valueAt(i).getItemId() > lastId);
			lastId = area.valueAt(i).getItemId();
		}
	}

	@Test
	public void completionFollowsOwnedAndSeenCharacters() {
		ItemCSV items = ItemCSV.getInstance(c);
		// With fresh save data nothing is owned, so completion is 0 and no item counts as new.
		assertTrue(items.isNoItem(c));
		assertEquals(0, items.getCompPer(c));
		assertFalse(items.isNewItem(c));

		PrefDAO.setSavedItem(c, 1, true);
		PrefDAO.setSavedItem(c, 2, true);
		PrefDAO.setSavedItem(c, 3, true);
		assertFalse(items.isNoItem(c));
		assertEquals(6, items.getCompPer(c)); // 3 of 47, rounded down
		// An owned item counts as new until it is marked as shown in the collection; marking all
		// three clears the flag.
		assertTrue(items.isNewItem(c));
		for (int id = 1; id <= 3; id++) PrefDAO.setShowZukanItem(c, id, true);
		assertFalse(items.isNewItem(c));
		assertFalse(items.isComplete(c));

		// Owning all 47 makes the collection complete at 100 percent.
		for (int id = 1; id <= 47; id++) PrefDAO.setSavedItem(c, id, true);
		assertTrue(items.isComplete(c));
		assertEquals(100, items.getCompPer(c));
	}

	@Test
	public void stagesDetailsAndShopsReferToExistingRows() {
		StageCSV stages = StageCSV.getInstance(c);
		StageDetailCSV details = StageDetailCSV.getInstance(c);
		ItemCSV items = ItemCSV.getInstance(c);
		for (int area = 1; area <= 6; area++) {
			SparseArray<StageCSV._Stage> list = stages.getAreaItem(area);
			assertTrue(list.size() >= 2);
			assertEquals(area, list.get(0).areaId);
		}
		for (int i = 0; i < stages.getAll().size(); i++) {
			int stageId = stages.getAll().valueAt(i).id;
			SparseArray<StageDetailCSV._StageDetail> rows = details.getStageItem(stageId);
			assertTrue(rows.size() > 0);
			assertNotNull(items.get(rows.get(0).enemyId));
		}
		// getSp(1) returns a stage with area id 0, outside the regular areas 1 to 6, and it has
		// detail rows of its own.
		assertEquals(0, stages.getSp(1).areaId);
		assertTrue(details.getStageItemSp(1).size() > 0);

		Shop2CSV shop2 = Shop2CSV.getInstance(c);
		for (int id = 7; id <= 20; id++) {
			// Shop2 ids 7 to 20 each set a character id 6 lower, and each such character exists in
			// the character table.
			assertEquals(id - 6, shop2.get(id).getToSetValue());
			assertNotNull(CharCSV.getInstance(c).get(id - 6));
		}
		ShopCSV shop = ShopCSV.getInstance(c);
		for (int id = 1; id <= 6; id++) {
			assertEquals(id, shop.get(id).getItemType());
		}
	}
}
