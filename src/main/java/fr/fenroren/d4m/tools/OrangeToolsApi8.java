/*
 * OrangeTools variant chosen when the SDK level is above 7: it hides the tab strip by reflection
 * and reports external-storage installation from the package flags.
 */
package fr.fenroren.d4m.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.widget.TabWidget;

import java.lang.reflect.Method;

public class OrangeToolsApi8 extends OrangeTools {

	@Override
	public void setTabBarLayout(TabWidget tabWidget) {
		try {
			// getDeclaredMethod searches only the runtime class itself, and any lookup or invoke
			// failure is swallowed, leaving the strip unchanged.
			Method localMethod = tabWidget.getClass().getDeclaredMethod(
					"setStripEnabled", new Class[] { Boolean.TYPE });
			localMethod.invoke(tabWidget, new Object[] { Boolean.valueOf(false) });
		} catch (Exception e) {
			//do nothing
		}
	}

	@Override
	public boolean isApplicationRunOnSdCard(Context context) {
		boolean isApplicationRunOnSdCard = false;
		
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), 0);
			if ((appInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE){
				isApplicationRunOnSdCard = true;
			}
		} catch (Exception e) {
			// Any failure leaves the result false.
			e.printStackTrace();
		}
		return isApplicationRunOnSdCard;
	}
	
}
