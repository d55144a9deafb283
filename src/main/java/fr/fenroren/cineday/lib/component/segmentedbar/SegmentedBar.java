/*
 * Makes a LinearLayout whose children are all ToggleButtons act as a single-choice bar. The
 * constructor picks the starting id, registers itself as click listener on each child and checks
 * only the child with that id. A click re-checks the tapped button through
 * segmentedBarUpdateButton, which unchecks every other child, and then the click is passed on to
 * the caller's listener. selectedBarId is the shared state: setSelectedBarId only stores it, and
 * showSelectedBarId or enable repaint the children from it.
 */
package fr.fenroren.cineday.lib.component.segmentedbar;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

public class SegmentedBar implements View.OnClickListener {

    int selectedBarId;
    LinearLayout segmentedBarLayout;
    int segmentedBarLayoutChildCount;
    View.OnClickListener onClickListener;

    public SegmentedBar(Activity activity, int segmentedBarLayoutId, int idSelectedBar, View.OnClickListener onClickListener) {

        if (segmentedBarLayout == null) {
            segmentedBarLayout = (LinearLayout) activity.findViewById(segmentedBarLayoutId);
        }

        // -1 selects the first child, so the layout must have at least one child; getChildAt(0) on
        // an empty layout gives null and getId() fails.
        if (idSelectedBar == -1)
            // La bouton selectionné est le premier
            selectedBarId = segmentedBarLayout.getChildAt(0).getId();
        else
            // Pas forcément le premier
            selectedBarId = idSelectedBar;

        this.onClickListener = onClickListener;

        // The count is cached here and reused by showSelectedBarId and enable, while
        // segmentedBarUpdateButton reads the live count; children added later are only reached by
        // the latter.
        segmentedBarLayoutChildCount = segmentedBarLayout.getChildCount();
        for (int i = 0; i < segmentedBarLayoutChildCount; i++) {

            ToggleButton toggleButton = (ToggleButton) segmentedBarLayout.getChildAt(i);

            toggleButton.setOnClickListener(this);
            // The selected flag marks a button as active; onClick reads it to tell active buttons
            // from ones switched off by enable(false).
            toggleButton.setSelected(true);
            toggleButton.setChecked(toggleButton.getId() == selectedBarId);
        }



    }

    public SegmentedBar(Activity activity, int segmentedBarLayoutId, View.OnClickListener onClickListener) {

        this(activity, segmentedBarLayoutId, -1, onClickListener);

    }

    public int getSelectedBarId() {
        return selectedBarId;
    }

    /**
     * Only stores the id; call showSelectedBarId to update the checked states.
     */
    public void setSelectedBarId(int selectedBarId) {
        this.selectedBarId = selectedBarId;
    }

    public void showSelectedBarId() {

        for (int i = 0; i < segmentedBarLayoutChildCount; i++) {
            ToggleButton toggleButton = (ToggleButton) segmentedBarLayout.getChildAt(i);

            toggleButton.setOnClickListener(this);
            toggleButton.setSelected(true);
            toggleButton.setChecked(toggleButton.getId() == selectedBarId);
        }
    }

    @Override
    public void onClick(View view) {

        // Disabled buttons are made non-clickable and lose this listener, so this guard also drops
        // any click that still arrives.
        if (view.isClickable()) {
            if (view.isSelected()) {
                // A ToggleButton flips its own checked state before its listener runs, so tapping
                // the already-checked button would uncheck it; this call puts it back and unchecks
                // the others.
                segmentedBarUpdateButton(view.getId());
            } else {
                ((ToggleButton) view).setChecked(false);
            }

            if (onClickListener != null) {
                onClickListener.onClick(view);
            }
        }
    }

    public void segmentedBarUpdateButton(int buttonId) {

        for (int i = 0; i < segmentedBarLayout.getChildCount(); i++) {

            ToggleButton tb = (ToggleButton) segmentedBarLayout.getChildAt(i);

            tb.setChecked(tb.getId() == buttonId);
            selectedBarId = buttonId;

        }

    }

    /**
     * id is the child index, not a view id: setText(1, "x") changes the second button.
     */
    public void setText(int id, String text) {
        ToggleButton toggleButton = (ToggleButton) segmentedBarLayout.getChildAt(id);
        toggleButton.setText(text);

    }

    public void enable(boolean enable) {

        for (int i = 0; i < segmentedBarLayoutChildCount; i++) {

            ToggleButton toggleButton = (ToggleButton) segmentedBarLayout.getChildAt(i);

            if (enable) {
                toggleButton.setOnClickListener(this);
                toggleButton.setSelected(true);
                toggleButton.setClickable(true);
                toggleButton.setChecked(toggleButton.getId() == selectedBarId);
            } else {
                // Disabled buttons keep their checked look from selectedBarId, so the current
                // choice stays visible while the bar is inactive.
                toggleButton.setOnClickListener(null);
                toggleButton.setClickable(false);
                toggleButton.setSelected(false);
                toggleButton.setChecked(toggleButton.getId() == selectedBarId);

            }
        }
    }
}
