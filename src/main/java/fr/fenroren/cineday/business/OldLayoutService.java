/*
 * Layout service for systems below API 8. Its tab bar setup does nothing, since
 * TabWidget.setStripEnabled is not available there.
 */
package fr.fenroren.cineday.business;

import android.widget.TabWidget;

/**
 * Service de mise en page des systèmes antérieurs à l'API 8.
 */
public class OldLayoutService extends LayoutServiceAdapter {

    @Override
    public void setTabBarLayout(TabWidget tabWidget) {
        // setStripEnabled n'existe pas avant l'API 8 : la barre des onglets reste telle quelle
    }

}
