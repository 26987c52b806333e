/*
 * Robolectric tests drive the game's shop tab through its list rows and check what each purchase
 * writes to the saved preferences. setUp runs allowMedia and launch before every test. Each test
 * seeds money or levels through PrefDAO, calls openShop to set act, then clicks buy buttons and
 * reads the results back from PrefDAO, toasts and dialogs.
 */
package com.norreto.game.view.shop;

import static com.norreto.busho.Game.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.norreto.busho.MainActivity;
import com.norreto.busho.R;
import com.norreto.game.db.PrefDAO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {
	/**
	 * Application context used for every PrefDAO read and write in these tests.
	 */
	private final Context c = RuntimeEnvironment.getApplication();
	private MainActivity act;

	@Before
	public void setUp() {
		allowMedia();
		launch();
	}

	private void openShop() {
		act = home();
		// Tab 3 is the shop; itemsAndTheirEffects checks that screen 3 is a ShopView.
		tap(act, R.id.tab_3);
	}

	/** The row of a list entry (shop id), bound as the list binds it. */
	private View row(int shopId) {
		ListView lv = act.findViewById(R.id.listview_shop);
		// Adapter items are Integer shop ids, and getView with a null convertView builds a new row
		// on each call, so a row view taken earlier keeps what was bound at that time.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if ((Integer) lv.getAdapter().getItem(i) == shopId) return lv.getAdapter().getView(i, null, lv);
		}
		// An id that is not in the current list fails the test here.
		throw new AssertionError("no row " + shopId);
	}

	private void buy(int shopId) {
		row(shopId).findViewById(R.id.shop_buy_button).performClick();
	}

	private static Bitmap bitmapOf(View v, int id) {
		// Assumes the image holds a BitmapDrawable; a null bitmap means no overlay is shown, as
		// for an owned character.
		return ((BitmapDrawable) ((ImageView) v.findViewById(id)).getDrawable()).getBitmap();
	}

	private int value(String key) {
		return PrefDAO.getValueWithKey(c, key);
	}

	@Test
	public void itemsAndTheirEffects() {
		PrefDAO.setMoney(c, 100000);
		openShop();
		assertTrue(screen(act, 3) instanceof ShopView);
		assertEquals(6, ((ListView) act.findViewById(R.id.listview_shop)).getAdapter().getCount());
		assertEquals("铁炮", text(row(1), R.id.shop_title_label));
		assertEquals("3,000", text(row(1), R.id.shop_price_label));

		buy(1);
		assertEquals(97000, PrefDAO.getMoney(c));
		assertEquals("97,000", text(act, R.id.shop_money_label));
		assertTrue(PrefDAO.isSavedShopItem(c, 1));
		assertEquals(20, value("SAVED_KEY_CURRENT_ATK_POINT"));
		assertEquals(1, value("SAVED_KEY_GUN_LV"));
		buy(1); // bought: it only says so
		assertEquals("铁炮购入完毕。", ShadowToast.getTextOfLatestToast());
		assertEquals(97000, PrefDAO.getMoney(c));

		// Items are bought in id order, so item 4 is bought before item 5, which needs it.
		for (int id = 2; id <= 6; id++) buy(id);
		assertEquals(3, value(PrefDAO.SAVED_KEY_CURRENT_CAN_GO_STAGE_ID));
		assertEquals(30, value("SAVED_KEY_PUZZE_GAUGE_SPEED"));
		assertEquals(5, value("SAVED_KEY_ITEM_DISPLAY_COUNT_MAX"));
		assertEquals(2, value("SAVED_KEY_BASE_LV"));
		assertEquals(15, value("SAVED_KEY_STAMINA_MAX"));
		assertEquals(15, value("SAVED_KEY_CURRENT_STAMINA"));
		// Each price is charged once: 100000 - 33000 = 67000.
		assertEquals(100000 - 3000 - 5000 - 4000 - 6000 - 8000 - 7000, PrefDAO.getMoney(c));
	}

	@Test
	public void refusedForMoneyOrAMissingPrerequisite() {
		PrefDAO.setMoney(c, 1000);
		openShop();
		buy(1);
		// 1000 is below item 1's price of 3000, so nothing is charged.
		assertTrue(dialogText().startsWith("钱不够哦。"));
		assertEquals(1000, PrefDAO.getMoney(c));

		PrefDAO.setMoney(c, 100000);
		buy(5); // needs item 4 first
		assertTrue(dialogText().startsWith("首先扩建训练所要买哦。"));
		assertEquals(100000, PrefDAO.getMoney(c));
		assertEquals(1, value("SAVED_KEY_BASE_LV"));
	}

	@Test
	public void charactersUnlockLevelUpAndCap() {
		PrefDAO.setMoney(c, 10000);
		openShop();
		// The sort1 button changes the list from 6 entries to 14, which include characters.
		tap(act, R.id.shop_sort1_button);
		assertEquals(14, ((ListView) act.findViewById(R.id.listview_shop)).getAdapter().getCount());

		View locked = row(10); // character 4, base price 2000
		assertNotNull(bitmapOf(locked, R.id.shop_image2)); // the lock
		assertEquals("2,000", text(locked, R.id.shop_price_label));
		assertEquals("22", text(locked, R.id.shop_desc3_label)); // attack at level 1 from char_data
		locked.findViewById(R.id.shop_buy_button).performClick();
		assertEquals(1, PrefDAO.getCharaLv(c, 4));
		assertEquals(8000, PrefDAO.getMoney(c));

		View owned = row(10);
		assertNull(bitmapOf(owned, R.id.shop_image2));
		assertEquals("Lv.1", text(owned, R.id.shop_lv_label));
		owned.findViewById(R.id.shop_buy_button).performClick(); // 2000 x level 1
		owned.findViewById(R.id.shop_buy_button).performClick(); // again, before the list is rebuilt
		// The two clicks on the same row view raise the level once and charge 2000 once, from 8000
		// to 6000.
		assertEquals(2, PrefDAO.getCharaLv(c, 4));
		assertEquals(6000, PrefDAO.getMoney(c));
		// Attack doubles from 22 at Lv.1 to 44 at Lv.2.
		assertEquals("44", text(row(10), R.id.shop_desc3_label));
		// Levelling a character leaves the gun level at 0.
		assertEquals(0, value("SAVED_KEY_GUN_LV"));

		PrefDAO.setCharaLv(c, 4, 4); // 8000 now
		// At level 4 the price is 2000 × 4 = 8000, more than the 6000 held, so only a toast
		// appears.
		row(10).findViewById(R.id.shop_buy_button).performClick();
		assertEquals("钱不够哦。", ShadowToast.getTextOfLatestToast());
		assertEquals(4, PrefDAO.getCharaLv(c, 4));

		// Level 10 is the cap: the row shows MAX and a dash, and a click changes neither level nor
		// money.
		PrefDAO.setCharaLv(c, 4, 10);
		PrefDAO.setMoney(c, 1000000);
		View max = row(10);
		assertEquals("Lv.MAX", text(max, R.id.shop_lv_label));
		assertEquals("-", text(max, R.id.shop_price_label));
		max.findViewById(R.id.shop_buy_button).performClick();
		assertEquals(10, PrefDAO.getCharaLv(c, 4));
		assertEquals(1000000, PrefDAO.getMoney(c));
	}
}
