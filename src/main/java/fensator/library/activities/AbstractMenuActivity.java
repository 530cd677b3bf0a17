/*
 * Base for screens with a toolbar that can switch to a full-screen search overlay, and that bring
 * login and subscription results back to the UI. setContentView binds the toolbar and search
 * views, the menu's search item calls openSearch, and closeSearch or the back key undoes it.
 * Results arrive through onResult or through intent extras read in onCreate, and are posted to
 * messageHandler. onPause detaches the handler and onResumeFragments reattaches it and replays
 * what was held. openItem and openItemDirect check the session's access level for moduleId before
 * showing a structure or the premium prompt.
 */
package fensator.library.activities;

import app.ui.PremiumAlertFragment;
import app.ui.StructureDialogFragment;
import app.ui.SubscriptionHandler;
import app.ui.SuggestionCursorAdapter;
import app.ui.MarkerInterface;

import android.app.Dialog;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.support.ResultCallback2;
import app.support.UserSession;
import app.support.AuthAction;

import app.viewer2.ViewerCallbackHandler;
import app.viewer2.MessageDispatchHandler;
import app.viewer2.SearchTextWatcher;
import app.download.ModuleAsyncTask;

import fensator.library.application.FensaTorApplication;
import fensator.library.providers.AnatomicalSuggestionsProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;


import unnamed.AccessLevel;

import app.analytics.Analytics;

import net.ixrivan.vetanatomy.R;

public abstract class AbstractMenuActivity extends AbstractTrackedActionBarActivity implements ResultCallback2, MarkerInterface {
    public static final int unusedInt = 0;

    /**
     * Set by onCreateOptionsMenu and null until the menu is first created.
     */
    public Menu optionsMenu = null;
    public MenuItem searchMenuItem = null;
    /**
     * Points at the same item as searchMenuItem, so hiding it in openSearch hides the search
     * button.
     */
    public MenuItem toggleMenuItem = null;
    public SearchView searchView = null;
    public RecyclerView suggestionsList = null;
    public View overlayView = null;
    public SuggestionCursorAdapter suggestionsAdapter;
    public Cursor suggestionCursor;
    public ViewerCallbackHandler historyAdapter = null;
    /**
     * Must be assigned by the subclass before openSearch or closeSearch runs, since both call it
     * without a null check.
     */
    public ViewerCallbackHandler viewerCallbacks = null;
    /**
     * Chooses the light or the dark colour set that openSearch applies.
     */
    public boolean lightTheme = true;
    /**
     * Zero means no colour to restore, so closeSearch leaves the toolbar in the colour openSearch
     * gave it.
     */
    public int backgroundColor = 0;
    public final HashMap requestMap = new HashMap();

    /**
     * Creates a new message dispatch handler for this activity.
     */
    public final MessageDispatchHandler messageHandler = new MessageDispatchHandler();

    public final ArrayList results = new ArrayList();

