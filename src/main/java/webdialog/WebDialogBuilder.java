package webdialog;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.u1_2;

import com.google.android.gms.internal.measurement.o3_2;

/**
 * Base for web dialog builders. The constructor sets the id, context and parameters; listener
 * stays null until assigned.
 */
public abstract class WebDialogBuilder {
    public final String applicationId;
    public CompleteListener listener;
    public Context context;
    public Bundle parameters;

    public WebDialogBuilder(FragmentActivity context, String actionName, Bundle parameters, int theme) {
        // Falls back to the application id from the manifest metadata.
        applicationId = actionName == null ? u1_2.z(context) : actionName;
        o3_2.g(applicationId, "applicationId");
        this.context = context;
        this.parameters = parameters;
    }
}
