/*
 * Implements the menu as a list dialog anchored at the top right of the window. Items are kept as
 * MenuRow records, and hide, show, enable and disable only change flags on those records; the list
 * is rebuilt from them each time showMenu runs. Instances must come from the Menu factory methods,
 * which set the static context that the constructor and initView read. A click on a row is mapped
 * back to its item id and reported to the MenuInterface after the dialog is dismissed.
 */
package com.orange.d4m.menu;

import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class MenuApi14 extends Menu implements AdapterView.OnItemClickListener  {
	private ArrayList<MenuRow> mapMenu;
    private MenuAdapter menuAdapter;
    /**
     * The list view which will store the menu rows
     */
	private ListView listView;
	private WindowManager.LayoutParams mWinLayoutParams;
	// Set menu width in pixels. Height is automatically computed with the content of menu items
	private int mMenuwidth = 300;

	/**
	 * The super call reads the static mContext, so the Menu factory must have set it to this
	 * activity's context before construction.
	 */
	public MenuApi14(MenuInterface activity) {
		// Menu constructor
		super(mContext, R.style.Menu14);
		
		mActivity = activity;

		initView();
		mapMenu = new ArrayList<MenuRow>();
	}

	private void initView() {
		setContentView(R.layout.d4m_menu_layout);		
		listView = (ListView) findViewById(R.id.d4m_menu_listview);
		mWinLayoutParams = getWindow().getAttributes();

		getWindow().setGravity(Gravity.TOP | Gravity.RIGHT);
		getWindow().getAttributes().alpha = 0.96f;
		getWindow().getAttributes().width = ViewGroup.LayoutParams.WRAP_CONTENT;
		
		// This width is applied only by showMenu(int); show() without a position keeps the
		// WRAP_CONTENT width set above.
		mMenuwidth = mContext.getResources().getDimensionPixelSize(R.dimen.menu_api14_width);
		
		setCancelable(true);

		// Add onClick listener to retrieve menu item clicked
		listView.setOnItemClickListener(this);
	}

	public void setMaxItemsByRow(int maxItemsByRow) {
		// Useless
	}

	public void addMenuItem(int itemId, int resourceTitle, int resourceIcon) {
		MenuRow menuRow = new MenuRow(itemId, resourceTitle, resourceIcon);

		mapMenu.add(menuRow);
	}

	// Internal function to find a MenuItem by its Id
	private MenuRow findButton(int id) {
		MenuRow it = null;
		Iterator<MenuRow> iterator = mapMenu.iterator();

		// Linear scan: with duplicate ids the first row added wins, and an unknown id yields null,
		// which the callers below ignore.
		while (iterator.hasNext()) {
			it = iterator.next();
			if (it.getId() == id) {
				return it;
			}
		}
		return null;
	}

	public void hideItem(int id) {
		MenuRow menuRow = findButton(id);
		if (menuRow != null) {
			menuRow.setVisible(false);
		}
	}

	public void hideAllItems() {
		for (MenuRow it : mapMenu) {
			if (it != null) {
				it.setVisible(false);
			}
		}
	}

	public void enableItem(int id) {
		MenuRow menuRow = findButton(id);
		if (menuRow != null) {
			menuRow.setEnabled(true);
		}
	}

	public void disableItem(int id) {
		MenuRow menuRow = findButton(id);
		if (menuRow != null) {
			menuRow.setEnabled(false);
		}
	}

	public void showItem(int id) {
		MenuRow menuRow = findButton(id);
		if (menuRow != null) {
			menuRow.setVisible(true);
		}
	}

	private void setFocus(boolean blFocus) {
		listView.setFocusable(blFocus);
	}

	/**
	 * Builds a fresh adapter over only the rows visible right now, so flag changes made after
	 * display take effect on the next show; Dialog.show runs onStart, and with it onPrepareMenu,
	 * before this is reached.
	 */
	public void showMenu() {
		// Copy visible items from mapMenu to newMapMenu
		ArrayList<MenuRow> newMapMenu = new ArrayList<MenuRow>();
		for(MenuRow m : mapMenu) {
			if (m.isVisible())
				newMapMenu.add(m);
		}
		
		// Sort by ID
		Collections.sort(newMapMenu, new MenuRowComparatorItemId());
		
		menuAdapter = new MenuAdapter(mContext, R.layout.d4m_menu_ics_row, newMapMenu);

		// Populate the menu from the adapter
		listView.setAdapter(menuAdapter);
	}
	
	public void showMenu(int yPos) {
		// With TOP gravity, y is an offset down from the top edge of the window.
		mWinLayoutParams = getWindow().getAttributes();
		mWinLayoutParams.y = yPos;
		mWinLayoutParams.width = mMenuwidth;
		getWindow().setAttributes(mWinLayoutParams);
		showMenu();
	}

	/**
	 * The menu key closes the menu and is consumed by returning true; any other key restores list
	 * focus and goes to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;

		// Handle menu button
		if ( keyCode == KeyEvent.KEYCODE_MENU ) {
			this.dismiss();
		}
		else {
			this.setFocus(true);
			ret =  super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * Dismisses first, then reports the id to the activity through Menu.onMenuItemSelected.
	 */
	public void OnMenuItemSelected(int itemId) {
		// Put back focus on base view
		this.setFocus(true);
		dismiss();
		super.onMenuItemSelected(itemId);
	}

	/* 
	 * Retrieve menu item on click
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// pos indexes the filtered, sorted list held by the adapter, not mapMenu, so the row is
		// read back from the list view.
		MenuRow item = (MenuRow) listView.getItemAtPosition(pos);

		if(item != null) {
			OnMenuItemSelected(item.getId());
		}
	}

	public class MenuRowComparatorItemId implements Comparator<MenuRow> {
		@Override
		public int compare(MenuRow button0, MenuRow button1) {
			// Sort by menu items id, descending
			int ret = 0;
			if (button0.getId() < button1.getId()) {
				ret = 1;
			}
			else if (button0.getId() > button1.getId()) {
				ret = -1;
			}
			return ret;
		}
	}
}