    public CardView toolbarCard = null;
    public CardView searchCard = null;
    public AppCompatEditText searchEditText = null;
    /** Gets set to true after the search view is opened. */
    public boolean searchActive = false;
    public ImageView searchIcon;
    public TextView titleText = null;
    public TextView subtitleText = null;
    /**
     * A single-thread executor, so tasks submitted to it run one at a time in submission order.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    public Future searchFuture;

    public abstract void refreshContent();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        // Only intents carrying the _actionDone extra are handled; the _success and _resultMessage
        // extras are read only inside this branch. The keys are prefixed with this class's simple
        // name, giving for example "AbstractMenuActivity_resultMessage", the key DataActivity
        // writes.
        if(intent != null && intent.hasExtra(AbstractMenuActivity.class.getSimpleName() + "_actionDone")) {
            int action = intent.getIntExtra(AbstractMenuActivity.class.getSimpleName() + "_actionDone", 0);
            // Each extra is removed right after it is read, so later reads of this intent object
            // no longer see it.
            intent.removeExtra(AbstractMenuActivity.class.getSimpleName() + "_actionDone");
            boolean success = intent.getBooleanExtra(AbstractMenuActivity.class.getSimpleName() + "_success", false);
            intent.removeExtra(AbstractMenuActivity.class.getSimpleName() + "_success");
            // The message's what is the action code and its obj is the success flag, boxed as a
            // Boolean; success defaults to false when its extra is absent.
            messageHandler.sendMessage(messageHandler.obtainMessage(action, Boolean.valueOf(success)));

            final String msg = intent.getStringExtra(AbstractMenuActivity.class.getSimpleName() + "_resultMessage");
            intent.removeExtra(AbstractMenuActivity.class.getSimpleName() + "_resultMessage");
            if(msg != null) {
                // Message code 7 carries the result text as its obj.
                messageHandler.sendMessage(messageHandler.obtainMessage(7, msg));
            }
        }
    }

    /**
     * The search views come from the layout (toolbar_search and search_overlay); a layout without
     * them leaves the fields null.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        toolbarCard = findViewById(R.id.toolbar_card);
        searchCard = findViewById(R.id.search_card);
        searchEditText = findViewById(R.id.search_edit_text);
        searchIcon = findViewById(R.id.search_clear);
        titleText = findViewById(R.id.toolbar_title);
        subtitleText = findViewById(R.id.toolbar_subtitle);
        overlayView = findViewById(R.id.search_overlay);
        suggestionsList = findViewById(R.id.search_suggestions);
        if (suggestionsList != null) {
            // A vertical, non-reversed list, so suggestions read top to bottom.
            suggestionsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        }
        if (searchEditText != null) {
            // Typing in the search field reaches the SearchTextWatcher, which is given this
            // activity and 0.
            searchEditText.addTextChangedListener(new SearchTextWatcher(this, 0));
        }
        if (searchIcon != null) {
            searchIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the text with setText also fires the text watcher added above, the
                    // same as deleting by hand.
                    searchEditText.setText(null);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        optionsMenu = menu;
        // The search item opens the overlay and is hidden while it shows.
        searchMenuItem = menu.findItem(R.id.menu_search);
        // The two fields alias one item; toggleMenuItem is the one openSearch and closeSearch show
        // and hide.
        toggleMenuItem = searchMenuItem;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true consumes the tap so the superclass does not handle it as well.
        if (item.getItemId() == R.id.menu_search) {
            openSearch();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResult(AuthAction action, boolean success) {
        // onResult may be called from any thread; runOnUiThread posts the ResultRunnable to the UI
        // thread, or runs it at once if already there.
        runOnUiThread(new ResultRunnable(this, action, success));
    }

    public void hideKeyboard() {
        final InputMethodManager imm = (InputMethodManager)(this.getSystemService(INPUT_METHOD_SERVICE));
        // Uses searchEditText's window token, so searchEditText must be bound before this is
        // called.
        imm.hideSoftInputFromWindow(this.searchEditText.getWindowToken(), 0);
    }

    /**
     * Undoes openSearch. toggleMenuItem, the title views, the cards, suggestionsList,
     * viewerCallbacks and overlayView must all be set before this is called.
     */
    public final void closeSearch() {
        searchActive = false;
        toggleMenuItem.setVisible(true);

        titleText.setVisibility(View.VISIBLE);
        subtitleText.setVisibility(View.VISIBLE);

        this.toolbarCard.setVisibility(View.VISIBLE);
        this.searchCard.setVisibility(View.GONE);

        // Focus is taken off the edit text before its text is cleared, so the field does not stay
        // focused behind the hidden card.
        this.getWindow().getDecorView().clearFocus();

        searchEditText.setText(null);

        this.suggestionsList.setVisibility(View.GONE);
        this.viewerCallbacks.setFullscreenMode(View.GONE);
        this.overlayView.setVisibility(View.GONE);
        // openSearch always repaints the toolbar, so without a stored backgroundColor the search
        // colour stays after closing.
        if(backgroundColor != 0) {
            toolbar.setBackgroundColor(backgroundColor);
        }

        // The keyboard is hidden last, after the views it was attached to are already gone.
        hideKeyboard();
    }

