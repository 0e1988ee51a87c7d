/*
 * Keeps a growable array of the ConstraintWidgets that a helper groups, implementing WidgetGroup.
 * Widgets are appended with doubling capacity, cleared, passed in two passes to dependency code,
 * scanned for a set dimension index, and remapped when the helper is copied from another.
 */
package app.layout;

import androidx.constraintlayout.solver.widgets.ConstraintWidget;
import androidx.constraintlayout.solver.widgets.analyzer.h_2;
import androidx.constraintlayout.solver.widgets.analyzer.n_2;
import androidx.constraintlayout.solver.widgets.d_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class HelperWidget extends ConstraintWidget implements WidgetGroup {
    public ConstraintWidget[] widgets = new ConstraintWidget[4];
    public int widgetCount = 0;

    @Override
    public void addWidget(ConstraintWidget widget) {
        // Ignoring self and null means no slot below widgetCount ever holds this widget or null.
        if (widget == this) {
            return;
        }

        if (widget == null) {
            return;
        }

        // Capacity doubles when full; for example, the fifth add grows the array from 4 to 8
        // slots.
        if (widgetCount + 1 > widgets.length) {
            widgets = Arrays.copyOf(widgets, widgets.length * 2);
        }
        widgets[widgetCount] = widget;
        widgetCount = widgetCount + 1;
    }

    @Override
    public void clearWidgets() {
        widgetCount = 0;
        // Nulling the slots drops references to the removed widgets.
        Arrays.fill(widgets, null);
    }

    public void applyDependencies(ArrayList<n_2> orientation, int direction,
                         n_2 system) {
        // Every widget goes through system.a before any widget goes through h_2.a.
        for (int j = 0; j < widgetCount; j++) {
            ConstraintWidget first = widgets[j];
            system.a(first);
        }
        for (int j = 0; j < widgetCount; j++) {
            h_2.a(widgets[j], direction, orientation, system);
        }
    }

    @Override
    public void applyAnalyzer(d_2 container) {}

    public int getDimensionIndex(int orientation) {
        // Returns the first H0 (orientation 0) or I0 (orientation 1) that is not -1. It returns -1
        // when there is none, when the group is empty, or for any other orientation value.
        for (int j = 0; j < widgetCount; j++) {
            ConstraintWidget widget = widgets[j];
            if (orientation == 0 && widget.H0 != -1) {
                return widget.H0;
            }
            if (orientation == 1 && widget.I0 != -1) {
                return widget.I0;
            }
        }
        return -1;
    }

    @Override
    public void m(ConstraintWidget src, HashMap<ConstraintWidget, ConstraintWidget> map) {
        // src must be a HelperWidget, or the cast throws. Members are replaced by their
        // counterparts from map, and a member with no entry maps to null and is dropped by
        // addWidget.
        super.m(src, map);
        HelperWidget helperWidget = (HelperWidget) src;
        widgetCount = 0;
        int count = helperWidget.widgetCount;
        for (int j = 0; j < count; j++) {
            addWidget(map.get(helperWidget.widgets[j]));
        }
    }
}
