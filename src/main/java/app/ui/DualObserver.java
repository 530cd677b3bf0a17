package app.ui;

import androidx.lifecycle.Observer;

import adapters.KeyedObserver;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Adapts a Function1 to a LiveData Observer. Both obs values behave the same.
 */
public final class DualObserver
        implements Observer, KeyedObserver {
    public final int obs;
    public final Function1 target;

    public DualObserver(Function1 p0, int i) {
        obs = i;
        switch (i) {
            case 1:
                target = p0;
                return;
            default:
                target = p0;
                return;
        }
    }

    /**
     * Equal to any Observer that is also a KeyedObserver with the same target. The cast assumes
     * every such object is a DualObserver.
     */
    @Override
    public final boolean equals(Object obj) {
        Function1 ref0 = target;
        switch (obs) {
            default:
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

    /**
     * Derived only from target, to stay consistent with equals.
     */
    @Override
    public final int hashCode() {
        switch (obs) {
            default:
                return target.hashCode();
            case 1:
                return target.hashCode();
        }
    }

    /**
     * Forwards every emitted value to target unchanged.
     */
    @Override
    public final void onChanged(Object obj) {
        switch (obs) {
            default:
                target.invoke(obj);
                return;
            case 1:
                target.invoke(obj);
                return;
        }
    }
}
