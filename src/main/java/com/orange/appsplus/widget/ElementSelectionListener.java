package com.orange.appsplus.widget;

import com.orange.appsplus.catalog.Appli;

/**
 * Callbacks fired by the catalog views when the user selects something.
 */
interface ElementSelectionListener {
    
    /**
     * Called when a catalog must be displayed.
     * @param pId The unique identifier of the catalog to display.
     */
    public void onSelectCatalog(String pId);
    
    /**
     * Called when an element must be displayed.
     * @param pId The unique identifier of the element to display.
     */
    public void onSelectElement(String pId);
    
    /**
     * Called when an Orange application is selected for update.
     * @param pAppli The Orange appli that was selected
     * @return true if the on click event has been managed.
     */
    public boolean onOrangeUpdateRequested(Appli pAppli);
    
}
