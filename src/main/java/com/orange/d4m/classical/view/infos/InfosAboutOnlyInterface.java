package com.orange.d4m.classical.view.infos;

/*****************************************************************
 * InfosAboutOnlyInterface.java
 * 
 * Define all the customiser methods that the infos Activity must have.
 * 
 ****************************************************************/
public interface InfosAboutOnlyInterface {
	/**
	 * -1 selects the built-in root view.
	 */
	public int getRootViewId();
	public int getBackgroundRessourceId();
	public int getTitleRessourceId();
	/**
	 * -1 hides the header icon.
	 */
	public int getIconRessourceId();
	public boolean getIconAboutMustBeShowed();
	public void onLastGoBack();
}
