/*
 * Robolectric tests of the order form, OrderInfoActivity, from its fields to the payment result.
 * orderForm drives SelectSeatActivity to pick a seat, a route and one buyer, and returns the
 * intent that activity starts. Tests open the form from that intent, fill it, press pay_button and
 * pick a payment in the popup that follows. Results are checked through toasts, the
 * OrderListActivity intent with its index extra, the result code and the member's newest unpaid
 * order on the server. Payment outcomes come from static fields of PayTask and WXAPIFactory, which
 * stub sets and the After hook restores.
 */
package com.evvazo.longzhidui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.evvazo.longzhidui.activity.OrderInfoActivity;
import com.evvazo.longzhidui.activity.OrderListActivity;
import com.evvazo.longzhidui.activity.SelectSeatActivity;
import com.evvazo.longzhidui.view.SelectAreaDialog;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

public class OrderSubmitTest extends AppTestCase {

	/**
	 * Set by orderForm and used by newestUnpaid and the server queries, so orderForm must run
	 * first.
	 */
	private String token;

	/** Sets a payment stand-in's package-private static (tests only). */
	static void stub(Class<?> type, String name, Object value) throws Exception {
		// getDeclaredField sees only fields declared on that class itself, and set(null, …) works
		// only on a static field. A wrong name throws NoSuchFieldException.
		Field field = type.getDeclaredField(name);
		// Needed because the fields are package-private in a package other than this test's.
		field.setAccessible(true);
		field.set(null, value);
	}

	@After
	public void unpaidAgain() throws Exception {
		// Statics outlive the test instance, so every test ends with resultStatus back at "6001"
		// and WeChat not installed, even when the test failed.
		stub(PayTask.class, "resultStatus", "6001");
		stub(WXAPIFactory.class, "installed", false);
	}

