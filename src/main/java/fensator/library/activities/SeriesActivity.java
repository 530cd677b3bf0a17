/*
 * Series screen for one module: it shows the module's series list and, on tablets, a slice grid
 * beside it. onCreate takes its arguments from saved state or the launching intent and picks a
 * dark or light theme from the background_color value. It builds the toolbar title from the
 * module's short name and modality, and adds each fragment only when its container is empty. The
 * same arguments bundle goes to both fragments and is written back in onSaveInstanceState, so a
 * recreated activity rebuilds from it. The home button acts as back.
 */
package fensator.library.activities;

import app.analytics.Analytics;

import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.module.db.ModuleDatabase;

import fensator.library.application.FensaTorApplication;

import net.ixrivan.vetanatomy.R;

import app.ui.SelectionMarker;
import app.ui.SeriesListFragment;
import app.ui.SliceGridFragment;

public class SeriesActivity extends AbstractTrackedActionBarActivity implements SelectionMarker {
    /**
     * Holds module_id and background_color; it is passed to both fragments and copied into the
     * saved state.
     */
    public Bundle arguments = null;
    // -1090519040 means no series colour was given: the dark theme is used
    public int backgroundColor = -1090519040;
    /**
     * Kept so the theme colours can be applied to the list background and the divider.
     */
    public FrameLayout seriesListContainer = null;
    public View separator = null;

    @Override
    public final boolean shouldTrackScreen() {
        return false;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final ActionBar actionBar;

        this.setContentView(R.layout.activity_series);

        // On recreation the whole saved bundle becomes the arguments; it holds the keys that
        // onSaveInstanceState copied in.
        if (savedInstanceState != null) {
            arguments = savedInstanceState;
            backgroundColor = arguments.getInt("background_color", -1090519040);
        } else {
            arguments = this.getIntent().getExtras();
            backgroundColor = this.getIntent().getIntExtra("background_color", -1090519040);
            // Writes the resolved colour back so later saves and the fragments see it even when
            // the intent lacked the key; this needs the intent to carry extras.
            arguments.putInt("background_color", backgroundColor);
        }

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Loaded once and tinted below to match the theme before it serves as the up indicator.
        Drawable upArrow = AppCompatResources.getDrawable(this, R.drawable.ic_arrow_up_safe);

        if (toolbar != null) {
            CardView searchLayout = toolbar.findViewById(R.id.search_icon);

            if (searchLayout != null) {
                searchLayout.setVisibility(View.GONE);
            }
        }

        seriesListContainer = findViewById(R.id.series_list_fragment);
        FrameLayout sliceGridContainer = findViewById(R.id.slice_grid_fragment);
        separator = findViewById(R.id.separator);

        TextView title = toolbar.findViewById(R.id.toolbar_title);
        TextView subtitle = toolbar.findViewById(R.id.toolbar_subtitle);

        // A coloured series gets the light status bar with dark icons; the dark theme gets the dark
        // status bar with light icons.
        ActionBar ab = getSupportActionBar();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && backgroundColor != -1090519040) {
            Window w = this.getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.setStatusBarColor(getResources().getColor(R.color.light_grey_100));
            View decor = w.getDecorView();
            // Status bar appearance
            WindowCompat.getInsetsController(w, decor).setAppearanceLightStatusBars(true);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = this.getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.setStatusBarColor(getResources().getColor(R.color.dark_grey_700));
            View decor = w.getDecorView();
            WindowCompat.getInsetsController(w, decor).setAppearanceLightStatusBars(false);
        }

        actionBar.setHomeAsUpIndicator(upArrow);
        // Reads as 0 when the key is absent.
        int moduleId = arguments.getInt("module_id");
        String title_header = ModuleDatabase.getShortName(FensaTorApplication.getDatabase(), FensaTorApplication.getDbLangId(), moduleId);
        SpannableString spanString;

