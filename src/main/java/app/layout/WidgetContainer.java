/*
 * Tree node that owns a list of child widgets. Adding a child detaches it from its old parent, and
 * n0 and visitChildren recurse through nested containers.
 */
package app.layout;

import androidx.constraintlayout.solver.c_2;
import androidx.constraintlayout.solver.widgets.ConstraintWidget;

import java.util.ArrayList;

public class WidgetContainer extends ConstraintWidget {

    public ArrayList<ConstraintWidget> children = new ArrayList<ConstraintWidget>();

    public WidgetContainer() {
        super();
    }

    public void addChild(ConstraintWidget widget) {
        // A child's previous parent must be a WidgetContainer, or the cast throws. Removal there
        // also calls k0 on the widget before setParent points it here.
        children.add(widget);

        if (widget.getParent() != null) {
            ((WidgetContainer) widget.getParent()).removeChild(widget);
        }
        widget.setParent(this);

    }

    public ArrayList<ConstraintWidget> getChildren() {
        return children;
    }

    /**
     * Walks nested containers depth-first but does no work at any node.
     */
    public void visitChildren() {
        if (children == null) {
            return;
        }
        int sz = children.size();
        for (int i = 0; i < sz; i++) {
            ConstraintWidget widget = children.get(i);
            if (widget instanceof WidgetContainer) {
                ((WidgetContainer) widget).visitChildren();
            }
        }
    }

    public void removeChild(ConstraintWidget widget) {
        children.remove(widget);
        // The removed widget is reset through k0 as well as dropped from the list.
        widget.k0();
    }

    public void removeAllChildren() {
        // Unlike removeChild, this does not call k0 on the children.
        children.clear();
    }

    @Override
    public void k0() {
        // The list is emptied before super.k0 runs.
        children.clear();
        super.k0();
    }

    @Override
    public void n0(c_2 system) {
        // The container is handled first, then each child in list order with the same system.
        super.n0(system);

        int sz = children.size();
        for (int i = 0; i < sz; i++) {
            ConstraintWidget widget = children.get(i);
            widget.n0(system);
        }
    }
}
