package com.orange.d4m.menu;

/**
 * This class will describe a menu row
 */
public class MenuRow {
	/**
	 * The itemId of the menu row
	 */
	private int itemId;
	/**
	 * The itemTitleRessourceId corresponding to the row title
	 */
	private int itemTitleRessourceId;
	/**
	 * The iconRessourceId corresponding to the row icon
	 */
	private int iconRessourceId;

    /**
     * The row is visible if set to true
     */
    private boolean visible;

    /**
     * The row is enabled if set to true
     */
    private boolean enabled;

	/**
	 * MenuRow constructor
	 * @param itemId The menu row id
	 * @param itemTitleRessourceId The id of the text resource
	 * @param iconRessourceId Resources ID of a defined icon
	 */
	public MenuRow(int itemId, int itemTitleRessourceId, int iconRessourceId)
	{
		this.itemId = itemId;
		this.itemTitleRessourceId = itemTitleRessourceId;

		// Check if client passed any icon
		if ( iconRessourceId != -1) {
			this.iconRessourceId = iconRessourceId;
		}
		else {
			this.iconRessourceId = R.drawable.menu_default_icon;
		}

        // New rows start visible and enabled; reset() returns a row to this same state.
        this.visible = true;
        this.enabled = true;
	}

	public int getId() {
		return this.itemId;
	}

	public void setVisible(boolean visible) { this.visible = visible; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }

	public int getTitleRessourceId() {
		return this.itemTitleRessourceId;
	}

	public int getIconRessourceId() {
		return this.iconRessourceId;
	}

    public boolean isVisible() {
        return this.visible;
    }
    
    public boolean isEnabled() {
        return this.enabled;
    }

    public void reset() {
        this.visible = true;
        this.enabled = true;
    }
}
