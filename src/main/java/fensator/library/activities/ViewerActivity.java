package fensator.library.activities;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import app.animation.TransitionCallback;
import app.presenter.PresenterFragment;
import app.content.ContentFetcher;
import app.download.DownloadManager;
import app.download.DownloadRegistry;
import fensator.library.exceptions.DataAccessException;
import fensator.library.exceptions.MissingExternalStorageException;
import app.module.db.ModuleDatabase;
import app.selection.FilterSelection;
import app.support.ModuleFiles;
import app.ui.StructureDialogFragment;
import app.viewer2.BackKeyListener;
import app.viewer2.CrossRefClickListener;
import app.viewer2.CrossRefGestureListener;
import app.viewer2.EndGestureListener;
import app.viewer2.InstantLabelTapListener;
import app.viewer2.LabelCloseListener;
import app.viewer2.LabelPoint;
import app.viewer2.FadeAnimationListener;
import app.viewer2.FilterSwitchListener;
import app.viewer2.FilterToggleListener;
import app.viewer2.LanguageSpinnerAdapter;
import app.viewer2.SpinnerSelectionListener;
import app.viewer2.GalleryLayoutListener;
import app.viewer2.GalleryUpdateListener;
import app.viewer2.ItemClickListener;
import app.viewer2.LabelLayoutTask;
import app.viewer2.LabelLongClickListener;
import app.viewer2.LayoutChangeListener;
import app.viewer2.OneFingerModeListener;
import app.viewer2.SearchCollapseListener;
import app.viewer2.SeekBarListener;
import app.viewer2.SegmentItemClickListener;
import app.viewer2.SegmentedControlSelectListener;
import app.viewer2.SwitchableTouchListener;
import app.viewer2.ViewerAnimationListener;
import app.viewer2.ViewerCallbackHandler;
import app.viewer2.ViewerClickListener;
import app.viewer2.ViewerGalleryAdapter;
import app.viewer2.ViewerGestureListener;
import app.viewer2.ViewerToggleListener;
import app.viewer2.ViewerTouchListener;
import app.viewer2.ViewerTransitionListener;
import app.viewer2.ViewerUpdateListener;
import app.viewer2.ZoomAnimationListener;

import fensator.library.application.FensaTorApplication;
import fensator.library.views.CrossReferenceLayout;
import fensator.library.views.RepeatListener;
import fensator.library.views.SegmentedControlAdapter;
import fensator.library.views.SegmentedControlsLayout;
import fensator.library.views.SliceImageView;
import fensator.library.views.TextOverlaysLayout;
import fensator.library.views.ThumbsGalleryView;
import fensator.library.views.ViewZone;

import net.ixrivan.vetanatomy.R;

import model.TextOverlay;

import slices.ImageData;

/**
 * The slice viewer: shows a module's series of labelled slice images. It is opened with the
 * module's id and code and the slice range (BundleFactory), from the modules screen, a search
 * result, a bookmark or an app link. Slice positions (sliceIndex, currentIndex, startIndex,
 * endIndex) are slice sort orders of the whole module, as in the image table.
 */
public class ViewerActivity extends AbstractMenuActivity {
    /** Any constant; ViewerClickListener reads it into a local. */
    public static final int VIEWER_FLAG = 1;

    // - identity, range, position
    public String moduleCode;
    public String seriesName;
    public Integer seriesId;
    public int sliceIndex;
    public int firstSlice, lastSlice, sliceStep = 1;
    public Integer pendingSlice;
    public int minSlice, maxSlice, sliceCount = 1;
    public Object sliceOrder;
    public int startIndex, endIndex, imageCount = 1, currentIndex;
    public int sliceId;
    public int currentImageId;
    public int currentPosition, practiceStartPosition;
    public int thumbnailCount, firstThumbnailIndex;
    public int[] thumbnailIndices;
    public List<ImageData> layers = new ArrayList<>();
    public int layerIndex;
    public String layerPrefix = "contraste_";
    public String selectedContrast = "contraste_";
    public DownloadManager contrastController;
    public int downloadState;
    public int accessLevel = 1;
    public int sliceOrientation = -1;
    public int filteredStructureId = -1;
    public String filteredTaxonName;
    public int[] filteredIndexes;
    public boolean fullSearch;
    public String bookmarkJson;

    // - views
    public SliceImageView sliceImageView;
    public View sliceContainer;
    public ImageView borderImageView, maskImageView, transitionImageView, pointsImageView, linesImageView;
    public ViewGroup pointsContainer;
    public View pointsLayerView;
    public ViewGroup labelsContainer;
    public TextOverlaysLayout textOverlayView;
    public ViewZone labelingView;
    public View imageArea, imageContainer;
    public CrossReferenceLayout crossRefLayout;
    public View controlsView, secondaryControlsView, headerView, labelView;
    public ConstraintLayout rootLayout;
    public ViewGroup sidePanel, contentPanel, labelScrollView;
    public View panelToggle;
    public LinearLayout filterContainer;
    public ScrollView filterScrollView;
    public ProgressBar downloadProgressBar;
    public View presenterOverlay;
    public PresenterFragment presenterFragment;
    public View hintBanner;
    public View isolationBanner;
    public View touchForwardTarget;
    public SegmentedControlsLayout.SegmentedControlInfo fontSizeView;
    public SegmentedControlAdapter sizeControl;
    public BaseAdapter structureAdapter;
    public ThumbsGalleryView thumbsGallery;
    public View thumbsCursor;
    public SeekBar seekBar;
    public SegmentedControlsLayout contrastControl;
    public DrawerLayout drawerLayout;
    public TextView sliceInfoView;

    // - popups and dialogs: the option popup of a label, dismissed by its listeners
    public PopupWindow optionPopup;
    public DialogFragment waitingDataFragment;

    // - label and point state
    public boolean shortLabels;
    public final Set<Integer> expandedLabelIds = new HashSet<>();
    public Integer selectedStructureId;
    public Set<Integer> selectedStructureIds;
    public Integer defaultStructureId;
    public final Set<Integer> selectedPointIds = new HashSet<>();
    public Set<Integer> hiddenStructures = new HashSet<>();
    public final Set<Integer> highlightedStructures = new HashSet<>();
    public final Set<Integer> enabledFilters = new HashSet<>();
    public final Map<Integer, Integer> priorityOverrides = new HashMap<>();
    public final LinkedHashMap<Integer, Integer> isolatedLabels = new LinkedHashMap<>();
    public final Set<Integer> isolatedStructures = new HashSet<>();
    public final ArrayList visibleLabelPoints = new ArrayList();
    public final ArrayList<Integer> toggledPointIds = new ArrayList<>();
    public final HashMap<Integer, Integer> pointAlphas = new HashMap<>();
    public final Map<Integer, Object> selectedPoints = new HashMap<>();
    public final Set<Integer> practiceAnswers = new HashSet<>();
    public boolean practiceMode, autoIsolate, zoomedIn, numberedLabels;
    public int pointStyle, pointSize, pointBorderWidth;
    public float pointCenter;
    public float labelZoneLeft, labelZoneRight;
    public float labelFontSize;
    public boolean fontSizeFixed;
    public String fontSizeText;
    public boolean forcedFont;
    public float labelTextSize;
    public String labelSizeText;
    public float defaultTextLabelSize = 14f;
    public Object labelSpan;
    public View.OnClickListener labelClickListener;
    public View.OnLongClickListener labelLongClickListener;
    public View.OnTouchListener labelTouchListener;
    public final Queue<View> labelViewPool = new LinkedList<>();
    public final Queue<ImageView> pointViewPool = new LinkedList<>();
    public boolean labelsLoading;
    public boolean labelsVisible = true;

