/*
 * Serves both as a runnable test and as the launcher that AppTestBase reuses. launch builds the
 * splash, then builds the tab host from the intent the splash started. settle alternates
 * main-looper idling with real sleeps so that background threads also progress. snapshot renders
 * the decor view offscreen. The StubServer lives in a static field from @BeforeClass to
 * @AfterClass.
 */
package fr.fenroren.cineday;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;

import fr.fenroren.cineday.ui.ActivityMain;
import fr.fenroren.cineday.ui.ActivityOrangeWednesdayTab;
import stubs.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would, with Robolectric as its host: the stand-in servers of stubs/ on loopback,
 * the application of the manifest, the launcher ActivityMain (optionally with a deep link given as
 * -Dlink="cineday://open?filmid=..." or "...?menuid=2"), the splash handing over to the tab host, then a PNG of
 * the screen it lands on in target/screen.png.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dlink=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	static StubServer server;

	@BeforeClass
	public static void startStubs() throws IOException {
		server = StubServer.start();
	}

	@AfterClass
	public static void stopStubs() {
		server.stop();
	}

	@Test
	public void start() throws IOException {
		// With no link property the argument is null, and the app starts as the launcher starts
		// it: ACTION_MAIN with no data.
		ActivityOrangeWednesdayTab tabs = launch(System.getProperty("link"));
		File png = snapshot(tabs, new File("target/screen.png"));
		System.out.println("Landed on " + tabs.getCurrentActivity().getClass().getSimpleName()
				+ " (tab " + tabs.getTabHost().getCurrentTabTag() + "); screen written to " + png.getAbsolutePath());
	}

	/** Launches ActivityMain as the launcher (or a deep link) does and returns the tab host it hands over to. */
	public static ActivityOrangeWednesdayTab launch(String deepLink) {
		// Android gives its sticky CONNECTIVITY_ACTION (the current network) to a receiver as it registers
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The broadcast is sent before the splash is built, so the app's connectivity receiver,
		// which registers during startup, receives the current network at once.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, cm.getActiveNetworkInfo()));
		Intent intent = deepLink == null ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
		intent.setClass(RuntimeEnvironment.getApplication(), ActivityMain.class);
		// setup() runs create, start, postCreate, resume and visible, so the splash is on screen
		// when it returns.
		ActivityMain splash = Robolectric.buildActivity(ActivityMain.class, intent).setup().get();
		settle(500);
		// Advances the main looper's clock by 2 s in one step, running every task posted with a
		// delay up to that point.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		// Robolectric records startActivity calls instead of launching them, so the tab host is
		// built by hand from the recorded intent.
		Intent next = shadowOf(splash).getNextStartedActivity();
		ActivityOrangeWednesdayTab tabs = Robolectric.buildActivity(ActivityOrangeWednesdayTab.class, next).setup().get();
		settle(4000);
		return tabs;
	}

	/** Lets the app's worker threads and the main looper run for about the given time. */
	public static void settle(long millis) {
		// The loop runs on wall-clock time. Each pass runs 50 ms of looper time and then sleeps 50
		// ms, so settle(500) makes about ten passes and advances the looper by about 500 ms.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Draws the activity's window at 480x800 into a PNG file. */
	public static File snapshot(Activity activity, File file) throws IOException {
		View root = activity.getWindow().getDecorView();
		// EXACTLY specs force 480x800 whatever the decor view's layout params ask for, and layout
		// then places the view at the origin.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so compress ignores the quality of 100.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
