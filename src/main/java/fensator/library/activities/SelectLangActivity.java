/*
 * Shows a vertical list of languages. The isInterface extra picks between interface and structure
 * languages for both the title and the list.
 */
package fensator.library.activities;

import app.ui.LanguageAdapter;
import app.ui.SubscriptionHandler;
import app.viewer2.MenuClickListener;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import net.ixrivan.vetanatomy.R;

public class SelectLangActivity extends AppCompatActivity {
    public RecyclerView recyclerView;
    public boolean interfaceMode = false;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_select_lang);
        // interfaceMode stays false when the intent or the extra is missing, which selects the
        // structure-language title.
        if ((getIntent() != null)) {
            this.interfaceMode = getIntent().getBooleanExtra("isInterface", false);
        }
        TextView textView = (TextView) findViewById(R.id.title);
        if (this.interfaceMode) {
            textView.setText(getString(R.string.ui_language));
        } else {
            textView.setText(getString(R.string.structure_language));
        }
        ((ImageView) findViewById(R.id.back_button)).setOnClickListener(new MenuClickListener(this, 2));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        this.recyclerView = (RecyclerView) findViewById(R.id.recycler_selected_lang);
        this.recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter receives the same interfaceMode flag, so the title and the list entries
        // follow one choice; a SubscriptionHandler in mode 4 is passed along with it.
        LanguageAdapter languageAdapter = new LanguageAdapter(this, this.interfaceMode, new SubscriptionHandler(this, 4));
        this.recyclerView.setAdapter(languageAdapter);
    }
}
