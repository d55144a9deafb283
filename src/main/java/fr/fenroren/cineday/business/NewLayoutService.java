/*
 * Hides the tab strip by looking up setStripEnabled(boolean) on the widget's runtime class by
 * reflection and calling it with false; any exception is swallowed, leaving the tab bar unchanged.
 */
package fr.fenroren.cineday.business;

import android.widget.TabWidget;

import java.lang.reflect.Method;

public class NewLayoutService extends LayoutServiceAdapter {

    @Override
    public void setTabBarLayout(TabWidget tabWidget) {
        Method setStripEnabled;
        
        try {
            setStripEnabled = tabWidget.getClass().getDeclaredMethod("setStripEnabled", boolean.class);
            setStripEnabled.invoke(tabWidget, false);
        } 
        // sécurité si plantage
        catch (Exception e){}
    }

}
