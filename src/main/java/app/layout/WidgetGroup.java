/*
 * Operations for a widget group: adding and clearing member widgets, and applying an analyzer.
 */
package app.layout;

import androidx.constraintlayout.solver.widgets.ConstraintWidget;
import androidx.constraintlayout.solver.widgets.d_2;

public interface WidgetGroup {
    void addWidget(ConstraintWidget widget);

    void clearWidgets();

    void applyAnalyzer(d_2 layoutWidget);
}
