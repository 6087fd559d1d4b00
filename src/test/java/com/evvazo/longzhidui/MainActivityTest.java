/*
 * Robolectric tests for MainActivity's bottom tabs. Each radio button shows one fragment in
 * main_content and hides the others, which are kept, and an index extra, given at creation or
 * through onNewIntent, picks the tab.
 */
package com.evvazo.longzhidui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.evvazo.longzhidui.fragment.ActiveFragment;
import com.evvazo.longzhidui.fragment.ForumFragment;
import com.evvazo.longzhidui.fragment.MainFragment;
import com.evvazo.longzhidui.fragment.MainLiveFragment;
import com.evvazo.longzhidui.fragment.TicketShopFragment;
import com.evvazo.longzhidui.fragment.UserCenterFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MainActivityTest extends AppTestCase {

	/**
	 * Returns the only fragment in main_content that is not hidden, or null when none shows. It
	 * fails if two show. Null entries from getFragments are skipped.
	 */
	private static Fragment shown(MainActivity activity) {
		Fragment shown = null;
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (fragment != null && fragment.getId() == R.id.main_content && !fragment.isHidden()) {
				assertTrue("only one tab shows", shown == null);
				shown = fragment;
			}
		}
		return shown;
	}

	@Test
	public void startsOnTheNewsTabAndEachRadioButtonShowsItsTab() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(RuntimeEnvironment.getApplication() instanceof LzdApplication);
		assertTrue(MainActivity.instance == activity);
		assertTrue(shown(activity) instanceof MainFragment);

		// The order ends on tab_one, so the loop ends back on the starting news tab.
		int[] buttons = { R.id.tab_two, R.id.tab_three, R.id.tab_four, R.id.tab_five, R.id.tab_six, R.id.tab_one };
		Class<?>[] tabs = { MainLiveFragment.class, ForumFragment.class, UserCenterFragment.class,
				TicketShopFragment.class, ActiveFragment.class, MainFragment.class };
		Fragment first = shown(activity);
		for (int i = 0; i < buttons.length; i++) {
			activity.findViewById(buttons[i]).performClick();
			// Pending transactions are run so the hide and show are applied before the check.
			activity.getSupportFragmentManager().executePendingTransactions();
			assertEquals(tabs[i], shown(activity).getClass());
		}
		// The same instance is shown again, so switching tabs hides fragments instead of
		// recreating them.
		assertTrue("a tab is kept while another shows", shown(activity) == first);
	}

	@Test
	public void indexFourOpensTheMemberTab() {
		// The extra "four" opens the app on the member tab.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("index", "four");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		assertTrue(shown(activity) instanceof UserCenterFragment);

		// A later intent with "one" switches the running activity back to news.
		activity.onNewIntent(new Intent().putExtra("index", "one"));
		activity.getSupportFragmentManager().executePendingTransactions();
		assertTrue(shown(activity) instanceof MainFragment);
	}
}
