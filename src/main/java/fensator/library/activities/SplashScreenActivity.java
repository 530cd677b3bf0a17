/*
 * Splash activity that shows a progress dialog while the application runs its startup work, then
 * leaves for the next screen. onCreate shows a ProgressFragment, starts the work through
 * FensaTorApplication.runWithCallback with a SplashDownloadCallback, and records the launch URI.
 * The fragment updates its bar from ResultIds and may stop to ask about downloading off Wi-Fi. In
 * proceedToNextScreen it opens either the viewer for a module named in the URI or the modules
 * list. If the fragment is not attached and resumed at that point, the move waits for its next
 * onResume.
 */
package fensator.library.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import app.module.db.ModuleDatabase;

import fensator.library.application.FensaTorApplication;

import net.ixrivan.vetanatomy.R;

import app.support.BundleFactory;
import app.support.ModuleFiles;

import app.ui.ProgressDialogFragment;

import app.viewer2.ResultIds;

/**
 * Splash screen activity.
 */
public class SplashScreenActivity extends AbstractActivity {
    /**
     * Static, so it outlives the activity instance; it is replaced in each onCreate and read when
     * leaving the splash.
     */
    static public Uri launchUri = null;

    /**
     * Shows the progress of the initial data download and then opens the next screen.
     */
    static public class ProgressFragment extends ProgressDialogFragment {
        public boolean canStart = true;
        /**
         * Set while the Wi-Fi question is showing, so updateViews can show it again after the
         * views are rebuilt; downloadSize keeps the size for that message.
         */
        public boolean warningShown = false;
        public Long downloadSize = null;
        /**
         * True between onResume and onPause; proceedToNextScreen navigates only while it is set.
         */
        public boolean isResumed = false;
        /**
         * Latest progress report; reset to an empty one whenever the views are shown again.
         */
        public ResultIds progressState = new ResultIds(0, null, null);

        public ProgressFragment() {
            super();
        }

        /**
         * When the fragment is attached and resumed, marks the splash done, updates the launch
         * counter and starts the next screen; otherwise it sets reportVisible so onResume calls it
         * again.
         */
        public final void proceedToNextScreen() {
            Activity act = this.getActivity();

            if (act != null && isResumed) {
                FensaTorApplication.splashCompleted = true;

                SharedPreferences preferences = FensaTorApplication.getPreferences();
                int nbOfLunch = preferences.getInt("nbOfLaunchRate", 1);
                // Milliseconds now; the division below turns them into seconds since the epoch.
                long time = Long.parseLong(String.valueOf(System.currentTimeMillis()));

                time /= 1000;

                // A stored time of 0 means no first-launch time yet, so the time is stored and the
                // count reset to 1; later launches add 1, so the second launch stores 2.
                if (preferences.getLong("lastPopUpRate", 0) == 0) {
                    Editor editor = preferences.edit();
                    editor.putLong("lastPopUpRate", time);
                    editor.putInt("nbOfLaunchRate", 1);
                    editor.commit();
                } else {
                    Editor editor = preferences.edit();
                    editor.putInt("nbOfLaunchRate", nbOfLunch + 1);
                    editor.commit();
                }

                String modCode = null;
                if (launchUri != null)
                    modCode = launchUri.getQueryParameter("mic");

                // Deep link: mic gives the module code, afi the starting slice index and is a
                // structure to filter by; afi defaults to 1, and is defaults to -1, meaning no
                // filter.
                if (modCode != null && launchUri != null) {
                    int startIndex = 1;
                    boolean validParams = true;
                    if (launchUri.getQueryParameter("afi") != null) {
                        try {
                            startIndex = Integer.parseInt(launchUri.getQueryParameter("afi"));
                        } catch (NumberFormatException e) {
                            // A non-numeric value invalidates the link instead of falling back to
                            // the default.
                            validParams = false;
                        }
                    }

                    int filteredStructure = -1;
                    if (launchUri.getQueryParameter("is") != null) {
                        try {
                            filteredStructure = Integer.parseInt(launchUri.getQueryParameter("is"));
                        } catch (NumberFormatException e) {
                            validParams = false;
                        }
                    }

                    Integer modId = ModuleDatabase.getModuleId(FensaTorApplication.getDatabase(), modCode);

                    // An unknown module code or an invalid number falls through to the normal modules screen.
                    if (modId != null && validParams) {
                        Bundle args = BundleFactory.createRangeArgsFromDb(modId, modCode);
                        args.putInt("slice_index", startIndex);

                        if (filteredStructure != -1) {
                            args.putInt("filtered_structure_id", filteredStructure);
                        }

                        Intent intent = new Intent(this.getActivity(), ViewerActivity.class);
                        intent.putExtras(args);
                        this.startActivity(intent);
                        // Cleared so a later onResume does not navigate a second time.
                        reportVisible = false;

                        this.dismiss();
                        act.finish();
                        return;
                    }
                }

                // Default route. The app-link taxon and TA ids are forwarded only when both are
                // positive; an absent extra reads as 0.
                Intent intent = new Intent(act, ModulesActivity.class);
                Intent activityIntent = act.getIntent();

                if (activityIntent != null) {
                    int taxonId = activityIntent.getIntExtra("APP_LINK_TAXON_ID", 0);
                    int taId = activityIntent.getIntExtra("APP_LINK_TA_ID", 0);

                    if (taxonId > 0 && taId > 0) {
                        intent.putExtra("APP_LINK_TAXON_ID", taxonId);
                        intent.putExtra("APP_LINK_TA_ID", taId);
                    }
                }

                this.startActivity(intent);
                reportVisible = false;

                this.dismiss();
                act.finish();
            } else {
                this.reportVisible = true;
            }
        }

