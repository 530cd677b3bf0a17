/*
 * Shows the detail card for one anatomical structure as a dialog fragment. Identifiers for the
 * taxon, the TA, the structure and an optional module are set through bindStructure or
 * showStructure, or restored from saved state. A StructureLoadTask built on this fragment then
 * runs on the thread pool. onCreateView binds the views to public fields and wires click handlers
 * that are told apart by integer codes, so the view must exist before showStructure or loadGallery
 * touch those fields. The lifecycle methods cancel a pending or running load when the fragment
 * stops or is destroyed, and start a fresh one on start if the last load was cancelled;
 * showOptionsPopup and loadGallery build the action popup and the slice gallery from database
 * queries.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.AutoTransition;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import app.anatomy.core.ModuleLookup;
import app.database.SqlCipherGateway;
import app.filter.FilterQueries;
import app.module.db.ModuleDatabase;
import app.support.TypefaceApplySpan;
import app.support.UserSession;
import app.viewer2.PointToggleListener;
import app.viewer2.SelectionClickListener;
import fensator.library.activities.ViewerActivity;
import fensator.library.application.FensaTorApplication;
import fensator.library.views.HierarchyChildrenGridView;
import fensator.library.views.LoadingView;
import fensator.library.views.SkeletonTextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import net.ixrivan.vetanatomy.R;

/**
 * The helper objects built here (the load task, click handlers and listeners) each receive the
 * fragment itself, and every field is public, so a field may be read or written outside this
 * class; check those helpers before renaming or retyping one.
 */
