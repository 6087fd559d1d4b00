package com.evvazo.longzhidui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evvazo.longzhidui.activity.OrderDetailsActivity;
import com.evvazo.longzhidui.activity.OrderListActivity;
import com.evvazo.longzhidui.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class OrderListTest extends AppTestCase {

	private static final int RED = Color.parseColor("#ff3333");

	/** Submits an unpaid order of one ticket (seat 101 and route 151 of match 1); returns its number. */
	static String submitOrder(String token) throws Exception {
		return post("/fbOrder/submit", "seatId", "101", "lineId", "151", "num", "1", "wayType", "1",
				"receivingAddress", "", "receivingName", "张强", "receivingTel", "13800000002", "usertoken", token,
				"jsonStr", "[{\"buyName\":\"张强\",\"idCard\":\"110101199003071234\"}]").get("data").getAsString();
	}

	/** The list of the page the pager shows, once it holds count rows. */
	private static ListView shownList(OrderListActivity activity, int count) throws Exception {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
		ListView list = (ListView) page.findViewById(R.id.order_list);
		waitUntil(() -> count == 0 ? page.findViewById(R.id.tip).getVisibility() == View.VISIBLE
				: list.getAdapter().getCount() == count && list.getChildCount() > 0);
		return list;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static String openedOrder(OrderListActivity activity) {
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(OrderDetailsActivity.class.getName(), details.getComponent().getClassName());
		return details.getStringExtra("id");
	}

	/** Drags the list down from its top and lets go; waits until the pull has ended. */
	static void pullDownAndWait(ListView list) throws Exception {
		final ViewGroup pullView = (ViewGroup) list.getParent();
		NewsTest.pull(pullView, 400);
		waitUntil(() -> pullView.getChildAt(0).getVisibility() == View.GONE);
	}

	/**
	 * Pulls the list down offline, then down and up again while the app's calls fail; each pull
	 * has to end before the next one can start. Calls work again afterwards.
	 */
	static void failPulls(ListView list) throws Exception {
		for (boolean offline : new boolean[] { true, false }) {
			offline(offline);
			failCalls(!offline);
			pullDownAndWait(list);
		}
		LiveAndActivitiesTest.pullUpAndWait(list);
		failCalls(false);
	}

	/** Drags the list of the shown page up past its end and lets go. */
	static void pullUp(ListView list) throws Exception {
		list.setSelection(list.getCount() - 1);
		waitUntil(() -> !list.canScrollVertically(1));
		NewsTest.pull((View) list.getParent(), -400);
	}

	@Test
	public void memberCentreShopListsTheMembersOrdersAndARowOpensItsDetails() throws Exception {
		String orderNo = submitOrder(logIn("13800000002", "123456"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("index", "four")).setup().get();
		main.findViewById(R.id.shop).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(OrderListActivity.class.getName(), started.getComponent().getClassName());

		OrderListActivity activity = Robolectric.buildActivity(OrderListActivity.class, started).setup().get();
		ListView list = shownList(activity, 2);
		assertEquals(RED, ((TextView) activity.findViewById(R.id.tab0)).getCurrentTextColor());
		View first = list.getChildAt(0), second = list.getChildAt(1);
		assertEquals("订单号：" + orderNo, text(first, R.id.order_id));
		assertEquals("未付款", text(first, R.id.order_state));
		assertEquals("去付款", text(first, R.id.state_btn));
		assertEquals("订单号：FB202405200001", text(second, R.id.order_id));
		assertEquals("已付款", text(second, R.id.order_state));
		assertEquals("去查看", text(second, R.id.state_btn));

		list.performItemClick(second, 1, 1);
		assertEquals("1", openedOrder(activity));
		first.findViewById(R.id.state_btn).performClick();
		assertEquals("2", openedOrder(activity));
	}

	@Test
	public void eachTabListsOnlyItsStateAndTheTabTextFollows() throws Exception {
		String orderNo = submitOrder(logIn("13800000002", "123456"));
		OrderListActivity activity = Robolectric.buildActivity(OrderListActivity.class, new Intent()).setup().get();
		shownList(activity, 2);
		int[] tabs = { R.id.tab0, R.id.tab1, R.id.tab2, R.id.tab3 };
		String[] only = { null, orderNo, "FB202405200001", null };
		for (int i = 1; i < tabs.length; i++) {
			activity.findViewById(tabs[i]).performClick();
			ListView list = shownList(activity, i == 3 ? 0 : 1);
			if (i == 3) {
				View page = (View) list.getParent().getParent();
				assertEquals(View.VISIBLE, page.findViewById(R.id.tip).getVisibility());
				assertEquals(View.GONE, page.findViewById(R.id.main_pull_refresh_view).getVisibility());
			} else {
				assertEquals("订单号：" + only[i], text(list.getChildAt(0), R.id.order_id));
			}
			for (int t = 0; t < tabs.length; t++) {
				assertEquals(t == i ? RED : Color.parseColor("#999999"),
						((TextView) activity.findViewById(tabs[t])).getCurrentTextColor());
			}
		}
	}

	@Test
	public void pullingUpAtTheEndLoadsTheNextPage() throws Exception {
		String token = logIn("13800000002", "123456");
		for (int i = 0; i < 10; i++) {
			submitOrder(token);
		}
		OrderListActivity activity = Robolectric.buildActivity(OrderListActivity.class, new Intent()).setup().get();
		ListView first = shownList(activity, 10);
		// pulls that fail (offline, an error, a log-in that has run out) end, and the next one still works
		failPulls(first);
		SharedPreferencesUtil.saveToken(activity, "expired");
		pullDownAndWait(first);
		SharedPreferencesUtil.saveToken(activity, token);
		pullUp(first);
		ListView list = shownList(activity, 11);
		assertEquals("订单号：FB202405200001", text(list.getAdapter().getView(10, null, list), R.id.order_id));

		// back on the tab, page 1 is read again, and the next page after it is page 2
		activity.findViewById(R.id.tab1).performClick();
		activity.findViewById(R.id.tab0).performClick();
		pullUp(shownList(activity, 10));
		shownList(activity, 11);
	}

	@Test
	public void aRecreatedListStillAsksForItsTabsState() throws Exception {
		String orderNo = submitOrder(logIn("13800000002", "123456"));
		ActivityController<OrderListActivity> controller = Robolectric.buildActivity(OrderListActivity.class,
				new Intent().putExtra("index", 1)).setup();
		shownList(controller.get(), 1);
		controller.recreate();
		// the system brings the page back from its saved state, not from the activity's new list
		Fragment page = controller.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
		final ListView list = (ListView) page.getView().findViewById(R.id.order_list);
		waitUntil(() -> list.getAdapter().getCount() > 0 && list.getChildCount() > 0);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("订单号：" + orderNo, text(list.getChildAt(0), R.id.order_id));
	}
}
