package com.jalletec.portal.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.jalletec.portal.android.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import server.PortalServer;

/**
 * Not a test: the host's part of the README's start command. Robolectric is the app's host here; this
 * starts the stand-in server and the launcher, lets the main looper run until the first screen has
 * loaded, writes target/screen.png and prints the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		PortalServer.ensureStarted();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Screens.run(5000);
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to target/screen.png; texts on screen:");
		for (String text : Screens.texts(screen))
			System.out.println("  " + text);
	}
}
