/*
 * Dialog with a list and a cancel button whose mode comes from the "warning_message" argument.
 * Without that argument it uses a ModuleListAdapter over a patch-notes list that is always empty,
 * calls dismiss, and marks patch notes seen when the view is destroyed or the dialog dismissed.
 * With the argument, the JSON string becomes a message-mode ContentAdapter and each listed message
 * is recorded as seen. The cancel button's ClickDispatcher receives code 6 or 3 to match the mode.
 */
package app.ui;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fensator.library.application.FensaTorApplication;

import java.util.ArrayList;
import java.util.HashMap;

import net.ixrivan.vetanatomy.R;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Dialog listing patch notes; either closing path marks them as seen. With the argument
 * "warning_message" (WarningMessageCallback) it lists those in-app messages instead.
 */
public class PatchNoteFragment extends DialogFragment {
  public static final int DEFAULT_STYLE = 0;

  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setRetainInstance(true);
  }

  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    if (this.getDialog() != null && this.getDialog().getWindow() != null) {
      // A transparent background lets the layout's own shape show. The title feature is
      // dropped before the content is set.
      this.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    }

    String messages = this.getArguments() == null ? null : this.getArguments().getString("warning_message");
    ArrayList patchNotes = new ArrayList();
    // patchNotes is always empty here, so dismiss runs exactly when no message argument was given.
    // The view is still inflated and returned.
    if (patchNotes.size() <= 0 && messages == null) {
      this.dismiss();
    }

    LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext(), LinearLayoutManager.VERTICAL, false);
    View view = inflater.inflate(R.layout.patch_note_alert_fragment, container, false);
    RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_module);
    recyclerView.setLayoutManager(layoutManager);
    FragmentActivity activity = this.getActivity();
    ModuleListAdapter adapter = new ModuleListAdapter(activity, patchNotes);
    // A ModuleListAdapter is created in both cases, but it is attached only in patch-note mode.
    recyclerView.setAdapter(messages == null ? adapter : messagesAdapter(activity, messages));
    Button cancelButton = (Button) view.findViewById(R.id.button_cancel);
    ClickDispatcher cancelListener = new ClickDispatcher(this, messages == null ? 6 : 3);
    cancelButton.setOnClickListener(cancelListener);
    return view;
  }

  /**
   * The list of the in-app messages, which are marked seen (pref messagesSeen, sent with the next
   * fetch) once listed.
   */
  private static ContentAdapter messagesAdapter(FragmentActivity activity, String messages) {
    // Starting with an empty array means unparsable text gives an empty list. If an item lacks
    // "id", the parsed list is still shown but no seen times are recorded.
    JSONArray list = new JSONArray();
    try {
      list = new JSONArray(messages);
      HashMap seen = new HashMap();
      for (int i = 0; i < list.length(); i++) {
        // Maps each message id to the current epoch seconds. A repeated id keeps only its last
        // entry.
        seen.put(list.getJSONObject(i).getString("id"), System.currentTimeMillis() / 1000L);
      }
      FensaTorApplication.updateMessagesSeen(seen);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return new ContentAdapter(activity, list);
  }

  public final void onDestroyView() {
    // This and onDismiss can both run for one showing, so markPatchNotesSeen may be called twice.
    if (this.showsPatchNotes()) {
      FensaTorApplication.markPatchNotesSeen();
    }
    if (this.getDialog() != null && this.getRetainInstance()) {
      // Clearing the dismiss message of a retained instance stops the dialog from sending it when
      // the view is torn down.
      this.getDialog().setDismissMessage(null);
    }

    super.onDestroyView();
  }

  public final void onDismiss(DialogInterface dialog) {
    if (this.showsPatchNotes()) {
      FensaTorApplication.markPatchNotesSeen();
    }
    super.onDismiss(dialog);
  }

  private boolean showsPatchNotes() {
    // The same test that onCreateView uses: patch-note mode when there are no arguments or no
    // message string.
    return this.getArguments() == null || this.getArguments().getString("warning_message") == null;
  }
}