    public final void openItem(final int taxonId, final int taId, final int structId) {
        // Levels 1 and 2 let the user open a structure; any other level leads to the premium
        // prompt. moduleId comes from the superclass.
        int accessLevel = AccessLevel.fromValue(UserSession.resolveAction(UserSession.getCurrent(), moduleId));
        if (accessLevel == 1 || accessLevel == 2) {
            final String identifier = "10.37019/" + "vet-Anatomy/";
            final String format = "search_platform_regular";
            // The ModuleAsyncTask starts with the fixed identifier and format strings before
            // taxonId is checked, so it also runs when the taxon is -1.
            new ModuleAsyncTask(1).execute(identifier, format);
            final boolean isTablet;
            // A taxonId of -1 is shown as a server connection error instead of opening anything.
            if (taxonId == -1) {
                Toast.makeText(FensaTorApplication.instance, getString(R.string.error_connecting_to_server), Toast.LENGTH_SHORT).show();
            } else {
                // Only a ViewerActivity on a wide screen opens the structure inline; every other
                // case opens the structure dialog.
                if(this instanceof ViewerActivity) {
                    isTablet = isTablet();
                    if(isTablet) {
                        ((ViewerActivity)(AbstractMenuActivity.this)).openStructure(taxonId, taId, structId);
                    } else {
                        StructureDialogFragment.show(this, taxonId, taId, structId, moduleId);
                    }
                } else {
                    // SHOW DIALOG
                    StructureDialogFragment.show(this, taxonId, taId, structId, moduleId);
                }
            }
        } else {
            PremiumAlertFragment.showIfNeeded(this, getSupportFragmentManager(), null, "premium label selection");
        }
    }

