/*
 * Abstract base that settles an application id and holds the context, parameters and completion
 * listener that subclasses use; the listener is public and left for callers to assign.
 */
package webdialog;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import com.facebook.internal.Utility;
import com.facebook.internal.Validate;

public abstract class WebDialogBuilder {
    public final String applicationId;
    public CompleteListener listener;
    public Context context;
    public Bundle parameters;

    public WebDialogBuilder(FragmentActivity context, String actionName, Bundle parameters, int theme) {
        // Falls back to the application id from the manifest metadata.
        applicationId = actionName == null ? Utility.getMetadataApplicationId(context) : actionName;
        // Throws before context and parameters are stored when neither actionName nor the manifest
        // gives a non-empty id.
        Validate.notNullOrEmpty(applicationId, "applicationId");
        this.context = context;
        this.parameters = parameters;
    }
}
