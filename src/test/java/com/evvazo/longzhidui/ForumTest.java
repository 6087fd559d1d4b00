/*
 * Drives the forum tab of MainActivity under Robolectric against the StubServer seed data and
 * checks what each of its four pager pages shows. shown flattens a page into strings (grid cell
 * texts, a "|" marker, then group names and "- "-prefixed entries of its expandable list), and
 * waitShown polls the main looper until that matches an expected array, then asserts once more for
 * a readable diff. The tests cover switching pages by radio button and swipe, searches reaching
 * only the visible page, an answer stripped of topList, searching after recreation, the web pages
 * that cells and entries open, and comment rows built by CommentAdapter from inline JSON.
 */
package com.evvazo.longzhidui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evvazo.longzhidui.activity.WebActivity;
import com.evvazo.longzhidui.adapter.CommentAdapter;
import com.evvazo.longzhidui.bean.CommentList;
import com.evvazo.longzhidui.fragment.ClubForumFragment;
import com.evvazo.longzhidui.fragment.FanClubForumFragment;
import com.evvazo.longzhidui.fragment.ForumFragment;
import com.evvazo.longzhidui.fragment.NationalForumFragment;
import com.evvazo.longzhidui.fragment.PlayerForumFragment;
import com.evvazo.longzhidui.utils.AsycHttpCallBack;
import com.evvazo.longzhidui.utils.AsyncHttpRequestUtils;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The forum tab's four pages, search, entry pages, and comment rows. */
public class ForumTest extends AppTestCase {

	/**
	 * Expected shown output of each page with no keyword: grid cells, the marker, then group names
	 * with every group folded.
	 */
	private static final String[] NATIONAL = { "国家男足", "国家女足", "|", "男足", "女足" };
	private static final String[] CLUBS = { "龙队球迷论坛", "虎队球迷论坛", "狮队球迷论坛", "|", "中超俱乐部", "中甲俱乐部" };
	private static final String[] PLAYERS = { "龙小飞", "张守门", "|", "前锋", "门将" };
	private static final String[] TRIBES = { "北京龙迷部落", "摄影部落", "客场远征部落", "|", "城市部落", "兴趣部落" };

	private MainActivity activity;

	/** Starts the app and opens the forum tab; returns its pager. */
	private ViewPager forumTab() {
		// Sets the activity field that page, shown and search read, so a test calls this first.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.tab_three).performClick();
		return (ViewPager) activity.findViewById(R.id.forum_fragment_viewpager);
	}

	/** A page's view (the last one made), among the screen's fragments and the forum tab's own. */
	private View page(Class<?> type) {
		// The list grows while being walked: child fragments of each ForumFragment are appended
		// and visited in turn, and a later match overwrites an earlier one.
		View view = null;
		List<Fragment> all = new ArrayList<>(activity.getSupportFragmentManager().getFragments());
		for (int i = 0; i < all.size(); i++) {
			if (all.get(i) instanceof ForumFragment && all.get(i).getChildFragmentManager().getFragments() != null) {
				all.addAll(all.get(i).getChildFragmentManager().getFragments());
			} else if (type.isInstance(all.get(i)) && all.get(i).getView() != null) {
				view = all.get(i).getView();
			}
		}
		return view;
	}

	/** What a page shows: its grid's cells, then its list's rows ("- " before an entry in a group). */
	private List<String> shown(Class<?> type) {
		List<String> texts = new ArrayList<>();
		View page = page(type);
		if (page != null) {
			// A page with an empty grid still yields the marker first, as in expectations that
			// begin with "|".
			texts(page.findViewById(R.id.top_gridview), texts, "");
			texts.add("|");
			texts(page.findViewById(R.id.expandable_listview), texts, "");
		}
		return texts;
	}

