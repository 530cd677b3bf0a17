package ui;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.core.view.NestedScrollingParent3;

public abstract class BaseConstraintLayout extends ConstraintLayout implements NestedScrollingParent3 {
    public static final int NONE = 0;

    protected BaseConstraintLayout() {
        // Passes a null context and attribute set to ConstraintLayout; this class supplies no
        // Context itself.
        super(null, null);
    }
}
