package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDialogFragment;

import net.ixrivan.vetanatomy.R;

/**
 * The legal page of the settings (tag COPYRIGHT_FRAGMENT_TAG): terms of use, terms of sale and
 * privacy policy, each through LegalLinkListener; back closes it.
 */
public class CopyrightFragment extends AppCompatDialogFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_copyright, container, false);
        view.findViewById(R.id.legal_terms_of_use).setOnClickListener(new LegalLinkListener(this, 0));
        view.findViewById(R.id.legal_terms_of_sale).setOnClickListener(new LegalLinkListener(this, 1));
        view.findViewById(R.id.legal_privacy_policy).setOnClickListener(new LegalLinkListener(this, 2));
        view.findViewById(R.id.arrow_back_icon).setOnClickListener(new LegalLinkListener(this, 3));
        return view;
    }
}
