/*
 * Acts as one click listener for several dialogs and lists. It picks the behaviour by kind and
 * casts target to the type that kind expects, so a mismatched pair throws ClassCastException. Most
 * kinds dismiss a dialog, kind 6 also marks patch notes seen, and kind 4 opens the subscription
 * screen. Kinds 1 and 5 read a Bundle from the clicked view's tag and run a task 100 ms later.
 */
package app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import app.tasks.DelayedClickRunnable;

import fensator.library.application.FensaTorApplication;

public final class ClickDispatcher implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickDispatcher(final Object target, final int kind) {

        super();
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(final View view) {

        switch (this.kind) {
            case 7: {
                ((WarningDialogFragment)this.target).dismiss();
                return;
            }
            case 1: {
                final BookmarksFragment bookmarks = (BookmarksFragment)this.target;
                // The bookmark opens only when neither autoRefresh nor hasLoaded is set; otherwise
                // the click is dropped.
                if (!bookmarks.autoRefresh && !bookmarks.hasLoaded) {
                    final Bundle bundle = (Bundle)view.getTag();
                    // The view's tag must hold a Bundle. The Handler posts to the current thread's
                    // Looper, so the open runs after this click has returned.
                    new Handler().postDelayed(new BookmarkOpenRunnable(this, bundle), 100L);
                }
                return;
            }
            case 5: {
                final Bundle bundle = (Bundle)view.getTag();
                // Works the same way as kind 1 but without the bookmark checks:
                // DelayedClickRunnable gets code 12, this dispatcher and the tag's Bundle.
                new Handler().postDelayed(new DelayedClickRunnable(12, this, bundle), 100L);
                return;
            }
            case 2: {
                final SettingsBottomSheet sheet = (SettingsBottomSheet)this.target;
                // dismiss() tries the sheet's hide animation first and closes it directly otherwise.
                sheet.dismiss();
                return;
            }
            case 0: {
                ((AboutDialogFragment)this.target).dismiss();
                return;
            }
            case 6: {
                // Patch notes are marked seen before dismiss() is called.
                FensaTorApplication.markPatchNotesSeen();
                ((PatchNoteFragment)this.target).dismiss();
                return;
            }
            case 3: {
                ((PatchNoteFragment)this.target).dismiss();
                return;
            }
            case 4: {
                SubscribePresentationFragment.show(((GalleryAdapter)this.target).activity);
                return;
            }
            // Any kind not listed above, negatives included, is cast to BrowserLauncher.
            default: {
                ((BrowserLauncher)this.target).dismiss();
            }
        }
    }
}
