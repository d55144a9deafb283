package fr.fenroren.cineday.lib.component.tabbar;

/**
 *
 * Interface used to manage click on the same tab (current tab).
 *
 * Each TabActivity should implement this interface.
 *
 */
public interface OnSameTabClick {
  /**
   * Called when the user taps the tab that is already shown.
   */
  void onSameTabClick();
}
