package com.orange.d4m.menu;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;

public abstract class Menu extends Dialog {
	protected static Context mContext;
	protected MenuInterface mActivity;
	
	public Menu(Context context, int theme) {
		super(context, theme);
	}
	
	/**
	 * Factory for creating Menu instance based on Api version
	 * @param activity
	 * @param isApi14
	 * @return Menu object
	 */
	public static Menu createInstance(MenuInterface activity, boolean isApi14) {
		Menu ret = null;
		// Menu14 is chosen only when the device runs ICE_CREAM_SANDWICH or later and the caller
		// asks for it; otherwise the table-based menu is used on any device.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && isApi14) {
			ret = Menu.createMenuApi14(activity);
		} else {
			ret = Menu.createMenuApi4_13(activity);
		}
		return ret;
	}
	
	/**
	 * Construct a MenuApi14 instance
	 * @param activity
	 * @return MenuApi14 instance
	 */
	public static Menu createMenuApi14(MenuInterface activity) {
		// mContext is static and must be set before the constructor runs, because the subclass
		// constructor passes it to super(); the activity must therefore also be a Context or this
		// cast throws.
		mContext = (Context) activity;
		return new MenuApi14(activity);
	}

	/**
	 * Construct a MenuApi4_13 instance
	 * @param activity
	 * @return MenuApi4_13 instance
	 */
	public static Menu createMenuApi4_13(MenuInterface activity) {
		mContext = (Context) activity;
		return new MenuApi4_13(activity);
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Items are added here, once per dialog creation, so onCreateMenu sees an empty menu each
		// time a new instance is built.
		if ( mActivity != null ) mActivity.onCreateMenu(this);
	}
	
	/**
	 *  Set the max items number by row
	 *  @param maxItemsByRow Integer
	 */
	public abstract void setMaxItemsByRow(int maxItemsByRow);
	
	/**
	 * Add a MenuItem in the baseView
	 * @param itemId Id for the menuItem
	 * @param resourceTitle Title resource Id for the menuItem
	 * @param resourceIcon Icon Id for the menuItem
	 */
	public abstract void addMenuItem(int itemId, int resourceTitle, int resourceIcon);

	/**
	 * Hide a MenuItem
	 * @param id Id for the menuItem
	 */
	public abstract void hideItem(int id);
	
	/**
	 * Hide an array of MenuItem
	 * @param itemIds
	 */
	public void hideItems(Integer... itemIds) {
		for (Integer id : itemIds) {
			hideItem(id);
		}
	}	
	
	/**
	 * Hide all MenuItems
	 */
	public abstract void hideAllItems();	

	/**
	 * Show a MenuItem
	 * @param id Id for the menuItem
	 */
	public abstract void showItem(int id);
	
	/**
	 * Show an array of MenuItem
	 * @param itemIds
	 */
	public void showItems(Integer... itemIds) {
		for (Integer id : itemIds) {
			showItem(id);
		}
	}
	
	/**
	 * Enable a MenuItem
	 * @param id Id for the menuItem
	 */
	public abstract void enableItem(int id);

	/**
	 * Enable an array of MenuItem
	 * @param itemIds
	 */
	public void enableItems(Integer... itemIds) {
		for (Integer id : itemIds) {
			enableItem(id);
		}
	}
	
	/**
	 * Disable a MenuItem
	 * @param id Id for the menuItem
	 */
	public abstract void disableItem(int id);

	/**
	 * Disable an array of MenuItem
	 * @param itemIds
	 */
	public void disableItems(Integer... itemIds) {
		for (Integer id : itemIds) {
			disableItem(id);
		}
	}

	/**
	 * Display the menu
	 */
	protected abstract void showMenu();
	
	/**
	 * Display the menu
	 * @param yPos The position to place the menu on y axis
	 */
	protected abstract void showMenu(int yPos);
	
	/**
	 * Display the menu
	 */	
	@Override
	public void show() {
		super.show();
		// super.show() runs first so onCreate and onStart (and with them onCreateMenu and
		// onPrepareMenu) have filled and updated the items before the subclass lays them out.
		showMenu();
	}
	
	/**
	 * Display the menu
	 * @param yPos The position to place the menu on y axis
	 */
	public void show(int yPos) {
		super.show();
		showMenu(yPos);
	}
	
	/**
	 * Prepare the menu associated to the activity
	 */
	protected void prepareMenu() {
		if ( mActivity != null ) {
			mActivity.onPrepareMenu(this);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		prepareMenu();
	}

    @Override
    public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the dialog itself, not an item, closes the menu.
		this.dismiss();
    	return super.onTouchEvent(event);
    }
    
	/**
	 * Inform associated activity about menu selection
	 * @param menuItemId The selected item id
	 */
	public void onMenuItemSelected(int menuItemId) {
		if ( mActivity != null ) {
			mActivity.onMenuItemSelected(this, menuItemId);
		}
	}
}
