package com.evvazo.longzhidui;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.evvazo.longzhidui.utils.AsycHttpCallBack;
import com.evvazo.longzhidui.utils.AsyncHttpRequestUtils;
import com.evvazo.longzhidui.utils.SharedPreferencesUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Base of the app's tests: the server stand-in runs in this JVM and the app points at it
 * (StubServer.start sets longzhidui.server before the app's classes read it); every test starts
 * from the seed data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected static final String SERVER = StubServer.start();

	private static AsyncHttpClient appClient;

	@Before
	public void resetServer() {
		StubServer.reset();
	}

	/** While on, the app's posts go to a path the server stand-in doesn't have and fail with its 404. */
	protected static void failCalls(boolean on) {
		if (appClient == null) {
			appClient = AsyncHttpRequestUtils.client;
		}
		AsyncHttpRequestUtils.client = !on ? appClient : new AsyncHttpClient() {
			@Override
			public RequestHandle post(String url, RequestParams params, ResponseHandlerInterface handler) {
				return super.post(SERVER + "/missing", params, handler);
			}
		};
	}

	/** Takes the device's network away, or gives it back. */
	protected static void offline(boolean on) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(on ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/**
	 * Lets the app's calls still in flight answer within their own test: an answer left for the
	 * next test would reach a screen that is gone, and its page's timeout would fire there.
	 */
	@After
	public void finishPendingCalls() throws Exception {
		Field field = AsycHttpCallBack.class.getDeclaredField("PENDING");
		field.setAccessible(true);
		final Set<?> pending = (Set<?>) field.get(null);
		try {
			waitUntil(pending::isEmpty);
		} finally {
			pending.clear();
			if (appClient != null) {
				failCalls(false);
			}
		}
	}

	/** Runs the main looper until the condition holds, as the app's callbacks arrive there. */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting");
	}

	/** Posts a form to the server stand-in, as the app does, and reads the JSON answer. */
	protected static JsonObject post(String path, String... keysAndValues) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
					.append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + path).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		try (InputStream in = connection.getInputStream()) {
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				answer.write(buffer, 0, n);
			}
		}
		return JsonParser.parseString(answer.toString("UTF-8")).getAsJsonObject();
	}

	/** Logs in on the server and saves the token where the app keeps it; returns the token. */
	protected static String logIn(String phone, String password) throws Exception {
		String token = post("/member/ajaxLogin", "loginName", phone, "password", password, "mac", "", "deviceType", "1")
				.get("usertoken").getAsString();
		SharedPreferencesUtil.saveToken(RuntimeEnvironment.getApplication(), token);
		return token;
	}
}
