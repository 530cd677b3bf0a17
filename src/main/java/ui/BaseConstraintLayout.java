/*
 * Abstract ConstraintLayout that declares NestedScrollingParent3, leaving its methods to
 * subclasses; it only passes context and attributes to the parent constructor and defines NONE as
 * 0.
 */
package ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.core.view.NestedScrollingParent3;

public abstract class BaseConstraintLayout extends ConstraintLayout implements NestedScrollingParent3 {
    public static final int NONE = 0;

    protected BaseConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
