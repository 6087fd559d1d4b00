/*
 * Robolectric tests for the member tab and LoginActivity against the stub server. They cover form
 * checks before sending, the profile shown after log-in, daily sign-in points, member links that
 * carry the token, and an expired token. The view helpers read from the activity field, so
 * memberTab or a direct build must set it first. Tests that need a saved token before the screen
 * opens use the inherited logIn; the others fill in and tap the form with logInWith. post reads
 * the server's own state so the screen can be checked against it.
 */
package com.evvazo.longzhidui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvazo.longzhidui.activity.LoginActivity;
import com.evvazo.longzhidui.activity.OrderListActivity;
import com.evvazo.longzhidui.activity.WebActivity;
import com.evvazo.longzhidui.utils.SharedPreferencesUtil;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The member tab (log-in, profile, sign-in, member pages) and LoginActivity. */
public class MemberTest extends AppTestCase {

	/**
	 * Set by memberTab or by a direct build; every view helper below reads it.
	 */
	private Activity activity;

	/** Starts the app on the member tab, as the extra index "four" does. */
	private void memberTab() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("index", "four");
		activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the resource id the image was made from, or 0 when the view has no drawable at all,
	 * so an empty image differs from any resource.
	 */
	private int drawable(int id) {
		Drawable drawable = ((ImageView) activity.findViewById(id)).getDrawable();
		return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
	}

