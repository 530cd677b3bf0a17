/*
 * Lists language codes in a RecyclerView and applies the one that is tapped. In interface mode the
 * codes come from a string array resource. A tap there saves the code under "applicationLocale",
 * clears the application's cached locale and reapplies the locale to the activity. Otherwise the
 * codes come from the application, and a tap sets the anatomy language to the id that the module
 * database gives for the code. The current choice is drawn in bold.
 */
package app.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.module.db.ModuleDatabase;

import fensator.library.application.FensaTorApplication;

import java.util.Arrays;
import java.util.List;

import net.ixrivan.vetanatomy.R;

/**
 * The languages to choose from: the interface languages (R.array.application_languages), or the
 * languages of the structure names (the content database's language table). A tap stores the
 * choice and hands the language code to the callback.
 */
public final class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {
    public final Activity activity;
    public final boolean interfaceMode;
    public final SubscriptionHandler callback;
    public final List<String> codes;

    public LanguageAdapter(Activity activity, boolean interfaceMode, SubscriptionHandler callback) {
        this.activity = activity;
        this.interfaceMode = interfaceMode;
        this.callback = callback;
        // Read once here and kept for the adapter's life; getItemCount and binding both index into
        // this list.
        this.codes = interfaceMode
                ? Arrays.asList(activity.getResources().getStringArray(R.array.application_languages))
                : (List<String>) FensaTorApplication.getAvailableLanguageCodes();
    }

    private boolean isSelected(String code) {
        // The comparison ignores case, so "EN" matches a locale whose language is "en".
        return interfaceMode
                ? code.equalsIgnoreCase(FensaTorApplication.getApplicationLocale().getLanguage())
                : code.equalsIgnoreCase(FensaTorApplication.getAnatomyLangCode());
    }

    private void select(String code) {
        if (interfaceMode) {
            FensaTorApplication.getPreferences().edit().putString("applicationLocale", code).apply();
            FensaTorApplication.applicationLocale = null;
            FensaTorApplication.applyLocale(activity);
        } else {
            FensaTorApplication.setAnatomyLangId(ModuleDatabase.getLanguageId(code));
        }
        // Runs after the choice has been stored in either mode, so the callback sees the new
        // setting.
        callback.onResult(code);
    }

    @Override
    public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LanguageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.language_item, parent, false));
    }

    @Override
    public void onBindViewHolder(LanguageViewHolder holder, int position) {
        final String code = codes.get(position);
        holder.name.setText(FensaTorApplication.getLanguageName(code));
        // The typeface is set both ways, because a recycled holder may still be bold from an
        // earlier binding.
        holder.name.setTypeface(null, isSelected(code) ? Typeface.BOLD : Typeface.NORMAL);
        // A new listener on each bind captures this position's code, so a recycled row selects the
        // code it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                select(code);
            }
        });
    }

    @Override
    public int getItemCount() {
        return codes.size();
    }

    public static final class LanguageViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;

        public LanguageViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.language_name);
        }
    }
}
