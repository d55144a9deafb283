/*
 * Declares the hooks the infos activity calls to customise its screen. They are resource ids where
 * -1 means use the default, boolean flags that hide a button or icon when false, and callbacks for
 * leaving, CGU acceptance or refusal, email and the assistance activity class.
 */
package com.orange.d4m.classical.view.infos;

import android.content.Context;

/*****************************************************************
 * InfosInterface.java
 * 
 * Define all the customiser methods that the infos Activity must have.
 * 
 ****************************************************************/
public interface InfosInterface {
	/**
	 * -1 keeps the default root view d4m_infos_root.
	 */
	public int getRootViewId();
	public int getBackgroundRessourceId();
	public int getTitleRessourceId();
	public int getIconRessourceId();
	public boolean getIconAboutMustBeShowed();
	public boolean getIconInfosMustBeShowed();
	public boolean getAboutMustBeShowed();
	public boolean getCGUMustBeShowed();
	public boolean getEmailMustBeShowed();
	public boolean getCGUValidationButtonMustBeShowed();
	public boolean getCGUValidationButtonCancelMustBeShowed();
	public boolean getAssistanceMustBeShowed();
	/**
	 * false hides all section icons, whatever the per-icon flags below return.
	 */
	public boolean getIconRubriqueMustBeShowed();
	public boolean getIconRubCGUMustBeShowed();
	public boolean getIconRubInfosMustBeShowed();
	public boolean getIconRubAssistanceMustBeShowed();
	public boolean getIconRubEmailMustBeShowed();
	public void onLastGoBack();
	public void onCguValidated();
	public void onCguRefused();
	public void onEmail(final Context context);
	/**
	 * The activity starts the returned class with an Intent; null disables the assistance tap.
	 */
	public Class getAssistanceNavigator();

}
