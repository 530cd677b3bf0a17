/*
 * Supplies the ViewModelProvider.Factory for a lazily created view model, acting as the Function0
 * that createViewModelLazy invokes. The shared Lazy is resolved to obtain the ViewModelStoreOwner.
 * If that owner provides a non-null default factory, that factory is returned. Otherwise the
 * fragment's own default factory is used. Both switch branches on mode run the same steps, so the
 * mode value does not change the result.
 */
package app.ui;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class DefaultViewModelFactory extends Lambda implements Function0 {
  public final int mode;
  /**
   * This is resolved on each invoke, so the Lazy must be able to produce its owner by the time the
   * view model is first requested.
   */
  public final Lazy owner;
  public final Fragment fragment;

  public DefaultViewModelFactory(Fragment fragment, Lazy owner, int mode) {
    super(0);
    this.mode = mode;
    this.fragment = fragment;
    this.owner = owner;
  }

  @Override
  public final Object invoke() {
    switch(this.mode) {
    case 0:
      return this.createFactory();
    default:
      return this.createFactory();
    }
  }

  public final ViewModelProvider.Factory createFactory() {
    int mode = this.mode;
    Fragment fragment = this.fragment;
    HasDefaultViewModelProviderFactory lifecycle_owner = (HasDefaultViewModelProviderFactory)null;
    Lazy owner = this.owner;
    switch(mode) {
    case 0:
      // An owner that does not implement HasDefaultViewModelProviderFactory leaves lifecycle_owner
      // null, and the code falls through to the fragment's factory.
      ViewModelStoreOwner store_owner1 = (ViewModelStoreOwner) owner.getValue();
      if (store_owner1 instanceof HasDefaultViewModelProviderFactory) {
        lifecycle_owner = (HasDefaultViewModelProviderFactory)store_owner1;
      }

      ViewModelProvider.Factory factory1;
      if (lifecycle_owner != null) {
        factory1 = lifecycle_owner.getDefaultViewModelProviderFactory();
        if (factory1 != null) {
          return factory1;
        }
      }

      factory1 = fragment.getDefaultViewModelProviderFactory();
      // This throws if the fragment returns null, so a caller never receives a null factory.
      Intrinsics.checkNotNullExpressionValue(factory1, "defaultViewModelProviderFactory");
      return factory1;
    default:
      ViewModelStoreOwner store_owner = (ViewModelStoreOwner) owner.getValue();
      if (store_owner instanceof HasDefaultViewModelProviderFactory) {
        lifecycle_owner = (HasDefaultViewModelProviderFactory)store_owner;
      }

      ViewModelProvider.Factory factory;
      if (lifecycle_owner != null) {
        factory = lifecycle_owner.getDefaultViewModelProviderFactory();
        if (factory != null) {
          return factory;
        }
      }

      factory = fragment.getDefaultViewModelProviderFactory();
      Intrinsics.checkNotNullExpressionValue(factory, "defaultViewModelProviderFactory");
      return factory;
    }
  }
}
