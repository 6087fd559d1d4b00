/*
 * Walks the ticket shop from the bottom tab to buying. It covers the three match-type pages with
 * their paging and empty tip, a match's page and the seat map it starts, and the seat map's detour
 * through log-in before seat selection. Every screen is built with Robolectric, and the helpers
 * wait for server data to show before reading it, since lists and pictures arrive after the screen
 * is built. Two tests check that a match list's paging still works after a return to the activity
 * and after a failed pull, without duplicating or skipping rows. They reuse pulling helpers from
 * OrderListTest and LiveAndActivitiesTest.
 */
package com.evvazo.longzhidui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvazo.longzhidui.activity.GameInfoActivity;
import com.evvazo.longzhidui.activity.LoginActivity;
import com.evvazo.longzhidui.activity.SeatActivity;
import com.evvazo.longzhidui.activity.SelectSeatActivity;
import com.evvazo.longzhidui.fragment.TicketShopFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashSet;
import java.util.Set;

public class TicketShopTest extends AppTestCase {

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String row(ListView list, int position, int id) {
		// Builds the row fresh with no view to reuse and reads one TextView from it, so rows off
		// screen can be read too.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/** Waits until the server's 48 px placeholder picture shows in the view. */
	private static void loaded(final ImageView view) throws Exception {
		// Any BitmapDrawable 48 px wide counts; a placeholder of another type or size keeps the
		// wait going.
		waitUntil(() -> view.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 48);
	}

	/** The match's page as its row starts it; waits until the match is shown. */
	private static GameInfoActivity gameInfo(String id, int state) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameInfoActivity.class)
				.putExtra("id", id).putExtra("state", state);
		final GameInfoActivity activity = Robolectric.buildActivity(GameInfoActivity.class, intent).setup().get();
		// An empty title means the match has not been shown yet.
		waitUntil(() -> text(activity, R.id.game_title).length() > 0);
		return activity;
	}

	/** Opens the ticket tab as its bottom button does; waits until its three type tabs are there. */
	private static View ticketTab(MainActivity activity) throws Exception {
		activity.findViewById(R.id.tab_five).performClick();
		// The tab's fragment is added by a transaction; running it now lets NewsTest.page find the
		// fragment's view.
		activity.getSupportFragmentManager().executePendingTransactions();
		View shop = NewsTest.page(activity, TicketShopFragment.class).getView();
		final ViewPager pager = (ViewPager) shop.findViewById(R.id.pager);
		// The pager may get its adapter later; three pages, one per match type, mark the tab as
		// ready.
		waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
		return shop;
	}

	@Test
	public void tabFiveListsEachTypeWithPagingAndATipForAnEmptyType() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View shop = ticketTab(activity);
		ViewPager pager = (ViewPager) shop.findViewById(R.id.pager);
		TabLayout tabs = (TabLayout) shop.findViewById(R.id.tablayout);
		String[] names = { "联赛", "杯赛", "友谊赛" };
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], tabs.getTabAt(i).getText().toString());
		}

		final FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
		final ListView league = (ListView) adapter.getItem(0).getView().findViewById(R.id.game_list);
		// Page 1 holds 10 matches; pulling up brings the list to 12, so page 2 adds 2.
		waitUntil(() -> league.getAdapter().getCount() == 10);
		assertEquals("龙队", row(league, 0, R.id.teamName1));
		assertEquals("虎队", row(league, 0, R.id.teamName2));
		assertEquals("2024-06-08 19:35", row(league, 0, R.id.time));
		assertEquals("售票中", row(league, 0, R.id.ticket_state));
		OrderListTest.pullUp(league);
		waitUntil(() -> league.getAdapter().getCount() == 12);
		// The last row, from page 2, is a match not yet on sale.
		assertEquals("预热", row(league, 11, R.id.ticket_state));

		tabs.getTabAt(2).select();
		final View friendly = adapter.getItem(2).getView();
		// The friendly type has no matches, so the tip shows in place of the pull-to-refresh list.
		waitUntil(() -> friendly.findViewById(R.id.tip).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, friendly.findViewById(R.id.main_pull_refresh_view).getVisibility());

		shadowOf(league).performItemClick(0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(GameInfoActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("1", intent.getStringExtra("id"));
		// A default of -9 tells a missing state extra apart from the 0 of a match on sale.
		assertEquals(0, intent.getIntExtra("state", -9));
	}

	@Test
	public void aMatchListPullsUpPage2AgainAfterTheUserComesBack() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		View page = ((ViewPager) ticketTab(main.get()).findViewById(R.id.pager)).getChildAt(0);
		final ListView league = (ListView) page.findViewById(R.id.game_list);
		waitUntil(() -> league.getAdapter().getCount() == 10);
		LiveAndActivitiesTest.pullUpAndWait(league);
		// a match opened and closed again: the list reloads page 1
		main.pause().stop().restart().start().resume();
		// Coming back reloads page 1, so the list drops to 10 rows again.
		waitUntil(() -> league.getAdapter().getCount() == 10);
		LiveAndActivitiesTest.pullUpAndWait(league);
		// Each row's time and team names form a key. Twelve distinct keys over twelve rows mean
		// the second pull-up appended page 2, not a page already shown.
		Set<String> matches = new HashSet<>();
		for (int i = 0; i < league.getAdapter().getCount(); i++) {
			matches.add(row(league, i, R.id.time) + row(league, i, R.id.teamName1) + row(league, i, R.id.teamName2));
		}
		assertEquals(12, matches.size());
		assertEquals(12, league.getAdapter().getCount());
	}

	@Test
	public void aFailedPullEndsAndTheNextPullUpStillAppendsPage2() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View page = ((ViewPager) ticketTab(main).findViewById(R.id.pager)).getChildAt(0);
		final ListView league = (ListView) page.findViewById(R.id.game_list);
		waitUntil(() -> league.getAdapter().getCount() == 10);
		// After OrderListTest.failPulls, a pull-up must still end with page 2 appended: 12 rows,
		// with the not-yet-on-sale match last.
		OrderListTest.failPulls(league);
		LiveAndActivitiesTest.pullUpAndWait(league);
		assertEquals(12, league.getAdapter().getCount());
		assertEquals("预热", row(league, 11, R.id.ticket_state));
	}

	@Test
	public void gameInfoShowsTheMatchAndSendsItsSeatMapOnlyWhileTicketsSell() throws Exception {
		GameInfoActivity info = gameInfo("1", 0);
		assertEquals("联赛第1轮", text(info, R.id.game_title));
		assertEquals("龙队", text(info, R.id.team_name1));
		assertEquals("虎队", text(info, R.id.team_name2));
		assertEquals("时间：2024-06-08 19:35", text(info, R.id.game_time));
		// Only the end of the address and the gym name are fixed; anything may come between the
		// 地点： label and them.
		assertTrue(text(info, R.id.game_place).matches("地点：.*徐汇区天钥桥路666号 八万人体育场"));
		assertEquals("票价：¥80 - ¥380", text(info, R.id.price_range));
		assertEquals("余票：298张", text(info, R.id.ticket_count));
		assertEquals("售票中", text(info, R.id.ticket_state));
		// The two team logos and the poster must each show the loaded picture.
		for (int image : new int[] { R.id.team_img1, R.id.team_img2, R.id.poster }) {
			loaded((ImageView) info.findViewById(image));
		}
		// State 0 is a match on sale, so buying is offered.
		assertEquals(View.VISIBLE, info.findViewById(R.id.buy_button).getVisibility());

		info.findViewById(R.id.buy_button).performClick();
		Intent seat = shadowOf(info).getNextStartedActivity();
		assertEquals(SeatActivity.class.getName(), seat.getComponent().getClassName());
		assertEquals("1", seat.getStringExtra("id"));
		assertEquals("联赛第1轮", seat.getStringExtra("title"));
		assertEquals("龙队虎队", seat.getStringExtra("team1") + seat.getStringExtra("team2"));
		assertEquals("2024-06-08 19:35", seat.getStringExtra("gameTime"));
		// substring(3) drops the three-character 地点： label, leaving what the seat map receives as
		// gym.
		assertEquals(text(info, R.id.game_place).substring(3), seat.getStringExtra("gym"));
		// Picture addresses reach the seat map as absolute URLs starting with the server address.
		assertEquals(SERVER + "/upload/match/1.jpg", seat.getStringExtra("img"));
		assertEquals(SERVER + "/upload/seat/1.jpg", seat.getStringExtra("seatUrl"));

		// Match 12 with state -1 shows as upcoming, and the buy button is hidden.
		GameInfoActivity soon = gameInfo("12", -1);
		assertEquals("预热", text(soon, R.id.ticket_state));
		assertEquals(View.GONE, soon.findViewById(R.id.buy_button).getVisibility());
	}

	@Test
	public void seatMapBuysAfterALogInDetourOrAtOnceWithAToken() throws Exception {
		GameInfoActivity info = gameInfo("1", 0);
		info.findViewById(R.id.buy_button).performClick();
		Intent toSeat = shadowOf(info).getNextStartedActivity();

		SeatActivity seat = Robolectric.buildActivity(SeatActivity.class, toSeat).setup().get();
		// The seat map's picture must load before buying.
		loaded((ImageView) seat.findViewById(R.id.seat_pic));
		seat.findViewById(R.id.buy_button).performClick();
		// No one is logged in yet, so buying first starts LoginActivity for a result.
		ShadowActivity.IntentForResult forLogIn = shadowOf(seat).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), forLogIn.intent.getComponent().getClassName());

		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, forLogIn.intent).setup().get();
		((EditText) login.findViewById(R.id.user_login_tel)).setText("13800000002");
		((EditText) login.findViewById(R.id.user_login_pass)).setText("123456");
		login.findViewById(R.id.view_login).performClick();
		// The login screen finishes once the server has answered the log-in.
		waitUntil(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// Handing RESULT_OK back to the seat map for that request moves on to seat selection and
		// closes the seat map.
		shadowOf(seat).receiveResult(forLogIn.intent, Activity.RESULT_OK, null);
		Intent select = shadowOf(seat).getNextStartedActivity();
		assertEquals(SelectSeatActivity.class.getName(), select.getComponent().getClassName());
		assertEquals("1", select.getStringExtra("id"));
		assertEquals(SERVER + "/upload/match/1.jpg", select.getStringExtra("img"));
		assertTrue(seat.isFinishing());

		// A new seat map from the same intent, now with a member logged in, goes straight to seat
		// selection without a log-in screen.
		SeatActivity again = Robolectric.buildActivity(SeatActivity.class, toSeat).setup().get();
		again.findViewById(R.id.buy_button).performClick();
		Intent direct = shadowOf(again).getNextStartedActivity();
		assertEquals(SelectSeatActivity.class.getName(), direct.getComponent().getClassName());
		assertEquals("联赛第1轮", direct.getStringExtra("title"));
	}
}
