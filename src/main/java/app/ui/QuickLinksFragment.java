/*
 * Shows a zone menu, rendered by a local HTML page in a WebView, and a result panel that slides in
 * over it to show a section chosen by index. The two sit side by side horizontally. Showing a
 * result moves the menu left by the window width and the result to 0; hiding reverses this, and
 * toggleResultPanel animates whichever move panelExpanded calls for. currentIndex records the
 * shown section (-1 for none) and is saved in the instance state, so onCreateView restores either
 * the menu or the same result without animation.
 */
package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import fensator.library.application.FensaTorApplication;

import app.viewer2.ContentHost;

import webdialog.WebDialogViewClient;

import net.ixrivan.vetanatomy.R;

public class QuickLinksFragment extends Fragment implements ContentHost
{
    public ViewGroup menuContainer = null;
    public WebView webView = null;
    public ViewGroup panel = null;
    public View resultContainer = null;
    public QuickLinksResultFragment resultFragment = null;

    /**
     * Records which side the last move went to. toggleResultPanel flips it, so the animated hide
     * and show paths rely on it matching what is on screen.
     */
    public Boolean panelExpanded = false;

    /**
     * Section shown in the result panel, or -1 while the menu shows.
     */
    public int currentIndex = -1;

    public QuickLinksFragment() {}

    public final void hideResultPanel(boolean animate)
    {
        // The index is reset even without a panel, so the saved state then reopens on the menu.
        this.currentIndex = -1;
        // If the layout has no panel view, nothing slides and only the state changes.
        if (null == this.panel) return;

        // The animated hide goes through toggleResultPanel, which hides only while panelExpanded
        // is true; when it is false, the toggle would slide the result in instead.
        if (animate) toggleResultPanel();
        else
        {
            // A zero duration moves the result off to the right at once; the menu's position is
            // left as it is.
            AnimatorSet set = new AnimatorSet();
            set.playTogether(
                    ObjectAnimator.ofFloat(resultContainer, "translationX", this.getActivity().getWindow().getDecorView().getWidth())
            );
            set.setDuration(0);
            set.start();
        }
    }

    public final void showResultPanel(int index, boolean animate)
    {
        // Without the result fragment nothing changes, not even currentIndex.
        if (null == this.resultFragment) return;
        this.resultFragment.showSection(index);
        this.currentIndex = index;

        if (null == this.panel) return;
        if (animate) toggleResultPanel();
        else
        {
            AnimatorSet set = new AnimatorSet();
            // The instant show moves only the menu; the result container keeps its current
            // translation.
            set.playTogether(
                    ObjectAnimator.ofFloat(menuContainer, "translationX", -this.getActivity().getWindow().getDecorView().getWidth())
            );
            set.setDuration(0);
            set.start();
            // The menu is out of view while a result shows (the modules screen's back key reads it).
            menuContainer.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (null != savedInstanceState)
        {
            // The restored index decides below whether the fragment opens on a result.
            this.currentIndex = savedInstanceState.getInt("CURRENT_QUICK_LINKS_DISPLAYED_BUNDLE", -1);
        }

        View rootView = inflater.inflate(R.layout.quick_links_layout, container, false);
        FensaTorApplication.applyLocale(this.getContext());

        this.panel = (ViewGroup) rootView.findViewById(R.id.panel);

        this.menuContainer = (ViewGroup) rootView.findViewById(R.id.quick_links_menu_container);
        ((TextView) this.menuContainer.findViewById(R.id.quick_links_menu_title)).setText(R.string.Select_a_zone);

        this.webView = (WebView) this.menuContainer.findViewById(R.id.quick_links_menu);
        this.webView.setWebViewClient(new WebDialogViewClient(this, 3));
        // A fully transparent background lets the layout behind the page show through.
        this.webView.setBackgroundColor(0x00000000);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.loadUrl("file:///android_asset/quick_links_webview.html");

        // Set the content fragment
        if (null != this.panel) this.resultContainer = this.panel.findViewById(R.id.quick_links_result_fragment_container);

        this.resultFragment = new QuickLinksResultFragment();
        // Header clicks in the results go to a SubscriptionHandler built with kind 1 on this
        // fragment.
        this.resultFragment.headerClickListener = new SubscriptionHandler(this, 1);

        androidx.fragment.app.FragmentManager fm = getChildFragmentManager();
        final androidx.fragment.app.FragmentTransaction fragTransaction = fm.beginTransaction();
        fragTransaction.replace(R.id.quick_links_result_fragment_container, this.resultFragment, null);
        // commit() only schedules the transaction, so the result fragment is not yet attached when
        // showResultPanel below calls showSection on it.
        fragTransaction.commit();

        // panelExpanded is set to match the side shown, so the next animated toggle moves the
        // right way.
        if (this.currentIndex < 0)
        {
            this.panelExpanded = false;
            hideResultPanel(false);
        }
        else
        {
            this.panelExpanded = true;
            showResultPanel(this.currentIndex, false);
        }

        return rootView;
    }

    @Override
    public final void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public final void onResume()
    {
        super.onResume();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState)
    {
        outState.putInt("CURRENT_QUICK_LINKS_DISPLAYED_BUNDLE", this.currentIndex);
        super.onSaveInstanceState(outState);
    }

    public final void toggleResultPanel()
    {
        // Slides use the window's decor width as the off-screen distance, so a container slid out
        // sits one full width away.
        final AnimatorSet set = new AnimatorSet();
        if (this.panelExpanded)
        {
            set.playTogether(
                    ObjectAnimator.ofFloat(menuContainer, "translationX", 0),
                    ObjectAnimator.ofFloat(resultContainer, "translationX", this.getActivity().getWindow().getDecorView().getWidth())
            );
            // The menu is made visible before the slide starts, so it can be seen coming back.
            this.panelExpanded = false;
            menuContainer.setVisibility(View.VISIBLE);
        }
        else
        {
            set.playTogether(
                    ObjectAnimator.ofFloat(menuContainer, "translationX", -this.getActivity().getWindow().getDecorView().getWidth()),
                    ObjectAnimator.ofFloat(resultContainer, "translationX", 0)
            );
            this.panelExpanded = true;
            // The menu is out of view once it slid away (the modules screen's back key reads it).
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The check skips hiding the menu if a later toggle has already collapsed the
                    // panel before this animation ended.
                    if (panelExpanded) menuContainer.setVisibility(View.INVISIBLE);
                }
            });
        }
        set.setDuration(300);
        set.start();
    }

}
