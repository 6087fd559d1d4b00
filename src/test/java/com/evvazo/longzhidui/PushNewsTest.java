/*
 * Robolectric tests of PushNewActivity: open starts it from an intent and returns its WebView. The
 * tests check the news page URL it loads, built from either an "id" extra or the id inside an
 * "extraMap" JSON extra. They also drive the page's RSApp bridge by reflection to save a picture
 * and to share, checking the toasts and the saved file.
 */
package com.evvazo.longzhidui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;

import com.evvazo.longzhidui.activity.PushNewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;

public class PushNewsTest extends AppTestCase {

	private static WebView open(Intent intent) {
		// Sets the component so callers can pass a bare intent carrying only extras.
		intent.setClass(RuntimeEnvironment.getApplication(), PushNewActivity.class);
		return (WebView) Robolectric.buildActivity(PushNewActivity.class, intent).setup().get().findViewById(R.id.new_webview);
	}

	/** Calls the page's JS bridge RSApp, as the page's links do. */
	static void callJs(WebView web, String method, String... args) throws Exception {
		Object bridge = shadowOf(web).getJavascriptInterface("RSApp");
		// The bridge methods called here take only Strings, so the signature is one String
		// parameter per argument.
		Class<?>[] types = new Class<?>[args.length];
		java.util.Arrays.fill(types, String.class);
		Method m = bridge.getClass().getMethod(method, types);
		m.setAccessible(true);
		// The cast passes the array as the argument list, one String per parameter, instead of as
		// a single argument.
		m.invoke(bridge, (Object[]) args);
	}

	@Test
	public void aPushWithIdOrExtraMapOpensThatNewsPage() {
		// An int id of 5 gives detail?id=5, and the JSON extraMap with id 7 gives detail?id=7.
		assertEquals(SERVER + "/news/detail?id=5", shadowOf(open(new Intent().putExtra("id", 5))).getLastLoadedUrl());
		assertEquals(SERVER + "/news/detail?id=7",
				shadowOf(open(new Intent().putExtra("extraMap", "{\"id\":7,\"type\":\"news\"}"))).getLastLoadedUrl());
	}

	@Test
	public void savePicSavesTheImageInPicturesAndToasts() throws Exception {
		WebView web = open(new Intent().putExtra("id", 1));
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		String image = SERVER + "/upload/news/1.jpg";
		callJs(web, "savePic", image);
		waitUntil(() -> "图片已保存".equals(ShadowToast.getTextOfLatestToast()));
		File[] saved = pictures.listFiles();
		// Exactly one file is expected, so Pictures must hold only this save.
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().endsWith(".jpg"));
		try (InputStream in = new URL(image).openStream()) {
			// The saved bytes must equal the bytes the server serves for the image.
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(saved[0].toPath()));
		}

		// an address that is no picture saves nothing
		callJs(web, "savePic", SERVER + "/no-such-picture");
		waitUntil(() -> "图片保存失败".equals(ShadowToast.getTextOfLatestToast()));
		// The failed save leaves the count at one.
		assertEquals(1, pictures.listFiles().length);
	}

	@Test
	public void shareHandsTheJsonToTheShareStandInAndToastsItsAnswer() throws Exception {
		WebView web = open(new Intent().putExtra("id", 1));
		callJs(web, "share", "{\"title\":\"T\",\"content\":\"C\",\"url\":\"" + SERVER + "/news/detail?id=1\",\"img\":\"/upload/news/1.jpg\"}");
		// Sharing is answered with the cancel toast, which is the only effect checked.
		waitUntil(() -> "分享已取消".equals(ShadowToast.getTextOfLatestToast()));
	}
}
