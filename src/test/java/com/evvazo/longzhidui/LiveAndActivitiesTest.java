/*
 * Robolectric tests for the live tab, whose web view client routes links, and for the activities
 * tab, a paged pull-to-refresh list. Each test starts MainActivity through NewsTest.start and
 * switches tab with the tab helper. It then calls the web view client or the list directly and
 * checks the started intents, the tab bar's visibility, the shadow web view's history calls, and
 * the rows against the stub server's answer. In the live tests the order of onPageFinished calls
 * matters, because the canGoBack value set on the shadow decides whether the tab bar hides.
 */
package com.evvazo.longzhidui;

import static com.evvazo.longzhidui.NewsTest.pull;
import static com.evvazo.longzhidui.NewsTest.rows;
import static com.evvazo.longzhidui.NewsTest.serverTitles;
import static com.evvazo.longzhidui.NewsTest.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.evvazo.longzhidui.activity.WebActivity;
import com.evvazo.longzhidui.fragment.ActiveFragment;
import com.evvazo.longzhidui.fragment.MainFragment;
import com.evvazo.longzhidui.fragment.MainLiveFragment;
import com.evvazo.longzhidui.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;

public class LiveAndActivitiesTest extends AppTestCase {

	/**
	 * Clicks a bottom tab button, lets the switch settle and returns that tab's fragment.
	 * NewsTest.page only returns an instance of type or throws AssertionError, so the cast cannot
	 * fail.
	 */
	private static <T extends Fragment> T tab(MainActivity activity, int button, Class<T> type) throws Exception {
		activity.findViewById(button).performClick();
		// The condition already holds, so this call only serves for whatever waitUntil runs before
		// it checks. It puts the click's fragment change in place before page looks for the
		// fragment.
		waitUntil(() -> true);
		return type.cast(NewsTest.page(activity, type));
	}

	@Test
	public void liveTabOpensTheLiveList() throws Exception {
		MainLiveFragment live = tab(NewsTest.start(), R.id.tab_two, MainLiveFragment.class);
		// No user is logged in here, so the list URL has no usertoken query, unlike the logged-in
		// test below.
		assertEquals(SERVER + "/live/live-list", shadowOf(live.webView).getLastLoadedUrl());
	}

	@Test
	public void liveLinksOpenChatInWebActivityHideTheTabsDeeperAndIndexReturnsToNews() throws Exception {
		MainActivity activity = NewsTest.start();
		WebView web = tab(activity, R.id.tab_two, MainLiveFragment.class).webView;
		ShadowWebView shadow = shadowOf(web);
		WebViewClient client = shadow.getWebViewClient();

		// Returning true means the web view does not load the chat link itself; instead
		// WebActivity is started with the link in its url extra.
		assertTrue(client.shouldOverrideUrlLoading(web, SERVER + "/live/chat-room?id=1"));
		Intent chat = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(SERVER + "/live/chat-room?id=1", chat.getStringExtra("url"));

		// a page opened from the live list (the web view can go back) hides the tab bar; the view
		// loads it itself, so the engine is told not to load it a second time
		shadow.setCanGoBack(true);
		assertTrue(client.shouldOverrideUrlLoading(web, SERVER + "/news/detail?id=1"));
		assertEquals(SERVER + "/news/detail?id=1", shadow.getLastLoadedUrl());
		client.onPageFinished(web, SERVER + "/news/detail?id=1");
		// Once a deeper page has finished loading, the tab bar is hidden.
		assertEquals(View.GONE, activity.mRadioGroup.getVisibility());

		// the site's index page goes back and shows the news tab with the tab bar
		client.onPageFinished(web, SERVER + "/index");
		// Reaching the index page makes exactly one goBack call and switches the bottom tabs to
		// the news tab.
		waitUntil(() -> true);
		assertEquals(1, shadow.getGoBackInvocations());
		assertEquals(R.id.tab_one, activity.mRadioGroup.getCheckedRadioButtonId());
		assertFalse(NewsTest.page(activity, MainFragment.class).isHidden());
		assertEquals(View.VISIBLE, activity.mRadioGroup.getVisibility());

		// back at the top of the live list the history is cleared and the tab bar shows
		shadow.setCanGoBack(false);
		client.onPageFinished(web, SERVER + "/live/live-list");
		assertTrue(shadow.wasClearHistoryCalled());
		assertEquals(View.VISIBLE, activity.mRadioGroup.getVisibility());
	}

