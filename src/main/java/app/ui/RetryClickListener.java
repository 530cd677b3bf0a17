/*
 * Handles one button of MissingModuleDialogFragment. With code 1 and a ModulesActivity host, it
 * looks up the module's zip version and HQ size by its code. It then makes that module the only
 * item of the LoaderFragment on the pager's first page and passes it through that grid's download
 * check and queue. Every path then dismisses the dialog.
 */
package app.ui;

import android.content.DialogInterface;
import android.database.Cursor;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.content.ContentItem;

import fensator.library.activities.ModulesActivity;
import fensator.library.application.FensaTorApplication;
import fensator.library.exceptions.MissingExternalStorageException;

import java.util.ArrayList;

/**
 * The two buttons of MissingModuleDialogFragment: code 1 downloads the missing module through the
 * module grid of the modules screen (the same queue and checks as the download screen), code 0
 * only closes the dialog.
 */
public final class RetryClickListener implements DialogInterface.OnClickListener {
    public final MissingModuleDialogFragment fragment;
    public final int code;

    public RetryClickListener(MissingModuleDialogFragment fragment, int code) {
        this.fragment = fragment;
        this.code = code;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (code == 1 && fragment.getActivity() instanceof ModulesActivity) {
            ModulesActivity activity = (ModulesActivity) fragment.getActivity();
            // Page 0 of the view pager is found by the tag FragmentPagerAdapter gives its pages,
            // which is built from the pager's view id. With no such page, or a page of another
            // type, no download is attempted.
            Fragment page = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + activity.viewPager.getId() + ":0");
            if (page instanceof LoaderFragment) {
                LoaderFragment grid = (LoaderFragment) page;
                Cursor cursor = FensaTorApplication.getDatabase().rawQuery2("SELECT zip_version, zip_hq_size FROM module WHERE ixrivan_code = ?", new String[]{fragment.moduleCode});
                try {
                    if (cursor.moveToFirst()) {
                        // moduleItems is replaced rather than appended to, so the list handed to
                        // queueDownloads holds only this module.
                        grid.moduleItems = new ArrayList();
                        grid.moduleItems.add(new ContentItem(cursor.getInt(0), fragment.moduleCode));
                        // Downloads are queued only when checkDownloadAllowed returns false for
                        // this size. A module code with no row in the table queues nothing.
                        if (!LoaderFragment.checkDownloadAllowed(grid, cursor.getInt(1))) {
                            grid.queueDownloads(grid.moduleItems);
                        }
                    }
                } catch (MissingExternalStorageException e) {
                    Toast.makeText(activity, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                } finally {
                    // Closing in finally releases the cursor even when the check throws
                    // MissingExternalStorageException.
                    cursor.close();
                }
            }
        }
        // This runs for every code and host, including after a download attempt that failed.
        fragment.dismiss();
    }
}
