/*
 * Robolectric tests of the order details screen, run against the server that AppTestCase's helpers
 * reach. Each test logs a member in and submits one unpaid order through
 * OrderListTest.submitOrder. It then opens the details activity on id "2", which the first test
 * shows to be that new order; id "1" is an order that is already paid. The tests click the
 * screen's buttons and check its text, its toasts, the OrderListActivity intent it starts with its
 * "index" tab, and the order's state read back from the server. The Alipay test changes PayTask's
 * static resultStatus, so it must restore it for the tests that follow.
 */
package com.evvazo.longzhidui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.evvazo.longzhidui.activity.OrderDetailsActivity;
import com.evvazo.longzhidui.activity.OrderListActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class OrderDetailsTest extends AppTestCase {

	/** The details screen as a row of the order list opens it, once the order has arrived. */
	private static OrderDetailsActivity open(String id) throws Exception {
		// The id is passed as a String extra, the way the list's rows pass it; OrderListTest reads
		// it back with getStringExtra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailsActivity.class).putExtra("id", id);
		// setup() takes the activity through create, start and resume, so the screen is live when
		// get() returns, though its fields fill in later.
		OrderDetailsActivity activity = Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup().get();
		// the answer waits on the main thread while a collection runs: it must not be lost
		Thread.sleep(300);
		System.gc();
		// The order number field is the signal: callers read the other fields straight away once
		// it is non-empty.
		waitUntil(() -> text(activity, R.id.order_id).length() > 0);
		return activity;
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Reads data.state from the detail endpoint. An unpaid order reads 1, which the tests expect
	 * after a payment fails or a cancel is declined.
	 */
	private static int state(String token, String id) throws Exception {
		return post("/fbOrder/ajaxDetail", "id", id, "usertoken", token).getAsJsonObject("data").get("state").getAsInt();
	}

	@Test
	public void showsTheOrderAndItsNumberAsAQrCode() throws Exception {
		String orderNo = OrderListTest.submitOrder(logIn("13800000002", "123456"));
		OrderDetailsActivity activity = open("2");
		assertEquals("未付款", text(activity, R.id.state));
		assertEquals(orderNo, text(activity, R.id.order_id));
		// Only the shape yyyy-MM-dd HH:mm:ss is checked, since the time is set when the order is
		// submitted.
		assertTrue(text(activity, R.id.create_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("张强", text(activity, R.id.contacts));
		assertEquals("13800000002", text(activity, R.id.phone_number));
		assertEquals("联赛第1轮", text(activity, R.id.league));
		assertTrue(text(activity, R.id.vs_team).contains(" VS "));
		assertEquals("看台A区", text(activity, R.id.seat));
		assertEquals("大巴往返", text(activity, R.id.route));
		assertEquals("1张", text(activity, R.id.count));
		LinearLayout buyers = (LinearLayout) activity.findViewById(R.id.menber);
		// The buyer is read from the layout's last child, which joins the name and ID number from
		// submitOrder with two spaces.
		assertEquals("张强  110101199003071234", ((TextView) buyers.getChildAt(buyers.getChildCount() - 1)).getText().toString());
		// 110.0 is the seat at 80 plus the route at 30, for one ticket.
		assertEquals("总价：¥ 110.0", text(activity, R.id.total_money));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.button_layout).getVisibility());
		assertEquals("立即付款", text(activity, R.id.pay_button));
		assertEquals("取消订单", text(activity, R.id.cancel_button));

		ImageView qrcode = (ImageView) activity.findViewById(R.id.qrcode);
		// The drawable is polled until it is a bitmap, because it may not be set yet when the text
		// fields are.
		waitUntil(() -> qrcode.getDrawable() instanceof BitmapDrawable);
		Bitmap code = ((BitmapDrawable) qrcode.getDrawable()).getBitmap();
		int[] pixels = new int[code.getWidth() * code.getHeight()];
		// Copies the ARGB pixels row by row, with a stride equal to the width, so ZXing can build
		// a luminance source from them.
		code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)));
		// HybridBinarizer turns the luminance into black and white before QRCodeReader decodes it.
		// decode throws if it finds no code, which fails the test, and the text it yields must be
		// the order number itself.
		assertEquals(orderNo, new QRCodeReader().decode(image).getText());
	}

	@Test
	public void payOffersBothPaymentsAndAnUnpaidAnswerLeavesTheOrderUnpaid() throws Exception {
		String token = logIn("13800000002", "123456");
		String orderNo = OrderListTest.submitOrder(token);
		OrderDetailsActivity activity = open("2");

		activity.findViewById(R.id.pay_button).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Picking an entry closes the popup at once. With PayTask's resultStatus at its reset
		// value, the activity shows pay_cancel and stays open, so the same screen serves the
		// second attempt.
		popup.getContentView().findViewById(R.id.alipay_item).performClick();
		assertFalse(popup.isShowing());
		String cancelled = activity.getString(R.string.pay_cancel);
		waitUntil(() -> cancelled.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());

		activity.findViewById(R.id.pay_button).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.wechatpay_item).performClick();
		// WXAPIFactory.installed is false here, the value OrderSubmitTest restores it to, so
		// WeChat pay fails: the screen finishes with the failure toast and the server still
		// reports state 1.
		waitUntil(activity::isFinishing);
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertEquals(1, state(token, "2"));

		// the order list opens on its unpaid tab, where the order is
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(OrderListActivity.class.getName(), started.getComponent().getClassName());
		OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class, started).setup().get();
		ViewPager pager = (ViewPager) list.findViewById(R.id.pager);
		// The started list opens on page 1, and that page's only row is this order.
		assertEquals(1, pager.getCurrentItem());
		// getItem(1) returns the page's fragment, whose view holds the list; its rows arrive
		// later, hence the wait.
		ListView rows = (ListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView().findViewById(R.id.order_list);
		waitUntil(() -> rows.getChildCount() == 1);
		assertEquals("订单号：" + orderNo, ((TextView) rows.getChildAt(0).findViewById(R.id.order_id)).getText().toString());
	}

	@Test
	public void eachAlipayAnswerGivesItsToastAndOrderTab() throws Exception {
		String token = logIn("13800000002", "123456");
		OrderListTest.submitOrder(token);
		// Each case is an Alipay status, the toast it should produce and the tab the list should
		// open on. For example, "4000" expects tab 0, while "9000" and "8000" both expect tab 2.
		// Status "6001" is left out because on this screen it keeps the activity open, as the
		// previous test shows.
		String[][] cases = { { "9000", "支付成功", "2" }, { "8000", "支付结果确认中", "2" }, { "4000", "支付失败", "0" } };
		try {
			for (String[] c : cases) {
				OrderSubmitTest.stub(PayTask.class, "resultStatus", c[0]);
				// A new activity is opened for each case because the previous one has finished.
				OrderDetailsActivity activity = open("2");
				activity.findViewById(R.id.pay_button).performClick();
				shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
						.findViewById(R.id.alipay_item).performClick();
				waitUntil(activity::isFinishing);
				assertEquals(c[1], ShadowToast.getTextOfLatestToast());
				// A default of -1 makes an intent without an index fail the check instead of
				// matching tab 0.
				assertEquals(Integer.parseInt(c[2]), shadowOf(activity).getNextStartedActivity().getIntExtra("index", -1));
			}
		} finally {
			// Restored in finally so that a failed case does not leave another status behind for
			// later tests.
			OrderSubmitTest.stub(PayTask.class, "resultStatus", "6001");
		}
	}

	@Test
	public void cancelAsksThenCancelsAnUnpaidOrderAndTheSameButtonDeletesAPaidOne() throws Exception {
		String token = logIn("13800000002", "123456");
		OrderListTest.submitOrder(token);
		OrderDetailsActivity activity = open("2");

		activity.findViewById(R.id.cancel_button).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否确定取消订单", shadowOf(ask).getMessage().toString());
		// The negative button closes the dialog without cancelling, so the server still reports
		// state 1.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitUntil(() -> !ask.isShowing());
		assertEquals(1, state(token, "2"));

		activity.findViewById(R.id.cancel_button).performClick();
		// Confirming cancels the order: the screen finishes, shows a toast and opens the list on
		// tab 0.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(activity::isFinishing);
		assertEquals("取消订单成功", ShadowToast.getTextOfLatestToast());
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(OrderListActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(0, started.getIntExtra("index", -1));
		// After the cancel, no order of this member is left in state 1.
		assertEquals(0, post("/fbOrder/ajaxMyList", "state", "1", "usertoken", token).getAsJsonArray("list").size());

		OrderDetailsActivity paid = open("1");
		assertEquals("已付款", text(paid, R.id.state));
		// For a paid order the button row is hidden, yet cancel_button can still be clicked and
		// now reads as delete.
		assertEquals(View.GONE, paid.findViewById(R.id.button_layout).getVisibility());
		assertEquals("删除订单", text(paid, R.id.cancel_button));
		paid.findViewById(R.id.cancel_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(paid::isFinishing);
		assertEquals("删除订单成功", ShadowToast.getTextOfLatestToast());
		// Without a state filter the list is empty, so both the cancelled order and the deleted
		// paid one are gone.
		assertEquals(0, post("/fbOrder/ajaxMyList", "usertoken", token).getAsJsonArray("list").size());
	}
}
