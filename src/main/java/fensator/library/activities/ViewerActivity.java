package fensator.library.activities;

import android.os.Bundle;

import app.ui.StructureDialogFragment;

import net.ixrivan.vetanatomy.R;

/**
 * The slice viewer: shows a module's series of labelled slice images. It is opened with the
 * module's id and code and the slice range (BundleFactory), from the modules screen, a search
 * result, a bookmark or an app link.
 */
public class ViewerActivity extends AbstractMenuActivity {
    public String moduleCode;
    public int sliceIndex;
    public int startIndex;
    public int endIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewer);
        readExtras(getIntent().getExtras());
    }

    private void readExtras(Bundle extras) {
        moduleId = extras.getInt("module_id");
        moduleCode = extras.getString("module_code");
        sliceIndex = extras.getInt("slice_index", 1);
        startIndex = extras.getInt("start_index");
        endIndex = extras.getInt("end_index");
    }

    /**
     * Shows a structure's details; on wide screens the caller chose this over the dialog.
     */
    public void openStructure(int taxonId, int taId, int structId) {
        StructureDialogFragment.show(this, taxonId, taId, structId, moduleId);
    }

    @Override
    public void refreshContent() {
    }
}