	private static void texts(View view, List<String> texts, String prefix) {
		if (view.getId() == R.id.group_name) {
			texts.add(((TextView) view).getText().toString());
		} else if (view.getId() == R.id.item_text) {
			texts.add(prefix + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				// The prefix switches to "- " only below the expandable list and is inherited
				// further down.
				texts(group.getChildAt(i), texts, view.getId() == R.id.expandable_listview ? "- " : prefix);
			}
		}
	}

	private void waitShown(final Class<?> type, String... expected) throws Exception {
		final List<String> want = Arrays.asList(expected);
		try {
			waitUntil(() -> want.equals(shown(type)));
		} catch (AssertionError e) {
			assertEquals(want, shown(type));
		}
	}

	/** Lets the pager's scroll run to its end, as the frames drawn meanwhile would. */
	private static void settle(ViewPager pager) {
		// No frames are drawn, so computeScroll is called by hand after a second of looper time to
		// apply the pager's scroll.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		pager.computeScroll();
		pager.computeScroll();
	}

	private void search(String keyword) {
		((EditText) activity.findViewById(R.id.serach)).setText(keyword);
		activity.findViewById(R.id.serach_button).performClick();
	}

	@Test
	public void radioButtonsAndSwipesSwitchPagesThatShowTheirGridAndGroups() throws Exception {
		ViewPager pager = forumTab();
		waitShown(NationalForumFragment.class, NATIONAL);

		// Radio button n selects pager index n - 1.
		activity.findViewById(R.id.forum_radio_button2).performClick();
		assertEquals(1, pager.getCurrentItem());
		waitShown(ClubForumFragment.class, CLUBS);
		activity.findViewById(R.id.forum_radio_button3).performClick();
		assertEquals(2, pager.getCurrentItem());
		waitShown(PlayerForumFragment.class, PLAYERS);
		activity.findViewById(R.id.forum_radio_button4).performClick();
		assertEquals(3, pager.getCurrentItem());
		waitShown(FanClubForumFragment.class, TRIBES);

		// a swipe to the right shows the page before, and its radio button is checked
		settle(pager);
		// Five drags of 12% of the width, 20 ms apart, move 60% of a page to the right; the test
		// expects the pager to settle on page 2.
		pager.beginFakeDrag();
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			pager.fakeDragBy(pager.getWidth() * 0.12f);
		}
		pager.endFakeDrag();
		settle(pager);
		assertEquals(2, pager.getCurrentItem());
		// The exact scroll shows the pager came to rest on page 2, not partway.
		assertEquals(2 * pager.getWidth(), pager.getScrollX());
		RadioGroup radios = (RadioGroup) activity.findViewById(R.id.forum_radio_group);
		assertEquals(R.id.forum_radio_button3, radios.getCheckedRadioButtonId());
	}

	@Test
	public void aKeywordReachesThePageShownWhichExpandsItsResultsAndAnEmptyOneFoldsTheWholeList() throws Exception {
		forumTab();
		activity.findViewById(R.id.forum_radio_button4).performClick();
		waitShown(FanClubForumFragment.class, TRIBES);
		// The neighbouring player page is loaded too, so the later checks can show a search leaves
		// it untouched.
		waitShown(PlayerForumFragment.class, PLAYERS);

		// Surrounding spaces are expected not to matter; the grid keeps only matching cells and
		// only groups with matches remain, expanded.
		search(" 龙迷 ");
		waitShown(FanClubForumFragment.class, "北京龙迷部落", "|", "城市部落", "- 北京龙迷部落", "- 上海龙迷部落");
		waitShown(PlayerForumFragment.class, PLAYERS);
		// An empty keyword restores the full page with every group folded.
		search("");
		waitShown(FanClubForumFragment.class, TRIBES);

		activity.findViewById(R.id.forum_radio_button3).performClick();
		search("大");
		waitShown(PlayerForumFragment.class, "|", "前锋", "- 王大锋");
		waitShown(FanClubForumFragment.class, TRIBES);
		activity.findViewById(R.id.forum_radio_button2).performClick();
		waitShown(ClubForumFragment.class, CLUBS);
		search("龙");
		// Matches in two groups expand both, each under its own header.
		waitShown(ClubForumFragment.class, "龙队球迷论坛", "|", "中超俱乐部", "- 龙队球迷论坛", "中甲俱乐部", "- 龙城联队论坛");
	}

	@Test
	public void aKeywordWithNoMatchEmptiesThePageAndAnAnswerWithoutTopListKeepsTheGrid() throws Exception {
		forumTab();
		waitShown(NationalForumFragment.class, NATIONAL);
		search("无此论坛");
		// With no match both the grid and the list are empty, leaving only the marker.
		waitShown(NationalForumFragment.class, "|");

		search("");
		waitShown(NationalForumFragment.class, NATIONAL);
		AsyncHttpClient client = AsyncHttpRequestUtils.client;
		// Swaps the app's shared client for one that wraps each response handler and renames the
		// topList key before the app parses the body.
		AsyncHttpRequestUtils.client = new AsyncHttpClient() {
			// the server's answer, less its topList
			@Override
			public RequestHandle post(String url, RequestParams params, ResponseHandlerInterface handler) {
				final AsycHttpCallBack app = (AsycHttpCallBack) handler;
				return super.post(url, params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int status, String body) {
						// Renaming instead of deleting keeps the JSON valid while the app no
						// longer finds topList.
						app.onSuccess(status, body.replace("\"topList\"", "\"none\""));
					}

					@Override
					public void onFailure(Throwable t, String body) {
						app.onFailure(t, body);
					}

					@Override
					public void onFinish() {
						app.onFinish();
					}
				});
			}
		};
		try {
			search("U17");
			// The grid keeps its last cells while the list shows the U17 result, since this answer
			// carries no topList.
			waitShown(NationalForumFragment.class, "国家男足", "国家女足", "|", "女足", "- U17女足");
		} finally {
			// Restored in finally so a failed assertion does not leave the wrapping client for
			// later tests.
			AsyncHttpRequestUtils.client = client;
		}
	}

	@Test
	public void afterTheScreenTurnsTheForumTabMadeAgainSearchesItsOwnPages() throws Exception {
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		screen.get().findViewById(R.id.tab_three).performClick();
		// Settles the first screen's calls before recreation so their answers do not reach the
		// destroyed screen.
		finishPendingCalls();
		activity = screen.recreate().get();
		// the checked tab comes back and makes the forum tab again, on top: its search box is the one
		// a tap reaches
		List<Fragment> tabs = activity.getSupportFragmentManager().getFragments();
		View forum = ((ForumFragment) tabs.get(tabs.size() - 1)).getView();
		waitShown(NationalForumFragment.class, NATIONAL);
		((EditText) forum.findViewById(R.id.serach)).setText("无此论坛");
		forum.findViewById(R.id.serach_button).performClick();
		waitShown(NationalForumFragment.class, "|");
	}

	@Test
	public void gridCellsAndGroupEntriesOpenTheirPages() throws Exception {
		forumTab();
		waitShown(NationalForumFragment.class, NATIONAL);
		View national = page(NationalForumFragment.class);
		GridView top = (GridView) national.findViewById(R.id.top_gridview);
		// Position 1 is the second grid cell; the expected detail path comes from the seed data.
		top.performItemClick(top.getChildAt(1), 1, 1);
		// The started WebActivity carries the server address plus the entry's path as its url
		// extra.
		assertOpened(shadowOf(activity).getNextStartedActivity(), "/forum/detail/203");

		ExpandableListView groups = (ExpandableListView) national.findViewById(R.id.expandable_listview);
		// Tapping group 0 expands it, so its entries become the next rows after its header.
		groups.performItemClick(groups.getChildAt(0), 0, 0);
		waitShown(NationalForumFragment.class, "国家男足", "国家女足", "|", "男足", "- 国家男足", "- 国奥队", "女足");
		// Child 2 is the second entry of the expanded first group, after the header and the first
		// entry.
		groups.getChildAt(2).performClick();
		assertOpened(shadowOf(activity).getNextStartedActivity(), "/forum/detail/202");

		activity.findViewById(R.id.forum_radio_button4).performClick();
		waitShown(FanClubForumFragment.class, TRIBES);
		View tribes = page(FanClubForumFragment.class);
		top = (GridView) tribes.findViewById(R.id.top_gridview);
		top.performItemClick(top.getChildAt(2), 2, 2);
		// Read from the application's shadow: the test expects the tribe grid's tap to start its
		// page from the application context.
		assertOpened(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), "/tribe/detail/405");
		groups = (ExpandableListView) tribes.findViewById(R.id.expandable_listview);
		groups.performItemClick(groups.getChildAt(1), 1, 1);
		waitShown(FanClubForumFragment.class, "北京龙迷部落", "摄影部落", "客场远征部落", "|", "城市部落", "兴趣部落", "- 摄影部落",
				"- 客场远征部落");
		// Child 2 is the first entry of the expanded second group, after both headers.
		groups.getChildAt(2).performClick();
		assertOpened(shadowOf(activity).getNextStartedActivity(), "/tribe/detail/404");
	}

	private static void assertOpened(Intent intent, String path) {
		assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(SERVER + path, intent.getStringExtra("url"));
	}

	@Test
	public void commentRowsShowTheirRepliesAndReportTapsOnTheReplyCount() throws Exception {
		// Gson parses the single quotes leniently; the first comment has two replies and an avatar
		// path, the second neither.
		String json = "{'success':true,'list':["
				+ "{'id':'7','headImg':'/upload/head/2.png','nickName':'龙迷阿强','content':'这球踢得漂亮','createDateLongStr':'1716192000000',"
				+ "'commentList':[{'id':'71','nickName':'验票员小龙','content':'同意'},{'id':'72','nickName':'阿飞','content':'下场必胜'}]},"
				+ "{'id':'8','nickName':'新球迷','content':'第一次来','createDateLongStr':'1716195600000','commentList':[]}]}";
		CommentList comments = new Gson().fromJson(json, CommentList.class);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView list = new ListView(activity);
		CommentAdapter adapter = new CommentAdapter(activity, comments.getList());
		final List<String> clicked = new ArrayList<>();
		adapter.setOnReplyCountClick(clicked::add);
		list.setAdapter(adapter);
		activity.setContentView(list);
		waitUntil(() -> list.getChildCount() == 2);

		// Row texts in view order: name, content, raw createDateLongStr, reply count, then each
		// reply as name with a full-width colon and its content.
		assertEquals(Arrays.asList("龙迷阿强", "这球踢得漂亮", "1716192000000", "2", "验票员小龙：", "同意", "阿飞：", "下场必胜"),
				allTexts(list.getChildAt(0), new ArrayList<>()));
		assertEquals(Arrays.asList("新球迷", "第一次来", "1716195600000", "0"), allTexts(list.getChildAt(1), new ArrayList<>()));
		// Without headImg the row keeps the launcher icon resource.
		assertEquals(R.drawable.ic_launcher, avatar(list.getChildAt(1)));
		// the first one's avatar is loaded from the server: a bitmap from no resource
		waitUntil(() -> avatar(list.getChildAt(0)) == -1);

		// Tapping in reverse order shows the callback gets each row's own id, not its position.
		list.getChildAt(1).findViewById(R.id.answer_count).performClick();
		list.getChildAt(0).findViewById(R.id.answer_count).performClick();
		assertEquals(Arrays.asList("8", "7"), clicked);
	}

	private static int avatar(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.img)).getDrawable()).getCreatedFromResId();
	}

	private static List<String> allTexts(View view, List<String> texts) {
		// Depth-first, so texts come in layout order, and any TextView subclass in the row is
		// included too.
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				allTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
		return texts;
	}
}
