/*
 * One RecyclerView adapter serves two lists, chosen by the constructor. Mode 0 shows in-app
 * messages from a JSONArray: it inflates message_item into a MessageViewHolder and fills the row's
 * date, title, body and a coloured type pill. Mode 1 shows every PaintColor value as a swatch in a
 * ColorViewHolder, and a click hands that colour to the PresenterFragment host. The inflater and
 * data fields are plain Objects that each method casts by mode, so mode must match what the
 * constructor stored with it.
 */
package app.ui;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.main.ResourceMappers;
import app.paint.tools.ColorViewHolder;
import app.paint.tools.PaintColor;
import app.support.DrawableUtils;

import fensator.library.application.FensaTorApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.ixrivan.vetanatomy.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.presenter.PresenterFragment;

public final class ContentAdapter extends RecyclerView.Adapter {
  /**
   * 0 selects the message list; any other value takes the colour branch. It is set only by the
   * constructors and decides the branch in every adapter method.
   */
  public final int mode;
  /**
   * In color mode this holds the selection host rather than a LayoutInflater; each mode casts
   * it to its own type.
   */
  public final Object inflater;
  /**
   * A JSONArray of message objects in mode 0, or the PaintColor.values() array in mode 1.
   */
  public final Object data;

  @Override
  public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    switch (mode) {
      case 0:
        MessageViewHolder holder = (MessageViewHolder) viewHolder;

        // A JSONException is logged and the row's text and pill background are cleared, so a
        // recycled holder shows nothing from the previous row.
        try {
          JSONObject item = ((JSONArray) data).getJSONObject(position);
          JSONObject itemData = item.getJSONObject("data");
          // The pill drawable is loaded on each bind and then tinted. The dark_mode preference
          // decides whether the *_dark_color or the *_light_color keys of the item's data object
          // are read.
          Drawable background = ResourcesCompat.getDrawable(FensaTorApplication.instance.getResources(), R.drawable.rounded_button_account_blue, (Resources.Theme) null);
          SharedPreferences preferences = FensaTorApplication.getPreferences();
          if (preferences.getBoolean("dark_mode", false)) {
            DrawableUtils.tint(background, Color.parseColor(itemData.getString("pills_dark_color")));
            holder.typeView.setTextColor(Color.parseColor(itemData.getString("pills_text_dark_color")));
          } else {
            DrawableUtils.tint(background, Color.parseColor(itemData.getString("pills_light_color")));
            holder.typeView.setTextColor(Color.parseColor(itemData.getString("pills_text_light_color")));
          }

          holder.typeView.setBackgroundDrawable(background);
          // "translation" is an array of objects keyed by language code. The loop remembers the
          // entry for default_lang and stops at the first entry that holds the app language in
          // lowercase. Example: app language "FR", default_lang "en", entries [{"en":…},{"fr":…}].
          // The first entry sets defaultTranslation and the second matches "fr" and is used. When
          // no entry matches, the default entry is used.
          JSONArray translations = itemData.getJSONArray("translation");
          String defaultLang = itemData.getString("default_lang");
          JSONObject translation = null;
          JSONObject defaultTranslation = null;

          boolean found;
          // Prefer the app language; otherwise fall back to the default language entry
          label97:
          {
            for (int i = 0; i < translations.length(); ++i) {
              translation = translations.getJSONObject(i);
              if (translation.has(defaultLang)) {
                defaultTranslation = translation.getJSONObject(defaultLang);
              }

              if (translation.has(FensaTorApplication.getAppLanguage().toLowerCase(Locale.ROOT))) {
                translation = translation.getJSONObject(FensaTorApplication.getAppLanguage().toLowerCase(Locale.ROOT));
                found = true;
                break label97;
              }
            }

            translation = defaultTranslation;
            found = false;
          }

          if (!found) {
            translation = defaultTranslation;
          }

          // last_modified is read as epoch milliseconds through Date.setTime. It is shown after a
          // leading dash, with the full month name in the application locale.
          SimpleDateFormat dateFormat = new SimpleDateFormat("- dd MMMM yyyy", FensaTorApplication.getApplicationLocale());
          Date date = new Date();
          date.setTime(item.getLong("last_modified"));
          String dateText = dateFormat.format(date);
          holder.dateView.setText(dateText);
          String title = translation.getString("title");
          String message = translation.getString("message");
          String pillsTitle = translation.getString("pills_title");
          holder.titleView.setText(title);
          holder.messageView.setText(message);
          holder.typeView.setText(pillsTitle);
        } catch (JSONException e) {
          e.printStackTrace();
          holder.dateView.setText("");
          holder.titleView.setText("");
          holder.messageView.setText("");
          holder.typeView.setText("");
          holder.typeView.setBackgroundDrawable(null);
        }
        return;
      default:
        ColorViewHolder colorViewHolder = (ColorViewHolder)viewHolder;
        // The position indexes PaintColor.values() directly, so swatches follow the enum's
        // declaration order.
        PaintColor color = ((PaintColor[])this.data)[position];
        colorViewHolder.colorRect.setColorPaintTool(color);
        // The lambda captures this row's colour. Because the listener is replaced on every bind, a
        // recycled swatch never selects the colour of its previous row.
        View.OnClickListener listener = v -> ((PresenterFragment) inflater).setPaintColor(color);
        colorViewHolder.colorRect.setOnClickListener(listener);
        return;
    }
  }

  /**
   * The count follows the mode: the JSON array length, or the number of PaintColor values.
   */
  public final int getItemCount() {
    switch (mode) {
      case 0: {
        return ((JSONArray) data).length();
      }
      default: {
        return ((PaintColor[]) data).length;
      }
    }
  }

  @Override
  public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

    switch (mode) {
      case 0: {
        // Only mode 0 holds a LayoutInflater here. The colour branch inflates through
        // ResourceMappers because in that mode inflater holds the host fragment.
        View view = ((LayoutInflater) inflater).inflate(R.layout.message_item, parent, false);
        return new MessageViewHolder(view);
      }
      default: {
        View view = ResourceMappers.inflateLayout(parent, R.layout.color_element, parent, false);
        return new ColorViewHolder(view);
      }
    }
  }

  /**
   * Message mode: the activity is used only to obtain a LayoutInflater.
   */
  public ContentAdapter(FragmentActivity activity, JSONArray messages) {
    mode = 0;
    inflater = LayoutInflater.from(activity);
    data = messages;
  }

  /**
   * Colour mode: host receives each colour the user taps.
   */
  public ContentAdapter(PresenterFragment host) {
    mode = 1;
    data = PaintColor.values();
    inflater = host;
  }
}