	/** The order form as SelectSeatActivity opens it: match 1, seat 101 (80), route 151 (30), one buyer. */
	private Intent orderForm() throws Exception {
		token = logIn("13800000002", "123456");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectSeatActivity.class).putExtra("id", "1")
				.putExtra("team1", "龙队").putExtra("team2", "虎队");
		final SelectSeatActivity seats = Robolectric.buildActivity(SelectSeatActivity.class, intent).setup().get();
		final GridView grid = (GridView) seats.findViewById(R.id.seat_gridview);
		// The seats come from the server, and all three must be loaded before one can be picked.
		waitUntil(() -> grid.getAdapter().getCount() == 3);
		// Clicks a view the adapter builds for position 0 rather than a child on screen, so the
		// grid need not be laid out.
		grid.getAdapter().getView(0, null, grid).performClick();
		GridView routes = (GridView) seats.findViewById(R.id.route_gridview);
		routes.getAdapter().getView(0, null, routes).performClick();
		((EditText) seats.findViewById(R.id.man_name)).setText("张强");
		((EditText) seats.findViewById(R.id.man_code)).setText("110101199003071234");
		// Confirming starts the form. getNextStartedActivity pops that intent, and several tests
		// open more than one form from it.
		seats.findViewById(R.id.ok_button).performClick();
		return shadowOf(seats).getNextStartedActivity();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String payToast(Activity activity) {
		// Reset first so the result is null when this click shows no toast, rather than an older
		// toast.
		ShadowToast.reset();
		// Validation answers at once, so the toast is read without waiting.
		activity.findViewById(R.id.pay_button).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Submits the filled form; returns the payment popup that the stored order opens. */
	private static PopupWindow submit(Activity activity) throws Exception {
		// The popup shown before the click is kept so the wait below accepts only a new one that
		// is showing.
		final PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		activity.findViewById(R.id.pay_button).performClick();
		waitUntil(() -> {
			PopupWindow shown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			return shown != null && shown != before && shown.isShowing();
		});
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Submits a pick-up order and picks a payment in its popup. */
	private static void payPickUp(Activity activity, int payment) throws Exception {
		// Pick-up hides the address fields, so only a name and a phone are filled.
		activity.findViewById(R.id.pick_up).performClick();
		type(activity, R.id.buyer_name, "张强");
		type(activity, R.id.phone_number, "13800000002");
		submit(activity).getContentView().findViewById(payment).performClick();
	}

	/** The member's newest unpaid order on the server. */
	private JsonObject newestUnpaid() throws Exception {
		// Asks for page 1 of the unpaid orders, ten at most, and takes the first entry. An empty
		// list throws here.
		return post("/fbOrder/ajaxMyList", "state", "1", "page", "1", "pagesize", "10", "usertoken", token)
				.getAsJsonArray("list").get(0).getAsJsonObject();
	}

	/** Where the app went after a payment result: the toast, and the order list's tab it opened. */
	private static void wentTo(Activity activity, String toast, int tab) throws Exception {
		waitUntil(activity::isFinishing);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(OrderListActivity.class.getName(), next.getComponent().getClassName());
		// The toast doubles as the failure message, so a wrong tab names its case.
		assertEquals(toast, tab, next.getIntExtra("index", -1));
		// Before finishing, the form also sets RESULT_OK for whoever started it.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void postalOrderIsStoredOnTheServerAndOpensThePaymentChoice() throws Exception {
		OrderInfoActivity info = Robolectric.buildActivity(OrderInfoActivity.class, orderForm()).setup().get();
		// 110.0 is the seat at 80 plus the route at 30.
		assertEquals("¥ 110.0", text(info, R.id.pay_money));

		info.findViewById(R.id.addresss1).performClick();
		SelectAreaDialog area = (SelectAreaDialog) ShadowDialog.getLatestDialog();
		// The item positions choose the province, city and district whose joined names the next
		// check expects.
		shadowOf((ListView) area.findViewById(R.id.province_list)).performItemClick(2);
		shadowOf((ListView) area.findViewById(R.id.city_list)).performItemClick(1);
		shadowOf((ListView) area.findViewById(R.id.district_list)).performItemClick(2);
		area.findViewById(R.id.area_confirm).performClick();
		assertEquals("广东省深圳市南山区", text(info, R.id.addresss1));
		type(info, R.id.address2, "科技园路1号");
		type(info, R.id.buyer_name, "张强");
		type(info, R.id.phone_number, "13800000002");
		submit(info);

		JsonObject order = newestUnpaid();
		// The stored address joins the region and the street with a hyphen.
		assertEquals("广东省深圳市南山区-科技园路1号", order.get("receivingAddress").getAsString());
		assertEquals(1, order.get("wayType").getAsInt());
		assertEquals("101", order.getAsJsonObject("seat").get("id").getAsString());
		assertEquals("151", order.getAsJsonObject("line").get("id").getAsString());
		assertEquals(110.0, order.get("totalAmount").getAsDouble(), 0.001);
		JsonObject buyer = order.getAsJsonArray("peopleList").get(0).getAsJsonObject();
		assertEquals("张强", buyer.get("buyName").getAsString());
		assertEquals("110101199003071234", buyer.get("idCard").getAsString());
	}

	@Test
	public void formNeedsAnAddressForPostANameAndAValidPhone() throws Exception {
		Intent form = orderForm();
		OrderInfoActivity info = Robolectric.buildActivity(OrderInfoActivity.class, form).setup().get();
		type(info, R.id.buyer_name, "张强");
		type(info, R.id.phone_number, "13800000002");
		// The address is checked first, even with the name and phone filled.
		assertEquals("地址不能为空", payToast(info));
		info.findViewById(R.id.addresss1).performClick();
		// Confirming the area dialog without a pick still leaves the address empty.
		ShadowDialog.getLatestDialog().findViewById(R.id.area_confirm).performClick();
		assertEquals("地址不能为空", payToast(info));
		type(info, R.id.address2, "东长安街1号");
		type(info, R.id.buyer_name, "");
		assertEquals("姓名或手机号不能为空", payToast(info));
		type(info, R.id.buyer_name, "张强");
		type(info, R.id.phone_number, "1380000000");
		// A ten-digit phone number is rejected.
		assertEquals("请输入正确的手机号", payToast(info));
		assertEquals("only the seeded paid order", 1,
				post("/fbOrder/ajaxMyList", "state", "0", "usertoken", token).getAsJsonArray("list").size());

		info.findViewById(R.id.pick_up).performClick();
		assertEquals(View.GONE, info.findViewById(R.id.address_layout).getVisibility());
		type(info, R.id.address2, "");
		type(info, R.id.phone_number, "18100000002");
		submit(info);
		JsonObject order = newestUnpaid();
		// Pick-up orders are stored with wayType 2 and an empty address, against wayType 1 for the
		// postal order in the test above.
		assertEquals(2, order.get("wayType").getAsInt());
		assertEquals("", order.get("receivingAddress").getAsString());
	}

	@Test
	public void alipayResultsLeadToTheirToastAndOrderTab() throws Exception {
		Intent form = orderForm();
		// Each case is a status, its toast and the list tab. Here "6001" also finishes the form,
		// opening tab 1, while "4000" opens tab 0.
		String[][] cases = { { "9000", "支付成功", "2" }, { "8000", "支付结果确认中", "2" }, { "6001", "支付已取消", "1" },
				{ "4000", "支付失败", "0" } };
		for (String[] c : cases) {
			stub(PayTask.class, "resultStatus", c[0]);
			// The same intent opens a fresh form for each case, because the previous one has
			// finished.
			OrderInfoActivity info = Robolectric.buildActivity(OrderInfoActivity.class, form).setup().get();
			payPickUp(info, R.id.alipay_item);
			wentTo(info, c[1], Integer.parseInt(c[2]));
		}
	}

	@Test
	public void weChatPayAsksTheServerForAPrepayIdAndHandsItToWeChat() throws Exception {
		Intent form = orderForm();
		OrderInfoActivity info = Robolectric.buildActivity(OrderInfoActivity.class, form).setup().get();
		payPickUp(info, R.id.wechatpay_item);
		// With WeChat not installed, the form finishes with the failure toast and opens tab 1,
		// unlike Alipay's failure, which opens tab 0.
		wentTo(info, "支付失败", 1);

		stub(WXAPIFactory.class, "installed", true);
		// Reset so that the null check below shows this attempt produced no toast.
		ShadowToast.reset();
		final OrderInfoActivity again = Robolectric.buildActivity(OrderInfoActivity.class, form).setup().get();
		payPickUp(again, R.id.wechatpay_item);
		// WeChat has the request: the form waits for its answer, with no toast
		finishPendingCalls();
		assertFalse(again.isFinishing());
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