    private boolean isTablet() {
        // Wide means wider than 800 dp: at density 1.5 the cut-off is 1200 px, so 1280 px counts
        // and 1080 px does not. Without a window manager or display the answer is false.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if(getWindowManager() != null && getWindowManager().getDefaultDisplay() != null) {
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            return displayMetrics.widthPixels > 800 * displayMetrics.density;
        }
        return false;
    }

    /**
     * Runs the same access and taxon checks as openItem but always uses the dialog, whatever the
     * screen width.
     */
    public final void openItemDirect(final int taxonId, final int taId, final int structId) {
        int accessLevel = AccessLevel.fromValue(UserSession.resolveAction(UserSession.getCurrent(), moduleId));
        if (accessLevel == 1 || accessLevel == 2) {
            final String identifier = "10.37019/" + "vet-Anatomy/";
            final String format = "search_platform_regular";
            new ModuleAsyncTask(1).execute(identifier, format);
            if (taxonId != -1) {
                StructureDialogFragment.show(this, taxonId, taId, structId, moduleId);
            } else {
                Toast.makeText(FensaTorApplication.instance, getString(R.string.error_connecting_to_server), Toast.LENGTH_SHORT).show();
            }
        } else {
            PremiumAlertFragment.showIfNeeded(this, getSupportFragmentManager(), null, "premium label selection");
        }
    }

    /**
     * Shows the search card, suggestions and overlay in dark or light colours, depending on
     * lightTheme. It needs the same views as closeSearch.
     */
    public final void openSearch() {
        searchActive = true;
        // Hiding the search item stops it from being tapped again while the overlay is open.
        this.toggleMenuItem.setVisible(false);

        titleText.setVisibility(View.GONE);
        subtitleText.setVisibility(View.GONE);

        this.toolbarCard.setVisibility(View.GONE);
        this.viewerCallbacks.setFullscreenMode(View.VISIBLE);
        this.searchCard.setVisibility(View.VISIBLE);
        // The edit text takes focus before the keyboard toggle at the end, so typed keys go to the
        // search field.
        this.searchEditText.requestFocus();
        this.suggestionsList.setVisibility(View.VISIBLE);
        this.overlayView.setVisibility(View.VISIBLE);
        // The light and dark branches set the same properties and differ only in colours.
        if(lightTheme) {
            overlayView.setBackgroundColor(getResources().getColor(R.color.grey_100_separator));
            suggestionsList.setBackgroundColor(getResources().getColor(R.color.white));
            searchEditText.setBackgroundColor(getResources().getColor(R.color.grey_100));
            searchEditText.setHintTextColor(getResources().getColor(R.color.light_grey_500));
            searchEditText.setTextColor(getResources().getColor(R.color.light_grey_700));

            Drawable searchIcon = AppCompatResources.getDrawable(this, R.drawable.ic_search);
            searchIcon.setColorFilter(getResources().getColor(R.color.light_grey_700), PorterDuff.Mode.SRC_ATOP);
            final Drawable rightIcon;
            // Both the search icon and the ic_empty drawable are set at their intrinsic size; the
            // padding of 32 is in pixels, not dp.
            rightIcon = AppCompatResources.getDrawable(this, R.drawable.ic_empty);
            searchEditText.setCompoundDrawablesWithIntrinsicBounds(searchIcon, null, rightIcon, null);
            searchEditText.setCompoundDrawablePadding(32);
            // The toolbar colour is overwritten here, and closeSearch restores it only when
            // backgroundColor is non-zero.
            toolbar.setBackgroundColor(getResources().getColor(R.color.white));
            this.searchIcon.setColorFilter(getResources().getColor(R.color.light_grey_700));
        } else {
            overlayView.setBackgroundColor(getResources().getColor(R.color.black));
            suggestionsList.setBackgroundColor(getResources().getColor(R.color.dark_grey_700));
            searchEditText.setBackgroundColor(getResources().getColor(R.color.dark_grey_500));
            searchEditText.setHintTextColor(getResources().getColor(R.color.dark_grey_200));
            searchEditText.setTextColor(getResources().getColor(R.color.white));

            Drawable searchIcon = AppCompatResources.getDrawable(this, R.drawable.ic_search);
            searchIcon.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            final Drawable rightIcon;
            rightIcon = AppCompatResources.getDrawable(this, R.drawable.ic_empty);
            searchEditText.setCompoundDrawablesWithIntrinsicBounds(searchIcon, null, rightIcon, null);
            searchEditText.setCompoundDrawablePadding(32);
            toolbar.setBackgroundColor(getResources().getColor(R.color.dark_grey_700));
            this.searchIcon.setColorFilter(getResources().getColor(R.color.white));
        }
        // The input method service is fetched from the application context rather than the
        // activity.
        InputMethodManager imm = (InputMethodManager) getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
        // This toggles the keyboard, so it hides the keyboard if it is already showing.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    @Override
    public void onBackPressed() {
        try {
            // An expanded action view is collapsed first. If the overlay is open, back only closes
            // it and goes no further.
            if(searchMenuItem != null && searchMenuItem.isActionViewExpanded()) {
                searchMenuItem.collapseActionView();
            }
            if(searchActive) {
                closeSearch();
                return;
            }
        } catch (Exception e) {
            // Any exception while closing is logged with the screen name, and the back press falls
            // through to the default handling.
            Analytics.logError(e, "Error while trying to close search view", false, getScreenName(), -1);
        }
        super.onBackPressed();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if(this.searchView != null) {
            // Clears any query left in the SearchView; passing false means no search is submitted.
            this.searchView.setQuery("", false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the handler as queued and drops its activity; onResumeFragments reverses both and
        // replays what is pending.
        this.messageHandler.queued = true;
        this.messageHandler.activity = null;
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();

        // Hand the current module to the search suggestions provider
        ContentProviderClient client = FensaTorApplication.instance.getContentResolver()
                .acquireContentProviderClient("net.ixrivan.vetanatomy.GooglePlayAnatomicalSuggestionsProvider");
        ((AnatomicalSuggestionsProvider) client.getLocalContentProvider()).speciesId = moduleId;
        // Both branches release the client, so the release always follows the assignment.
        if (Build.VERSION.SDK_INT >= 24) {
            client.release();
        } else {
            client.release();
        }

        // The activity is reattached before the queued flag is cleared and the pending messages
        // are resent.
        messageHandler.activity = this;
        this.messageHandler.queued = false;
        while(!this.messageHandler.pending.isEmpty()) {
            // Messages are taken from index 0, so they are resent in the order they were stored.
            Message pendingMessage = (Message)(messageHandler.pending.elementAt(0));
            this.messageHandler.pending.removeElementAt(0);
            this.messageHandler.sendMessage(pendingMessage);
        }
    }

    /**
     * Shows the "message" argument as the dialog title with a single OK button; the fragment must
     * be created with that argument set.
     */
    public static class MessageDialogFragment extends AppCompatDialogFragment {
        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            final String message = getArguments().getString("message");
            SubscriptionHandler builder = new SubscriptionHandler(getActivity());
            // The text goes in the title, and the dialog has no separate body message.
            builder.setTitle(message);
            builder.setCancelable(true);
            builder.setNegativeButton(android.R.string.ok, new DismissClickListener());
            Dialog dialog = builder.createDialog();
            dialog.show();
            return dialog;
        }
    }
}
