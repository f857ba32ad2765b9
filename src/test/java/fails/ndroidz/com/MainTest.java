/*
 * Robolectric tests that drive the Main activity against an AppServer. Before each test a server
 * starts over the picture folder and becomes the JVM's HTTP proxy; after the test it is stopped
 * and the proxy properties are cleared. AsyncTask work is made to run inline, so idling the main
 * looper after a launch or click settles each load. Tests launch Main, click its buttons and then
 * check the colour at the picture's centre, whether the buttons are enabled, and the latest alert
 * dialog. Some stop the server, serve another folder or drop the proxy to force the error paths.
 */
package fails.ndroidz.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import appserver.AppServer;

import fails.ndroidz.com.core.Loader;
import fails.ndroidz.com.core.Settings;
import fails.ndroidz.com.objects.LoadRequest;
import fails.ndroidz.com.objects.LoadResult;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainTest {
	/**
	 * Colours are 24-bit RGB with no alpha byte; NOINET is the grey that the tests expect from the
	 * no-connection placeholder.
	 */
	private static final int RED = 0xFF0000, GREEN = 0x00FF00, BLUE = 0x0000FF, NOINET = 0x808080;
	private AppServer server;
	private ActivityController<Main> controller;
	private Main main;

	@Before
	public void serveSamplePictures() throws IOException {
		// Any AsyncTask then runs on the thread that executes it, so a load completes inside
		// launch or click rather than on a background thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		serve("stubs/server/img");
	}

	@After
	public void stopServer() {
		server.stop();
		// Without this a later test, or one that clears the host itself, could still point at the
		// port of this stopped server.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	private void serve(String folder) throws IOException {
		server = new AppServer(new File(folder));
		// Every server gets a new free port, so the proxy properties must be set again each time a
		// server starts.
		server.useAsProxy();
	}

	private void launch() {
		controller = Robolectric.buildActivity(Main.class).setup();
		main = controller.get();
	}

	private void click(int id) {
		main.findViewById(id).performClick();
		// Runs the main-thread work the click posted, so the screen is settled before the
		// assertions run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void assertShows(int colour) {
		Bitmap shown = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.image)).getDrawable()).getBitmap();
		int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
		// Compares each 8-bit channel within 8, so JPEG noise passes. For GREEN, shift 8 expects
		// 0xFF, and shifts 0 and 16 expect 0; alpha is never compared.
		for (int shift = 0; shift < 24; shift += 8) {
			assertEquals(colour >> shift & 0xFF, pixel >> shift & 0xFF, 8);
		}
	}

	private void assertButtons(boolean back, boolean next) {
		assertEquals(back, main.findViewById(R.id.backBtn).isEnabled());
		assertEquals(next, main.findViewById(R.id.nextBtn).isEnabled());
	}

	private AlertDialog assertError(int message) {
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(error.isShowing());
		assertEquals(main.getString(message), shadowOf(error).getMessage().toString());
		// Both buttons must be disabled while an error dialog shows.
		assertButtons(false, false);
		return error;
	}

	@Test
	public void launchIsFullScreenWithItsViewsAndKeepsTheScreenOnWhileShown() {
		launch();
		assertTrue(main.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		for (int id : new int[] {R.id.image, R.id.backBtn, R.id.nextBtn}) {
			assertTrue(main.findViewById(id).isShown());
		}
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(wakeLock.isHeld());
		// The wake lock is held only between resume and pause/stop, and it is held again after a
		// restart.
		controller.pause().stop();
		assertFalse(wakeLock.isHeld());
		controller.restart().resume();
		assertTrue(wakeLock.isHeld());
		controller.pause().stop().destroy();
		assertFalse(wakeLock.isHeld());
	}

	@Test
	public void firstLaunchShowsPictureOneAfterTheProgressDialog() {
		launch();
		// The first dialog shown is the progress dialog; because the load ran inline, it is
		// already at 100 and hidden.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
		assertEquals(main.getString(R.string.wait), shadowOf(progress).getMessage().toString());
		assertEquals(100, progress.getProgress());
		assertFalse(progress.isShowing());
		assertShows(RED);
		assertButtons(false, true);
	}

	@Test
	public void nextAndBackPageThroughThePicturesAndStopAtBothEnds() {
		launch();
		click(R.id.nextBtn);
		assertShows(GREEN);
		assertButtons(true, true);
		click(R.id.nextBtn);
		assertShows(BLUE);
		assertButtons(true, false);
		// A third Next on the last picture keeps BLUE, so paging stops at the end instead of
		// wrapping.
		click(R.id.nextBtn);
		assertShows(BLUE);
		click(R.id.backBtn);
		click(R.id.backBtn);
		assertShows(RED);
		assertButtons(false, true);
		click(R.id.backBtn);
		assertShows(RED);
	}

	@Test
	public void theNextLaunchOpensOnThePictureLeft() {
		launch();
		click(R.id.nextBtn);
		click(R.id.nextBtn);
		// After a full destroy, a new launch opens on the third picture, where the last one left
		// off.
		controller.pause().stop().destroy();
		launch();
		assertShows(BLUE);
		assertButtons(true, false);
	}

	@Test
	public void statsAreSentOnLaterResumesOnly() {
		launch();
		assertEquals(0, server.statsHits());
		// Only a pause followed by a resume sends one stats request; the resume in the first
		// launch and the one after recreate send none.
		controller.pause().resume();
		assertEquals(1, server.statsHits());
		controller.recreate();
		assertEquals(1, server.statsHits());
	}

	@Test
	public void failedAdRequestHidesTheBanner() {
		launch();
		// The stub banner's ad request always fails, and Main must then set the banner to GONE.
		assertEquals(View.GONE, main.findViewById(R.id.QWAd).getVisibility());
	}

	@Test
	public void unknownHostShowsThePlaceholderAndNextWaitsForTheCount() throws IOException {
		// With no proxy, the server's host name cannot be reached, so the error dialog has a
		// single OK button.
		System.clearProperty("http.proxyHost");
		launch();
		AlertDialog error = assertError(R.string.error_internet);
		assertEquals("OK", error.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
		assertShows(NOINET);
		server.useAsProxy();
		// The count was never loaded, so Next still shows the placeholder even though the server
		// is reachable again.
		click(R.id.nextBtn);
		assertShows(NOINET);
	}

	@Test
	public void lostConnectionShowsThePlaceholderAndRetryLoadsAgain() throws IOException {
		// The proxy still names the stopped server's port, so the connection fails and the dialog
		// offers Cancel plus a retry button.
		server.stop();
		launch();
		AlertDialog error = assertError(R.string.error_internet);
		assertEquals("Cancel", error.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
		assertShows(NOINET);
		serve("stubs/server/img");
		// The retry loads the first picture from the new server and sends no stats request.
		error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertShows(RED);
		assertButtons(false, true);
		assertEquals(0, server.statsHits());
	}

	@Test
	public void missingPictureShowsTheIoErrorAndKeepsThePicture() throws IOException {
		launch();
		server.stop();
		// The new server serves another folder, so the next picture is not found; the I/O error
		// shows and RED stays.
		serve("stubs");
		click(R.id.nextBtn);
		assertError(R.string.error_io);
		assertShows(RED);
	}

	@Test
	public void fileNamesArePaddedToFourDigits() {
		launch();
		assertEquals("0007.jpg", main.getFileName(7));
		// Numbers wider than four digits are not cut: 12345 stays whole.
		assertEquals("12345.jpg", main.getFileName(12345));
	}

	@Test
	public void aCountThatIsNotANumberCountsAsOne() {
		launch();
		LoadResult count = new LoadResult();
		count.setRequest(new LoadRequest(0, Settings.SERVER_SCRIPT_PATH, Loader.REQUEST_NUMBER_OF_IMAGE));
		// The trailing newline makes this count not a number, so it counts as one and Next has no
		// second picture to show.
		count.setData("3\n");
		ArrayList<LoadResult> results = new ArrayList<LoadResult>();
		results.add(count);
		main.onResult(results);
		click(R.id.nextBtn);
		assertShows(RED);
	}

	@Test
	public void loaderStopsAtTheFirstFailure() {
		final ArrayList<LoadResult> results = new ArrayList<LoadResult>();
		new Loader(new Loader.Response() {
			public void onTaskStart() {}
			public void onTaskProgressUpdate(int progress) {}
			public void onTaskFinish() {}
			public void onResult(ArrayList<LoadResult> result) {
				results.addAll(result);
			}
		}).start(new LoadRequest(9, Settings.SERVER_IMAGE_PATH + "0009.jpg", Loader.REQUEST_BITMAP),
				new LoadRequest(0, Settings.SERVER_SCRIPT_PATH, Loader.REQUEST_NUMBER_OF_IMAGE));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, results.size());
		assertEquals(Loader.ERROR_GENERAL, results.get(0).getError());
	}
}