        /**
         * Handles two kinds of report. With both startTime and endTime present, they are byte
         * counts done and total: 25 MB of 100 MB gives 100 / (100 / 25) = 25, with a label of both
         * sizes. Otherwise moduleId, when present, is the percentage itself, with no label. A
         * startTime of 0 yields 0, since the ratio is infinite.
         */
        public final void updateProgress(ResultIds progressState) {
            int progress = 0;
            String progressLabel = null;
            this.progressState = progressState;


            if (this.progressState.startTime != null && this.progressState.endTime != null) {
                progress = (int) (100f / ((double) this.progressState.endTime / (double) this.progressState.startTime));
                progressLabel = Formatter.formatFileSize(FensaTorApplication.instance, this.progressState.startTime) + " / " + Formatter.formatFileSize(FensaTorApplication.instance, this.progressState.endTime);
            } else if (progressState.moduleId != null) {
                progress = progressState.moduleId;
            }

            setProgress(progressLabel, progress);
        }

        /**
         * Cleared first, so a transition requested from here on is deferred.
         */
        @Override
        public final void onPause() {
            this.isResumed = false;
            super.onPause();
        }

        @Override
        public final void onResume() {
            super.onResume();
            this.isResumed = true;

            // Runs a transition that was requested while the fragment was not resumed.
            if (reportVisible) {
                proceedToNextScreen();
            }

        }

        /**
         * Rebuilds the base views, then rewires the buttons: cancel quits, ok resumes, and the
         * report area gets a SplashStartClickListener. A pending Wi-Fi question is shown again so
         * it survives the rebuild; nothing is wired while progressLayout is null.
         */
        @Override
        public final void updateViews(boolean isVisible) {
            if (isVisible) {
                progressState = new ResultIds(0, null, null);
            }

            super.updateViews(isVisible);

            if (this.progressLayout != null) {
                this.cancelButton.setText(R.string.quit);
                this.cancelButton.setOnClickListener(new QuitClickListener(this));
                this.okButton.setText(R.string.resume);
                this.okButton.setOnClickListener(new ResumeClickListener(this));

                this.reportLayout.setOnClickListener(new SplashStartClickListener(this));

                if (this.warningShown) {
                    this.showWifiWarning(this.downloadSize);
                }
            }
        }

        /**
         * Asks user whether to proceed with download
         *
         * @param dataSize size of the download, or null if unknown
         */
        public final void showWifiWarning(Long dataSize) {
            this.warningShown = true;
            this.canStart = false;
            this.downloadSize = dataSize;
            this.progressLayout.setVisibility(View.GONE);
            this.buttonLayout.setVisibility(View.VISIBLE);
            this.cancelButton.setVisibility(View.VISIBLE);
            this.okButton.setVisibility(View.VISIBLE);
            this.okButton.setText(R.string.continue_anyway);

            String message;
            if (this.downloadSize == null) {
                message = getString(R.string.confirm_download_not_wifi);
            } else {
                message = String.format(getString(R.string.confirm_download_not_wifi_with_size),
                        Formatter.formatFileSize(FensaTorApplication.instance, this.downloadSize));
            }
            this.statusText.setText(message);
            this.statusText.setGravity(Gravity.CENTER);
        }
    }

    public SplashScreenActivity() {
        super();
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_splashscreen);
        // Keeps the screen on while the splash runs.
        this.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The module cache is emptied on each splash creation.
        ModuleFiles.moduleCache.clear();

        ProgressFragment progressFragment = null;
        final String splashscreenProgressFragmentTag = "splashscreen_progress_fragment_tag";
        // After recreation the fragment is restored under its tag, so no second fragment and no
        // second runWithCallback start.
        if (getSupportFragmentManager().findFragmentByTag(splashscreenProgressFragmentTag) == null) {
            progressFragment = new ProgressFragment();
            progressFragment.show(this.getSupportFragmentManager(), splashscreenProgressFragmentTag);
            progressFragment.warningShown = false;
            progressFragment.updateViews(true);
            FensaTorApplication.runWithCallback(new SplashDownloadCallback(progressFragment));
        }

        Intent intent = getIntent();

        if (intent != null) {
            // getData is null when the app was not opened through a URI, which disables the
            // deep-link route.
            launchUri = intent.getData();
        }
    }

    /**
     * Each layout set here gets its toolbar_action_bar installed as the support action bar.
     */
    @Override
    public final void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        final Toolbar toolbar = this.findViewById(R.id.toolbar_action_bar);
        this.setSupportActionBar(toolbar);
    }
}
