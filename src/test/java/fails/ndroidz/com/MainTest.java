package fails.ndroidz.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.PowerManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	private ActivityController<Main> controller;
	private Main main;

	@Before
	public void runLoadsInline() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private void launch() {
		controller = Robolectric.buildActivity(Main.class).setup();
		main = controller.get();
	}

	@Test
	public void launchIsFullScreenWithItsViewsAndKeepsTheScreenOn() {
		launch();
		assertTrue(main.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		for (int id : new int[] {R.id.image, R.id.backBtn, R.id.nextBtn}) {
			assertTrue(main.findViewById(id).isShown());
		}
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(wakeLock.isHeld());
		controller.pause().stop().destroy();
		assertFalse(wakeLock.isHeld());
	}

	@Test
	public void failedAdRequestHidesTheBanner() {
		launch();
		assertEquals(View.GONE, main.findViewById(R.id.QWAd).getVisibility());
	}
}
