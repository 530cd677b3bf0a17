package fensator.library.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import app.support.UserSession;

import fensator.library.application.FensaTorApplication;

import net.ixrivan.vetanatomy.R;

import unnamed.AccessLevel;

import app.database.DatabaseGateway;

import app.anatomy.core.ModuleLookup;

import app.common.SuggestionStatus;

/**
 * This class implements a content provider for anatomical suggestions.
 * 
 */
public abstract class AnatomicalSuggestionsProvider extends ContentProvider {

    /**
     * Placeholder for the first two columns of the message rows built in query.
     */
    public final static int DEFAULT_CODE;

    static {
        DEFAULT_CODE = 0;
    }

    /**
     * Null means no species is selected, so the search depends on the user status alone.
     */
    public Integer speciesId = null;

    @Override
    public final boolean onCreate() {
        // There is nothing to set up, and returning true reports the provider as loaded.
        return true;
    }

    @Override
    public final Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs,
                              final String sortOrder) {
        // First we try to fetch suggestions from the DB with the queried string.
        final Cursor results;

        // A null or empty argument array, or an empty first argument, skips every lookup and
        // yields a cursor with zero rows.
        if (selectionArgs != null && selectionArgs.length > 0 && selectionArgs[0].length() > 0) {

            // The original text use for querying results using cursor.
            final String queryString = selectionArgs[0];

            final UserSession session = UserSession.getCurrent();

            // Collecting current status of user.
            final int status = UserSession.computeAction(session);

            // Because suggestions can be used also without specie selection.
            if (speciesId == null) {

                // Searching all anatomy only for user status 3.
                if (status == 3) {
                    final DatabaseGateway database = FensaTorApplication.getDatabase();
                    results = ModuleLookup.searchAnatomy(FensaTorApplication.getAnatomyLangId(),
                            FensaTorApplication.getDbLangId(),
                            database,
                            queryString);

                } else {
                    // Any other status gets the not-allowed row below.
                    results = null;
                }

            } else {
                // Search if user has access to the species.

                final int accessLevel = UserSession.resolveAction(session, speciesId);
                final int accessState = AccessLevel.getAccessState(accessLevel);

                // Only access states 1 and 2 may search. Every other state gets the not-allowed
                // row.
                switch (accessState) {
                case 1:
                    // Fall through
                case 2:
                    // searching
                    final DatabaseGateway database = FensaTorApplication.getDatabase();
                    results = ModuleLookup.searchStructures(FensaTorApplication.getAnatomyLangId(),
                            speciesId,
                            database,
                            queryString);
                    break;
                default:
                    // no access: returning nothing
                    results = null;
                    break;
                }
            }

            // Informing the user that the request is not allowed.
            if (results == null) {
                // Each row must hold exactly as many values as ModuleLookup.getSearchColumns(), or
                // MatrixCursor.addRow throws.
                final MatrixCursor notAllowedCursor = new MatrixCursor(
                        ModuleLookup.getSearchColumns(),
                        1);
                final Object[] userNotAllowedRow = { DEFAULT_CODE,
                        DEFAULT_CODE,
                        FensaTorApplication.instance.getString(R.string.non_premium_label),
                        null,
                        SuggestionStatus.NOT_ALLOWED,
                        null,
                        null,
                        null,
                        null,
                        null,
                };
                notAllowedCursor.addRow(userNotAllowedRow);
                return notAllowedCursor;
            } else {

                // Adding an entry to the cursor in order to display a message to the user when it
                // has not newly found data with the request.
                if (results.getCount() < 1) {
                    // The empty database cursor is replaced rather than returned, so it has to be
                    // closed here.
                    results.close();
                    final MatrixCursor noResultsCursor = new MatrixCursor(ModuleLookup.getSearchColumns(),
                            1);

                    final Object[] noResultsRow = { DEFAULT_CODE,
                            DEFAULT_CODE,
                            FensaTorApplication.instance.getString(R.string.no_results),
                            null,
                            SuggestionStatus.NOTHING_FOUND,
                            null,
                            null,
                            null,
                            null,
                            null,
                    };
                    noResultsCursor.addRow(noResultsRow);
                    return noResultsCursor;
                }
            }
        } else {
            // User search input is empty, return an empty cursor.
            results = new MatrixCursor(ModuleLookup.getSearchColumns(), 0);
        }

        return results;
    }

    @Override
    public final Uri insert(final Uri uri, final ContentValues values) {
        // The provider is read-only. Writes are ignored and report that nothing changed.
        return null;
    }

    @Override
    public final int update(final Uri uri, final ContentValues values, final String selection,
            final String[] selectionArgs) {
        return 0;
    }

    @Override
    public final int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        return 0;
    }

    @Override
    public final String getType(final Uri uri) {
        return null;
    }

}
