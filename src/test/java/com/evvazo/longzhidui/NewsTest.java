/*
 * Robolectric tests for the news tab's pages. They also hold static helpers that other tests
 * import to start the app, find fragments, read list rows, fetch expected titles and replay a
 * drag. Each page's list is compared with the stub server's answer for that page's type. Banners
 * and rows are followed to the WebActivity URL they open. Pull-to-refresh is driven by touch
 * events: pull-up appends the next page until none remain, pull-down reloads page 1, and a pull
 * that runs offline or against failing calls still ends.
 */
package com.evvazo.longzhidui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evvazo.longzhidui.activity.WebActivity;
import com.evvazo.longzhidui.fragment.FlashNewsFragment;
import com.evvazo.longzhidui.fragment.Game12Fragment;
import com.evvazo.longzhidui.fragment.NationalFragment;
import com.evvazo.longzhidui.fragment.OlympicFragment;
import com.evvazo.longzhidui.fragment.TopNewsFragment;
import com.evvazo.longzhidui.view.ViewFlow;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class NewsTest extends AppTestCase {

	static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The activity's fragment of this type, or one its tabs hold. */
	static Fragment page(MainActivity activity, Class<?> type) {
		List<Fragment> all = new ArrayList<>(activity.getSupportFragmentManager().getFragments());
		for (int i = 0; i < all.size(); i++) {
			Fragment f = all.get(i);
			if (type.isInstance(f)) {
				return f;
			}
			List<Fragment> children = f == null || !f.isAdded() ? null : f.getChildFragmentManager().getFragments();
			if (children != null) {
				all.addAll(children);
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** The titles the list's rows show, as the list builds its rows. */
	static List<String> rows(ListView list, int titleId) {
		List<String> titles = new ArrayList<>();
		// A missing adapter gives an empty list. Each row is built fresh with no view to reuse, so
		// off-screen rows are read too.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(titleId)).getText().toString());
		}
		return titles;
	}

	static List<String> waitForRows(final ListView list, int titleId, final int count) throws Exception {
		// Waits for exactly count rows, not at least count, so a page appended late or twice fails
		// the wait.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return rows(list, titleId);
	}

	static List<String> serverTitles(String path, String... form) throws Exception {
		List<String> titles = new ArrayList<>();
		// Expects the answer's "list" array, each entry with a "title".
		for (JsonElement e : post(path, form).getAsJsonArray("list")) {
			titles.add(e.getAsJsonObject().get("title").getAsString());
		}
		return titles;
	}

	/** A finger pulls the view by dy (down when positive), as a person drags it, and lets go. */
	static void pull(View view, int dy) {
		// The finger starts 5 px inside the edge it pulls away from. For dy 400 the points are 5,
		// 25, 205 and 405; for dy -400 on a view of height h they are h-5, h-25, h-205 and h-405.
		int y = dy > 0 ? 5 : view.getHeight() - 5;
		long t = SystemClock.uptimeMillis();
		int[] ys = { y, y + Integer.signum(dy) * 20, y + dy / 2, y + dy };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			// Every event shares the down time t and is 50 ms after the one before.
			MotionEvent e = MotionEvent.obtain(t, t + i * 50, actions[i], view.getWidth() / 2f, ys[i], 0);
			view.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	@Test
	public void topNewsShowsBannerDotsAndRowsAndARowOpensItsPage() throws Exception {
		MainActivity activity = start();
		View view = page(activity, TopNewsFragment.class).getView();
		ListView list = (ListView) view.findViewById(R.id.listview);
		assertEquals(serverTitles("/news/ajaxList", "type", "0", "page", "1"),
				waitForRows(list, R.id.newslist_item_title, 10));

		JsonObject answer = post("/news/ajaxList", "type", "0", "page", "1");
		ViewFlow flow = (ViewFlow) view.findViewById(R.id.viewflow);
		assertEquals(View.VISIBLE, view.findViewById(R.id.viewflowindic).getVisibility());
		assertEquals(banner(answer, 0), opens(flow));

		// every 4 s the carousel moves on to the next banner
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
		assertEquals(banner(answer, 1), opens(flow));

		// The id of the third row in the server's answer, for comparison with the page that row
		// opens.
		int id = answer.getAsJsonArray("list").get(2).getAsJsonObject().get("id").getAsInt();
		list.performItemClick(list.getChildAt(2), 2, 2);
		Intent row = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), row.getComponent().getClassName());
		// The row's intent is used to build the WebActivity, which must load that item's detail
		// page.
		WebActivity web = Robolectric.buildActivity(WebActivity.class, row).setup().get();
		assertEquals(SERVER + "/news/detail?id=" + id, shadowOf((WebView) web.findViewById(R.id.new_webview)).getLastLoadedUrl());
		// a tap on the back button's word 返回 reaches the button
		ViewGroup back = (ViewGroup) web.findViewById(R.id.back).getParent();
		TextView word = (TextView) back.getChildAt(1);
		assertEquals("返回", word.getText().toString());
		// The down and up events land at the centre of the word, in the parent's coordinates, and
		// are dispatched to the parent.
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent e = MotionEvent.obtain(t, t, action, word.getLeft() + word.getWidth() / 2f, word.getTop() + word.getHeight() / 2f, 0);
			back.dispatchTouchEvent(e);
			e.recycle();
		}
		// Idling the main looper runs the posted click, which finishes the activity.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(web.isFinishing());
	}

	/** The page of the news list answer's banner i. */
	private static String banner(JsonObject answer, int i) {
		return SERVER + "/news/detail?id=" + answer.getAsJsonArray("bannerList").get(i).getAsJsonObject().get("id");
	}

	/** Taps the banner shown; returns the page it opens. */
	private static String opens(ViewFlow flow) {
		flow.getSelectedView().performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("url");
	}

	@Test
	public void pullingUpAppendsTheNextPageUntilTheLastAndPullingDownReloadsPageOne() throws Exception {
		// The controller is kept so this first activity can be destroyed later.
		ActivityController<MainActivity> before = Robolectric.buildActivity(MainActivity.class).setup();
		View view = page(before.get(), TopNewsFragment.class).getView();
		List<String> first = waitForRows((ListView) view.findViewById(R.id.listview), R.id.newslist_item_title, 10);
		// Pulling up waits for 14 rows, so page 2 adds four titles to page 1's ten.
		List<String> two = new ArrayList<>(first);
		two.addAll(serverTitles("/news/ajaxList", "type", "0", "page", "2"));
		assertEquals(two, pullUp(view, 14));
		// the page past the last one appends nothing
		assertEquals(two, pullUp(view, 14));
		// The first activity goes through pause, stop and destroy before the app is opened again.
		before.pause().stop().destroy();

		// the app opened again: its news page pages from its own page 1
		view = page(start(), TopNewsFragment.class).getView();
		ListView list = (ListView) view.findViewById(R.id.listview);
		waitForRows(list, R.id.newslist_item_title, 10);
		// One pull-up again reaches page 2, not page 3, so paging is not carried over from the
		// destroyed activity.
		assertEquals(two, pullUp(view, 14));
		((ScrollView) view.findViewById(R.id.scrollview)).scrollTo(0, 0);
		ViewGroup pullView = (ViewGroup) view.findViewById(R.id.main_pull_refresh_view);
		pull(pullView, 400);
		assertEquals(first, waitForRows(list, R.id.newslist_item_title, 10));
		// The header hides once the refresh ends, and its text then starts with the last-update
		// label.
		waitUntil(() -> pullView.getChildAt(0).getVisibility() == View.GONE);
		assertTrue(((TextView) pullView.getChildAt(0)).getText().toString().startsWith("最后更新："));
	}

	/** Scrolls a news page to its end, pulls up, and waits until the footer is put back. */
	private static List<String> pullUp(View view, int rows) throws Exception {
		// Pages with a scroll view are scrolled to the bottom so the upward drag loads more; pages
		// without one are pulled as they are.
		if (view.findViewById(R.id.scrollview) != null) {
			((ScrollView) view.findViewById(R.id.scrollview)).scrollTo(0, 100000);
		}
		final ViewGroup pullView = (ViewGroup) view.findViewById(R.id.main_pull_refresh_view);
		// The footer is the pull view's last child.
		final View footer = pullView.getChildAt(pullView.getChildCount() - 1);
		pull(pullView, -400);
		assertEquals(View.VISIBLE, footer.getVisibility());
		waitUntil(() -> footer.getVisibility() == View.GONE);
		return waitForRows((ListView) view.findViewById(R.id.listview), R.id.newslist_item_title, rows);
	}

	@Test
	public void eachNewsPageListsItsTypeAndTheFifthIsFlashNews() throws Exception {
		MainActivity activity = start();
		int[] buttons = { R.id.main_radio_button2, R.id.main_radio_button3, R.id.main_radio_button4, R.id.main_radio_button5 };
		Class<?>[] pages = { NationalFragment.class, OlympicFragment.class, Game12Fragment.class, FlashNewsFragment.class };
		// The type sent to the server for each button, in the same order as the buttons and pages
		// arrays.
		String[] types = { "3", "5", "4", "1" };
		for (int i = 0; i < buttons.length; i++) {
			activity.findViewById(buttons[i]).performClick();
			waitUntil(() -> true);
			ListView list = (ListView) page(activity, pages[i]).getView().findViewById(R.id.listview);
			List<String> expected = serverTitles("/news/ajaxList", "type", types[i], "page", "1");
			assertEquals(pages[i].getSimpleName(), expected, waitForRows(list, R.id.newslist_item_title, expected.size()));
			// Only the first three of these four pages have a banner; the flash news page is not
			// checked for one.
			if (i < 3) {
				ViewFlow flow = (ViewFlow) page(activity, pages[i]).getView().findViewById(R.id.viewflow);
				// The banner is checked against an answer requested without a page number.
				assertEquals(banner(post("/news/ajaxList", "type", types[i]), 0), opens(flow));
			}
		}
	}

	@Test
	public void aFailedPullEndsAndTheNextPullUpStillAppendsTheNextPage() throws Exception {
		MainActivity activity = start();
		// a page first shown offline loads when it is shown again online
		offline(true);
		activity.findViewById(R.id.main_radio_button2).performClick();
		// The failed offline load has ended once the progress dialog is no longer showing.
		waitUntil(() -> !ShadowProgressDialog.getLatestDialog().isShowing());
		offline(false);
		activity.findViewById(R.id.main_radio_button1).performClick();
		activity.findViewById(R.id.main_radio_button2).performClick();
		waitForRows((ListView) page(activity, NationalFragment.class).getView().findViewById(R.id.listview), R.id.newslist_item_title, 3);

		int[] buttons = { R.id.main_radio_button1, R.id.main_radio_button2, R.id.main_radio_button3, R.id.main_radio_button4, R.id.main_radio_button5 };
		Class<?>[] pages = { TopNewsFragment.class, NationalFragment.class, OlympicFragment.class, Game12Fragment.class, FlashNewsFragment.class };
		String[] types = { "0", "3", "5", "4", "1" };
		for (int i = 0; i < buttons.length; i++) {
			activity.findViewById(buttons[i]).performClick();
			View view = page(activity, pages[i]).getView();
			// Top news shows ten rows on page 1; the other pages show three.
			List<String> shown = waitForRows((ListView) view.findViewById(R.id.listview), R.id.newslist_item_title, i == 0 ? 10 : 3);
			final ViewGroup pullView = (ViewGroup) view.findViewById(R.id.main_pull_refresh_view);
			View scroll = view.findViewById(R.id.scrollview);
			// pulls down, then up, offline and then with the server failing: each pull ends
			for (boolean offline : new boolean[] { true, false }) {
				offline(offline);
				// Calls fail only while the app is online, so the first pass is offline and the
				// second runs against failing calls.
				failCalls(!offline);
				for (int dy : new int[] { 400, -400 }) {
					if (scroll != null) {
						// The top is needed for a downward refresh and the end for an upward load.
						scroll.scrollTo(0, dy > 0 ? 0 : 100000);
					}
					pull(pullView, dy);
					// Each pull must end with both child 0, the header, and child 2, the footer
					// here, hidden again.
					waitUntil(() -> pullView.getChildAt(0).getVisibility() == View.GONE && pullView.getChildAt(2).getVisibility() == View.GONE);
				}
			}
			failCalls(false);
			// After all the failed pulls, the next pull-up still appends exactly page 2.
			shown.addAll(serverTitles("/news/ajaxList", "type", types[i], "page", "2"));
			assertEquals(pages[i].getSimpleName(), shown, pullUp(view, shown.size()));
		}
	}

	@Test
	public void aFailedLoadToastsWhenTheServerIsDown() throws Exception {
		// Calls fail from the start, so the first load gives an empty list, the failure toast, and
		// a dismissed progress dialog.
		failCalls(true);
		MainActivity activity = start();
		waitUntil(() -> FAILED.equals(ShadowToast.getTextOfLatestToast()));
		ListView list = (ListView) page(activity, TopNewsFragment.class).getView().findViewById(R.id.listview);
		assertEquals(0, list.getAdapter().getCount());
		assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
	}

	/**
	 * The toast shown when loading fails; LiveAndActivitiesTest also waits for it.
	 */
	static final String FAILED = "获取数据失败，请稍后重试";
}
