/*
 * A Spinner whose adapter holds one row after each showSelection: the ticked item names joined by
 * ", ", or "Select section" when none is ticked. performClick opens a multi-choice AlertDialog
 * over items and selected in place of the usual drop-down. Each tick comes back through onClick,
 * which updates selected and rebuilds the row. setItems and setSelection replace selected with an
 * array of the same length as items.
 */
package com.bradenor.marksharks.myschool;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

/** A spinner whose drop-down lets several items be ticked; it shows the ticked names. */
public class MultiSelectSpinnerItem extends Spinner implements DialogInterface.OnMultiChoiceClickListener {
    /**
     * Parallel arrays: selected[i] says whether items[i] is ticked; both stay empty until
     * setItems.
     */
    public String[] items = {};
    public boolean[] selected = {};
    public ArrayAdapter<String> adapter;

    public MultiSelectSpinnerItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item);
        super.setAdapter(adapter);
        showSelection();
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // which is the index into items of the entry just toggled in the dialog.
        selected[which] = isChecked;
        showSelection();
    }

    @Override
    public boolean performClick() {
        // The dialog opens with the current ticks; OK has no listener because each tick already
        // took effect through onClick.
        new AlertDialog.Builder(getContext()).setTitle("Select section")
                .setMultiChoiceItems(items, selected, this)
                .setPositiveButton(android.R.string.ok, null).show();
        // Returning true without calling super keeps the spinner's own drop-down from opening.
        return true;
    }

    public void setItems(List<String> list) {
        items = list.toArray(new String[0]);
        // A new list starts with nothing ticked.
        selected = new boolean[items.length];
        showSelection();
    }

    /** Ticks this item alone. */
    @Override
    public void setSelection(int index) {
        // An out-of-range index is ignored; otherwise every earlier tick is cleared. Example:
        // items ["A", "B", "C"] and setSelection(1) leaves only B ticked and shows "B".
        if (index >= 0 && index < items.length) {
            selected = new boolean[items.length];
            selected[index] = true;
            showSelection();
        }
    }

    /**
     * Indices come out in ascending order, which fixes the order of names in the summary.
     */
    public List<Integer> getSelectedIndicies() {
        List<Integer> indices = new ArrayList<>();
        for (int i = 0; i < selected.length; i++) {
            if (selected[i]) {
                indices.add(i);
            }
        }
        return indices;
    }

    public void showSelection() {
        StringBuilder text = new StringBuilder();
        for (int i : getSelectedIndicies()) {
            // Example: ticks on 0 and 2 of ["A", "B", "C"] give "A, C"; the separator goes only
            // before the second and later names.
            text.append(text.length() > 0 ? ", " : "").append(items[i]);
        }
        adapter.clear();
        adapter.add(text.length() > 0 ? text.toString() : "Select section");
    }
}