public class StructureCardFragment
        extends AppCompatDialogFragment
{
    /**
     * These Bundle keys are written by onSaveInstanceState and read back in onCreateView. The
     * module key is written only when moduleId is non-null, and its absence is what tells the
     * restore step that there is no module.
     */
    public static final String ARG_LAST_STRUCT_ID = "lastStructureIdOpened";
    public static final String ARG_LAST_TA_ID = "lastTaIdOpened";
    public static final String ARG_LAST_TAXON = "lastTaxonIdOpened";
    public static final String ARG_MODULE_ID = "mModuleId";

    /**
     * All three stay 0 until bindStructure, showStructure or a saved state sets them. onCreateView
     * puts taId into the TA title once, so that title shows whatever taId held at inflation time.
     */
    public int taId = 0;
    public int taxonId = 0;
    public int structureId = 0;

    /**
     * This is the taxon name in the anatomy language, set by bindStructure and showStructure.
     * showOptionsPopup shows its title and its isolate and hide rows only while this is non-null;
     * the module check that follows may still override the rows.
     */
    public String subtitle;

    public TextView structureName;
    public TextView structureNameLatin;

    public TextView textGallery;
    public View separatorGallery;
    public View blueIndicator;

    public RecyclerView galleryRecycler;

    public ImageView structureIcon;
    public LoadingView loadingView;

    public SkeletonTextView definitionView;
    public RecyclerView galleryGrid;
    public ImageView backGalleryButton;


    public RelativeLayout seeMoreRelative;
    public RelativeLayout seeMoreChildren;
    public RelativeLayout relativeTa;
    public RelativeLayout relativeAllTranslation;
    public RelativeLayout relativeRelatedTerms;
    public RelativeLayout relativePremiumTa;

    public LinearLayout linearTa;
    public LinearLayout linearHierarchy;
    public LinearLayout linearTranslations;
    public LinearLayout structureViewContainer;

    public ConstraintLayout tabletConstraintLayout;
    public ScrollView structureDetailScroll;
    public RelativeLayout galleryViewContainer;

    public TextView discoverOfferText;
    public TextView loginButton;
    public TextView seeMoreChildrenText;
    public GridLayoutManager gridLayoutManager;

    public TextView hierarchyContentTa;
    public HierarchyChildrenGridView childrenGrid = null;
    public TextView textNoChildren;
    public TextView taTextTitle;
    public TextView definitionTitle;
    public TextView textAllTranslations;
    public CardView cardCollapseTa;

    public ImageView seeMoreChildrenArrow;
    public ImageView arrowAllTranslation;
    public ImageView arrowCollapseTa;
    public ImageView moreOptionDetails;
    public ImageView closePanelImage;
    public TextView laSynonym;
    public TextView synonym;
    public TextView formerNomenclature;
    public TextView laEponym;
    public TextView eponym;
    public TextView acronym;
    public TextView relatedTerms;

    public TextView galleryTitle;

    public ArrayList sliceItems = null;
    public ArrayList childrenItems = null;
    public HierarchyChildrenGridView.HierarchyChildrenRecyclerViewAdapter childrenAdapter = null;

    public LinkedHashMap linkedEntries;

    /**
     * These stay null until assigned. setStyledLabel hides a row when given a null value, so a
     * null here leaves the matching row gone rather than empty.
     */
    public String formerNomenclatureText = null;
    public String latinEponymText = null;
    public String eponymText = null;
    public String acronymText = null;
    public String detailText5 = null;
    public String detailText6 = null;
    public ArrayList<String> relatedTermValues = null;
    public String detailText7 = null;
    public String detailText8;
    public View separatorRelatedTerms;
    /**
     * Only bindStructure assigns this; showStructure keeps whatever callback was bound before.
     */
    public RefreshCallback structureCallback;

    // Filled by StructureLoadTask: the Latin name, the modules holding the structure (module id ->
    // slice sort orders, the current module first), the Latin synonym and the synonym, and the
    // description.
    public String latinName;
    public LinkedHashMap<Integer, ArrayList<Integer>> orderedLookup;
    public String latinSynonymText;
    public String synonymText;
    public String description;

    // The TA card as ViewClickHandler(0) expands and collapses it: the content under the card is
    // the hierarchy block, which is also the card's footer.
    public boolean taExpanded = false;
    public View taContent;
    public CardView taCard;
    public ImageView taArrow;
    public TextView taTitle;
    public View taFooter;

    /**
     * Same effect as setStyledLabel, with the same argument order.
     */
    public static void setLabelText(TextView view, String value, String label) {
        setStyledLabel(view, value, label);
    }

    // State of the structure shown
    public Integer moduleId = null;

    // Task to load structure data
    public StructureLoadTask loadTask;

    /**
     * The framework needs a no-argument constructor to recreate the fragment. A recreated instance
     * starts with hasCustomBackground false, so it gets the default background chosen in
     * onCreateView.
     */
    public StructureCardFragment() {

    }
    /**
     * Passing true makes onCreateView skip setting a background, which leaves the background from
     * the layout resource in place.
     */
    public StructureCardFragment(boolean hasCustomBackground) {
        this.hasCustomBackground = hasCustomBackground;
    }


    /**
     * Field initializers run before any constructor body whatever their position in the class, so
     * the value given to the constructor is not overwritten by this default.
     */
    public boolean hasCustomBackground = false;

    // Shows "label value" with the label in bold, or hides the view when there is no value
    public static void setStyledLabel(TextView view, String value, String label) {
        // Example: label "Synonym" with value "abc" gives "Synonym abc", with bold on [0,7) and
        // regular on [8,11). The space at index 7 carries neither span.
        if (value != null) {
            view.setVisibility(View.VISIBLE);
            // Both fonts are resolved through the application instance on every call, not cached,
            // and no Context is needed from the caller.
            Typeface boldTypeface = ResourcesCompat.getFont(FensaTorApplication.instance, R.font.open_sans_bold);
            Typeface regularTypeface = ResourcesCompat.getFont(FensaTorApplication.instance, R.font.open_sans);
            String text = label + " " + value;
            SpannableStringBuilder builder = new SpannableStringBuilder(label + " " + value);
            // SPAN_EXCLUSIVE_INCLUSIVE extends a span over text later inserted at its end, so text
            // appended after the value takes the regular typeface.
            builder.setSpan(new TypefaceApplySpan(boldTypeface), 0, label.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            builder.setSpan(new TypefaceApplySpan(regularTypeface), label.length() + 1, text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            view.setText(builder);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * This method inflates the view, restores identifiers, picks the background, binds every view
     * field and attaches the handlers. It starts no load; onViewCreated does that once this view
     * has been returned.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_structure_dialog_offline, container, false);

        // A state saved without a module id restores moduleId as null.
        if (savedInstanceState != null) {
            structureId = savedInstanceState.getInt(ARG_LAST_STRUCT_ID);
            taId = savedInstanceState.getInt(ARG_LAST_TA_ID);
            taxonId = savedInstanceState.getInt(ARG_LAST_TAXON);

            // getInt alone would return 0 for a missing key. The containsKey check keeps "no
            // module" (null) distinct from a module whose id is 0. The module code is looked up
            // only when an id is present.
            moduleId = savedInstanceState.containsKey(ARG_MODULE_ID) ? savedInstanceState.getInt(ARG_MODULE_ID) : null;
            if (moduleId != null)
                moduleName = ModuleDatabase.getModuleCode(FensaTorApplication.getDatabase(),moduleId);
        }

        // Tablets, detected through the is_tablet resource boolean for the current configuration,
        // get the rounded drawable; other devices get a flat colour.
        if(hasCustomBackground==false){
            if (getResources().getBoolean(R.bool.is_tablet)) {
                v.setBackground(getResources().getDrawable(R.drawable.structure_rounded_bg));
            } else
                v.setBackgroundColor(getResources().getColor(R.color.fragment_structure_background));
        }


        if (savedInstanceState != null) {
            structureId = savedInstanceState.getInt(ARG_LAST_STRUCT_ID);
            taId = savedInstanceState.getInt(ARG_LAST_TA_ID);
            taxonId = savedInstanceState.getInt(ARG_LAST_TAXON);

            moduleId = savedInstanceState.containsKey(ARG_MODULE_ID) ? savedInstanceState.getInt(ARG_MODULE_ID) : null;
            if (moduleId != null)
                moduleName = ModuleDatabase.getModuleCode(FensaTorApplication.getDatabase(),moduleId);
        }

        tabletConstraintLayout = v.findViewById(R.id.constraint_tablet_structure);
        galleryViewContainer = v.findViewById(R.id.gallery_view_container);
        structureViewContainer = v.findViewById(R.id.structure_view_container);
        structureDetailScroll = v.findViewById(R.id.structure_detail);
        relativePremiumTa = v.findViewById(R.id.relative_premium_ta);
        structureName = v.findViewById(R.id.structure_name);
        structureNameLatin = v.findViewById(R.id.structure_name_la);
        structureIcon = v.findViewById(R.id.structure_icon);
        textGallery = v.findViewById(R.id.text_gallery);
        separatorGallery = v.findViewById(R.id.separator_gallery);
        blueIndicator = v.findViewById(R.id.blue_indicator);
        galleryRecycler = v.findViewById(R.id.recycler_gallery);
        loadingView = v.findViewById(R.id.loading);
        definitionView = v.findViewById(R.id.definition);
        // The skeleton text view is handed a listener holding this fragment; that listener is its
        // only link back to the card.
        definitionView.registerCallBack(new SkeletonTextListener(this));

        seeMoreRelative = v.findViewById(R.id.see_more_relative);
        seeMoreChildren = v.findViewById(R.id.see_more_children);
        relativeTa = v.findViewById(R.id.relative_ta);
        linearTa = v.findViewById(R.id.linear_ta);
        linearHierarchy = v.findViewById(R.id.linear_hierarchy);
        linearTranslations = v.findViewById(R.id.linear_translations);
        TextView seeMoreText = v.findViewById(R.id.see_more_text);
        seeMoreChildrenText = v.findViewById(R.id.see_more_children_text);
        ImageView seeMoreArrow = v.findViewById(R.id.see_more_arrow);
        seeMoreChildrenArrow = v.findViewById(R.id.see_more_children_arrow);
        arrowAllTranslation = v.findViewById(R.id.arrow_all_translation);
        moreOptionDetails = v.findViewById(R.id.more_option_details);
        galleryTitle = v.findViewById(R.id.title_gallery_module);
        closePanelImage = v.findViewById(R.id.close_panel_image);
        galleryGrid = v.findViewById(R.id.gallery_grid);
        backGalleryButton = v.findViewById(R.id.back_gallery);


        hierarchyContentTa = v.findViewById(R.id.hierachy_content_ta);

        childrenGrid = v.findViewById(R.id.hierarchy_children_grid_ta);
        textNoChildren = v.findViewById(R.id.text_no_children);
        taTextTitle = v.findViewById(R.id.ta_text_title);
        definitionTitle = v.findViewById(R.id.definition_title);
        textAllTranslations = v.findViewById(R.id.text_all_translations);
        TextView childrenText = v.findViewById(R.id.children_text);
        cardCollapseTa = v.findViewById(R.id.card_collapse_ta);
        relativeAllTranslation = v.findViewById(R.id.relative_all_translation);
        arrowCollapseTa = v.findViewById(R.id.arrow_collapse_ta);
        // These aliases copy the references at this moment, so they must follow the findViewById
        // calls above. Reassigning cardCollapseTa or the other source fields later does not update
        // them.
        taContent = linearHierarchy;
        taCard = cardCollapseTa;
        taArrow = arrowCollapseTa;
        taTitle = taTextTitle;
        taFooter = linearHierarchy;


        discoverOfferText =v.findViewById(R.id.discover_offer_text);
        loginButton = v.findViewById(R.id.button_login);


        relativeRelatedTerms = v.findViewById(R.id.relative_related_terms);
        separatorRelatedTerms = v.findViewById(R.id.separator_related_terms);
        laSynonym = v.findViewById(R.id.la_synonym);
        synonym = v.findViewById(R.id.synonym);
        formerNomenclature = v.findViewById(R.id.former_nomenclature);
        laEponym = v.findViewById(R.id.la_eponym);
        eponym= v.findViewById(R.id.eponym);
        acronym = v.findViewById(R.id.acronym);
        relatedTerms = v.findViewById(R.id.related_terms);

        // This text is set only here, from taId at inflation time. It is not refreshed when
        // showStructure later changes taId.
        taTextTitle.setText(FensaTorApplication.instance.getString(R.string.animal_anatomy)+ " " +taId);
        // Each ViewClickHandler gets the fragment and an integer code. Codes in use are 2 for the
        // offer text, 3 for login, 4 for close, 5 for see more, 6 for gallery back, 7 for more
        // options, 8 for see more children, 0 for the TA card and 1 for isolate in the popup.
        discoverOfferText.setOnClickListener(new ViewClickHandler(this,2));
        loginButton.setOnClickListener(new ViewClickHandler(this,3));

        // The TA block is shown only when computeAction returns 3 for the current session. Any
        // other result hides it and shows relativePremiumTa in its place.
        if(UserSession.computeAction(UserSession.getCurrent()) == 3){
            linearTa.setVisibility(View.VISIBLE);
            relativePremiumTa.setVisibility(View.GONE);
        }else{
            linearTa.setVisibility(View.GONE);
            relativePremiumTa.setVisibility(View.VISIBLE);
        }

        ViewClickHandler closePanelHandler = new ViewClickHandler(this,4);
        closePanelImage.setOnClickListener(closePanelHandler);

        seeMoreRelative.setOnClickListener(new ViewClickHandler(this,5));
        backGalleryButton.setOnClickListener(new ViewClickHandler(this,6));
        moreOptionDetails.setOnClickListener(new ViewClickHandler(this,7));
        seeMoreChildren.setOnClickListener(new ViewClickHandler(this,8));

        childrenGrid.setOnExpandableStateChange(new ChildrenVisibilityListener(this));
        relativeTa.setOnClickListener(new ViewClickHandler(this,0));

         return v;
    }

    /**
     * This builds a new PopupWindow on each call and keeps it in optionsPopup, replacing the
     * previous one. It only configures the window and its handlers; it never displays it.
     */
    public final void showOptionsPopup(final int taxonId, final int taId, String anatomyName) {
        FragmentActivity activity = getActivity();

        // mActivity is non-null only when a module is set and the host is a ViewerActivity. A null
        // mActivity makes the hide row always read "hide".
        final ViewerActivity mActivity = moduleId != null && activity instanceof ViewerActivity ? (ViewerActivity) activity : null;

        // Inflate a custom View : R.layout.option_detail_popup_window
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.option_detail_popup_window, null, false);

        // Create a popupWindow with the inflated view
        optionsPopup = new PopupWindow(getContext());

        optionsPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        optionsPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // Outside-touchable plus focusable lets a tap outside close the popup. A background
        // drawable, even a transparent one, is what lets older platform versions deliver that
        // outside touch.
        optionsPopup.setOutsideTouchable(true);
        optionsPopup.setFocusable(true);
        optionsPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        optionsPopup.setContentView(contentView);
        optionsPopup.setAnimationStyle(android.R.style.Animation_Dialog);

        TextView title = optionsPopup.getContentView().findViewById(R.id.title);
        TextView titleHide = optionsPopup.getContentView().findViewById(R.id.title_hide);
        ImageView iconTitleHide = optionsPopup.getContentView().findViewById(R.id.icon_hide);
        TextView titleSecond = optionsPopup.getContentView().findViewById(R.id.title_second);
        View divider = optionsPopup.getContentView().findViewById(R.id.divider);
        RelativeLayout isolateContainer = optionsPopup.getContentView().findViewById(R.id.isolate_container);
        RelativeLayout hideContainer = optionsPopup.getContentView().findViewById(R.id.hide_container);
        RelativeLayout bookmarkContainer = optionsPopup.getContentView().findViewById(R.id.bookmark_container);
        RelativeLayout selectContainer = optionsPopup.getContentView().findViewById(R.id.select_container);
        TextView titleSelect = optionsPopup.getContentView().findViewById(R.id.title_select_series);

        // Example: with subtitle non-null the title shows anatomyName and the three action rows
        // show. With subtitle null the title and rows are hidden.
        if(subtitle!=null) {
            title.setText(anatomyName);
            title.setVisibility(View.VISIBLE);
            isolateContainer.setVisibility(View.VISIBLE);
            hideContainer.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);

        }else {
            if(subtitle!=null) {
                title.setText(subtitle);
            }else {
                title.setVisibility(View.GONE);
            }
            isolateContainer.setVisibility(View.GONE);
            hideContainer.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);

        }

        // This check decides the isolate, hide and divider rows no matter what the subtitle branch
        // did. They show only with a module set and an anatomical point for this taxon and TA in
        // that module. For example, subtitle set but moduleId null leaves them hidden.
        if (moduleId != null && ModuleLookup.hasAnatomicalPoint(FensaTorApplication.getDatabase(), taxonId, taId, moduleId)) {
            isolateContainer.setVisibility(View.VISIBLE);
            hideContainer.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        }else {
            isolateContainer.setVisibility(View.GONE);
            hideContainer.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }

        // This reads the fields, not the parameters. showStructure passes the same values, so the
        // two agree there; a caller passing other ids would get a point id for the fields'
        // structure.
        int pointId = ModuleLookup.getStructureId(FensaTorApplication.getDatabase(), this.taxonId, this.taId);

        // Look up the filter used by this structure's points in the current module
        String filterText = null;
        int filterId = 0;

        if (moduleId != null) {

            // The inner query collects the distinct filter ids of points on slices of this
            // module's series, for taxa whose structure_id equals pointId. Each id is then joined
            // to its translated name in the anatomy language and to its icon. Only the first row
            // is read, and the query has no ORDER BY.
            Cursor cF = ((SqlCipherGateway) FensaTorApplication.getDatabase()).rawQuery2(
                        "SELECT t.value, i.name, f._id FROM "
                                + "( SELECT DISTINCT p.filter_id FROM anatomical_point p "
                                +   "INNER JOIN slice s ON (p.slice_id = s._id) "
                                +   "INNER JOIN taxon tax ON (p.taxon_id = tax._id AND p.ta_id = tax.ta_id AND tax.structure_id = ?) "
                                +   "INNER JOIN series se ON (s.series_id = se._id AND se.module_id = ?) ) as fid "
                                + "INNER JOIN filter f ON (fid.filter_id = f._id) "
                                + "INNER JOIN translation t ON (f.name_id = t.ixrivan_key AND t.lang_id = ?) "
                                + "INNER JOIN icon i ON (f.icon_id = i._id)",
                        new String[]{
                        String.valueOf(pointId),
                        String.valueOf(moduleId),
                        String.valueOf(FensaTorApplication.getAnatomyLangId())
                        }
            );
            if (cF.moveToNext()) {
                filterId = cF.getInt(cF.getColumnIndex("_id"));
                filterText = cF.getString(cF.getColumnIndex("value"));
            }
            cF.close();
        }


        // With no module or no matching filter, filterText stays null and filterId stays 0. The
        // select row and the second title are then hidden.
        if (filterText == null) {
            titleSecond.setVisibility(View.GONE);
            selectContainer.setVisibility(View.GONE);
        }else{
            titleSecond.setVisibility(View.VISIBLE);
            selectContainer.setVisibility(View.VISIBLE);
            titleSecond.setText(filterText);
        }

        // The row reads "show" with the show icon only when the viewer activity reports this point
        // hidden. In every other case, including no viewer activity, it reads "hide".
        if (mActivity == null || !mActivity.isStructureHidden(pointId)) {
            titleHide.setText(FensaTorApplication.instance.getString(R.string.hide));
            iconTitleHide.setImageResource(R.drawable.ic_point_hide);
        } else {
            titleHide.setText(FensaTorApplication.instance.getString(R.string.show));
            iconTitleHide.setImageResource(R.drawable.ic_point_show);
        }

        isolateContainer.setOnClickListener(new ViewClickHandler(this,1));

        // The toggle listener gets the label and icon views so it can flip them when tapped; its
        // final argument, like the selection listener's, is an integer code.
        hideContainer.setOnClickListener(new PointToggleListener(this, pointId, titleHide, iconTitleHide,1));

        bookmarkContainer.setOnClickListener(new BookmarkClickListener(this,anatomyName,pointId,taxonId,taId));

        // The select or deselect label is chosen only with a module. Without one, filterText is
        // null, so the select row is already hidden and its label does not matter.
        if (moduleId != null) {
            if (FilterQueries.isFilterSelected(FensaTorApplication.getDatabase(), moduleId, filterId))
                titleSelect.setText(FensaTorApplication.instance.getString(R.string.deselect));
            else
                titleSelect.setText(FensaTorApplication.instance.getString(R.string.select));
        }

        int finalFilterId = filterId;
        // filterId is 0 when no filter was found. In that case the row carrying this listener is
        // hidden.
        selectContainer.setOnClickListener(new SelectionClickListener(this,finalFilterId, titleSelect,2));

        optionsPopup.setOnDismissListener(new PinPopupDismissListener(this));
    }

    /**
     * This stores identifiers, subtitle, module code and callback, but touches no view and starts
     * no load. It can therefore be called before the view exists; the load then starts in
     * onViewCreated.
     */
    public final void bindStructure(int taxonId, int taId, int structureId, Integer moduleId, RefreshCallback callback) {
        // Store the structure identifiers for later use
        this.taxonId = taxonId;
        this.taId = taId;
        this.structureId = structureId;
        this.moduleId = moduleId;
        // The taxon name is looked up in the anatomy language, which is the same language the
        // popup's filter query uses.
        subtitle = ModuleLookup.findTaxonNameForLang(FensaTorApplication.getDatabase(), taxonId, taId, FensaTorApplication.getAnatomyLangId());

        this.structureCallback = callback;
        if(this.moduleId!=null)
            this.moduleName = ModuleDatabase.getModuleCode(FensaTorApplication.getDatabase(),this.moduleId);
    }

    public PopupWindow optionsPopup;
    public boolean pending = false;

    /**
     * cancel(true) also interrupts the worker thread, so a task blocked in a query can stop early.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Cancel the load task
        if (loadTask != null && (loadTask.getStatus() == AsyncTask.Status.PENDING || loadTask.getStatus() == AsyncTask.Status.RUNNING)) {
            loadTask.cancel(true);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The identifiers saved here are the ones onCreateView restores; the loaded text itself is
        // not saved and is reloaded by a new task.
        outState.putInt(ARG_LAST_TAXON, taxonId);
        outState.putInt(ARG_LAST_TA_ID, taId);
        outState.putInt(ARG_LAST_STRUCT_ID, structureId);

        if (moduleId != null)
            outState.putInt(ARG_MODULE_ID, moduleId);
    }

    /**
     * Worked case: the fragment stops mid-load, so the task is cancelled, and onStart then sees
     * isCancelled and starts a new one. A task that finished before the stop is not cancelled, so
     * it is not run again.
     */
    @Override
    public final void onStop() {
        super.onStop();

        // Cancel the load task
        if (loadTask != null && (loadTask.getStatus() == AsyncTask.Status.PENDING || loadTask.getStatus() == AsyncTask.Status.RUNNING)) {
            loadTask.cancel(true);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();

        // Restart a load that was cancelled when the fragment stopped
        if (loadTask != null && loadTask.isCancelled()) {
            // A new instance is needed because an AsyncTask can be executed only once.
            loadTask = new StructureLoadTask(this);
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * On first display onViewCreated starts the task before onStart runs. onStart then finds a
     * task that is not cancelled and does not start a second one.
     */
    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Don't execute a new load task if one is already running
        if (loadTask == null || (loadTask.getStatus() != AsyncTask.Status.RUNNING &&
                loadTask.getStatus() != AsyncTask.Status.PENDING)) {
            loadTask = new StructureLoadTask(this);
            // THREAD_POOL_EXECUTOR lets this load run alongside other tasks instead of queueing
            // behind them on the serial default executor.
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * loadGallery computes these from dimension resources and the container width each time it
     * runs.
     */
    public int sliceItemWidth=0, sliceItemParentMargin=0;
    public int columnCount=0;

    /**
     * This holds the module code from ModuleDatabase.getModuleCode, set wherever moduleId is set
     * non-null. It is not cleared when moduleId becomes null.
     */
    public String moduleName;

    public final void updateSeeMoreState(){

        // Expanded shows the arrow turned 180 degrees with "see less"; collapsed resets the arrow
        // to 0 with "see more".
        if (childrenGrid.isExpanded()) {
            seeMoreChildrenArrow.setRotation(180);
            seeMoreChildrenText.setText(FensaTorApplication.instance.getString(R.string.see_less));
        } else {
            seeMoreChildrenArrow.setRotation(0);
            seeMoreChildrenText.setText(FensaTorApplication.instance.getString(R.string.see_more));
        }
    }
    /**
     * The options popup is rebuilt from the new identifiers before loading starts. A load still
     * pending or running is cancelled, and a new task is started for the requested structure.
     */
    public final void showStructure(int taxonId, int taId, int structureId, Integer moduleId) {
        // Store the structure identifiers for later use
        this.taxonId = taxonId;
        this.taId = taId;
        this.structureId = structureId;
        this.moduleId = moduleId;
        this.subtitle = ModuleLookup.findTaxonNameForLang(FensaTorApplication.getDatabase(), taxonId, taId, FensaTorApplication.getAnatomyLangId());
        if(this.moduleId!=null)
            this.moduleName = ModuleDatabase.getModuleCode(FensaTorApplication.getDatabase(),this.moduleId);

        // This needs the views bound by onCreateView; before inflation moreOptionDetails is still
        // null.
        moreOptionDetails.setVisibility(View.VISIBLE);
        // subtitle is passed as anatomyName, so the popup title is the subtitle whenever one was
        // found.
        showOptionsPopup(this.taxonId,this.taId,this.subtitle);

        // Start loading structure details
        if (loadTask != null && (loadTask.getStatus() == AsyncTask.Status.RUNNING || loadTask.getStatus() == AsyncTask.Status.PENDING)) {
            // Cancel any existing load operation
            loadTask.cancel(true);
        }
        // The new task reads the identifiers just stored, so they must be assigned before this
        // point.
        loadTask = new StructureLoadTask(this);
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    public boolean structureLoaded = false;
    public boolean animationEnabled = true;
    /**
     * This hides the close and options buttons, widens the gallery view to full width with a 300
     * ms transition, and fills the grid with the module's slices that contain the structure. It
     * needs the views bound and structureViewContainer already laid out, because the column count
     * comes from that container's width. The module id is resolved from moduleName.
     */
    public static void loadGallery(StructureCardFragment frag, String moduleName){

        frag.closePanelImage.setVisibility(View.GONE);
        frag.moreOptionDetails.setVisibility(View.GONE);
        int moduleId = ModuleDatabase.getModuleId(FensaTorApplication.getDatabase(),moduleName);
        frag.structureLoaded = true;

        // Constraint changes applied after the transition has started
        ConstraintSet set = new ConstraintSet();
        set.clone(frag.tabletConstraintLayout);
        set.constrainPercentWidth(R.id.gallery_structure_view, 1f);

        frag.galleryTitle.setText(ModuleDatabase.getShortName(FensaTorApplication.getDatabase(), FensaTorApplication.getDbLangId(), moduleId));

        // Get the layout container
        ConstraintLayout container = frag.tabletConstraintLayout;
        frag.galleryViewContainer.setVisibility(View.GONE);

        // Handle layout change with a transition
        Transition transition = new AutoTransition();
        transition.setDuration(300L);
        transition.addListener(new TransitionVisibilityListener(frag));

        // Animate the changes
        TransitionManager.beginDelayedTransition(container, transition);

        // Apply the constraints to the layout
        set.applyTo(frag.tabletConstraintLayout);

        Cursor cTt = ((SqlCipherGateway) FensaTorApplication.getDatabase()).rawQuery2("SELECT name_id FROM taxon AS s WHERE s._id = ? AND s.structure_id = ?",
                new String[]{
                String.valueOf(frag.taxonId),
                String.valueOf(frag.structureId)
                }
        );
        if (cTt.moveToNext()){
            cTt.getInt(0);
        }
        cTt.close();

        // Slices of the module in which the structure appears
        String imgQuery =   "SELECT * FROM " +
                "(Select distinct slice.sort_order, series._id as series_id, translation.value, null as t, null as t3, null as t4,  anatomical_point.x_pixel, anatomical_point.y_pixel, series.background_color, taxon.icon_id from slice\n" +
                "inner join anatomical_point on (anatomical_point.slice_id = slice._id)\n" +
                "inner join taxon on (anatomical_point.ta_id = taxon.ta_id and anatomical_point.taxon_id = taxon._id)\n" +
                "inner join series on (slice.series_id = series._id)\n" +
                "inner join module on (module._id = series.module_id)\n" +
                "inner join translation on (series.name_id = translation.ixrivan_key)\n" +
                "where module._id = ? \n" +
                "and translation.lang_id = ? \n" +
                "and taxon.structure_id = ? \n" +
                "UNION \n" +
                "select distinct s.sort_order, se._id, t.value, t.value as t, t3.value as t3, t4.value as t4, null as x_pixel, null as y_pixel, se.background_color, null as icon_id from slice s\n" +
                "inner join series se on (s.series_id = se._id)\n" +
                "inner join module mo on (mo._id = se.module_id)\n" +
                "left join translation t on (se.name_id = t.ixrivan_key and t.lang_id = ?)\n" +
                "left join translation AS t3 on (s.title_id1 = t3.ixrivan_key and t3.lang_id = ?)\n" +
                "left join translation AS t4 on (s.title_id2 = t4.ixrivan_key and t4.lang_id = ?)\n" +
                "inner join taxon on (taxon.name_id = t.ixrivan_key or taxon.name_id = t3.ixrivan_key or taxon.name_id = t4.ixrivan_key)\n" +
                "where mo._id = ? \n" +
                "and taxon.structure_id = ?) \n" +
                "order by series_id, sort_order";

        Cursor cT = null;
        // The union's first branch returns slices carrying points of taxa with this structure,
        // with coordinates and the taxon icon. The second branch returns slices whose series or
        // slice titles translate a taxon name of this structure, with no coordinates. Parameters
        // in order are module, language, structure, the language three more times, then module and
        // structure again.
        cT = ((SqlCipherGateway) FensaTorApplication.getDatabase()).rawQuery2(
                imgQuery,
                new String[]{
                String.valueOf(moduleId),
                String.valueOf(FensaTorApplication.getAnatomyLangId()),
                String.valueOf(frag.structureId),
                String.valueOf(FensaTorApplication.getAnatomyLangId()),
                String.valueOf(FensaTorApplication.getAnatomyLangId()),
                String.valueOf(FensaTorApplication.getAnatomyLangId()),
                String.valueOf(moduleId),
                String.valueOf(frag.structureId)
                }
        );

        // This list holds the titles of the series already met (one entry per series id, so two
        // series with one title count twice); indexList tells a new series from one already seen.
        ArrayList<String> titleVisited = new ArrayList<>();

        final int colTitle = cT.getColumnIndex("value"),
                colId = cT.getColumnIndex("series_id"),
                colSortOrder = cT.getColumnIndex("sort_order"),
                colX = cT.getColumnIndex("x_pixel"),
                colY = cT.getColumnIndex("y_pixel"),
                colBgColor = cT.getColumnIndex("background_color"),
                colIconId = cT.getColumnIndex("icon_id");

        // Iteration over this map follows IndexKey's ordering, and that ordering sets the order of
        // the per-series grid positions built below.
        TreeMap<IndexKey, Integer> indexList = new TreeMap<>();
        int totalSize = 0;

        ArrayList<ListItemKey> itemList = new ArrayList<>();
        // Rows of one slice (same sort_order in the same series) are merged into one item. A point
        // is kept only when both x and y are non-zero. ListItemKey holds the sort order in typeCode
        // and the series id in sortOrder.
        while (cT.moveToNext()){
            Pair<Integer, Integer> x_y = new Pair<>(cT.getInt(colX), cT.getInt(colY));
            boolean shouldAdd = true;

            // Every existing item is scanned for each row. Example: rows (sort 3, series 5, 10,
            // 20) and (3, 5, 30, 40) merge into one item with two points, while a third row (3, 5,
            // 0, 0) adds nothing.
            for (ListItemKey li: itemList){
                if(li.typeCode == cT.getInt(colSortOrder) && li.sortOrder == cT.getInt(colId)){
                    if(x_y.first != 0 && x_y.second != 0){
                        if(li.items == null){
                            li.items = new ArrayList<>();
                        }
                        li.items.add(x_y);
                    }
                    shouldAdd = false;
                }
            }

            if(shouldAdd){
                ArrayList<Pair<Integer, Integer>> xyList = null;
                if(x_y.first != 0 && x_y.second != 0){
                    xyList = new ArrayList<>();
                    xyList.add(x_y);
                }

                itemList.add(new ListItemKey(cT.getInt(colSortOrder),
                        cT.getInt(colId),
                        xyList,
                        cT.getString(colBgColor),
                        cT.getInt(colIconId)));

                // Each new slice adds 1 to totalSize and to its series count. Example: series 5
                // with slices 1 and 2 plus series 9 with slice 1 gives counts {5: 2, 9: 1}, a
                // totalSize of 3 and two titles.
                if(indexList.containsKey(new IndexKey(cT.getInt(colId)))) {
                    totalSize += 1;

                    // Increment
                    indexList.put(new IndexKey(cT.getInt(colId)),
                            indexList.get(new IndexKey(cT.getInt(colId))) + 1);
                }
                else {
                    totalSize += 1;

                    titleVisited.add(cT.getString(colTitle));
                    indexList.put(new IndexKey(cT.getInt(colId)), 1);
                }
            }
        }

        cT.close();

        ArrayList<GridPosition> listGridPositions = new ArrayList<>();
        // Header positions are built only when more than one series was found: first (-1, total),
        // then one entry per series count. With a single series the list stays empty.
        if(titleVisited.size() > 1) {
            listGridPositions.add(new GridPosition(-1, totalSize));
            for (Map.Entry<IndexKey, Integer> value: indexList.entrySet()) {
                listGridPositions.add(new GridPosition(value.getKey().index, value.getValue()));
            }
        }

        Context context = frag.getContext();

        KeyedCallback keyedCallback = new KeyedCallback(frag,moduleName);
        ImageGridAdapter adapter = new ImageGridAdapter(context, moduleId, moduleName, itemList, listGridPositions, keyedCallback);

        frag.getResources().getDisplayMetrics();
        frag.sliceItemWidth = (int) frag.getResources().getDimension(R.dimen.slice_item_width);
        frag.sliceItemParentMargin = (int) frag.getResources().getDimension(R.dimen.slice_item_parent_margin);
        // Example: a container width of 1080 with a 300 item width and a 60 margin gives 3
        // columns. A width of 0 before layout gives 0, which is raised to 1.
        frag.columnCount = frag.structureViewContainer.getWidth() / (frag.sliceItemWidth +frag.sliceItemParentMargin);
        if(frag.columnCount <= 0)
            frag.columnCount = 1;

        grid_layoutmanager:
        {
            // The layout manager is created with the computed column count and set before the
            // adapter. The span lookup receives the fragment and 1.
            frag.gridLayoutManager = new GridLayoutManager(frag.getContext(), frag.columnCount);
            frag.gridLayoutManager.setSpanSizeLookup(new HeaderSpanSizeLookup(frag,1));
            frag.galleryGrid.setLayoutManager(frag.gridLayoutManager);
            frag.galleryGrid.setAdapter(adapter);
        }

    }

    public Cursor firstCursor;
    public Cursor secondCursor;


}
