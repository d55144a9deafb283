/*
 * Checked base exception that setSelectedItem declares, so one catch covers both subtypes.
 */
package fr.fenroren.d4m.ui.customview;

public class PageControllerException extends Exception {
	/**
	 * Serialization
	 */
	private static final long serialVersionUID = 1L;
}
