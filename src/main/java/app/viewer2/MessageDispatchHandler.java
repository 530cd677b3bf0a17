/*
 * A Handler that turns auth and account messages into UI updates on an AbstractMenuActivity. While
 * queued is set, each message is copied into pending instead of handled, and with no activity
 * attached messages are dropped. Otherwise msg.what is matched to an AuthAction. A data failure
 * shows an error dialog and a warning shows a warning dialog, each with the text in msg.obj. Every
 * other action reads msg.obj as a success flag, updates the account views in the settings sheet or
 * tablet account dialog, closes the subscribe dialog after a successful subscription, and
 * refreshes the activity.
 */
package app.viewer2;

import app.support.AuthAction;
import app.ui.AccountFragment;
import app.ui.AccountTabletDialogFragment;
import app.ui.SettingsBottomSheet;
import app.ui.WarningDialogFragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import fensator.library.activities.AbstractMenuActivity;

import java.util.Objects;
import java.util.Vector;

public final class MessageDispatchHandler extends Handler {
    public AbstractMenuActivity activity;
    public final Vector pending;
    public boolean queued;

    public MessageDispatchHandler() {
        Vector<Message> vector = new Vector<Message>();
        this.pending = vector;
        this.activity = null;
    }

    public final void processMessage(Message msg) {
        // While queued, keep a copy of the message for later delivery
        if (queued) {
            // A copy is stored because the looper recycles the original Message once handleMessage
            // returns.
            Message message = new Message();
            message.copyFrom(msg);
            pending.add(message);
            return;
        }
        if (activity == null) {
            return;
        }
        int what = msg.what;
        // Linear search of the enum by code; a code with no match leaves action null, and such a
        // message falls through to the Boolean branch below.
        AuthAction[] actions = AuthAction.values();
        int length = actions.length;
        AuthAction action = null;
        int i = 0;
        while (true) {
            if (i >= length) {
                break;
            }
            AuthAction candidate = actions[i];
            if (candidate.code == what) {
                action = candidate;
                break;
            }
            i++;
        }
        if (action == AuthAction.ACTION_DATA_FAILURE) {
            String message = (String) msg.obj;
            FragmentActivity fragmentActivity = activity;
            Objects.requireNonNull(fragmentActivity);
            AbstractMenuActivity.MessageDialogFragment messageDialogFragment = new AbstractMenuActivity.MessageDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("message", message);
            messageDialogFragment.setArguments(bundle);
            messageDialogFragment.show(fragmentActivity.getSupportFragmentManager(), "ERROR DIALOG");
            return;
        }
        if (action == AuthAction.ACTION_WARNING_MESSAGE) {
            String warningText = (String) msg.obj;
            if (warningText != null) {
                WarningDialogFragment.showWarning(activity, warningText, warningText);
                return;
            }
            return;
        }
        // From here msg.obj must be a Boolean; a null or other object throws on the cast or
        // unboxing.
        boolean isSuccess = (Boolean) msg.obj;
        Fragment fragmentAccount = null;
        AbstractMenuActivity menuActivity = activity;
        FragmentManager fragmentManager = menuActivity.getSupportFragmentManager();
        Fragment settingsFragment = fragmentManager.findFragmentByTag("BOTTOM_SHEETS_SETTINGS_FRAGMENT_TAG");
        Fragment accountFragment = fragmentManager.findFragmentByTag("ACCOUNT_FRAGMENT_TABLET_TAG");
        if (settingsFragment != null || accountFragment != null) {
            // A successful login, registration or logout notifies the top-level fragments, while
            // any other outcome only refreshes the nested account container.
            boolean shouldUpdateAccountState = isSuccess && (action == AuthAction.ACTION_LOGGED || action == AuthAction.ACTION_REGISTERED || action == AuthAction.ACTION_LOGOUT);
            if (shouldUpdateAccountState) {
                if (settingsFragment != null) {
                    ((SettingsBottomSheet) settingsFragment).onAccountChanged();
                }
                if (accountFragment != null) {
                    ((AccountTabletDialogFragment) accountFragment).onAccountChanged();
                }
            } else {
                if (settingsFragment != null) {
                    fragmentAccount = settingsFragment.getChildFragmentManager().findFragmentByTag("ACCOUNT_CONTAINER_FRAGMENT_TAG");
                }
                // When both fragments are present, the tablet dialog's container replaces the
                // settings sheet's, so only that one is updated.
                if (accountFragment != null) {
                    fragmentAccount = accountFragment.getChildFragmentManager().findFragmentByTag("ACCOUNT_CONTAINER_FRAGMENT_TAG");
                }
                if (fragmentAccount != null) {
                    ((AccountFragment) fragmentAccount).updateAccountViews();
                }
            }
        }
        if (isSuccess && action == AuthAction.ACTION_SUBSCRIBED) {
            Fragment subscribeFragment = fragmentManager.findFragmentByTag("SUBSCRIBE_FRAGMENT_TAG");
            if (subscribeFragment != null) {
                ((androidx.fragment.app.DialogFragment) subscribeFragment).dismiss();
            }
        }
        // Runs for every message that reaches this point, failed ones included.
        menuActivity.refreshContent();
    }

    @Override
    public final void handleMessage(Message msg) {
        processMessage(msg);
    }
}
