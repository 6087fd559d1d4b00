package com.evvazo.longzhidui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Not a test: the README's way to start the app on this machine (mvn -q test -Plaunch). It opens
 * MainActivity from the manifest under Robolectric, pointed at the server stand-in, lets the first
 * tab load and prints what the screen shows. Where the launch profile turns on native graphics
 * (x86), it also saves a picture of the screen as target/screen.png.
 */
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppLauncher extends AppTestCase {

	@Test
	public void launch() throws Exception {
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		final ListView list = (ListView) activity.findViewById(R.id.listview);
		waitUntil(() -> list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0);
		Thread.sleep(500);
		waitUntil(() -> true);
		StringBuilder tabs = new StringBuilder("Tabs:");
		for (int i = 0; i < activity.mRadioGroup.getChildCount(); i++) {
			tabs.append(' ').append(((TextView) activity.mRadioGroup.getChildAt(i)).getText());
		}
		System.out.println(tabs);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView title = (TextView) list.getChildAt(i).findViewById(R.id.newslist_item_title);
			if (title != null) {
				System.out.println("News: " + title.getText());
			}
		}
		if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
			return;
		}
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File file = new File("target/screen.png");
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved to " + file.getAbsolutePath());
	}
}
