package com.orange.d4m.menu;

/**
 * Implemented by the activity that owns the menu; the implementing class must also be a Context
 * because the factory casts it.
 */
public interface MenuInterface {
	/**
	 * This method should be used to Add menu items
	 * @param menu Menu instance to add item on
	 */
	public void onCreateMenu(Menu menu);
	
	/**
	 * This method should be used to change display of menu items
	 * @param menu Menu instance to update
	 */
	public void onPrepareMenu(Menu menu);
	
	/**
	 * Menu item selection callback
	 * @param menu Menu instance which provoked callback
	 * @param menuItemId Id of the selected menu item
	 */
	public void onMenuItemSelected(Menu menu, int menuItemId);
	
}
