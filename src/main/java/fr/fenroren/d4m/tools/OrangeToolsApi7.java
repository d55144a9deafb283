/*
 * Adapts OrangeTools to API level 7: the tab-bar hook does nothing, and SD-card installation is
 * always reported as false.
 */
package fr.fenroren.d4m.tools;

import android.content.Context;
import android.widget.TabWidget;

public class OrangeToolsApi7 extends OrangeTools {

	@Override
	public void setTabBarLayout(TabWidget tabWidget) {
		// setStripEnabled does not exist before api level 8: the strip is left as it is
	}

	@Override
	public boolean isApplicationRunOnSdCard(Context context) {
		// applications cannot be installed on the SD card before api level 8
		return false;
	}
	
}
