package fr.fenroren.cineday;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import stubs.StubServer;

/**
 * Base of the app's tests: the stand-in servers run on loopback for the whole run, each test starts the app as
 * StartApp does, and the app's process-wide core is torn down after each test, as when the process ends.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static StubServer server;

	@BeforeClass
	public static void startStubs() throws IOException {
		if (server == null) {
			server = StubServer.start();
		}
	}

	@After
	public void endProcess() {
		WednesdayCore.onDestroy();
		// the next test's core registers its receiver on its own application, as a new process does
		WednesdayCore.mWednesdayReceiver = null;
	}
}
