/*
 * Implements the menu as a full-width dialog at the bottom of the window that lays items out as
 * buttons in a table of rows. Each item is a Button inflated when added, with the item id as its
 * view id, so hide, show, enable and disable act directly on the button and onClick can report the
 * id. showMenu rebuilds the table from scratch on each display, filling rows of maxItemsByRow
 * buttons. Instances must come from the Menu factory, which sets the static context read by the
 * constructor.
 */
package com.orange.d4m.menu;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class MenuApi4_13 extends Menu implements View.OnClickListener  {

	/**
	 * The table layout which will store the menu rows
	 */
	private TableLayout tableLayout;
	private LayoutInflater inflater;
	private ArrayList<Button> mapMenu;
	/**
	 * Max menu items by row
	 */
	private int maxItemsByRow = 3;

	public MenuApi4_13(MenuInterface activity) {
		super(mContext, R.style.Menu4_13);
		mActivity = activity;

		inflater = (LayoutInflater) mContext.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		initView();
		mapMenu = new ArrayList<Button>();
	}

	private void initView() {
		tableLayout = new TableLayout(mContext);

		TableLayout.LayoutParams tableLayoutparams =
				new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
						TableLayout.LayoutParams.WRAP_CONTENT, 1);
		tableLayout.setLayoutParams(tableLayoutparams);
		setContentView(tableLayout);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().getAttributes().alpha = 0.96f;
		getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
		
		setCancelable(true);
	}

	/**
	 * Takes effect on the next showMenu and must be at least 1: with 0, max never advances and the
	 * fill loop in showMenu never ends.
	 */
	public void setMaxItemsByRow(int maxItemsByRow) {
		this.maxItemsByRow = maxItemsByRow;
	}

	public void addMenuItem(int itemId, int resourceTitle, int resourceDrawable) {
		Button buttonMenu = (Button) inflater.inflate(R.layout.button_layout,
				null, false);
		buttonMenu.setId(itemId);
		// getDimension returns pixels as a float; the cast drops the fraction.
		buttonMenu.setHeight((int) mContext.getResources().getDimension(R.dimen.btn_menu_height));
		
		buttonMenu.setText(resourceTitle);
		// -1 means no icon was given, so the default icon is shown above the title instead.
		if (resourceDrawable != -1) {
			buttonMenu.setCompoundDrawablesWithIntrinsicBounds(null,
					mContext.getResources().getDrawable(resourceDrawable), null,
					null);
		} else {
			buttonMenu.setCompoundDrawablesWithIntrinsicBounds(null,
					mContext.getResources().getDrawable(R.drawable.menu_default_icon), null, null);
		}

		buttonMenu.setOnClickListener(this);
		mapMenu.add(buttonMenu);
	}

	private Button findButton(int id) {
		Button it = null;
		Iterator<Button> iterator = mapMenu.iterator();

		while (iterator.hasNext()) {
			it = iterator.next();
			if (it.getId() == id) {
				return it;
			}
		}
		return null;
	}

	public void hideItem(int id) {
		Button btn = findButton(id);
		if (btn != null) {
			btn.setVisibility(View.GONE);
		}
	}

	public void hideAllItems() {
		for (Button it : mapMenu) {
			if (it != null) {
				it.setVisibility(View.GONE);
			}
		}
	}

	public void enableItem(int id) {
		Button btn = findButton(id);
		if (btn != null) {
			btn.setEnabled(true);
		}
	}

	public void disableItem(int id) {
		Button btn = findButton(id);
		if (btn != null) {
			btn.setEnabled(false);
		}
	}

	public void showItem(int id) {
		Button btn = findButton(id);
		if (btn != null) {
			btn.setVisibility(View.VISIBLE);
		}
	}

	private void setFocus(boolean blFocus) {
		for (Button it : mapMenu) {
			it.setFocusable(blFocus);
		}
	}

	/**
	 * The position is ignored; this variant always sits at the bottom.
	 */
	public void showMenu(int yPos) {
		showMenu();
	}

	public void showMenu() {
		// Detaches the buttons from the previous rows first, since addView below fails for a
		// button that still has a parent.
		resetMenu();
		int rowIndex = 0;
		int max = maxItemsByRow;
		int min = 0;

		boolean finished = false;

		ArrayList<TableRow> rowsList = new ArrayList<TableRow>();

		TableRow tr = new TableRow(mContext);
		TableRow.LayoutParams tableRowParam = new TableRow.LayoutParams(
				TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);

		tr.setId(tableLayout.getChildCount());
		tr.setLayoutParams(tableRowParam);
		tr.setTag(rowIndex);

		rowsList.add(tr);

		// Visible buttons move ahead of hidden ones, ascending by id, so every slice before the
		// first hidden button fills its row exactly and the row-full check below opens new rows at
		// the right point.
		Collections.sort(mapMenu, new MenuItemComparatorItemId());

		// Each pass puts the slice [min, max) of the sorted buttons into the current row. Example
		// with visible ids 1 to 5 and three per row: pass one puts ids 1 to 3 into row 0; pass two
		// finds row 0 full, opens row 1, clamps max to 5, takes ids 4 and 5 and ends. An empty
		// list still yields one empty row.
		while (finished != true) {

			if (tr.getChildCount() == maxItemsByRow) {
				tr = new TableRow(mContext);
				tr.setId(tableLayout.getChildCount());
				tr.setLayoutParams(tableRowParam);
				tr.setTag(rowIndex + 1);
				rowsList.add(tr);
				rowIndex++;
			}

			if (max >= mapMenu.size()) {
				max = mapMenu.size();
				finished = true;
			}

			ArrayList<Button> rowMenu;
			if (min == mapMenu.size() && min > 0)
			{
				rowMenu = new ArrayList<Button>();
				rowMenu.add(mapMenu.get(mapMenu.size() - 1));
			}
			else
			{
				rowMenu = new ArrayList<Button>(mapMenu.subList(min, max));
			}

			// Sort by button id
			Collections.sort(rowMenu, new MenuRowItemComparatorItemId());

			// The slice is now in descending id order, so row 0 from the example shows 3, 2, 1;
			// hidden buttons in the slice are skipped.
			for(Button btn : rowMenu) {
				if(btn.getVisibility() == View.VISIBLE) {
					// Each button gets weight 1, so the row's spare width is split equally among
					// its buttons.
					TableRow.LayoutParams tableRowBtnParam = new TableRow.LayoutParams(
		    				1, TableRow.LayoutParams.WRAP_CONTENT);
					tableRowBtnParam.weight = 1;

					tr.addView(btn, tableRowBtnParam);
				}
			}
			min = max;
			max += maxItemsByRow;
		}

		// Sort list of rows
		Collections.sort(rowsList, new MenuRowComparator());

		// Rows were sorted by tag, highest first, so the last row filled is added first and shows
		// at the top; in the example, 5, 4 sits above 3, 2, 1.
		for (TableRow tableRow : rowsList) {
			tableLayout.addView(tableRow);
		}
	}

	protected void resetMenu() {
		int nbRow = tableLayout.getChildCount();
		if (nbRow > 0) {
			for (int i = 0; i < nbRow; i++) {
				TableRow tr = (TableRow) tableLayout.getChildAt(i);
				if (tr != null) {
					tr.removeAllViews();
				}
			}
		}
		tableLayout.removeAllViews();
	}

	/**
	 * The menu key makes the buttons unfocusable, closes the menu and is consumed; other keys make
	 * them focusable again and go to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;

		// Handle menu button
		if ( keyCode == KeyEvent.KEYCODE_MENU ) {
			// Put back focus on base view
			this.setFocus(false);
			this.dismiss();
		}
		else {
			this.setFocus(true);
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * The view id is the item id, set in addMenuItem.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			OnMenuItemSelected(view.getId());
		}
	}

	/**
	 *  User has selected a menu item
	 */
	public void OnMenuItemSelected(int itemId) {
		// Put back focus on base view
		this.setFocus(true);
		dismiss();
		super.onMenuItemSelected(itemId);
	}

	/**
	 * Comparator which will order the menu items
	 * by positioning non visible to the end
	 */
	public class MenuItemComparatorItemId implements Comparator<Button> {
		/**
		 * Two hidden buttons compare equal, so the stable sort keeps their order; two visible
		 * buttons compare by ascending id.
		 */
		@Override
		public int compare(Button button0, Button button1) {
			int ret = 0;

			if (button0.getVisibility() == View.GONE && button1.getVisibility() == View.VISIBLE) {
				ret = 1;
			}
			else if (button0.getVisibility() == View.VISIBLE && button1.getVisibility() == View.GONE) {
				ret = -1;
			}
			else if (button0.getVisibility() == View.GONE && button1.getVisibility() == View.GONE) {
				ret = 0;
			} else {
				if (button0.getId() < button1.getId()) {
					ret = -1;
				}
				else if (button0.getId() > button1.getId()) {
					ret = 1;
				}
			}

			return ret;
		}
	}

	/**
	 * Comparator which will order the menu row
	 */
	public class MenuRowComparator implements Comparator<TableRow> {
		@Override
		public int compare(TableRow row0, TableRow row1) {

			int ret = 1;

			// Tags hold the row index set in showMenu; a higher index sorts first.
			if (Integer.parseInt(row0.getTag().toString()) > Integer
					.parseInt(row1.getTag().toString())) {
				ret = -1;
			}

			return ret;
		}
	}

	public class MenuRowItemComparatorItemId implements Comparator<Button> {
		@Override
		public int compare(Button button0, Button button1) {

			int ret = 0;
			if (button0.getId() < button1.getId())
			{
				ret = 1;
			}
			else if (button0.getId() > button1.getId())
			{
				ret = -1;
			}

			return ret;
		}
	}
}
