/*
 * Holds the four views of a message_item row, found once when the holder is created.
 * ContentAdapter's message mode fills the date, title, body and type pill.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import net.ixrivan.vetanatomy.R;

public final class MessageViewHolder extends RecyclerView.ViewHolder {
  /**
   * The type pill: its background drawable, text colour and text are set on every bind.
   */
  public final AppCompatTextView typeView;
  public final TextView dateView;
  public final TextView titleView;
  public final TextView messageView;

  public MessageViewHolder(View view) {
    super(view);
    this.typeView = (AppCompatTextView)view.findViewById(R.id.text_message_type);
    this.dateView = (TextView)view.findViewById(R.id.text_message_date);
    this.titleView = (TextView)view.findViewById(R.id.text_message_title);
    this.messageView = (TextView)view.findViewById(R.id.text_message_message);
  }
}
