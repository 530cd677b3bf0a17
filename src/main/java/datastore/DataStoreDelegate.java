/*
 * Implements h_2 by forwarding both methods to the l0_2 passed in: a wraps the caller's transform
 * in a PreferencesTransform before delegating, and b returns the delegate's result unchanged.
 */
package datastore;

import k7.o_2;

import r9.p_2;

import s0.h_2;
import s0.l0_2;

import kotlinx.coroutines.flow.b_2;

public final class DataStoreDelegate implements h_2 {

    public final h_2 delegate;

    public DataStoreDelegate(l0_2 dataStore) {
        this.delegate = dataStore;
    }

    @Override
    public Object a(p_2 transform, o_2 continuation) {
        return this.delegate.a(new PreferencesTransform(transform, null), continuation);
    }

    @Override
    public b_2 b() {
        return this.delegate.b();
    }
}
