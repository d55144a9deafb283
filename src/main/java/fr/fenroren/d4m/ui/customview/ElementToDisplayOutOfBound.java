/*
 * Checked exception that setSelectedItem throws when the position is below zero or above the
 * element count.
 */
package fr.fenroren.d4m.ui.customview;

public class ElementToDisplayOutOfBound extends PageControllerException {
	/**
	 * Serialization
	 */
	private static final long serialVersionUID = 1L;
}
