/*
 * Does not force AsyncTasks inline the way MainTest does, so it polls instead. It sleeps 100 ms
 * and idles the main looper up to 300 times, about 30 seconds, until the progress dialog hides. It
 * then draws the window's decor view into an ARGB bitmap.
 */
package fails.ndroidz.com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import appserver.AppServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: Robolectric stands in for Android and launches Main against the server stand-in, waits
 * for the first load, then saves what the screen shows as a PNG under target/ and prints its path.
 * Left out of the plain test run; the README gives the command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		AppServer server = new AppServer(new File("stubs/server/img"));
		server.useAsProxy();
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		Dialog progress = ShadowDialog.getLatestDialog();
		// If the dialog is still showing after 300 rounds, the loop ends anyway and the screen is
		// saved as it stands.
		for (int i = 0; i < 300 && progress.isShowing(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		View screen = main.getWindow().getDecorView();
		// The decor view already has its size from the layout pass that setup() ran, so the bitmap
		// matches the screen.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		File png = new File("target/screen.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so Android ignores the quality value of 100 for this format.
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved as " + png);
		server.stop();
	}
}