	@Test
	public void backInTheLiveTabGoesBackAPageAndLogoutShowsTheNewsTab() throws Exception {
		// The token is saved before the activity starts, so the live list URL is built with it, as
		// the usertoken check below shows.
		logIn("13800000001", "123456");
		MainActivity activity = NewsTest.start();
		WebView web = tab(activity, R.id.tab_two, MainLiveFragment.class).webView;
		ShadowWebView shadow = shadowOf(web);
		WebViewClient client = shadow.getWebViewClient();
		String list = shadow.getLastLoadedUrl();
		assertTrue(list.contains("usertoken="));

		// the engine has loaded the list, then a match's live page from its link
		shadow.pushEntryToHistory(list);
		shadow.pushEntryToHistory(SERVER + "/live/detail/1");
		client.onPageFinished(web, SERVER + "/live/detail/1");
		assertEquals(View.GONE, activity.mRadioGroup.getVisibility());

		// Both the down and the up event of the back key are sent, as a real press would. The
		// activity must not finish; it must go back one page in the web view instead.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(activity.isFinishing());
		assertEquals(1, shadow.getGoBackInvocations());
		// The test reports the list page as finished itself, as the engine would after going back;
		// the tab bar then shows again.
		client.onPageFinished(web, list);
		assertEquals(View.VISIBLE, activity.mRadioGroup.getVisibility());

		// The page's logout call must leave no usable token, either null or empty. The activity it
		// starts is then fed back through onNewIntent, which brings back the news tab.
		PushNewsTest.callJs(web, "logout");
		assertTrue(SharedPreferencesUtil.readToken(activity) == null || SharedPreferencesUtil.readToken(activity).isEmpty());
		activity.onNewIntent(shadowOf(activity).getNextStartedActivity());
		assertEquals(R.id.tab_one, activity.mRadioGroup.getCheckedRadioButtonId());
		assertFalse(NewsTest.page(activity, MainFragment.class).isHidden());
	}

	@Test
	public void activitiesTabListsActivitiesAndARowOpensItsPage() throws Exception {
		MainActivity activity = NewsTest.start();
		ListView list = (ListView) tab(activity, R.id.tab_six, ActiveFragment.class).getView().findViewById(R.id.listview);
		// Page 1 of the activities holds ten rows, in the server's order.
		assertEquals(serverTitles("/activity/ajaxList", "page", "1"), waitForRows(list, R.id.title, 10));
		// seed activity 3 costs "0" and starts 2024-06-04 14:00
		View third = list.getAdapter().getView(2, null, list);
		assertEquals("免费", ((TextView) third.findViewById(R.id.money)).getText().toString());
		assertEquals("06月04 14:00", ((TextView) third.findViewById(R.id.start_time)).getText().toString());

		// Position 2 with id 2 opens activity 3's detail page. The intent is read from the
		// application's shadow.
		list.performItemClick(list.getChildAt(2), 2, 2);
		Intent row = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), row.getComponent().getClassName());
		assertEquals(SERVER + "/activity/activity-detail/3", row.getStringExtra("url"));
	}

	@Test
	public void activitiesPageOnPullUpUntilTheLastReloadOnPullDownAndToastWhenTheServerIsDown() throws Exception {
		MainActivity activity = NewsTest.start();
		View view = tab(activity, R.id.tab_six, ActiveFragment.class).getView();
		final ListView list = (ListView) view.findViewById(R.id.listview);
		final ViewGroup pullView = (ViewGroup) view.findViewById(R.id.main_pull_refresh_view);
		List<String> first = waitForRows(list, R.id.title, 10);
		// Page 1 at pagesize 20 is expected to equal what the first two pages of ten hold
		// together, since one pull-up reaches it.
		List<String> all = serverTitles("/activity/ajaxList", "page", "1", "pagesize", "20");

		pullUpAndWait(list);
		assertEquals(all, rows(list, R.id.title));
		// the page past the last one appends nothing
		pullUpAndWait(list);
		assertEquals(all, rows(list, R.id.title));

		// The test waits until the list cannot scroll further up, so the downward drag reaches the
		// pull view as a refresh.
		list.setSelection(0);
		waitUntil(() -> !list.canScrollVertically(-1));
		pull(pullView, 400);
		// The refresh replaces the appended rows with page 1 alone.
		assertEquals(first, waitForRows(list, R.id.title, 10));

		failCalls(true);
		// The header is the pull view's first child. It shows while the failing refresh is in
		// flight and is gone once the failure toast appears, and the rows stay unchanged.
		final View header = pullView.getChildAt(0);
		pull(pullView, 400);
		assertEquals(View.VISIBLE, header.getVisibility());
		waitUntil(() -> NewsTest.FAILED.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, header.getVisibility());
		assertEquals(first, rows(list, R.id.title));
		// the failed pull-down has ended: the next pull-up appends page 2
		failCalls(false);
		pullUpAndWait(list);
		assertEquals(all, rows(list, R.id.title));
	}

	@Test
	public void anActivitiesListMakesItsRowsWithItsOwnScreenWhenAnotherOpens() throws Exception {
		// Two MainActivity instances are set up, each with its own activities tab.
		MainActivity first = NewsTest.start();
		ListView list = (ListView) tab(first, R.id.tab_six, ActiveFragment.class).getView().findViewById(R.id.listview);
		waitForRows(list, R.id.title, 10);
		tab(NewsTest.start(), R.id.tab_six, ActiveFragment.class);
		// A row of the first list must still be inflated with the first activity as its context
		// after the second activity has opened.
		assertSame(first, list.getAdapter().getView(0, null, list).getContext());
	}

	/** Pulls the list up past its end, as OrderListTest does, and waits until the footer is put back. */
	static void pullUpAndWait(ListView list) throws Exception {
		// Here the list's parent is the pull view itself. The footer is its last child: it shows
		// while the next page loads and is hidden again once loading ends.
		ViewGroup pullView = (ViewGroup) list.getParent();
		final View footer = pullView.getChildAt(pullView.getChildCount() - 1);
		OrderListTest.pullUp(list);
		assertEquals(View.VISIBLE, footer.getVisibility());
		waitUntil(() -> footer.getVisibility() == View.GONE);
	}
}
