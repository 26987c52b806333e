/*
 * Checks the Help tab reached from the home screen: its five topic images, opening a topic as a
 * front screen over the help list, and closing it again.
 */
package com.norreto.game.view;

import static com.norreto.busho.Game.*;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import com.norreto.busho.MainActivity;
import com.norreto.busho.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {
	@Before
	public void setUp() {
		allowMedia();
	}

	/**
	 * A view counts as shown when its ImageView has a drawable set.
	 */
	private static boolean shown(MainActivity act, int id) {
		return ((ImageView) act.findViewById(id)).getDrawable() != null;
	}

	@Test
	public void topicsPagesAndClose() {
		MainActivity act = home();
		tap(act, R.id.tab_5);
		HomeViewGroup home = screen(act, 1);
		assertTrue(screen(home, 1) instanceof HelpView);
		int[] topics = { R.id.help_image1, R.id.help_image2, R.id.help_image3, R.id.help_image4, R.id.help_image5 };
		for (int id : topics) {
			assertTrue(shown(act, id));
			assertTrue(act.findViewById(id).hasOnClickListeners());
		}

		tap(act, R.id.help_image1);
		HelpFullView page = field(home, "mFrontView");
		assertTrue(page.helpId == 1);
		// Topic 1 shows images through the fourth, while topic 3 below leaves the fourth empty, so
		// the number of page images differs by topic.
		assertTrue(shown(act, R.id.help_full_image1) && shown(act, R.id.help_full_image4));

		tap(act, R.id.help_full_close_button);
		// Closing clears the group's front screen and leaves the help list as the current one.
		assertNull(field(home, "mFrontView"));
		assertTrue(screen(home, 1) instanceof HelpView);

		tap(act, R.id.help_image3);
		assertTrue(shown(act, R.id.help_full_image3));
		assertTrue(!shown(act, R.id.help_full_image4));
		tap(act, R.id.help_full_close_button);
		assertNull(field(home, "mFrontView"));
	}
}
