/*
 * Drives the seat-and-route screen for a match through Robolectric and checks four things: the
 * price it totals, the per-order and tickets-left limits, the checks on each buyer's name and ID
 * number, and the extras it hands to OrderInfoActivity. Each test opens the screen with open(),
 * which waits for the total to read ¥ 0.0 before any tap. The tests then tap grid rows and the add
 * and OK buttons through the small helpers. ok() clears toasts first, so a null answer means the
 * screen moved on instead of complaining. The second test also places orders on the server with
 * post() to use up most of one route's tickets.
 */
package com.evvazo.longzhidui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvazo.longzhidui.activity.OrderInfoActivity;
import com.evvazo.longzhidui.activity.SelectSeatActivity;
import com.evvazo.longzhidui.bean.BuyerInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class SelectSeatTest extends AppTestCase {

	/** The screen as SeatActivity starts it for a match, once its seats and routes are in. */
	private static SelectSeatActivity open(String matchId) throws Exception {
		// The title and gym extras are passed in here; the first test reads them back from the
		// order intent.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectSeatActivity.class)
				.putExtra("id", matchId).putExtra("title", "联赛").putExtra("gym", "八万人体育场");
		final SelectSeatActivity activity = Robolectric.buildActivity(SelectSeatActivity.class, intent).setup().get();
		// A total of ¥ 0.0 is the sign used here that the seat and route lists have loaded;
		// tapping before that could find empty grids.
		waitUntil(() -> total(activity).equals("¥ 0.0"));
		return activity;
	}

	private static String total(Activity activity) {
		return ((TextView) activity.findViewById(R.id.pay_money)).getText().toString();
	}

	private static void pick(Activity activity, int grid, int i) {
		GridView view = (GridView) activity.findViewById(grid);
		// Builds the row for position i with no view to reuse and clicks it, so the click reaches
		// whatever listener the adapter sets on its rows rather than GridView's item-click path.
		view.getAdapter().getView(i, null, view).performClick();
	}

	private static void add(Activity activity) {
		activity.findViewById(R.id.add_btn_id).performClick();
	}

	private static LinearLayout forms(Activity activity) {
		return (LinearLayout) activity.findViewById(R.id.man_info_layout);
	}

	private static void fill(Activity activity, int form, String name, String code) {
		// form is the index of a buyer's block among the children of man_info_layout, in the order
		// the add button appended them.
		View buyer = forms(activity).getChildAt(form);
		((EditText) buyer.findViewById(R.id.man_name)).setText(name);
		((EditText) buyer.findViewById(R.id.man_code)).setText(code);
	}

	/** Taps OK; returns the toast it shows, or null when it went on to OrderInfoActivity. */
	private static String ok(Activity activity) {
		// Clearing toasts first keeps a leftover toast from an earlier tap from being taken as
		// this tap's answer.
		ShadowToast.reset();
		activity.findViewById(R.id.ok_button).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void seatRouteAndBuyersGoToTheOrderFormWithTheirTotal() throws Exception {
		SelectSeatActivity activity = open("1");
		// Match 1 has three seat areas and one route, and one buyer form is there before any add.
		assertEquals(3, ((GridView) activity.findViewById(R.id.seat_gridview)).getAdapter().getCount());
		assertEquals(1, ((GridView) activity.findViewById(R.id.route_gridview)).getAdapter().getCount());
		assertEquals(1, forms(activity).getChildCount());

		pick(activity, R.id.seat_gridview, 0);
		// Seat 0 alone costs 80; adding route 0 brings one ticket to 110, so the route adds 30.
		assertEquals("¥ 80.0", total(activity));
		pick(activity, R.id.route_gridview, 0);
		assertEquals("¥ 110.0", total(activity));
		add(activity);
		add(activity);
		assertEquals(3, forms(activity).getChildCount());
		// Three buyers at 110 each gives 3 × 110 = 330, so the total is the per-ticket price times
		// the number of forms.
		assertEquals("¥ 330.0", total(activity));
		fill(activity, 0, "张强", "110101199003071234");
		// A 15-digit ID number is accepted alongside the 18-digit ones, one of which ends in a
		// lowercase x.
		fill(activity, 1, "李娜", "110101920508122");
		fill(activity, 2, "王五", "11010119900307123x");
		// null means no toast: every form passed and the order screen was started.
		assertNull(ok(activity));

		// The order screen is started for a result; that result is fed back at the end of the
		// test.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		Intent intent = started.intent;
		assertEquals(OrderInfoActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("101", intent.getStringExtra("seatId"));
		assertEquals("看台A区", intent.getStringExtra("seatName"));
		assertEquals("151", intent.getStringExtra("lineId"));
		assertEquals("大巴往返", intent.getStringExtra("routeName"));
		assertEquals("3", intent.getStringExtra("count"));
		// count and money travel as strings, and money keeps its decimal as 330.0.
		assertEquals("330.0", intent.getStringExtra("money"));
		// Joining the two extras checks title and gym in one assertion.
		assertEquals("联赛八万人体育场", intent.getStringExtra("title") + intent.getStringExtra("gym"));
		ArrayList<BuyerInfo> buyers = intent.getParcelableArrayListExtra("buyerInfos");
		assertEquals(3, buyers.size());
		assertEquals("李娜", buyers.get(1).getName());
		assertEquals("11010119900307123x", buyers.get(2).getCode());

		// Answering the request with RESULT_OK, as the order screen would once an order is made,
		// makes the seat screen finish itself.
		shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
		assertTrue("an order made closes the seat screen", activity.isFinishing());
	}

	@Test
	public void soldOutEntriesCannotBePickedAndTheStepperStopsAtTicketsLeft() throws Exception {
		SelectSeatActivity activity = open("1");
		pick(activity, R.id.route_gridview, 0);
		// Seat 2 adds nothing to route 0's 30, and OK still asks for a seat, so that sold-out seat
		// entry cannot be picked.
		pick(activity, R.id.seat_gridview, 2);
		assertEquals("¥ 30.0", total(activity));
		assertEquals("请选择座位", ok(activity));

		// route 1352 of match 13 (no seats) has 10 tickets: orders on the server leave 2
		String token = logIn("13800000002", "123456");
		for (int n : new int[] { 5, 3 }) {
			StringBuilder buyers = new StringBuilder("[");
			for (int i = 0; i < n; i++) {
				// Builds a JSON array of n buyers, each with the same 17-character stem plus i as
				// the last character, so the IDs within one order differ.
				buyers.append(i == 0 ? "" : ",").append("{\"buyName\":\"张").append(i).append("\",\"idCard\":\"11010119900307123").append(i).append("\"}");
			}
			// Each order must report success, or the count left for the screen below would not be
			// 2.
			assertTrue(post("/fbOrder/submit", "lineId", "1352", "num", String.valueOf(n), "wayType", "2", "receivingName", "张强",
					"receivingTel", "13800000002", "usertoken", token, "jsonStr", buyers + "]").get("success").getAsBoolean());
		}
		activity = open("13");
		// Match 13 has no seats, so the seat section is hidden and only a route is picked.
		assertEquals(View.GONE, activity.findViewById(R.id.seat_layout).getVisibility());
		add(activity);
		add(activity);
		assertEquals(3, forms(activity).getChildCount());
		// Picking route index 1 with 3 forms open trims them to the 2 tickets left and sets the
		// count field to 2; a total of 900 puts one ticket of that route at 450.
		pick(activity, R.id.route_gridview, 1);
		assertEquals(2, forms(activity).getChildCount());
		assertEquals("2", ((EditText) activity.findViewById(R.id.num_edit)).getText().toString());
		assertEquals("¥ 900.0", total(activity));
		add(activity);
		// A further add is refused with a toast naming the 2 left, and no form is added.
		assertEquals("最多只能购买2张", ShadowToast.getTextOfLatestToast());
		assertEquals(2, forms(activity).getChildCount());

		// with a seat and a route both picked, the match's limit of 5 tickets an order still holds
		activity = open("1");
		pick(activity, R.id.seat_gridview, 0);
		pick(activity, R.id.route_gridview, 0);
		// One form plus five adds would make 6; the fifth add is refused with a toast, leaving 5.
		for (int i = 0; i < 5; i++) {
			add(activity);
		}
		assertEquals("最多只能购买5张", ShadowToast.getTextOfLatestToast());
		assertEquals(5, forms(activity).getChildCount());

		activity = open("2");
		// Match 2 is sold out, so OK answers with a toast and starts nothing.
		assertEquals("已售完", ok(activity));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void everyBuyerNeedsANameAndAWellFormedIdNumber() throws Exception {
		SelectSeatActivity activity = open("1");
		pick(activity, R.id.seat_gridview, 1);
		pick(activity, R.id.route_gridview, 0);
		// This makes two forms with only the first filled, so OK must refuse.
		add(activity);
		fill(activity, 0, "张强", "110101199003071234");
		assertEquals("请完整填写信息", ok(activity));
		// An empty name with a valid ID number is refused the same way as an unfilled form.
		fill(activity, 1, "", "110101199205081226");
		assertEquals("请完整填写信息", ok(activity));
		// Lengths of 17 and 19 characters, and a last character other than X, each get the
		// ID-number toast; the wrong value is the assertion's message, so a failure names it.
		for (String wrong : new String[] { "11010119920508122", "1101011992050812261", "11010119920508122a" }) {
			fill(activity, 1, "李娜", wrong);
			assertEquals(wrong, "请填写正确的身份证号", ok(activity));
		}
		// None of the refused taps started another screen.
		assertNull(shadowOf(activity).getNextStartedActivity());
		// An uppercase X as the last character passes like a digit.
		fill(activity, 1, "李娜", "11010119920508122X");
		assertNull(ok(activity));
		assertEquals("2", shadowOf(activity).getNextStartedActivity().getStringExtra("count"));
	}
}
