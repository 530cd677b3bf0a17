/*
 * A Function0 that yields either CreationExtras for building a ViewModel or the file behind a
 * preferences DataStore, depending on kind. Kinds 0 and 1 both go through creationExtras, whose
 * two branches resolve the same way: they use the supplier in arg if it gives a non-null result,
 * and otherwise the default extras of the store owner held lazily in owner. Any other kind builds
 * the file path from the Context in arg and the StoreName in owner.
 */
package app.ui;

import android.content.Context;

import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.lifecycle.viewmodel.CreationExtras;

import java.io.File;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import prefs.StoreName;

public final class StoreProvider extends Lambda implements Function0 {
    /**
     * 0 and 1 select the creation-extras path. Any other value selects the file path.
     */
    public final int kind;
    public final Object arg;
    public final Object owner;

    public StoreProvider(int kind, Context context, Object owner) {
        // Arity 0 matches Function0, which invoke takes no arguments.
        super(0);
        this.kind = kind;
        this.arg = context;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return creationExtras();
            case 1:
                return creationExtras();
            default:
                Context context = (Context) this.arg;
                Intrinsics.checkNotNullExpressionValue(context, "applicationContext");
                String preferencesName = ((StoreName) this.owner).name;
                Intrinsics.checkNotNullParameter(preferencesName, "name");
                // For a store named settings, the file is the app's files directory plus
                // datastore/settings.preferences_pb.
                String fileName = Intrinsics.stringPlus(preferencesName, ".preferences_pb");
                Intrinsics.checkNotNullParameter(fileName, "fileName");
                // The application context's files directory is used, so the path is the same
                // whichever context was passed in.
                return new File(context.getApplicationContext().getFilesDir(), Intrinsics.stringPlus("datastore/", fileName));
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
                Function0 extrasSupplier = (Function0) obj2;
                // A missing supplier, or one that returns null, falls back to the owner. A
                // non-null result is returned as it is.
                if (extrasSupplier == null || (creationExtras2 = (CreationExtras) extrasSupplier.invoke()) == null) {
                    // The owner is read from the Lazy only on this fallback path.
                    ViewModelStoreOwner storeOwner = (ViewModelStoreOwner) ((kotlin.Lazy) obj).getValue();
                    if (storeOwner instanceof HasDefaultViewModelProviderFactory) {
                        owner2 = (HasDefaultViewModelProviderFactory) storeOwner;
                    }
                    // Owners without a default factory get the shared CreationExtras.Empty.INSTANCE, so
                    // this never returns null.
                    if (owner2 != null) {
                        creationExtras2 = owner2.getDefaultViewModelCreationExtras();
                    } else {
                        creationExtras2 = CreationExtras.Empty.INSTANCE;
                    }
                    return creationExtras2;
                }
                return creationExtras2;
            default:
                // Resolves the same way as kind 0.
                Function0 extrasSupplier2 = (Function0) obj2;
                if (extrasSupplier2 == null || (creationExtras2 = (CreationExtras) extrasSupplier2.invoke()) == null) {
                    ViewModelStoreOwner storeOwner2 = (ViewModelStoreOwner) ((kotlin.Lazy) obj).getValue();
                    if (storeOwner2 instanceof HasDefaultViewModelProviderFactory) {
                        owner2 = (HasDefaultViewModelProviderFactory) storeOwner2;
                    }
                    if (owner2 != null) {
                        creationExtras2 = owner2.getDefaultViewModelCreationExtras();
                    } else {
                        creationExtras2 = CreationExtras.Empty.INSTANCE;
                    }
                    return creationExtras2;
                }
                return creationExtras2;
        }
    }
}
