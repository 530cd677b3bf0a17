package app.database;

import android.database.Cursor;

import androidx.fragment.app.FragmentActivity;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Arrays;

/**
 * Loader that runs a raw query through a {@link DatabaseGateway} and manages the resulting cursor.
 */
public final class GatewayCursorLoader extends androidx.loader.content.AsyncTaskLoader {
   
   public DatabaseGateway gateway = null;
   public String rawQuery = null;
   public String[] args = null;
   
   public Cursor cursor = null;
   
   /**
    * @param _fragmentActivity : activity owning the loader
    * @param _gateway : DatabaseGateway
    * @param _rawQuery : query to run
    * @param _args : query arguments
    */
   public GatewayCursorLoader(final FragmentActivity _fragmentActivity, final DatabaseGateway _gateway, final String _rawQuery, final String[] _args) {
      super(_fragmentActivity);
      gateway = _gateway;
      rawQuery = _rawQuery;
      args = _args;
   }
   
   /**
    * Delivers a loaded cursor.
    * @param c : Cursor
    */
   @Override
   public void deliverResult(final Object c) {
      deliverCursor((Cursor) c);
   }
   
   /**
    * Print the Loader's state into the given stream.
    *
    * @param prefix An optional prefix to add to each line of output.
    * @param fd     The raw file descriptor that the dump is being sent to.
    * @param writer A PrintWriter to which you can dump your state.
    * @param args   Additional arguments to the dump request.
    */
   @Override
   public void dump(final String prefix, final FileDescriptor fd, final PrintWriter writer, final String[] args) {
      // Appends the query and its args after the base dump.
      super.dump(prefix, fd, writer, args);
      writer.print(prefix);
      writer.print("mRawQuery=");
      writer.println(rawQuery);
      writer.print(prefix);
      writer.print("mArgs=");
      writer.println(Arrays.toString(this.args));
   }

   @Override
   public Object loadInBackground() {
      Cursor cursor = gateway.rawQuery2(rawQuery, args);
      if (cursor != null) {
         // Ensure the cursor window is filled
         cursor.getCount();
      }
      return cursor;
   }

   @Override
   public void onCanceled(final Object c) {
      Cursor cursor1 = (Cursor) c;
      if (cursor1 != null && !cursor1.isClosed()) {
         cursor1.close();
      }
   }

   @Override
   public void onReset() {
      // Drops the held cursor so that the next onStartLoading() call starts a new load.
      cancelLoad();
      Cursor current = this.cursor;
      if (current != null && !current.isClosed()) {
         this.cursor.close();
      }
      this.cursor = null;
   }
   
   @Override
   public void onStartLoading() {
      // If we currently have a result available, deliver it immediately.
      if (cursor != null) {
         deliverCursor(cursor);
      }
      // A new load starts when the content changed or no cursor is held.
      boolean takeContentChanged = takeContentChanged();

      if (takeContentChanged || cursor == null) {
         forceLoad();
      }
   }
   
   @Override
   public void onStopLoading() {
      cancelLoad();
   }
   
   public void deliverCursor(final Cursor cursor) {
      // While the loader is reset, the incoming cursor is closed and the held one is kept.
      if (isReset()) {
         // An async query came in while the loader is stopped
         if (cursor != null) {
            cursor.close();
         }
         return;
      }
      Cursor oldCursor = this.cursor;
      this.cursor = cursor;
      // The cursor is passed on only when the loader is started, but it is stored either way.
      if (isStarted()) {
         super.deliverResult(cursor);
      }
      
      // The previous cursor is no longer used.
      if (oldCursor != null && oldCursor != cursor && !oldCursor.isClosed()) {
         // The old cursor is closed only after the new one is stored and passed on. The identity
         // check keeps a redelivered cursor open, such as the one passed back from onStartLoading().
         oldCursor.close();
      }
   }
}
