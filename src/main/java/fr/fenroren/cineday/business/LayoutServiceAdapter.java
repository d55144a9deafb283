/*
 * Chooses, once at class load, which tab-bar layout implementation the app uses: SDK levels below
 * 8 get OldLayoutService, all others NewLayoutService, and callers reach it through INSTANCE.
 */
package fr.fenroren.cineday.business;

import android.os.Build;
import android.widget.TabWidget;

public abstract class LayoutServiceAdapter {
	
	public static final LayoutServiceAdapter INSTANCE = getInstance();
		
    private static LayoutServiceAdapter getInstance() {
    	LayoutServiceAdapter layoutServiceAdapter;
    	
        if(Build.VERSION.SDK_INT < 8){
        	layoutServiceAdapter = new OldLayoutService();
        }
        else {
        	layoutServiceAdapter = new NewLayoutService();
        }
        
        return layoutServiceAdapter;
    }
	
	public abstract void setTabBarLayout(TabWidget tabWidget);
}
