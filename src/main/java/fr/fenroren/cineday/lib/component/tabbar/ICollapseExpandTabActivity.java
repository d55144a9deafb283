package fr.fenroren.cineday.lib.component.tabbar;

/**
 *
 * Interface used to collapse/expand the tab bar.
 *
 */
public interface ICollapseExpandTabActivity {

  /**
   * Toggles the current state.
   */
  void collapseExpandTabWidget();
  void collapseTabWidget();
  void expandTabWidget();
}
