package app.ui;

import androidx.lifecycle.ViewModelStore;

/**
 * Supplies a ViewModelStore obtained from owner.
 */
public final class StoreSupplier extends s9.j_2 implements r9.a_2 {

    public final int kind;
    public final h9.e_2 owner;

    public StoreSupplier(h9.e_2 owner, int kind) {
        super(0);
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object a() {
        // Both branches return the same store, so kind does not change the result.
        switch (kind) {
            case 0:
                return b();
            default:
                return b();
        }
    }

    public final ViewModelStore b() {
        int kind = this.kind;
        h9.e_2 owner = this.owner;
        switch (kind) {
        case 0:
            return ba.x_2.a(owner).getViewModelStore();
        default:
            return ba.x_2.a(owner).getViewModelStore();
        }
    }
}