    // - flags and counters
    public boolean needsRedraw, needsRefresh, restoringState, labelsChanged, filtersLoaded;
    /** Lowered while a listener reverts a filter switch, so the revert does not act again. */
    public boolean filterListenerEnabled = true;
    public boolean buildingFilters, waitingForData, pointsDirty, presenterActive, gesturesDisabled;
    public boolean scrollLocked, longPressActive, forwardingTouch, instantLabelShown;
    public boolean transitionRunning, animationRunning, previousTransitionActive, nextTransitionActive;
    public boolean rightDrawerOpen, splitLayout, panelHidden, sidePanelOpen;
    public boolean crossReferencePending, crossReferenceShown, filtersEnabled = true;
    public AsyncTask dataTask, preloadTask;
    public final Map<Integer, Object> filterCache = new HashMap<>();
    public final Set<Integer> includedIds = new HashSet<>();
    public final Set<Integer> excludedIds = new HashSet<>();
    public final Map<String, Integer> layerFilterCounts = new HashMap<>();
    public Object activeSearch;
    public String searchText;
    public List searchResults = new ArrayList();
    public float scrollDistance;
    public int scrollOffset;
    public float transitionOffset, previousTransitionStartY, nextTransitionStartY;
    public int transitionTarget;
    public Object transitionData;
    public float imageLeft, imageRight;
    public int fullscreenMode = 8;
    public int borderMode = 2;
    public int borderBitmapWidth, borderBitmapHeight;
    public float borderLeft, borderRight;
    public Canvas borderCanvas = new Canvas();
    public Paint borderPaint = new Paint();
    public int borderColor = Color.BLACK;
    public String backgroundColorHex = "#000000";
    public int viewerState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewer);
        viewerCallbacks = new ViewerCallbackHandler(this);
        historyAdapter = viewerCallbacks;
        android.util.DisplayMetrics metrics = getResources().getDisplayMetrics();
        pointSize = Math.round(android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, 12, metrics));
        pointBorderWidth = Math.round(android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, 3, metrics));
        pointCenter = pointSize / 2f;
        labelSpan = new android.text.style.BackgroundColorSpan(0x66FFFFFF);
        defaultTextLabelSize = android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_SP, 14, metrics);
        labelTextSize = FensaTorApplication.getPreferences().getFloat("textLabelSize", defaultTextLabelSize);
        labelSizeText = String.valueOf((int) toDisplaySize(labelTextSize, this));
        forcedFont = FensaTorApplication.getPreferences().getBoolean("shouldForcedFont", false);
        fontSizeView = new SegmentedControlsLayout.SegmentedControlInfo(labelSizeText, null, "FONT_SIZE");
        findViews();
        wireListeners();
        readExtras(getIntent().getExtras());
        openModule();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Started again with SINGLE_TOP|CLEAR_TOP (a bookmark, a search result): the new extras
        // replace the module and position.
        setIntent(intent);
        readExtras(intent.getExtras());
        openModule();
    }

    private void findViews() {
        rootLayout = findViewById(R.id.viewer_root);
        drawerLayout = findViewById(R.id.drawer_layout);
        sliceImageView = findViewById(R.id.slice_image);
        sliceContainer = findViewById(R.id.viewer_container);
        imageArea = sliceImageView;
        imageContainer = findViewById(R.id.central_canvas);
        borderImageView = findViewById(R.id.border_image);
        maskImageView = findViewById(R.id.mask_image);
        transitionImageView = findViewById(R.id.transition_image);
        pointsImageView = findViewById(R.id.points_image);
        linesImageView = findViewById(R.id.lines_image);
        pointsContainer = findViewById(R.id.points_container);
        pointsLayerView = pointsContainer;
        labelsContainer = findViewById(R.id.labels_container);
        textOverlayView = findViewById(R.id.text_overlays);
        labelingView = findViewById(R.id.view_zone);
        crossRefLayout = findViewById(R.id.cross_ref_layout);
        controlsView = findViewById(R.id.viewer_controls);
        secondaryControlsView = findViewById(R.id.viewer_secondary_controls);
        headerView = findViewById(R.id.viewer_header);
        sidePanel = findViewById(R.id.container);
        contentPanel = sidePanel;
        labelScrollView = sidePanel;
        filterContainer = findViewById(R.id.filter_container);
        filterScrollView = findViewById(R.id.filter_scroll);
        downloadProgressBar = findViewById(R.id.download_progress);
        presenterOverlay = findViewById(R.id.frameLayoutPresenter);
        hintBanner = findViewById(R.id.hint_banner);
        isolationBanner = findViewById(R.id.isolation_banner);
        thumbsGallery = findViewById(R.id.thumbs_gallery);
        thumbsCursor = findViewById(R.id.thumbs_cursor);
        seekBar = findViewById(R.id.slice_seek_bar);
        contrastControl = findViewById(R.id.contrast_control);
        sliceInfoView = findViewById(R.id.slice_info);
        touchForwardTarget = labelingView;
    }

    /**
     * The listeners only this screen creates.
     */
    private void wireListeners() {
        sliceImageView.setGestureListener(new ViewerGestureListener(this));
        // A slice image fitted after the labels were laid out (one streamed in) moves its points:
        // once the new matrix is set, they are laid out again.
        sliceImageView.setOnResetZoomListener(() -> sliceImageView.post(this::refreshView));
        labelClickListener = new ViewerClickListener(this, 3);
        labelLongClickListener = new LabelLongClickListener(this);
        labelTouchListener = new ViewerTouchListener(this, 1);
        sliceImageView.setOnTouchListener(new ViewerTouchListener(this, 0));
        // The slice is fitted to the area it is drawn in: central_canvas, below the action bar and above the cross references.
        imageContainer.addOnLayoutChangeListener(new LayoutChangeListener(this));
        labelingView.setOnEndGestureListener(new EndGestureListener(this));
        labelingView.setOnGestureListenerInstantLabel(new InstantLabelTapListener(this));
        labelingView.setOnClickCloseButton(new LabelCloseListener(this, 0));
        thumbsGallery.setAdapter(new ViewerGalleryAdapter(this));
        thumbsGallery.setOnItemClickListener(new ItemClickListener(this, 0));
        thumbsGallery.setOnUpdateListener(new GalleryUpdateListener(this));
        thumbsGallery.setOnLayoutListener(new GalleryLayoutListener(this));
        thumbsGallery.setShouldUpdateOnScroll(true);
        seekBar.setOnSeekBarChangeListener(new SeekBarListener(this, seekBar));
        crossRefLayout.setOnClickCrossRefListener(new CrossRefClickListener(this));
        crossRefLayout.setOnTouchListener(new SwitchableTouchListener(0, null, new GestureDetector(this, new CrossRefGestureListener(this))));
        int[] buttons = {R.id.previous_slice, R.id.next_slice, R.id.rotate_left, R.id.rotate_right, R.id.mirror_vertical, R.id.mirror_horizontal};
        int[] actions = {0, 1, 10, 11, 12, 13};
        for (int i = 0; i < buttons.length; i++) {
            findViewById(buttons[i]).setOnClickListener(new ViewerClickListener(this, actions[i]));
        }
        findViewById(R.id.reset_view).setOnClickListener(new ResetConfirmClickListener(this));
        findViewById(R.id.presenter).setOnClickListener(new ViewerClickListener(this, 9));
        toolbar.setOnClickListener(new ViewerClickListener(this, 2));
        findViewById(R.id.viewer_feedback).setOnClickListener(new ViewerClickListener(this, 16));
        wireFontControls();
        wireOneFingerMode();
        wireLanguageSpinner();
        ((SwitchCompat) findViewById(R.id.labels_switch)).setOnCheckedChangeListener(new ViewerToggleListener(this, 3));
        ((SwitchCompat) findViewById(R.id.practice_switch)).setOnCheckedChangeListener(new ViewerToggleListener(this, 0));
        ((SwitchCompat) findViewById(R.id.partial_labels_switch)).setOnCheckedChangeListener(new ViewerToggleListener(this, 2));
        SwitchCompat crossRefSwitch = findViewById(R.id.cross_ref_switch);
        crossRefSwitch.setChecked(FensaTorApplication.getDisplayCrossReference().booleanValue());
        crossRefSwitch.setOnCheckedChangeListener(new ViewerToggleListener(this, 4));
        SwitchCompat invertedSwitch = findViewById(R.id.inverted_scroll_switch);
        invertedSwitch.setChecked(FensaTorApplication.getInvertedScroll().booleanValue());
        invertedSwitch.setOnCheckedChangeListener(new ViewerToggleListener(this, 5));
        SwitchCompat displayModeSwitch = findViewById(R.id.display_mode_switch);
        displayModeSwitch.setOnCheckedChangeListener(new ViewerToggleListener(this, 1));
        View root = getWindow().getDecorView();
        root.setFocusableInTouchMode(true);
        root.setOnKeyListener(new BackKeyListener(this));
    }

    /**
     * The label font controls of the drawer: automatic or fixed size, and the fixed size with
     * minus and plus buttons that repeat while held.
     */
    void wireFontControls() {
        android.widget.GridView sizeGrid = findViewById(R.id.font_size_grid);
        ArrayList<SegmentedControlsLayout.SegmentedControlInfo> sizes = new ArrayList<>();
        RepeatListener minus = new RepeatListener(400L, 100L, new ViewerClickListener(this, 8));
        minus.setOnUpdateListener(new ViewerUpdateListener(this));
        RepeatListener plus = new RepeatListener(400L, 100L, new ViewerClickListener(this, 7));
        plus.setOnUpdateListener(new ViewerUpdateListener(this));
        sizes.add(new SegmentedControlsLayout.SegmentedControlInfo("-", null, "FONT_MINUS", minus));
        sizes.add(fontSizeView);
        sizes.add(new SegmentedControlsLayout.SegmentedControlInfo("+", null, "FONT_PLUS", plus));
        sizeControl = new SegmentedControlAdapter(this, sizes, 3, true);
        sizeGrid.setAdapter(sizeControl);
        sizeGrid.setOnItemClickListener(new ItemClickListener(this, 1));
        sizeGrid.setVisibility(forcedFont ? View.VISIBLE : View.GONE);

        android.widget.GridView modeGrid = findViewById(R.id.font_mode_grid);
        ArrayList<SegmentedControlsLayout.SegmentedControlInfo> modes = new ArrayList<>();
        modes.add(new SegmentedControlsLayout.SegmentedControlInfo(getString(R.string.viewer_font_auto), null, "FONT_AUTO"));
        modes.add(new SegmentedControlsLayout.SegmentedControlInfo(getString(R.string.viewer_font_fixed), null, "FONT_FORCED"));
        SegmentedControlAdapter modeAdapter = new SegmentedControlAdapter(this, modes, 2);
        modeGrid.setAdapter(modeAdapter);
        modeGrid.setOnItemClickListener(new SegmentItemClickListener(this, modes, sizeGrid, modeAdapter));
        modeAdapter.setCurrentSelectedPosition(forcedFont ? 1 : 0);
    }

    /**
     * What one finger does on the slice: scroll through the slices or pan the image, told by the
     * subtitle.
     */
    void wireOneFingerMode() {
        android.widget.GridView grid = findViewById(R.id.one_finger_grid);
        TextView subtitle = findViewById(R.id.one_finger_subtitle);
        ArrayList<SegmentedControlsLayout.SegmentedControlInfo> modes = new ArrayList<>();
        modes.add(new SegmentedControlsLayout.SegmentedControlInfo(getString(R.string.viewer_one_finger_scroll), null, Boolean.TRUE));
        modes.add(new SegmentedControlsLayout.SegmentedControlInfo(getString(R.string.viewer_one_finger_pan), null, Boolean.FALSE));
        SegmentedControlAdapter adapter = new SegmentedControlAdapter(this, modes, 2);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new OneFingerModeListener(modes, subtitle, adapter));
        boolean scroll = FensaTorApplication.isFingerAlwaysScroll();
        adapter.setCurrentSelectedPosition(scroll ? 0 : 1);
        subtitle.setText(scroll ? R.string.one_finger_action_scroll_subtitle : R.string.one_finger_action_pan_subtitle);
    }

    /**
     * The anatomy language of the labels, picked from the content's languages.
     */
    void wireLanguageSpinner() {
        android.widget.Spinner spinner = findViewById(R.id.anatomy_language_spinner);
        ArrayList<String> languages = ModuleDatabase.getLanguages();
        spinner.setAdapter(new LanguageSpinnerAdapter(this, languages));
        int position = Math.max(0, languages.indexOf(FensaTorApplication.getAnatomyLangCode()));
        spinner.setTag(Integer.valueOf(position));
        spinner.setSelection(position, false);
        spinner.setOnItemSelectedListener(new SpinnerSelectionListener(this, languages));
    }

    private void readExtras(Bundle extras) {
        moduleId = extras.getInt("module_id");
        moduleCode = extras.getString("module_code");
        seriesId = extras.containsKey("series_id") && extras.get("series_id") != null ? Integer.valueOf(extras.getInt("series_id")) : null;
        sliceIndex = extras.getInt("slice_index", 1);
        startIndex = extras.getInt("start_index");
        endIndex = extras.getInt("end_index");
        String contrast = extras.getString("selected_contrast");
        selectedContrast = contrast != null ? contrast : "contraste_";
        sliceOrientation = extras.getInt("slice_orientation", -1);
        Object hidden = extras.getSerializable("hidden_structures");
        hiddenStructures = hidden instanceof Set ? new HashSet<>((Set<Integer>) hidden) : new HashSet<>();
        filteredIndexes = extras.getIntArray("filtered_indexes");
        filteredStructureId = extras.getInt("filtered_structure_id", -1);
        filteredTaxonName = extras.getString("filtered_taxon_name");
        fullSearch = extras.getBoolean("full_search");
        bookmarkJson = extras.getString("bookmark_json_data");
    }

    /**
     * Sets up the module named by the extras: its range, layers, contrasts, title, the first
     * slice and the image streaming of the chosen contrast.
     */
    private void openModule() {
        if (seriesId != null) {
            Cursor c = FensaTorApplication.getDatabase().rawQuery2("SELECT start_index, number_of_images FROM series WHERE _id = ?", new String[]{String.valueOf(seriesId)});
            if (c.moveToNext()) {
                startIndex = c.getInt(0);
                endIndex = startIndex + c.getInt(1) - 1;
            }
            c.close();
        }
        // A filtered opening (the slices showing one structure) moves through positions 1..n of
        // filtered_indexes; a range opening through the slice positions of the module.
        sliceOrder = filteredIndexes;
        if (filteredIndexes != null) {
            startIndex = 1;
            endIndex = filteredIndexes.length;
        }
        if (filteredStructureId != -1) selectedStructureId = filteredStructureId;
        if (endIndex < startIndex) endIndex = startIndex;
        imageCount = endIndex - startIndex + 1;
        currentIndex = Math.max(startIndex, Math.min(endIndex, sliceIndex));
        sliceIndex = currentIndex;
        loadLayers();
        loadEnabledFilters();
        filterContainer.removeAllViews();
        if (contrastController != null) contrastController.cancelDownloads();
        contrastController = new DownloadManager();
        contrastController.moduleId = moduleId;
        contrastController.moduleCode = moduleCode;
        contrastController.listener = viewerCallbacks;
        contrastController.setContrast(selectedContrast);
        if (sliceOrientation >= 0) {
            sliceImageView.setCurrentOrientation(SliceImageView.ORIENTATION.fromValue(sliceOrientation));
        }
        onIndexRangeChanged();
        updateTitle();
        showSlice();
        // Images not yet on the device stream in, nearest to the shown slice (just set) first.
        downloadState = 1;
        contrastController.startDownloads();
        if (filteredTaxonName != null) showHint(getString(R.string.viewer_filtered_hint, filteredTaxonName));
    }

    /**
     * Shows a hint banner over the slice that fades out after a few seconds.
     */
    public void showHint(String text) {
        ((TextView) hintBanner).setText(text);
        android.view.animation.AlphaAnimation fadeIn = new android.view.animation.AlphaAnimation(0f, 1f);
        fadeIn.setDuration(500L);
        fadeIn.setAnimationListener(new FadeAnimationListener(this, 1));
        hintBanner.setVisibility(View.VISIBLE);
        hintBanner.startAnimation(fadeIn);
    }

    /**
     * The filters switched on for this module (their points are shown).
     */
    private void loadEnabledFilters() {
        enabledFilters.clear();
        Cursor c = FensaTorApplication.getDatabase().rawQuery2("SELECT _id FROM filter WHERE module_id = ? AND active = 1", new String[]{String.valueOf(moduleId)});
        while (c.moveToNext()) enabledFilters.add(c.getInt(0));
        c.close();
    }

    /**
     * The contrasts of the module in the image table are its layers; the picker shows them.
     */
    private void loadLayers() {
        layers = new ArrayList<>();
        Cursor c = FensaTorApplication.getLocalStore().rawQuery2("SELECT DISTINCT contrast FROM image WHERE module_ixrivan_code = ? ORDER BY contrast", new String[]{moduleCode});
        while (c.moveToNext()) layers.add(new ImageData(c.getString(0)));
        c.close();
        if (layers.isEmpty()) layers.add(new ImageData("contraste_"));
        layerIndex = 0;
        List<SegmentedControlsLayout.SegmentedControlInfo> infos = new ArrayList<>();
        for (int i = 0; i < layers.size(); i++) {
            String prefix = layers.get(i).prefix;
            if (prefix.equals(selectedContrast)) layerIndex = i;
            infos.add(new SegmentedControlsLayout.SegmentedControlInfo(contrastLabel(prefix), new SegmentedControlSelectListener(this), prefix));
        }
        contrastControl.setSegmentedControlsInfo(infos);
        contrastControl.setSelectedControl(layerIndex, false);
        contrastControl.setVisibility(layers.size() > 1 ? View.VISIBLE : View.GONE);
    }

    private static String contrastLabel(String prefix) {
        String name = prefix.startsWith("contraste_") ? prefix.substring("contraste_".length()) : prefix;
        return name.isEmpty() ? "1" : name;
    }

    // - slices, layers, transitions

    /**
     * Clamps sliceIndex to the scroll bounds and shows that slice when it changed.
     */
    public void updateSlice() {
        int clamped = Math.max(minSlice, Math.min(maxSlice, sliceIndex));
        sliceIndex = clamped;
        if (clamped != currentIndex || sliceImageView.getDrawable() == null) {
            showSlice();
        }
    }

    /**
     * Clamps sliceIndex and shows that slice, its thumbnail position and seek bar position.
     */
    public void showSlice() {
        sliceIndex = Math.max(minSlice, Math.min(maxSlice, sliceIndex));
        currentIndex = sliceIndex;
        currentPosition = sliceIndex - startIndex;
        int imageIndex = imageIndexAt(sliceIndex);
        currentImageId = imageIndex;
        DownloadRegistry.setCurrentIndex(imageIndex);
        Cursor c = FensaTorApplication.getDatabase().rawQuery2("SELECT s._id, s.series_id, se.sort_order, se.background_color FROM slice s JOIN series se ON se._id = s.series_id WHERE se.module_id = ? AND s.sort_order = ?",
                new String[]{String.valueOf(moduleId), String.valueOf(imageIndex)});
        int seriesSortOrder = 0;
        Integer sliceSeriesId = null;
        if (c.moveToNext()) {
            sliceId = c.getInt(0);
            sliceSeriesId = c.getInt(1);
            seriesSortOrder = c.getInt(2);
            String color = c.getString(3);
            if (color != null) {
                backgroundColorHex = "#" + color;
                borderColor = Color.parseColor(backgroundColorHex);
            }
        }
        c.close();
        Bitmap bitmap = loadSliceBitmap(selectedContrast, imageIndex);
        boolean first = sliceImageView.getDrawable() == null;
        sliceImageView.setImageBitmap(bitmap);
        if (first) sliceImageView.resetImage(); else sliceImageView.updateImage();
        if (seekBar.getMax() != Math.max(imageCount - 1, 1)) seekBar.setMax(Math.max(imageCount - 1, 1));
        if (seekBar.getProgress() != currentPosition) seekBar.setProgress(currentPosition);
        sliceInfoView.setText((currentPosition + 1) + " / " + imageCount);
        onThumbsLayout();
        if (sliceSeriesId != null) updateCrossReference(sliceSeriesId, seriesSortOrder);
        refreshView();
    }

    /**
     * The module slice position shown at a viewer position (the same unless filtered).
     */
    public int imageIndexAt(int position) {
        return filteredIndexes != null ? filteredIndexes[position - startIndex] : position;
    }

    /**
     * The image of one slice for one contrast from the module's unpacked images; a contrast not
     * yet on the device falls back to the base contrast while it streams.
     */
    public Bitmap loadSliceBitmap(String contrast, int index) {
        Bitmap bitmap = null;
        try {
            bitmap = ModuleFiles.loadImage(moduleId, moduleCode, contrast, index);
            if (bitmap == null && !"contraste_".equals(contrast)) {
                bitmap = ModuleFiles.loadImage(moduleId, moduleCode, "contraste_", index);
            }
        } catch (MissingExternalStorageException | DataAccessException e) {
            // The slice stays empty; the missing module dialog belongs to the modules screen.
        }
        return bitmap;
    }

    /**
     * Shows a freshly streamed slice bitmap when it is still the one on screen.
     */
    public void showBitmap(Bitmap bitmap) {
        sliceImageView.setImageBitmap(bitmap);
        sliceImageView.updateImage();
    }

    /**
     * Chooses the slice at a fraction (0..1) of the current range.
     */
    public void setSliceFraction(float f) {
        if (Float.isNaN(f) || Float.isInfinite(f)) return;
        int index = startIndex + Math.round(f * (imageCount - 1));
        if (index != sliceIndex) {
            sliceIndex = index;
            showSlice();
        }
    }

    /**
     * A layer cross-fade at the series ends: the neighbour layer's image fades in over the slice
     * while the finger moves; on commit that layer becomes the current one.
     */
    public void updateTransition(boolean active, int direction, float y, ImageData layer, boolean commit) {
        float startY = direction == 1 ? previousTransitionStartY : nextTransitionStartY;
        transitionOffset = y - startY;
        if (active && layer != null) {
            if (transitionData != layer) {
                transitionImageView.setImageBitmap(loadSliceBitmap(layer.prefix, imageIndexAt(sliceIndex)));
                transitionData = layer;
            }
            float size = Math.max(sliceImageView.getHeight() / 2f, 1f);
            transitionImageView.setAlpha(Math.min(1f, Math.abs(transitionOffset) / size));
            transitionImageView.setVisibility(View.VISIBLE);
        } else {
            transitionImageView.setVisibility(View.GONE);
            transitionData = null;
            if (direction == 1) previousTransitionActive = false; else nextTransitionActive = false;
            if (commit && layer != null) {
                // The neighbour layer fades in fully, then becomes the current one.
                transitionImageView.setVisibility(View.VISIBLE);
                transitionImageView.setImageBitmap(loadSliceBitmap(layer.prefix, imageIndexAt(sliceIndex)));
                float from = transitionImageView.getAlpha();
                transitionImageView.setAlpha(1f);
                android.view.animation.AlphaAnimation fade = new android.view.animation.AlphaAnimation(from, 1f);
                fade.setDuration(150L);
                fade.setAnimationListener(new ViewerAnimationListener(this, layers.indexOf(layer), null));
                animationRunning = true;
                transitionImageView.startAnimation(fade);
            }
        }
    }

    /**
     * Makes the layer at index the current one.
     */
    public void completeTransition(int index, TransitionCallback cb) {
        transitionImageView.setVisibility(View.GONE);
        transitionImageView.setAlpha(0f);
        if (index >= 0 && index < layers.size()) {
            layerIndex = index;
            selectedContrast = layers.get(index).prefix;
            seriesName = selectedContrast;
            contrastControl.setSelectedControl(index, false);
            if (contrastController != null) contrastController.setContrast(selectedContrast);
            onContrastChanged();
        }
        if (cb != null) cb.onTransitionComplete(index);
    }

    public void reloadLayers() {
        selectedContrast = layerPrefix;
        loadLayers();
        onContrastChanged();
    }

    public void setDisplayMode(int mode) {
        accessLevel = mode;
        refreshView();
    }

    /**
     * Animates the slice's zoom to z times its fitted size (1.0 is the fitted size).
     */
    public void setZoom(float z) {
        ValueAnimator animator = ValueAnimator.ofFloat(sliceImageView.mCurrentZoom, z * sliceImageView.mDefaultZoom);
        animator.setDuration(200L);
        animator.addUpdateListener(new ZoomAnimationListener(this));
        animator.start();
    }

    /**
     * After startIndex/endIndex/imageCount changed: the scroll bounds, seek bar and thumbnails.
     */
    public void onIndexRangeChanged() {
        imageCount = Math.max(endIndex - startIndex + 1, 1);
        firstSlice = minSlice = firstThumbnailIndex = startIndex;
        lastSlice = maxSlice = endIndex;
        sliceCount = imageCount;
        seriesName = selectedContrast;
        thumbnailCount = imageCount;
        thumbnailIndices = filteredIndexes;
        // A new max reports the bar's old progress as a slice: the listener is off meanwhile, so
        // the slice chosen by the caller stays.
        seekBar.setOnSeekBarChangeListener(null);
        seekBar.setMax(Math.max(imageCount - 1, 1));
        seekBar.setOnSeekBarChangeListener(new SeekBarListener(this, seekBar));
        // The gallery builds its thumbnails anew only when its data is invalidated.
        ((BaseAdapter) thumbsGallery.getAdapter()).notifyDataSetInvalidated();
    }

    public void onSeriesSelected() {
        sliceIndex = currentIndex;
        showSlice();
        refreshView();
    }

    /**
     * Puts the gallery cursor over the shown slice's place in the thumbnail strip.
     */
    public void onThumbsLayout() {
        float x = thumbsGallery.getCursorPosition(currentPosition);
        // No thumbnails yet (-1), or a single one (no range to place it in).
        if (!(x >= 0) || Float.isInfinite(x)) {
            thumbsCursor.setVisibility(View.INVISIBLE);
            return;
        }
        thumbsCursor.setVisibility(View.VISIBLE);
        thumbsCursor.setX(x - thumbsCursor.getWidth() / 2f);
    }

    public void resetSeries() {
        seriesId = null;
        sliceOrder = null;
    }

    /**
     * Reloads the range of the chosen series (or the module) and shows its first slice.
     */
    public void reloadViewer() {
        startIndex = firstSlice;
        endIndex = lastSlice;
        currentIndex = pendingSlice != null ? pendingSlice : firstSlice;
        onIndexRangeChanged();
        onSeriesSelected();
    }

    /**
     * Redraws the viewer for a new mode: in practice mode labels are numbered until their point
     * is tapped.
     */
    public void refreshViewer() {
        numberedLabels = practiceMode;
        showSlice();
        refreshView();
    }

    public void onBorderChanged() {
        labelZoneLeft = borderLeft;
        labelZoneRight = borderRight;
        // The image lies between the borders; point taps outside it are ignored.
        imageLeft = borderLeft;
        imageRight = borderRight;
        refreshView();
    }

    /**
     * The slice and its gallery for the newly selected contrast.
     */
    public void onContrastChanged() {
        seriesName = selectedContrast;
        for (int i = 0; i < layers.size(); i++) {
            if (layers.get(i).prefix.equals(selectedContrast)) layerIndex = i;
        }
        downloadProgressBar.setProgress(0);
        showSlice();
        ((BaseAdapter) thumbsGallery.getAdapter()).notifyDataSetInvalidated();
    }

    /**
     * Drops the shown bitmaps so the next refresh decodes them again.
     */
    public static void invalidateImages(ViewerActivity a, boolean all) {
        a.sliceImageView.setImageDrawable(null);
        a.transitionImageView.setImageDrawable(null);
        if (all) ((BaseAdapter) a.thumbsGallery.getAdapter()).notifyDataSetInvalidated();
    }

    public static float pxToDp(int px, Context c) {
        return px / c.getResources().getDisplayMetrics().density;
    }

    /**
     * The stored label size (px) as the number shown to the user (sp).
     */
    public static float toDisplaySize(float labelTextSize, Context c) {
        return labelTextSize / c.getResources().getDisplayMetrics().scaledDensity;
    }

    // - rendering

    public LabelLayoutTask labelTask;

    /**
     * Lays out the points and labels of the shown slice again (a running layout is cancelled).
     */
    public void refreshView() {
        startLabelLayout(true);
    }

    /**
     * Lays out the labels only, keeping the point layer.
     */
    public void updateLabels() {
        startLabelLayout(false);
    }

    public void updateLabelsForcedFont() {
        startLabelLayout(false);
    }

    private void startLabelLayout(boolean showImages) {
        if (labelTask != null) labelTask.cancel(true);
        // A fixed font uses the size chosen with the minus and plus buttons, kept for the next
        // opening (onCreate reads it).
        fontSizeFixed = forcedFont;
        if (forcedFont) {
            labelFontSize = labelTextSize;
            FensaTorApplication.setTextLabelSize(labelTextSize);
            fontSizeView.setmText(new android.text.SpannableString(labelSizeText));
            sizeControl.updateTextOfViewWithPosition(labelSizeText, 1);
        }
        selectedPointIds.clear();
        labelsLoading = true;
        labelTask = new LabelLayoutTask(this, showImages);
        // Not the serial executor: there it would wait behind every other queued task.
        labelTask.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The texts drawn over the slice. No table of the content database holds overlay texts, so
     * there are none.
     */
    public ArrayList<TextOverlay> buildTextOverlays(LabelLayoutTask t) {
        return new ArrayList<>();
    }

    /**
     * The point layer drawn in image coordinates. The points are their own views (placed by the
     * layout task), so the layer stays empty.
     */
    public Bitmap buildPointsBitmap(LabelLayoutTask t) {
        return null;
    }

    public void refreshPoints() {
        pointsDirty = false;
        refreshView();
    }

    public void clearPointViews() {
        for (int i = pointsContainer.getChildCount() - 1; i >= 0; i--) {
            View child = pointsContainer.getChildAt(i);
            if (child instanceof ImageView) {
                pointsContainer.removeViewAt(i);
                pointViewPool.add((ImageView) child);
            }
        }
    }

    public void clearLabelViews() {
        for (int i = labelsContainer.getChildCount() - 1; i >= 0; i--) {
            View child = labelsContainer.getChildAt(i);
            labelsContainer.removeViewAt(i);
            if (child.getTag(R.id.TAG_LABEL_VIEW_CANDIDATE_FOR_POLLING) != null) labelViewPool.add(child);
        }
    }

    public void resetPointsLayer() {
        pointsImageView.setImageDrawable(null);
    }

    public void onLabelsReady() {
        labelsLoading = false;
    }

    public void toggleLabels() {
        toggleLabels(!labelsVisible, false);
    }

    /**
     * Shows or hides the labels; the close button of the partial-labeling zone ends that mode.
     */
    public void toggleLabels(boolean show, boolean fromCloseButton) {
        if (fromCloseButton) {
            ((SwitchCompat) findViewById(R.id.partial_labels_switch)).setChecked(false);
            hidePartialLabels();
            return;
        }
        labelsVisible = show;
        labelsContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        pointsContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        refreshView();
    }

    public void resetLabels() {
        toggledPointIds.clear();
        pointAlphas.clear();
        practiceAnswers.clear();
        expandedLabelIds.clear();
    }

    /**
     * A tapped point shows its structure's label, selected.
     */
    public void showLabel(ImageView pointView, float left, float top, float width, boolean animate) {
        Object tag = pointView.getTag();
        if (tag instanceof LabelPoint) {
            selectedStructureId = ((LabelPoint) tag).structureId;
        }
        refreshView();
    }

    public void updateInstantLabel(boolean show, float x, float y, Object data, boolean animate) {
        instantLabelShown = show;
    }

    /**
     * A long press opens the movable zone at the finger; only the points inside it get labels.
     * The rest of the gesture goes to the zone (touch forwarding).
     */
    public void beginPartialLabeling(MotionEvent e) {
        openLabelingZone(e.getX(), e.getY());
        forwardingTouch = true;
    }

    public void showPartialLabels(Object arg) {
        View parent = (View) labelingView.getParent();
        openLabelingZone(parent.getWidth() / 2f, parent.getHeight() / 2f);
    }

    private void openLabelingZone(float x, float y) {
        zoomedIn = true;
        labelingView.resetSize();
        labelingView.setX(x - labelingView.getMeasuredWidth() / 2f);
        labelingView.setY(y - labelingView.getMeasuredHeight() / 2f);
        labelingView.fixPositionInParent();
        labelingView.setVisibility(View.VISIBLE);
        refreshView();
    }

    public void hidePartialLabels() {
        zoomedIn = false;
        forwardingTouch = false;
        labelingView.setVisibility(View.GONE);
        refreshView();
    }

    public void setActiveChildCount(TextView v, int count) {
        v.setText(String.valueOf(count));
        v.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    // - selection, structures, filters

    public void selectTaxon(int taxonId, int taId, int structureId) {
        selectedStructureId = structureId;
        refreshView();
    }

    /**
     * Stores the taxon text (from ModuleLookup) and returns the current selection text; null keeps
     * the selection and returns its text (the feedback subject).
     */
    public String selectedTaxonText;

    public String updateSelectedTaxon(Object taxon) {
        if (taxon != null) selectedTaxonText = String.valueOf(taxon);
        return selectedTaxonText != null ? selectedTaxonText : moduleCode + " " + (currentPosition + 1);
    }

    public void clearSelection() {
        selectedStructureId = defaultStructureId;
        selectedStructureIds = null;
        selectedPointIds.clear();
        selectedTaxonText = null;
    }

    /**
     * A filter selected or deselected from a popup: its labels show or hide.
     */
    public void updateStructureSelection(int filterId, boolean selected) {
        if (selected) enabledFilters.add(filterId); else enabledFilters.remove(filterId);
        refreshView();
    }

    public boolean isStructureHidden(int structureId) {
        return hiddenStructures.contains(structureId);
    }

    public void showPoint(int structureId) {
        hiddenStructures.remove(structureId);
        refreshView();
    }

    public void hidePoint(int structureId) {
        hiddenStructures.add(structureId);
        refreshView();
    }

    /**
     * Shows a structure's details; on wide screens the caller chose this over the dialog.
     */
    public void openStructure(int taxonId, int taId, int structId) {
        StructureDialogFragment.show(this, taxonId, taId, structId, moduleId);
    }

    /**
     * Opens a structure picked from a search or a popup: the viewer moves through the slices
     * that show it, with the structure selected. Without such slices its card opens.
     */
    public void openStructure(int id, Integer taxonId, Integer taId, String title, Object extra) {
        Cursor c = FensaTorApplication.getDatabase().rawQuery2("SELECT DISTINCT s.sort_order FROM anatomical_point p JOIN slice s ON s._id = p.slice_id JOIN series se ON se._id = s.series_id"
                + " JOIN taxon t ON t._id = p.taxon_id AND t.ta_id = p.ta_id WHERE se.module_id = ? AND t.structure_id = ? ORDER BY s.sort_order",
                new String[]{String.valueOf(moduleId), String.valueOf(id)});
        int[] slices = new int[c.getCount()];
        for (int i = 0; c.moveToNext(); i++) slices[i] = c.getInt(0);
        c.close();
        if (slices.length == 0) {
            if (taxonId != null && taId != null) openStructure(taxonId.intValue(), taId.intValue(), id);
            return;
        }
        selectedStructureId = id;
        if (title != null) selectedTaxonText = title;
        activeSearch = title != null ? title : Integer.valueOf(id);
        searchResults = new ArrayList();
        for (int slice : slices) searchResults.add(slice);
        filteredIndexes = slices;
        sliceOrder = slices;
        startIndex = 1;
        endIndex = slices.length;
        sliceIndex = 1;
        onIndexRangeChanged();
        showSlice();
    }

    /**
     * The root filter list of the drawer.
     */
    public void populateFilters(ViewGroup container, boolean flag) {
        container.removeAllViews();
        container.setTag(app.viewer2.FilterLevel.TOP_LEVEL);
        addFilterEntries(getLayoutInflater(), -1, container);
    }

    /**
     * The filter rows under a parent (-1 for the root). Each row holds the filter's id, sort
     * order, name and layer as tags, its switch (R.id.toggle) and its active-child count.
     */
    public void addFilterEntries(android.view.LayoutInflater inf, int parentFilterId, ViewGroup container) {
        String parent = parentFilterId == -1 ? "f.parent_id IS NULL" : "f.parent_id = ?";
        String[] args = parentFilterId == -1 ? new String[]{String.valueOf(FensaTorApplication.getAnatomyLangId()), String.valueOf(moduleId)}
                : new String[]{String.valueOf(FensaTorApplication.getAnatomyLangId()), String.valueOf(moduleId), String.valueOf(parentFilterId)};
        if (parentFilterId != -1) addParentSwitch(parentFilterId, container);
        Cursor c = FensaTorApplication.getDatabase().rawQuery2("SELECT f._id, t.value, f.active, (SELECT COUNT(*) FROM filter ch WHERE ch.parent_id = f._id AND ch.active = 1), (SELECT COUNT(*) FROM filter ch WHERE ch.parent_id = f._id) FROM filter f LEFT JOIN translation t ON t.ixrivan_key = f.name_id AND t.lang_id = ? WHERE f.module_id = ? AND " + parent + " ORDER BY f._id", args);
        int order = 0;
        while (c.moveToNext()) {
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setTag(Integer.valueOf(c.getInt(0)));
            row.setTag(R.id.TAG_FILTER_SORT_ORDER, Integer.valueOf(order++));
            row.setTag(R.id.TAG_FILTER_NAME, c.getString(1));
            row.setTag(R.id.TAG_FILTER_LAYER, null);
            // A filter with sub-filters opens their page; a leaf row flips its switch.
            row.setOnClickListener(new ViewerClickListener(this, c.getInt(4) > 0 ? 23 : 21));
            TextView count = new TextView(this);
            count.setId(R.id.active_child_count);
            count.setTextColor(getResources().getColor(R.color.viewer_slice_info_text));
            SwitchCompat toggle = new SwitchCompat(this);
            toggle.setId(R.id.toggle);
            toggle.setText(c.getString(1));
            toggle.setTextColor(getResources().getColor(R.color.viewer_slice_info_text));
            toggle.setChecked(c.getInt(2) == 1);
            toggle.setTag(Integer.valueOf(c.getInt(0)));
            toggle.setTag(R.id.TAG_FILTER_SORT_ORDER, row.getTag(R.id.TAG_FILTER_SORT_ORDER));
            toggle.setOnCheckedChangeListener(new FilterSwitchListener(this, toggle, Integer.valueOf(c.getInt(0))));
            row.addView(toggle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            row.addView(count);
            setActiveChildCount(count, c.getInt(3));
            container.addView(row);
        }
        c.close();
    }

    /**
     * Heads a sub-filter page: the parent's own switch, which switches all its children.
     */
    private void addParentSwitch(int parentFilterId, ViewGroup container) {
        SwitchCompat all = new SwitchCompat(this);
        all.setText(R.string.viewer_filter_all);
        all.setTextColor(getResources().getColor(R.color.viewer_slice_info_text));
        all.setChecked(FilterSelection.isSelected(FensaTorApplication.getDatabase(), moduleId, parentFilterId));
        all.setOnCheckedChangeListener(new FilterToggleListener(this, all, (LinearLayout) container, Integer.valueOf(parentFilterId)));
        container.addView(all);
    }

    public void showRootFilters() {
        filterScrollView.scrollTo(0, 0);
        populateFilters(filterContainer, false);
    }

    public void onFiltersChanged() {
        // A parent switch wrote its children's state to the database: read it back.
        loadEnabledFilters();
        refreshView();
    }

    public void onFilterEnabled(SwitchCompat s, Integer filterId) {
        if (s.isChecked()) enabledFilters.add(filterId); else enabledFilters.remove(filterId);
    }

    public void refreshFilters() {
        filterCache.clear();
        filtersLoaded = false;
        refreshView();
    }

    /**
     * State 2 is the reset: selection, isolation and hidden structures cleared.
     */
    public void setViewerState(int s) {
        viewerState = s;
        if (s == 2) {
            forcedFont = false;
            labelTextSize = defaultTextLabelSize;
            labelSizeText = String.valueOf((int) toDisplaySize(labelTextSize, this));
            isolatedLabels.clear();
            isolatedStructures.clear();
            hiddenStructures.clear();
            resetLabels();
        }
    }

    public void updateView(boolean refresh, boolean animate) {
        if (refresh) refreshView();
    }

    public void updateTitle() {
        String title = moduleCode;
        Cursor c = FensaTorApplication.getDatabase().rawQuery2("SELECT t.value FROM module m JOIN module_translation t ON t.ixrivan_key = m.name_id WHERE m._id = ? ORDER BY t.lang_id = ? DESC",
                new String[]{String.valueOf(moduleId), String.valueOf(FensaTorApplication.getDbLangId())});
        if (c.moveToNext()) title = c.getString(0);
        c.close();
        setTitle(title);
        if (titleText != null) titleText.setText(title);
    }

    public void refreshModules() {
    }

    public void refreshBookmarks() {
    }

    // - chrome, panels, search

    public void openRightDrawer() {
        if (filterContainer.getChildCount() == 0) populateFilters(filterContainer, false);
        rightDrawerOpen = true;
        drawerLayout.openDrawer(filterScrollView, false);
    }

    public void closeRightDrawer() {
        rightDrawerOpen = false;
        drawerLayout.closeDrawer(filterScrollView, false);
    }

    public void closeMenus() {
        if (optionPopup != null) optionPopup.dismiss();
        if (rightDrawerOpen) closeRightDrawer();
    }

    public void restorePanel() {
        panelHidden = false;
        sidePanel.setVisibility(View.VISIBLE);
    }

    /**
     * The animated change of the side panel's constraints; transitionRunning follows it.
     */
    public androidx.transition.Transition buildPanelTransition() {
        androidx.transition.ChangeBounds transition = new androidx.transition.ChangeBounds();
        transition.setDuration(200L);
        transition.addListener(new ViewerTransitionListener(this));
        return transition;
    }

    /**
     * Ends a search: the viewer moves through the module (or its series) again, staying on the
     * slice it shows.
     */
    public void clearSearch() {
        int shown = imageIndexAt(sliceIndex);
        activeSearch = null;
        searchText = null;
        if (searchResults != null) searchResults.clear();
        if (filteredIndexes != null) {
            filteredIndexes = null;
            sliceOrder = null;
            Cursor c = seriesId != null
                    ? FensaTorApplication.getDatabase().rawQuery2("SELECT start_index, start_index + number_of_images - 1 FROM series WHERE _id = ?", new String[]{String.valueOf(seriesId)})
                    : ContentFetcher.queryModule(FensaTorApplication.getDatabase(), moduleId);
            if (c.moveToNext()) {
                startIndex = c.getInt(0);
                endIndex = c.getInt(1);
            }
            c.close();
            onIndexRangeChanged();
            // The slice shown, at its position in the module.
            sliceIndex = shown;
            showSlice();
        } else {
            refreshView();
        }
    }

    /**
     * Fills the cross-reference panel for the series of the shown slice: the module's other
     * series (up to three) with their names.
     */
    public void updateCrossReference(int sliceSeriesId, int seriesSortOrder) {
        String[] titles = new String[3];
        int[] orders = new int[3];
        Cursor c = FensaTorApplication.getDatabase().rawQuery2("SELECT se.sort_order, t.value FROM series se LEFT JOIN translation t ON t.ixrivan_key = se.name_id AND t.lang_id = ? WHERE se.module_id = ? AND se._id <> ? ORDER BY se.sort_order",
                new String[]{String.valueOf(FensaTorApplication.getAnatomyLangId()), String.valueOf(moduleId), String.valueOf(sliceSeriesId)});
        for (int i = 0; i < 3 && c.moveToNext(); i++) {
            orders[i] = c.getInt(0);
            titles[i] = c.isNull(1) ? String.valueOf(orders[i]) : c.getString(1);
        }
        c.close();
        boolean hidden = !FensaTorApplication.getDisplayCrossReference().booleanValue() || fullscreenMode != 8;
        crossRefLayout.setCurrentSeries(moduleId, moduleCode, sliceSeriesId, seriesSortOrder, titles[0], titles[1], titles[2], orders[0], orders[1], orders[2], hidden);
        if (hidden) crossRefLayout.setVisibility(View.GONE);
    }

    public void updateCrossReference() {
        crossReferenceShown = FensaTorApplication.getDisplayCrossReference().booleanValue();
        showSlice();
    }

    public void onCrossRefHidden() {
        crossReferenceShown = false;
    }

    /**
     * Back closes the presenter, the option popup or the drawer first; only then does it leave.
     */
    public boolean handleBackKey() {
        if (presenterFragment != null) {
            presenterFragment.close();
            return true;
        }
        if (optionPopup != null && optionPopup.isShowing()) {
            optionPopup.dismiss();
            return true;
        }
        if (rightDrawerOpen) {
            closeRightDrawer();
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // A viewer that ends stops its streaming and releases the positions its downloads claimed
        // in DownloadRegistry, so the next viewer streams what is missing again.
        if (isFinishing()) contrastController.cancelDownloads();
    }

    @Override
    public void onBackPressed() {
        if (!handleBackKey()) super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.viewer_menu, menu);
        optionsMenu = menu;
        searchMenuItem = menu.findItem(R.id.viewer_search);
        searchMenuItem.setOnActionExpandListener(new SearchCollapseListener(this));
        searchView = (androidx.appcompat.widget.SearchView) searchMenuItem.getActionView();
        searchView.setOnQueryTextListener(new androidx.appcompat.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchInModule(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        return true;
    }

    /**
     * Finds the structures of this module whose name contains the text and opens the first one,
     * as a picked search result.
     */
    public void searchInModule(String text) {
        searchText = text;
        Cursor cursor = FensaTorApplication.getDatabase().rawQuery2("SELECT DISTINCT t._id AS _id, t.ta_id AS ta_id, t.structure_id AS structure_id, tr.value AS " + android.app.SearchManager.SUGGEST_COLUMN_TEXT_1
                + " FROM anatomical_point p JOIN slice s ON s._id = p.slice_id JOIN series se ON se._id = s.series_id JOIN taxon t ON t._id = p.taxon_id AND t.ta_id = p.ta_id"
                + " JOIN translation tr ON tr.ixrivan_key = t.name_id AND tr.lang_id = ? WHERE se.module_id = ? AND tr.value LIKE ? ORDER BY tr.value",
                new String[]{String.valueOf(FensaTorApplication.getAnatomyLangId()), String.valueOf(moduleId), "%" + text + "%"});
        if (cursor.moveToFirst()) {
            viewerCallbacks.openSearchResult(cursor);
        } else {
            showHint(getString(R.string.viewer_search_none, text));
        }
        cursor.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.right_drawer) {
            if (rightDrawerOpen) closeRightDrawer(); else openRightDrawer();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void refreshContent() {
        refreshView();
    }

    /**
     * Asks before resetting the viewer (ResetConfirmClickListener shows it).
     */
    public static class ViewerResetDialogFragment extends DialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(requireContext())
                    .setMessage(R.string.viewer_reset_confirm)
                    .setPositiveButton(android.R.string.ok, new ResetFilterDialogClickListener(this))
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
        }
    }
}
