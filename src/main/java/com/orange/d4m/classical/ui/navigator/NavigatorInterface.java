/*
 * Hooks through which Navigator gets its URL and reports errors, a close and the final Back.
 */
package com.orange.d4m.classical.ui.navigator;

public interface NavigatorInterface {
	public void onNavigatError(int errorCode, String description, String failingUrl);
	public void onCloseButton();
	public String getNavigateUrl();
	public void onLastGoBack();
}
