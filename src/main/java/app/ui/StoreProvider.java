package app.ui;

import android.content.Context;

import androidx.lifecycle.HasDefaultViewModelProviderFactory;

import java.io.File;

import lambdas.ArityLambda;

import suppliers.ExtrasSupplier;

import viewmodel.init.CreationExtras;

import viewmodel.init.ExtrasDefaults;

import checks.Checks;

import prefs.StoreName;

import owners.StoreOwner;

import lookup.OwnerFinder;

/**
 * One class serves several suppliers picked by kind. Kinds 0 and 1 yield creation extras; any
 * other kind builds a preferences file under the app's files directory.
 */
public final class StoreProvider extends ArityLambda implements ExtrasSupplier {
    public final int kind;
    public final Object arg;
    public final Object owner;

    public StoreProvider(int i, Context context, Object obj) {
        super(0);
        this.kind = i;
        this.arg = context;
        this.owner = obj;
    }

    @Override
    public final Object provide() {
        switch (this.kind) {
            case 0:
                return creationExtras();
            case 1:
                return creationExtras();
            default:
                Context context = (Context) this.arg;
                Checks.checkNotNullExpressionValue(context, "applicationContext");
                // The owner must be a StoreName for this kind, or the cast throws
                // ClassCastException.
                String preferencesName = ((StoreName) this.owner).name;
                Checks.checkNotNullParameter(preferencesName, "name");
                String fileName = Checks.concat(".preferences_pb", preferencesName);
                Checks.checkNotNullParameter(fileName, "fileName");
                // The directory always comes from the application context, so the path is the same
                // whichever Context was passed in.
                return new File(context.getApplicationContext().getFilesDir(), Checks.concat(fileName, "datastore/"));
        }
    }

    public final CreationExtras creationExtras() {
        CreationExtras creationExtras2;
        HasDefaultViewModelProviderFactory owner2 = null;
        int i = this.kind;
        Object obj = this.owner;
        Object obj2 = this.arg;
        switch (i) {
            case 0:
                ExtrasSupplier extrasSupplier = (ExtrasSupplier) obj2;
                // A missing supplier, or one that returns null, falls back to the owner's default
                // extras. Otherwise the supplier's extras are returned unchanged.
                if (extrasSupplier == null || (creationExtras2 = (CreationExtras) extrasSupplier.provide()) == null) {
                    androidx.lifecycle.a1_2 storeOwner = OwnerFinder.findOwner((StoreOwner) obj);
                    if (storeOwner instanceof HasDefaultViewModelProviderFactory) {
                        owner2 = (HasDefaultViewModelProviderFactory) storeOwner;
                    }
                    // Owners without a default factory get the shared ExtrasDefaults.INSTANCE, so
                    // this never returns null.
                    if (owner2 != null) {
                        creationExtras2 = owner2.getDefaultViewModelCreationExtras();
                    } else {
                        creationExtras2 = ExtrasDefaults.INSTANCE;
                    }
                    return creationExtras2;
                }
                return creationExtras2;
            // Kind 1 lands here. It runs the same fallback as kind 0.
            default:
                ExtrasSupplier extrasSupplier2 = (ExtrasSupplier) obj2;
                if (extrasSupplier2 == null || (creationExtras2 = (CreationExtras) extrasSupplier2.provide()) == null) {
                    androidx.lifecycle.a1_2 storeOwner2 = OwnerFinder.findOwner((StoreOwner) obj);
                    if (storeOwner2 instanceof HasDefaultViewModelProviderFactory) {
                        owner2 = (HasDefaultViewModelProviderFactory) storeOwner2;
                    }
                    if (owner2 != null) {
                        creationExtras2 = owner2.getDefaultViewModelCreationExtras();
                    } else {
                        creationExtras2 = ExtrasDefaults.INSTANCE;
                    }
                    return creationExtras2;
                }
                return creationExtras2;
        }
    }
}