	private boolean shows(int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * Fills in both fields and taps the button without waiting, so callers wait for the toast or
	 * layout they expect.
	 */
	private void logInWith(String phone, String password) {
		((EditText) activity.findViewById(R.id.user_login_tel)).setText(phone);
		((EditText) activity.findViewById(R.id.user_login_pass)).setText(password);
		activity.findViewById(R.id.view_login).performClick();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static String savedToken() {
		return SharedPreferencesUtil.readToken(RuntimeEnvironment.getApplication());
	}

	/**
	 * A profile answer with success true means the server still accepts the token.
	 */
	private static JsonObject profileOnServer(String token) throws Exception {
		return post("/member/ajaxinfo", "usertoken", token);
	}

	/**
	 * getNextStartedActivity consumes the intent, so each call checks only the page its own click
	 * started.
	 */
	private void assertOpens(int id, String url) {
		activity.findViewById(id).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(url, intent.getStringExtra("url"));
	}

	@Test
	public void logInOnTheMemberTabShowsTheProfileAndTheFormOpensRegisterAndResetPages() throws Exception {
		memberTab();
		assertTrue(shows(R.id.login_layout));
		assertFalse(shows(R.id.user_center_layout));
		assertOpens(R.id.to_register, SERVER + "/member/register");
		assertOpens(R.id.forget_password, SERVER + "/vp/v/user-user-reset-password");

		// The padded phone number still logs in, so the form trims it before sending.
		logInWith(" 13800000001 ", "123456");
		waitUntil(() -> shows(R.id.user_center_layout));
		assertTrue(profileOnServer(savedToken()).get("success").getAsBoolean());
		assertFalse(shows(R.id.login_layout));
		assertEquals("验票员小龙", text(R.id.user_nickname));
		assertEquals("主场见！", text(R.id.user_personality));
		assertEquals("龙号：100001", text(R.id.number));
		assertEquals("积分：120", text(R.id.integral));
		assertEquals(R.drawable.daysign, drawable(R.id.sign));
		// Both form fields are cleared after a successful log-in.
		assertEquals("", text(R.id.user_login_tel) + text(R.id.user_login_pass));
		// the avatar loaded from the server (a bitmap from no resource) replaces the default head
		waitUntil(() -> drawable(R.id.user_head) == -1);
	}

	@Test
	public void emptyFieldsAreStoppedBeforeSendingAndAWrongPasswordShowsTheServersMessage() throws Exception {
		memberTab();
		logInWith("", "123456");
		assertEquals("请输入手机号", toast());
		// A password of only a space counts as empty and is stopped before sending.
		logInWith("13800000001", " ");
		assertEquals("请输入密码", toast());
		logInWith("13800000001", "654321");
		waitUntil(() -> "手机号或密码错误".equals(toast()));
		// the server's answer to an empty field, had one been sent
		assertFalse(ShadowToast.showedToast("请输入手机号和密码"));
		// A failed log-in saves no token and keeps the form showing.
		assertNull(savedToken());
		assertTrue(shows(R.id.login_layout));
		assertFalse(shows(R.id.user_center_layout));
	}

	@Test
	public void signingInAddsPointsOnceADay() throws Exception {
		memberTab();
		logInWith("13800000002", "123456");
		// the profile shown is the answer to the one request in flight
		waitUntil(() -> text(R.id.integral).equals("积分：50"));
		String token = savedToken();
		// This account has no signature, so the placeholder text shows.
		assertEquals("设置个性签名", text(R.id.user_personality));

		// The first sign-in of the day adds 10 points (50 to 60), shows the disabled sign icon and
		// is stored on the server.
		activity.findViewById(R.id.sign).performClick();
		waitUntil(() -> text(R.id.integral).equals("积分：60"));
		assertEquals("签到成功", toast());
		assertEquals(R.drawable.daysign_disable, drawable(R.id.sign));
		assertEquals("60", profileOnServer(token).getAsJsonObject("data").get("integralNum").getAsString());

		// A second sign-in the same day is refused, and the points stay 60 both on screen and on
		// the server.
		activity.findViewById(R.id.sign).performClick();
		waitUntil(() -> "今天已经签到过了，明天再来吧".equals(toast()));
		assertEquals("积分：60", text(R.id.integral));
		assertEquals("60", profileOnServer(token).getAsJsonObject("data").get("integralNum").getAsString());
	}

	@Test
	public void memberPagesOpenWithTheTokenAndShopOpensTheOrders() throws Exception {
		// logIn returns the token it saved, so the tab can load the profile as soon as it opens.
		String token = logIn("13800000001", "123456");
		memberTab();
		waitUntil(() -> text(R.id.integral).equals("积分：120"));
		// The avatar and settings both open /member/info. Every link is its path plus
		// "?usertoken=" and the token.
		int[] ids = { R.id.user_head, R.id.settings, R.id.fan_club, R.id.forum, R.id.tiezi, R.id.news, R.id.active };
		String[] paths = { "/member/info", "/member/info", "/tribe/myList/1", "/forum/my", "/article/my", "/news/my",
				"/memberActivity/my" };
		for (int i = 0; i < ids.length; i++) {
			assertOpens(ids[i], SERVER + paths[i] + "?usertoken=" + token);
		}
		activity.findViewById(R.id.shop).performClick();
		assertEquals(OrderListActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anExpiredTokenGetsTheServersMessageForTheSignInAndTheProfile() throws Exception {
		memberTab();
		logInWith("13800000001", "123456");
		// the profile shown is the answer to the one request in flight
		waitUntil(() -> text(R.id.integral).equals("积分：120"));
		// Once the stub server is reset, the saved token is no longer accepted. Signing in then
		// only toasts the expiry message and leaves the points and icon as they were.
		StubServer.reset();
		activity.findViewById(R.id.sign).performClick();
		waitUntil(() -> "登录已失效，请重新登录".equals(toast()));
		assertEquals("积分：120", text(R.id.integral));
		assertEquals(R.drawable.daysign, drawable(R.id.sign));

		// Clearing the toasts makes the wait below see only a toast raised by the new screen's own
		// profile load.
		ShadowToast.reset();
		memberTab();
		waitUntil(() -> "登录已失效，请重新登录".equals(toast()));
	}

	@Test
	public void loginActivityStaysOnAFailedLogIn() throws Exception {
		// LoginActivity uses the same form ids as the member tab, so logInWith works on it too.
		activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		logInWith("13800000002", "");
		assertEquals("请输入密码", toast());
		logInWith("13800000002", "654321");
		waitUntil(() -> "手机号或密码错误".equals(toast()));
		// After a wrong password the log-in screen stays open and nothing is saved.
		assertFalse(activity.isFinishing());
		assertNull(savedToken());
	}
}
