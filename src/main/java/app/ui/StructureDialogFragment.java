/*
 * Shows one structure in a dialog by hosting a StructureCardFragment as a child, bound to four
 * ids. The static show helper creates the dialog only when none with its tag exists, and sets the
 * ids directly on the instance. onCreateView swaps in saved ids when present, binds the child and
 * puts it in the container. On tablets onResume sizes the window to 80% of the display.
 * onSaveInstanceState stores the ids the child currently holds.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.analytics.Analytics;

import net.ixrivan.vetanatomy.R;

/**
 *
 * Dialog that shows a structure in a child fragment
 *
 */
public class StructureDialogFragment extends AppCompatDialogFragment {

    /**
     * The three int ids are set by show() before the dialog appears and stay 0 until then.
     */
    public int taxonId = 0;

    public int taId = 0;

    public int structureId = 0;

    /**
     * May be null. A null value is kept across restarts because its key is then not saved.
     */
    public Integer moduleId = null;

    /**
     * The child card. After a restart it is found again by tag in the child fragment manager
     * rather than rebuilt.
     */
    public StructureCardFragment offlineFragment;

    public StructureDialogFragment() {
    }

    public static void show(FragmentActivity parentActivity, int taxId, int taId, int sId, Integer moduleId) {
        FragmentManager fm = parentActivity.getSupportFragmentManager();
        // The fixed tag makes a second call do nothing while a dialog is already present, so
        // dialogs never stack.
        Fragment oldDialog = fm.findFragmentByTag("StructureFragmentDialog");
        if(oldDialog == null) {
            StructureDialogFragment structureFragment = new StructureDialogFragment();
            // On phones the app theme replaces the default dialog theme; tablets keep the default.
            if (!parentActivity.getResources().getBoolean(R.bool.is_tablet)) {
                structureFragment.setStyle(STYLE_NORMAL, R.style.AppTheme);
            }
            structureFragment.taxonId = taxId;
            structureFragment.taId = taId;
            structureFragment.structureId = sId;
            structureFragment.moduleId = moduleId;
            structureFragment.show(fm, "StructureFragmentDialog");
        }
    }
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Passing theme 0 leaves any theme set in show() in place and only switches the style to
        // no title, so phones keep the app theme.
        setStyle(STYLE_NO_TITLE, 0);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_structure_dialog_fragment, container, false);
        Dialog d = getDialog();
        // Clears the window's default background, so only the inflated layout is drawn.
        if(d != null && d.getWindow() != null) {
            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        // Saved ids replace the ones set by show(). moduleId is never saved when it is null, so
        // it is restored as null when the key is absent.
        if(savedInstanceState != null) {
            structureId = savedInstanceState.getInt("lastStructureIdOpened");
            taId = savedInstanceState.getInt("lastTaIdOpened");
            taxonId = savedInstanceState.getInt("lastTaxonIdOpened");
            moduleId = savedInstanceState.containsKey("mModuleId") ? Integer.valueOf(savedInstanceState.getInt("mModuleId")) : null;
        }
        // After a restart the child fragment manager still holds the card under this tag, so it is
        // reused.
        Fragment fragment = getChildFragmentManager().findFragmentByTag("StructureFragmentDialogOffline");
        if(fragment != null) {
            offlineFragment = (StructureCardFragment) fragment;
        } else {
            offlineFragment = new StructureCardFragment(false);
        }
        // The card is bound again on every view creation, with the ids restored above and a new
        // SubscriptionHandler for this dialog.
        offlineFragment.bindStructure(taxonId, taId, structureId, moduleId, new SubscriptionHandler(this, 3));
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace removes whatever is already in the container before adding the card, so
        // repeating this never leaves two cards.
        fragmentTransaction.replace(R.id.container, offlineFragment, "StructureFragmentDialogOffline");
        fragmentTransaction.commit();


        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Get the Activity.
        FragmentActivity activity = getActivity();
        if(activity != null) {
            // If it's on an Tablet.
            if (activity.getResources().getBoolean(R.bool.is_tablet)) {
                Display display = activity.getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // The window is 80% of the display in each direction: a 1200×1920 display gives a
                // 960×1536 window.
                int width = Math.round(size.x * 0.8f);
                int height = Math.round(size.y * 0.8f);

                Window window = getDialog().getWindow();

                if (window != null) {
                    window.setLayout(width, height);
                    window.setGravity(Gravity.CENTER);
                }
            }
        }
        // This runs on every resume, including returns from the background, not only on the first
        // show.
        Analytics.logScreen(getActivity(), "structure_details");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The child's current ids are saved, and they can differ from this dialog's own fields.
        outState.putInt("lastTaxonIdOpened", offlineFragment.taxonId);
        outState.putInt("lastTaIdOpened", offlineFragment.taId);
        outState.putInt("lastStructureIdOpened", offlineFragment.structureId);
        if(moduleId != null)
        {
            outState.putInt("mModuleId", moduleId);
        }
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // Clearing the dismiss message stops the view teardown of a retained instance from
        // reaching the fragment's dismiss handling.
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }
}
