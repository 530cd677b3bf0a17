/*
 * Builds a two-button alert dialog asking the user to rate the app, and acts as the listener of
 * both buttons itself. The positive button saves canProposeRate as false and opens the store page
 * through a market: URI. Any other button, which here means the negative one, saves the current
 * time in seconds as lastPopUpRate.
 */
package app.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import fensator.library.application.FensaTorApplication;

import net.ixrivan.vetanatomy.R;

/**
 * The rating prompt of the modules screen (tag "PleaseRateDialog"). "Rate" opens the store page
 * and stops the prompt (canProposeRate false); "Later" starts the ten days again (lastPopUpRate).
 */
public class RateDialogFragment extends AppCompatDialogFragment implements DialogInterface.OnClickListener {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle(R.string.rate_app_title);
        builder.setMessage(R.string.rate_app_message);
        builder.setPositiveButton(R.string.rate_app_now, this);
        builder.setNegativeButton(R.string.rate_app_later, this);
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            FensaTorApplication.getPreferences().edit().putBoolean("canProposeRate", false).apply();
            // The store URI is built from the running app's own package name.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + requireActivity().getPackageName()));
            // The store page is started only if an activity can handle the market: URI, so a
            // device without one skips it instead of throwing.
            if (intent.resolveActivity(requireActivity().getPackageManager()) != null) {
                startActivity(intent);
            }
        } else {
            // Stored in seconds, not milliseconds, so any code comparing against it must use
            // seconds.
            FensaTorApplication.getPreferences().edit().putLong("lastPopUpRate", System.currentTimeMillis() / 1000L).apply();
        }
    }
}