        // Tablet: the title sits at the left and, for a coloured series, carries the modality
        // inline in smaller text.
        if (FensaTorApplication.instance.getResources().getBoolean(R.bool.is_tablet)) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) title.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            title.setLayoutParams(params);

            if (backgroundColor != -1090519040) {
                String modality = ModuleDatabase.getModalityNameById(FensaTorApplication.getDatabase(), FensaTorApplication.getDbLangId(), moduleId);
                spanString = new SpannableString(title_header + "   (" + modality + ")");
                // The smaller size covers only the appended part; for example, short name "Head"
                // and modality "MR" give "Head   (MR)", with indices 4 to 11 at 17dp.
                spanString.setSpan(new AbsoluteSizeSpan(17, true), title_header.length(), spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                spanString = new SpannableString(title_header);
            }

            // Top padding is fixed at 4 pixels; the other sides keep their values.
            title.setPadding(title.getPaddingLeft(), 4, title.getPaddingRight(), title.getPaddingBottom());

            // The action bar's own title is hidden so only the custom toolbar text shows, and the
            // name part is made bold.
            if (ab != null && toolbar != null && title_header != null) {
                ab.setTitle(null);
                ab.setDisplayShowTitleEnabled(false);
                spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, title_header.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            title.setText(spanString);
        } else {
            // Phone: the modality goes into a separate subtitle line, and the title is pinned to
            // the top of its parent to leave room for it.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) title.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

            if (backgroundColor != -1090519040) {
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                String modality = ModuleDatabase.getModalityNameById(FensaTorApplication.getDatabase(), FensaTorApplication.getDbLangId(), moduleId);

                subtitle.setVisibility(View.VISIBLE);
                subtitle.setText(modality);
            }

            title.setLayoutParams(params);
            title.setPadding(title.getPaddingLeft(), 4, title.getPaddingRight(), title.getPaddingBottom());

            if (ab != null && toolbar != null && title_header != null) {
                ab.setTitle(null);
                ab.setDisplayShowTitleEnabled(false);
                spanString = new SpannableString(title_header);
                spanString = new SpannableString(title_header);
                spanString.setSpan(new AbsoluteSizeSpan(17, true), title_header.length(), spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, title_header.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                title.setText(spanString);
            }
        }

        // Dark theme when no colour was given, light theme otherwise; the tinted arrow and
        // collapse icon follow the text colour.
        if (backgroundColor == -1090519040) {
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.dark_grey_700));
            toolbar.setCollapseIcon(R.drawable.ic_arrow_up_safe);
            upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
            title.setTextColor(getResources().getColor(R.color.white));
            subtitle.setTextColor(getResources().getColor(R.color.white));
            seriesListContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.dark_grey_700));
            separator.setBackgroundColor(ContextCompat.getColor(this, R.color.separator_dark));
        } else {
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
            upArrow.setColorFilter(ContextCompat.getColor(this, R.color.black), PorterDuff.Mode.SRC_ATOP);
            toolbar.setCollapseIcon(R.drawable.ic_arrow_up_safe_black);
            title.setTextColor(getResources().getColor(R.color.black));
            subtitle.setTextColor(getResources().getColor(R.color.black));
            seriesListContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
            separator.setBackgroundColor(ContextCompat.getColor(FensaTorApplication.instance, R.color.separator_light));
        }

        // Installs the tinted arrow as up indicator and enables the home button, which
        // onOptionsItemSelected maps to back.
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setHomeAsUpIndicator(upArrow);
        supportActionBar.setHomeButtonEnabled(true);
        supportActionBar.setDisplayHomeAsUpEnabled(true);

        // After recreation the fragment manager restores the list fragment itself, so a new one is
        // added only when the container is empty.
        if (getSupportFragmentManager().findFragmentById(R.id.series_list_fragment) == null) {
            SeriesListFragment frag = new SeriesListFragment();
            frag.setArguments(arguments);

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.replace(R.id.series_list_fragment, frag, null);
            fragmentTransaction.commit();

        }

        // Only tablets get the grid pane here; on phones the grid is shown by SlicesActivity,
        // which forwards tablets back to this screen.
        if (this.getResources().getBoolean(R.bool.is_tablet) && getSupportFragmentManager().findFragmentById(R.id.slice_grid_fragment) == null) {
            SliceGridFragment frag2 = new SliceGridFragment();
            frag2.setArguments(arguments);

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.replace(R.id.slice_grid_fragment, frag2, null);
            fragmentTransaction.commit();
        }

        // Stored in the inherited moduleId field.
        this.moduleId = this.arguments.getInt("module_id");
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow behaves like back, returning to the previous activity.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The screen is reported here under the name gallery on every resume; shouldTrackScreen
        // returns false for this class.
        Analytics.trackScreen(this, "gallery");
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copies every argument, including the resolved background_color, next to the framework
        // state, so onCreate can read them back from savedInstanceState.
        outState.putAll(arguments);
    }
}
