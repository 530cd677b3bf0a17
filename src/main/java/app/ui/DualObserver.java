/*
 * Wraps a Kotlin Function1 as an androidx Observer, so onChanged passes each value straight to the
 * function. equals and hashCode depend only on the wrapped function. Two wrappers around the same
 * function therefore compare equal, whatever their kind.
 */
package app.ui;

import androidx.lifecycle.Observer;

import adapters.KeyedObserver;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Adapts a Function1 to a LiveData Observer. Both kind values behave the same.
 */
public final class DualObserver
        implements Observer, KeyedObserver {
    public final int kind;
    public final Function1 target;

    public DualObserver(Function1 target, int kind) {
        this.kind = kind;
        switch (kind) {
            case 1:
                this.target = target;
                return;
            default:
                this.target = target;
                return;
        }
    }

    @Override
    public final boolean equals(Object obj) {
        Function1 ref0 = target;
        switch (kind) {
            default:
                // The target comparison goes through Intrinsics.areEqual, which also accepts a
                // null target on either side.
                if (obj instanceof Observer && ((obj instanceof KeyedObserver))) {
                    return Intrinsics.areEqual(ref0, ((DualObserver) obj).target);
                }
                return false;
            case 1:
                if (obj instanceof Observer && ((obj instanceof KeyedObserver))) {
                    return Intrinsics.areEqual(ref0, ((DualObserver) obj).target);
                }
                return false;
        }
    }

    @Override
    public final int hashCode() {
        switch (kind) {
            default:
                // Unlike equals, this dereferences target, so a wrapper around a null function
                // throws here.
                return target.hashCode();
            case 1:
                return target.hashCode();
        }
    }

    @Override
    public final void onChanged(Object obj) {
        switch (kind) {
            default:
                target.invoke(obj);
                return;
            case 1:
                target.invoke(obj);
                return;
        }
    }
}
