/*
 * Checked PageControllerException subtype that adds no fields, message or behaviour of its own.
 */
package fr.fenroren.d4m.ui.customview;

public class NoElementToDisplay extends PageControllerException {
	/**
	 * Serialization
	 */
	private static final long serialVersionUID = 1L;
}
