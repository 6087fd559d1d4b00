/*
 * Checks the ticket-checking flow end to end. A member who may check sees a scan button in the
 * ticket shop tab. The scanner reads an order's QR code from a camera preview frame and hands the
 * order number to the result screen, which shows the checked order or a failure. The camera and
 * surface are Robolectric fakes, so the test fires the surface callback itself, fetches the
 * scanner's camera by reflection, and feeds it NV21 frames holding a code drawn with the app's own
 * Encoder. The helpers wait for what each screen shows, such as a log line or non-empty result
 * text, before the assertions read it.
 */
package com.evvazo.longzhidui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvazo.longzhidui.activity.ScanQrcodeActivity;
import com.evvazo.longzhidui.activity.ScanResultActivity;
import com.evvazo.longzhidui.qrcode.Encoder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.util.Arrays;

public class TicketCheckTest extends AppTestCase {

	/** The ticket shop tab of the app, once its check of the member has been answered. */
	private static MainActivity ticketShop() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_five).performClick();
		// The tab logs its member check under the tag debug; that line is the sign the server has
		// answered and the scan button's visibility is settled.
		waitUntil(() -> ShadowLog.getLogsForTag("debug").stream().anyMatch(l -> l.msg.startsWith("getcheckMember = ")));
		waitUntil(() -> true);
		return main;
	}

	/** The result screen as the scanner opens it, once the server has answered. */
	private static ScanResultActivity check(Intent intent) throws Exception {
		ScanResultActivity result = Robolectric.buildActivity(ScanResultActivity.class, intent).setup().get();
		// Waits for result_text to get any text at all, success or failure.
		waitUntil(() -> text(result, R.id.result_text).length() > 0);
		return result;
	}

	private static ScanResultActivity check(String orderNo) throws Exception {
		return check(new Intent(RuntimeEnvironment.getApplication(), ScanResultActivity.class).putExtra("orderNo", orderNo));
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int icon(ScanResultActivity result) {
		// Robolectric's shadow of the drawable reports the resource it was made from, so the icon
		// can be compared with R.drawable ids.
		return shadowOf(((ImageView) result.findViewById(R.id.result_img)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void aCheckerScansTheOrderCodeFromTheTicketShopAndTheTicketIsChecked() throws Exception {
		logIn("13800000001", "123456");
		MainActivity main = ticketShop();
		View scan = main.findViewById(R.id.scan);
		// The member logged in above may check, so the button shows.
		assertEquals(View.VISIBLE, scan.getVisibility());
		scan.performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(ScanQrcodeActivity.class.getName(), started.getComponent().getClassName());

		ScanQrcodeActivity scanner = Robolectric.buildActivity(ScanQrcodeActivity.class, started).setup().get();
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf((SurfaceView) scanner.findViewById(R.id.preview_view))).getFakeSurfaceHolder();
		// The fake holder only keeps the callbacks it is given; calling surfaceCreated on each
		// lets the scanner act as if the system had made its surface, after which its camera is
		// expected to be open and previewing.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// mCamera is private; reflection reads it to reach the camera's shadow.
		Field field = ScanQrcodeActivity.class.getDeclaredField("mCamera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(scanner);
		assertNotNull(camera);
		assertTrue(shadowOf(camera).isPreviewing());

		// a frame of the preview in NV21: width x height bytes of luminance, then chroma
		Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21 is a full-size luminance plane followed by interleaved chroma at a quarter of the
		// size per channel; for a 640 × 480 preview that is 307200 + 153600 = 460800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// All 0xff gives a blank white frame with nothing to decode, so the scanner must stay
		// open.
		Arrays.fill(frame, (byte) 0xff);
		shadowOf(camera).invokePreviewCallback(frame);
		assertFalse("nothing to read yet", scanner.isFinishing());

		// The code is square and must fit inside the frame, so its side is the shorter of width
		// and height.
		int side = Math.min(size.width, size.height);
		Bitmap code = new Encoder.Builder().setOutputBitmapWidth(side).setOutputBitmapHeight(side).build().encode("FB202405200001");
		for (int y = 0; y < code.getHeight(); y++) {
			for (int x = 0; x < code.getWidth(); x++) {
				// Copies the code into the top-left of the luminance plane, one row being
				// size.width bytes. The low byte of an ARGB pixel is its blue value: 0 for a black
				// module and 255 for white, which serves as the grey level of a black-and-white
				// code.
				frame[y * size.width + x] = (byte) (code.getPixel(x, y) & 0xff);
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		// A readable frame makes the scanner finish and start the result screen with the decoded
		// text as orderNo.
		assertTrue(scanner.isFinishing());
		started = shadowOf(scanner).getNextStartedActivity();
		assertEquals(ScanResultActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("FB202405200001", started.getStringExtra("orderNo"));

		ScanResultActivity result = check(started);
		assertEquals("验票成功", text(result, R.id.result_text));
		assertEquals(R.drawable.icon_scan_success, icon(result));
		assertEquals(View.VISIBLE, result.findViewById(R.id.info_layout).getVisibility());
		assertEquals("FB202405200001", text(result, R.id.order_no));
		assertEquals("联赛第1轮龙队VS虎队", text(result, R.id.game));
		assertEquals("看台A区", text(result, R.id.seat));
		assertEquals("大巴往返", text(result, R.id.route));
		assertEquals("2张", text(result, R.id.count));
		assertEquals("2024-05-20 10:15:00", text(result, R.id.create_time));
		assertEquals("2024-06-08 19:35", text(result, R.id.game_time));
		// The scan time is the moment of checking, so only its format can be asserted.
		assertTrue(text(result, R.id.scan_time).matches("验票时间：\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

		// This scanner is started without an intent, only to check that its back button closes it.
		ScanQrcodeActivity other = Robolectric.buildActivity(ScanQrcodeActivity.class).setup().get();
		other.findViewById(R.id.back).performClick();
		assertTrue("back closes the scanner", other.isFinishing());
	}

	@Test
	public void aSecondCheckOfTheSameTicketFails() throws Exception {
		logIn("13800000001", "123456");
		// The first check of the order succeeds. The second then fails and hides the order
		// details.
		assertEquals("验票成功", text(check("FB202405200001"), R.id.result_text));
		ScanResultActivity result = check("FB202405200001");
		assertEquals("验票失败", text(result, R.id.result_text));
		assertEquals(R.drawable.icon_scan_failed, icon(result));
		assertEquals(View.GONE, result.findViewById(R.id.info_layout).getVisibility());
	}

	@Test
	public void theScanButtonStaysHiddenForAMemberWhoMayNotCheck() throws Exception {
		// This member may not check tickets, so the tab keeps the scan button gone.
		logIn("13800000002", "123456");
		assertEquals(View.GONE, ticketShop().findViewById(R.id.scan).getVisibility());
	}
}
