package app.database;

import android.database.Cursor;

import androidx.fragment.app.FragmentActivity;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Arrays;

/**
 * Loader that runs a raw query through a {@link DatabaseGateway} and manages the resulting cursor.
 */
public final class GatewayCursorLoader extends h1.b_2 {
   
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
   public void b(final Object c) {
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
   public void d(final String prefix, final FileDescriptor fd, final PrintWriter writer, final String[] args) {
      // Appends the query and its args after the base dump.
      super.d(prefix, fd, writer, args);
      writer.print(prefix);
      writer.print("mRawQuery=");
      writer.println(rawQuery);
      writer.print(prefix);
      writer.print("mArgs=");
      writer.println(Arrays.toString(this.args));
   }

   @Override
   public Object f() {
      Cursor cursor = gateway.rawQuery2(rawQuery, args);
      if (cursor != null) {
         // Ensure the cursor window is filled
         cursor.getCount();
      }
      return cursor;
   }

   @Override
   public void g(final Object c) {
      Cursor cursor1 = (Cursor) c;
      if (cursor1 != null && !cursor1.isClosed()) {
         cursor1.close();
      }
   }

   @Override
   public void h() {
      // Drops the held cursor so that the next i() call starts a new load.
      a();
      Cursor current = this.cursor;
      if (current != null && !current.isClosed()) {
         this.cursor.close();
      }
      this.cursor = null;
   }
   
   @Override
   public void i() {
      // If we currently have a result available, deliver it immediately.
      if (cursor != null) {
         deliverCursor(cursor);
      }
      // Flag f is consumed here and carried into g. A new load starts when f was set or no cursor
      // is held.
      boolean takeContentChanged = f;
      f = false;
      g |= takeContentChanged;

      if (takeContentChanged || cursor == null) {
         a();
         i = new h1.a_2(this);
         e();
      }
   }
   
   @Override
   public void j() {
      a();
   }
   
   public void deliverCursor(final Cursor cursor) {
      // While e is set, the incoming cursor is closed and the held one is kept.
      if (e) {
         // An async query came in while the loader is stopped
         if (cursor != null) {
            cursor.close();
         }
         return;
      }
      Cursor oldCursor = this.cursor;
      this.cursor = cursor;
      // The cursor is passed on only when c is set, but it is stored either way.
      if (c) {
         super.b(cursor);
      }
      
      // The previous cursor is no longer used.
      if (oldCursor != null && oldCursor != cursor && !oldCursor.isClosed()) {
         // The old cursor is closed only after the new one is stored and passed on. The identity
         // check keeps a redelivered cursor open, such as the one passed back from i().
         oldCursor.close();
      }
   }
}
