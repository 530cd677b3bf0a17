/*
 * Shows a full-screen dialog listing the app version, the Android release and a device name built
 * from the build manufacturer and model. Tapping the back-arrow icon dismisses it. The whole view
 * is built in onCreateView, and the static capitalize helper formats the device name.
 */
package app.ui;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;

import net.ixrivan.vetanatomy.R;

public class AboutDialogFragment extends AppCompatDialogFragment {

    public AboutDialogFragment() {
        // Required empty public constructor
    }

    @Override
    public int getTheme() {
        // The dialog fragment reads this theme when it creates its Dialog, so the style resource
        // controls the full-screen window look.
        return R.style.FullScreenDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps this fragment object across configuration changes such as
        // rotation.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Hide title bar of Dialog
        Dialog d = getDialog();
        // getDialog() returns null when the fragment is embedded instead of shown as a dialog, so
        // the window setup is skipped in that case.
        if(d != null) {
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        View view = inflater.inflate(R.layout.fragment_about, container, false);
        TextView appVersion = (TextView) view.findViewById(R.id.text_app_version);
        TextView androidVersion = (TextView) view.findViewById(R.id.text_android_version);
        TextView mobileInfo = (TextView) view.findViewById(R.id.text_mobile_info);
        appVersion.setText("4.1.4");
        androidVersion.setText(Build.VERSION.RELEASE);

        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The check ignores case. If the model already begins with the manufacturer, only the
        // model is shown so the name is not repeated: manufacturer "acme" with model "acme X1"
        // gives "Acme X1", and with model "Z9" gives "Acme Z9".
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            mobileInfo.setText(capitalize(model));
        } else {
            mobileInfo.setText(capitalize(manufacturer) + " " + model);
        }

        ImageView arrowBackIcon = (ImageView) view.findViewById(R.id.arrow_back_icon);
        arrowBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutDialogFragment.this.dismiss();
            }
        });
        return view;
    }

    /**
     * Upper-cases only the first character and leaves the rest as it is, so "nexus 5" becomes
     * "Nexus 5". Empty input returns an empty string, and a null argument throws when length() is
     * called.
     */
    public static String capitalize(String s) {
        if (s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }
}
