/*
 * Supplies a ViewModelStore on demand as a zero-argument Kotlin function. Each invoke reads the
 * Lazy's value, casts it to ViewModelStoreOwner and returns that owner's store. Every kind value
 * takes the same path, so kind does not change the result.
 */
package app.ui;

import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

public final class StoreSupplier extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {

    public final int kind;
    /**
     * The lazy is read on the first invoke, not at construction.
     */
    public final kotlin.Lazy owner;

    public StoreSupplier(kotlin.Lazy owner, int kind) {
        super(0);
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return viewModelStore();
            default:
                return viewModelStore();
        }
    }

    public final ViewModelStore viewModelStore() {
        int kind = this.kind;
        kotlin.Lazy owner = this.owner;
        switch (kind) {
        case 0:
            return ((ViewModelStoreOwner) owner.getValue()).getViewModelStore();
        default:
            return ((ViewModelStoreOwner) owner.getValue()).getViewModelStore();
        }
    }
}
