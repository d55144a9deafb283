/*
 * Each nested class is a Robolectric shadow bound by @Implements. The empty ones only displace
 * Robolectric's default shadows, so calls fall through to the framework code. The activity shadows
 * share one getParent override through inheritance, and NoSdkSandbox answers a single static
 * check.
 */
package fr.fenroren.cineday;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's own TabHost, TabSpec, ActivityGroup and TabActivity shadows keep the tabs in lists of their own: the indicators
 * never reach the TabWidget, no tab activity starts, and a tab's activity has no parent. These empty shadows take their place (robolectric.properties)
 * so that the framework's real TabHost and TabActivity run, as on a device.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** A tab's activity has the tab host as parent, as the framework's LocalActivityManager sets it. */
	@Implements(Activity.class)
	public static class RealActivityParent extends ShadowActivity {
		@Implementation
		@Override
		protected Activity getParent() {
			Activity parent = super.getParent();
			// The fallback is used only when the shadow itself knows no parent; it then reads the
			// field directly from the real activity object behind this shadow.
			return parent != null ? parent : (Activity) ReflectionHelpers.getField(realActivity, "mParent");
		}
	}

	/**
	 * Robolectric picks a shadow per class, so ActivityGroup and TabActivity each need their own
	 * declaration to get this getParent in place of Robolectric's shadows for them.
	 */
	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends RealActivityParent {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealActivityGroup {
	}

	/** The tab activities that ActivityThread starts for the TabHost are no SDK sandbox activities. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// Always false, so ActivityThread launches these intents as ordinary activities.
			return false;
		}
	}
}
