package com.alsavo.app;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.alsavo.commons.constants.DDConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import apiserver.ApiServer;

/**
 * The host's part of the start (mvn -Pstart test): starts the stand-in API server on the port of
 * config.json's API host, launches the app, prints its screen's texts and saves the window as
 * target/screens/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// The server takes the port of the configured API host, so the app's requests reach it
		// unchanged.
		ApiServer.start(Uri.parse(DDConstants.API_HOST).getPort());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Lets the first answers of the server come in.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		View window = activity.getWindow().getDecorView();
		for (String text : TestViews.texts(window)) {
			System.out.println(text);
		}
		// The window must be laid out, with a non-zero size, for createBitmap to succeed.
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		new File("target/screens").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screens/main.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: target/screens/main.png");
	}
}
