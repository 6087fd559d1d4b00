package com.evvazo.longzhidui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Not a test: the README's way to start the app on this machine (mvn -q test -Plaunch). It opens
 * MainActivity from the manifest under Robolectric, pointed at the server stand-in, lets the first
 * tab load and saves a picture of the screen as target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppLauncher extends AppTestCase {

	@Test
	public void launch() throws Exception {
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		final ListView list = (ListView) activity.findViewById(R.id.listview);
		waitUntil(() -> list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0);
		Thread.sleep(500);
		waitUntil(() -> true);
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
