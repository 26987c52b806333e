/*
 * Checks the collection gallery on the home screen's fourth tab: page and completion labels, how
 * owned, unknown and new entries look, the detail screen, paging with wraparound, and the
 * completion screen when all items are owned. setUp launches once so the first-run save data
 * exists before a test changes it; open launches again.
 */
package com.norreto.game.view.gallery;

import static com.norreto.busho.Game.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
public class GalleryTest {
	private final Context c = RuntimeEnvironment.getApplication();
	private MainActivity act;

	@Before
	public void setUp() {
		allowMedia();
		launch();
	}

	/**
	 * The gallery group is two current screens down: activity, home group, gallery group.
	 */
	private GalleryViewGroup open() {
		act = home();
		tap(act, R.id.tab_4);
		return screen(act, 2);
	}

	/**
	 * Row views differ only by the number in their names, so ids are looked up by name at run
	 * time.
	 */
	private int id(String name) {
		return act.getResources().getIdentifier(name, "id", act.getPackageName());
	}

	private int shown(String name) {
		return act.findViewById(id(name)).getVisibility();
	}

	@Test
	public void firstPageOwnedUnknownAndNew() {
		PrefDAO.setSavedItem(c, 5, true); // owned, not yet seen
		GalleryViewGroup gallery = open();
		assertTrue(screen(gallery, 1) instanceof GalleryView);
		assertEquals("1 / 6", text(act, R.id.gallery_page_label));
		// Item 5 plus the three starting characters makes 4 owned: 4 * 100 / 47 is 8 after
		// rounding down.
		assertEquals("8", text(act, R.id.gallery_comp_label)); // 4 of 47
		assertEquals(View.VISIBLE, shown("gallery_list_image1"));
		assertEquals(View.GONE, shown("gallery_list_new1"));
		// Row 1 is owned and already seen, so its image shows with no new mark and an empty label;
		// row 4 is not owned, so its image is hidden and its label is shown instead.
		assertEquals("", text(act, id("gallery_list_label1")));
		assertEquals(View.GONE, shown("gallery_list_image4"));
		assertEquals("(一般兵)", text(act, id("gallery_list_label4")));
		assertEquals(View.VISIBLE, shown("gallery_list_new5"));
		assertEquals(View.VISIBLE, act.findViewById(R.id.zukan_new_image).getVisibility());

		// Opening an owned entry marks it as shown, which hides the gallery's new badge as no
		// owned item stays unseen.
		tap(act, id("gallery_list_bg5"));
		assertTrue(PrefDAO.isShowZukanItem(c, 5));
		assertEquals(View.GONE, act.findViewById(R.id.zukan_new_image).getVisibility());
		assertTrue(field(gallery, "mFrontView") instanceof GalleryDetailView);
		assertEquals("武将05", text(act, R.id.gallery_detail_name_label));
		assertEquals("一般兵", text(act, R.id.gallery_appear_are_label));
		assertEquals("1", text(act, R.id.gallery_detail_rare_label));
		assertEquals("武将05的说明。", text(act, R.id.gallery_detail_description));
		tap(act, R.id.detail_close_button);
		assertNull(field(gallery, "mFrontView"));

		tap(act, id("gallery_list_bg4")); // unknown: nothing opens
		assertNull(field(gallery, "mFrontView"));
	}

	@Test
	public void pagesWrapBothWays() {
		open();
		// Previous from page 1 wraps to page 6; at 9 items per page, that page holds only items 46
		// and 47.
		tap(act, R.id.button_gallery_pre);
		assertEquals("6 / 6", text(act, R.id.gallery_page_label));
		assertEquals(View.VISIBLE, shown("gallery_list_bg2")); // item 47
		assertEquals(View.GONE, shown("gallery_list_bg3"));
		tap(act, R.id.button_gallery_next);
		assertEquals("1 / 6", text(act, R.id.gallery_page_label));
		tap(act, R.id.button_gallery_next);
		assertEquals("2 / 6", text(act, R.id.gallery_page_label));
		assertEquals("(九州)", text(act, id("gallery_list_label6"))); // item 15
	}

	@Test
	public void completionScreenWhenAllAreOwned() {
		for (int i = 1; i <= 47; i++) {
			PrefDAO.setSavedItem(c, i, true);
			PrefDAO.setShowZukanItem(c, i, true);
		}
		act = home();
		// no looper idling from here: the completion screen's fades repeat without end
		act.findViewById(R.id.tab_4).performClick();
		GalleryViewGroup gallery = screen(act, 2);
		assertTrue(field(gallery, "mFrontView") instanceof CompleteView);
		// With every item owned and seen, the gallery opens with the completion screen in front
		// and a dialog up.
		assertTrue(dialogText().startsWith("完成"));
		act.findViewById(R.id.complete_close_button).performClick();
		assertNull(field(gallery, "mFrontView"));
		// Closing the completion screen leaves the gallery at 100 percent.
		assertEquals("100", text(act, R.id.gallery_comp_label));
	}
}
