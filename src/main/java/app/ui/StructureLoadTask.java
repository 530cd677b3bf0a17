/*
 * Loads everything an anatomical structure card shows and then fills its views, using the fragment
 * passed to the constructor as the only shared state. onPreExecute starts the loading view.
 * doInBackground runs the database queries and writes the results into fragment fields: names, the
 * gallery map, alternative names, the description and an open cursor of child structures.
 * onPostExecute does nothing if the task was cancelled. Otherwise it reads those fields, runs
 * further queries for the icon, the parent chain and the translations, and builds the gallery,
 * related terms, breadcrumb, children grid and translation rows. The child cursor is closed by
 * onPostExecute, or by onCancelled when the task is cancelled.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.main.ResourceMappers;
import app.module.db.ModuleDatabase;
import app.database.SqlCipherGateway;
import app.support.ColorClickableSpan;
import app.support.LinkTouchHandler;
import app.support.ModuleFiles;
import app.support.TouchableClickSpan;
import app.support.TypefaceApplySpan;
import app.ui.BookmarkClickListener;
import app.anatomy.core.ModuleLookup;
import terms.Synonyms;
import app.content.ContentFetcher;

import fensator.library.application.FensaTorApplication;
import fensator.library.views.HierarchyChildrenGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import net.ixrivan.vetanatomy.R;

/**
 * The Cursor result is fragment.firstCursor, but onPostExecute works from the fragment's fields
 * rather than from its argument.
 */
public final class StructureLoadTask extends AsyncTask<Boolean, Integer, Cursor> {

    /**
     * Both the input ids (taxonId, taId, structureId, moduleId) and every loaded result live on
     * this fragment. The task keeps no state of its own apart from childCursor.
     */
    public final StructureCardFragment fragment;
    // The child-query cursor this task opened: a cancelled task closes its own, not the fragment's.
    private Cursor childCursor;

    public StructureLoadTask(StructureCardFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Runs off the main thread and only fills fragment fields. All view work waits for
     * onPostExecute. secondCursor is left open here and is closed by onPostExecute or
     * onCancelled.
     */
    @Override
    public final Cursor doInBackground(Boolean... params) {

        // subtitle is the name in the anatomy language. It later becomes the card title, the label
        // of the first breadcrumb step and the options popup name, and it is the value removed
        // from the related-terms list.
        fragment.subtitle = ModuleLookup.findTaxonNameForLang(FensaTorApplication.getDatabase(), fragment.taxonId, fragment.taId, FensaTorApplication.getAnatomyLangId());
        fragment.latinName = ModuleLookup.findTaxonNameSecondary(FensaTorApplication.getDatabase(), fragment.taxonId, fragment.taId);

        // Lists (module, slice sort order) pairs for slices linked to any taxon of this structure,
        // excluding ta_id 3. The first branch reaches slices through anatomical points and keeps
        // only series that have a translation in the anatomy language. The second branch matches
        // the taxon name against the translated series name or either slice title. UNION ALL keeps
        // duplicates, so one slice found by both branches appears twice.
        String queryString = "Select module._id as moduleId, slice.sort_order from slice\n" +
                "inner join anatomical_point on (anatomical_point.slice_id = slice._id)\n" +
                "inner join taxon on (anatomical_point.ta_id = taxon.ta_id and anatomical_point.taxon_id = taxon._id)\n" +
                "inner join series on (slice.series_id = series._id)\n" +
                "inner join module on (module._id = series.module_id)\n" +
                "inner join translation on (series.name_id = translation.ixrivan_key)\n" +
                "and translation.lang_id = ? \n" +
                "and taxon.structure_id = ? \n" +
                "and taxon.ta_id != 3 \n" +
                "UNION ALL\n" +
                "select mo._id as moduleId, s.sort_order from slice s\n" +
                "inner join series se on (s.series_id = se._id)\n" +
                "inner join module mo on (mo._id = se.module_id)\n" +
                "left join translation t on (se.name_id = t.ixrivan_key and t.lang_id = ?)\n" +
                "left join translation AS t3 on (s.title_id1 = t3.ixrivan_key and t3.lang_id = ?)\n" +
                "left join translation AS t4 on (s.title_id2 = t4.ixrivan_key and t4.lang_id = ?)\n" +
                "inner join taxon on (taxon.name_id = t.ixrivan_key or taxon.name_id = t3.ixrivan_key or taxon.name_id = t4.ixrivan_key)\n" +
                "where taxon.structure_id = ?\n" +
                "and taxon.ta_id != 3 \n";

        // The six bound values follow the placeholders in order: language, structure, then three
        // languages for the joins of the second branch, then structure.
        fragment.firstCursor = ((SqlCipherGateway) FensaTorApplication.getDatabase()).rawQuery2(queryString, new String[]{
                String.valueOf(FensaTorApplication.getAnatomyLangId()),
                String.valueOf(fragment.structureId),
                String.valueOf(FensaTorApplication.getAnatomyLangId()),
                String.valueOf(FensaTorApplication.getAnatomyLangId()),
                String.valueOf(FensaTorApplication.getAnatomyLangId()),
                String.valueOf(fragment.structureId)
        });
        int moduleIdIndex = fragment.firstCursor.getColumnIndex("moduleId");
        int sortOrderIndex = fragment.firstCursor.getColumnIndex("sort_order");
        ArrayList<Integer> primitivePositions = new ArrayList<Integer>();
        Map<Integer, ArrayList<Integer>> map = new HashMap<Integer, ArrayList<Integer>>();

        // Groups sort orders by module id, keeping the cursor's row order inside each list.
        while (fragment.firstCursor.moveToNext()) {
            int moduleId = fragment.firstCursor.getInt(moduleIdIndex);
            int sortOrder = fragment.firstCursor.getInt(sortOrderIndex);

            // Rows of the module the fragment is currently in are kept apart so that this module
            // can be placed first in orderedLookup.
            if (fragment.moduleId != null && moduleId == fragment.moduleId) {
                primitivePositions.add(sortOrder);
                continue;
            }

            if (map.containsKey(moduleId)) {
                ArrayList<Integer> items = map.get(moduleId);
                items.add(sortOrder);
                map.put(moduleId, items);
            } else {
                ArrayList<Integer> items = new ArrayList<Integer>();
                items.add(sortOrder);
                map.put(moduleId, items);
            }
        }
        // The cursor is closed once grouped. From here on, only orderedLookup carries these rows
        // to the gallery adapter.
        fragment.firstCursor.close();

        List<Entry<Integer, ArrayList<Integer>>> sortedItems = new ArrayList<Entry<Integer, ArrayList<Integer>>>(map.entrySet());
        EntryKeyComparator comp = new EntryKeyComparator();
        // HashMap iteration has no defined order, so the other modules are sorted with
        // EntryKeyComparator before being copied into the LinkedHashMap.
        Collections.sort(sortedItems, comp);

        // The map is cleared rather than replaced when it already exists, so anything else holding
        // it sees the new contents.
        if (fragment.orderedLookup != null) {
            fragment.orderedLookup.clear();
        } else {
            fragment.orderedLookup = new LinkedHashMap<Integer, ArrayList<Integer>>();
        }

        // Insertion order decides gallery order. For example, with moduleId 7 and rows (7,3),
        // (2,5), (7,1), (4,2), the map starts with 7 → [3,1], followed by 2 → [5] and 4 → [2] in
        // comparator order. If module 7 had no rows, it gets no entry.
        if (fragment.moduleId != null && primitivePositions.size() != 0) {
            fragment.orderedLookup.put(fragment.moduleId, primitivePositions);

        }

        for (Map.Entry<Integer, ArrayList<Integer>> entry : sortedItems) {
            fragment.orderedLookup.put(entry.getKey(), entry.getValue());
        }

        // Each alternative name is read in both Latin and the anatomy language. A null result
        // makes onPostExecute leave that name out of the check that shows the related-terms
        // section.
        fragment.latinSynonymText = Synonyms.getSynonym(FensaTorApplication.getDatabase(), fragment.taxonId, fragment.taId, FensaTorApplication.getLatinLangId());
        fragment.synonymText = Synonyms.getSynonym(FensaTorApplication.getDatabase(), fragment.taxonId, fragment.taId, FensaTorApplication.getAnatomyLangId());
        fragment.formerNomenclatureText = null;

        // Former nomenclature is looked up only when the anatomy language is French. Otherwise
        // formerNomenclatureText stays null. Only the first row is used.
        if(FensaTorApplication.getAnatomyLangId() == FensaTorApplication.getFrenchLangId()){
            Cursor cursorFormer = ((SqlCipherGateway) FensaTorApplication.getDatabase()).rawQuery2("SELECT value from former_nomenclature where taxon_id = ? and ta_id = ?", new String[]{String.valueOf(fragment.taxonId), String.valueOf(fragment.taId)});
            String value = null;
            if (cursorFormer.moveToNext()) {
                value = cursorFormer.getString(0);
            }
            cursorFormer.close();
            fragment.formerNomenclatureText = value;
        }

        fragment.latinEponymText = ContentFetcher.getEponym(FensaTorApplication.getDatabase(), fragment.taxonId, fragment.taId, FensaTorApplication.getLatinLangId());
        fragment.eponymText = ContentFetcher.getEponym(FensaTorApplication.getDatabase(), fragment.taxonId, fragment.taId, FensaTorApplication.getAnatomyLangId());


        // Acronyms are linked to the taxon by taxon_id and ta_id and are read only in the anatomy
        // language.
        Cursor cursorAcronym = ((SqlCipherGateway) FensaTorApplication.getDatabase()).rawQuery2(
                "SELECT associated_terms_translation.value from associated_terms_translation\n" +
                        "inner join acronym on (associated_terms_translation._id = acronym.name_id)\n" +
                        "where taxon_id = ? and ta_id = ? and associated_terms_translation.lang_id = ?",
                new String[]{String.valueOf(fragment.taxonId), String.valueOf(fragment.taId), String.valueOf(FensaTorApplication.getAnatomyLangId())});
        // Only the first acronym row is kept. With no match, acronymText is null.
        String value = null;
        if (cursorAcronym.moveToNext()) {
            value = cursorAcronym.getString(0);
        }
        cursorAcronym.close();
        fragment.acronymText = value;


        // Collects the distinct translated names of every taxon sharing this structure_id, except
        // ta_id 3. The list is never null, but it may be empty.
        ArrayList<String> termValues = new ArrayList<String>();
        Cursor cursorTerms = ((SqlCipherGateway) FensaTorApplication.getDatabase()).rawQuery2(
                "SELECT distinct translation.value from taxon\n" +
                        "inner join translation on (taxon.name_id = translation.ixrivan_key)\n" +
                        "where taxon.structure_id = ? and translation.lang_id = ? and translation.translated = 1 and taxon.ta_id != 3\n",
                new String[]{String.valueOf(fragment.structureId), String.valueOf(FensaTorApplication.getAnatomyLangId())});
        while (cursorTerms.moveToNext()) {
            termValues.add(cursorTerms.getString(0));
        }
        cursorTerms.close();
        fragment.relatedTermValues = termValues;

        Context ctx = fragment.getContext();
        Cursor cursor = ((SqlCipherGateway) FensaTorApplication.getDatabase()).rawQuery2(
                "SELECT d.value AS description FROM taxon AS s  INNER JOIN description AS d ON (d.structure_id = s.structure_id AND d.lang_id = ?) WHERE s._id = ? AND s.ta_id = ?",
                new String[]{String.valueOf(FensaTorApplication.getAnatomyLangId()), String.valueOf(fragment.taxonId), String.valueOf(fragment.taId)});
        // Starts as an empty string. If a matching row holds a null value, the description becomes
        // null, and the blank check below handles both cases.
        String structureDescription = "";
        if (cursor.moveToNext()) {
            structureDescription = cursor.getString(cursor.getColumnIndex("description"));
        }
        cursor.close();

        // A missing or blank description is retried with the English language id, but only when
        // the anatomy language is not already English.
        if (structureDescription == null || structureDescription.trim().equals("")) {
            if (FensaTorApplication.getAnatomyLangId() != FensaTorApplication.getEnglishLangId()) {
                cursor = ((SqlCipherGateway) FensaTorApplication.getDatabase()).rawQuery2(
                        "SELECT d.value AS description FROM taxon AS s  INNER JOIN description AS d ON (d.structure_id = s.structure_id AND d.lang_id = ?) WHERE s._id = ? AND s.ta_id = ?",
                        new String[]{String.valueOf(FensaTorApplication.getEnglishLangId()), String.valueOf(fragment.taxonId), String.valueOf(fragment.taId)});
                if (cursor.moveToNext()) {
                    structureDescription = cursor.getString(cursor.getColumnIndex("description"));
                }
                cursor.close();
            }
        }

        if (structureDescription != null && !structureDescription.trim().equals("")) {
        }

        // onPostExecute renders the description as HTML or shows the
        // no-description string when blank.
        fragment.description = structureDescription;


        // Direct children have parent_id equal to this taxon and the same ta_id, sorted by their
        // anatomy-language name. A child without a translation in that language is dropped by the
        // inner join. The cursor stays open for onPostExecute to read.
        fragment.secondCursor = childCursor = ((SqlCipherGateway) FensaTorApplication.getDatabase()).rawQuery2(""
                        + "SELECT DISTINCT s._id, s.ta_id, s.structure_id, t.value AS name"
                        + " FROM taxon AS s "
                        + " INNER JOIN translation AS t ON (t.ixrivan_key = s.name_id AND t.lang_id = ?)"
                        + " WHERE s.parent_id = ? AND s.ta_id = ? ORDER BY name ASC",

                new String[]{String.valueOf(FensaTorApplication.getAnatomyLangId()), String.valueOf(fragment.taxonId), String.valueOf(fragment.taId)});

        // The returned cursor is the one closed after grouping.
        return fragment.firstCursor;
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
        // Runs on the main thread before doInBackground, so the loading view shows during every
        // query.
        fragment.loadingView.initializeAndStartLoadingView();
    }

    @Override
    public final void onCancelled(Cursor result) {
        super.onCancelled(result);
        // Closes only the cursor this task opened, leaving alone any cursor that a newer task has
        // put on the fragment.
        if (childCursor != null && !childCursor.isClosed()) {
            childCursor.close();
        }
    }


    @Override
    public final void onPostExecute(Cursor result) {
        super.onPostExecute(result);

        // Every view update below depends on this check, so a cancelled task leaves the card as it
        // was.
        if (!isCancelled()) {
            // A task cancelled while this one ran may have set the fragment's cursor after it.
            fragment.secondCursor = childCursor;
            fragment.structureName.setText(fragment.subtitle);
            fragment.structureNameLatin.setText(fragment.latinName);

            // The gallery section, its title and its separator are shown or hidden together. The
            // adapter receives orderedLookup, whose first entry is the current module when that
            // module has slices.
            if (fragment.firstCursor != null && fragment.firstCursor.getCount() != 0) {

                fragment.galleryRecycler.setVisibility(View.VISIBLE);
                fragment.textGallery.setVisibility(View.VISIBLE);
                fragment.separatorGallery.setVisibility(View.VISIBLE);

                GalleryAdapter adapter = new GalleryAdapter(fragment.getContext(), fragment.getActivity(), fragment.orderedLookup, fragment.moduleId, fragment.structureId, new SubscriptionHandler(fragment, 4));

                fragment.galleryRecycler.setAdapter(adapter);

            } else {
                fragment.galleryRecycler.setVisibility(View.GONE);
                fragment.textGallery.setVisibility(View.GONE);
                fragment.separatorGallery.setVisibility(View.GONE);
            }

            fragment.loadingView.stopAnimationAndHideLayout();
            // The title is the animal_anatomy string, a space, and the numeric taId.
            fragment.taTextTitle.setText(FensaTorApplication.instance.getString(R.string.animal_anatomy) + " " + fragment.taId);

            String concatenatedChildren = null;
            int count = 0;
            // Joins related names with the separator "; ", skipping any name equal to the card
            // title. For example, names [A, B, C] with subtitle B give A then C. With no names
            // left, concatenatedChildren stays null.
            for (String singleChild : fragment.relatedTermValues) {
                if(!singleChild.equals(fragment.subtitle)){
                    if (count == 0) {
                        concatenatedChildren = singleChild;
                    } else {
                        concatenatedChildren = ResourceMappers.joinStrings(concatenatedChildren, "; ", singleChild);
                    }
                    count++;
                }
            }

            // The section appears when at least one of the seven values is non-null. setLabelText
            // is then called for all seven, including the null ones.
            if (fragment.latinSynonymText != null || fragment.synonymText != null || fragment.formerNomenclatureText != null || fragment.latinEponymText != null ||
                    fragment.eponymText != null || fragment.acronymText != null || concatenatedChildren != null) {

                fragment.relativeRelatedTerms.setVisibility(View.VISIBLE);
                fragment.separatorRelatedTerms.setVisibility(View.VISIBLE);

                StructureCardFragment.setLabelText(fragment.laSynonym, fragment.latinSynonymText, FensaTorApplication.instance.getString(R.string.latin_synonym));
                StructureCardFragment.setLabelText(fragment.synonym, fragment.synonymText, FensaTorApplication.instance.getString(R.string.synonym));
                StructureCardFragment.setLabelText(fragment.formerNomenclature, fragment.formerNomenclatureText, FensaTorApplication.instance.getString(R.string.former_nomenclature));
                StructureCardFragment.setLabelText(fragment.laEponym, fragment.latinEponymText, FensaTorApplication.instance.getString(R.string.latin_eponym));
                StructureCardFragment.setLabelText(fragment.eponym, fragment.eponymText, FensaTorApplication.instance.getString(R.string.eponym));
                StructureCardFragment.setLabelText(fragment.acronym, fragment.acronymText, FensaTorApplication.instance.getString(R.string.acronym));
                StructureCardFragment.setLabelText(fragment.relatedTerms, concatenatedChildren, FensaTorApplication.instance.getString(R.string.related_terms));

            }else{
                fragment.relativeRelatedTerms.setVisibility(View.GONE);
                fragment.separatorRelatedTerms.setVisibility(View.GONE);
            }

            // Descriptions are stored as HTML. The fallback message is made non-selectable, while
            // a real description keeps whatever selectability the view already had.
            if (fragment.description != null && !fragment.description.trim().equals("")) {
                fragment.definitionView.setText(Html.fromHtml(fragment.description));
            } else {
                fragment.definitionView.setText(fragment.getString(R.string.no_description_for_structure));
                fragment.definitionView.setTextIsSelectable(false);
            }

            // The line limit is relaxed before the runnable is posted, and it is set to eight
            // lines further down, after the runnable has been queued.
            fragment.definitionView.setMinLines(1);
            final View tv = fragment.definitionView;

            if (tv != null) {
                tv.post(new TextLineScrollRunnable(fragment, 0));
            }

            // Reads the icon name on the main thread. Only the first row counts, and when there is
            // no icon row a null name goes to loadCategoryIcon.
            Cursor iconCursor = ((SqlCipherGateway) FensaTorApplication.getDatabase()).rawQuery2(
                    "SELECT name FROM icon AS i INNER JOIN taxon AS t ON (t.icon_id = i._id) WHERE t._id = ? AND t.ta_id = ?",
                    new String[]{String.valueOf(fragment.taxonId), String.valueOf(fragment.taId)});

            String iconName = null;
            if (iconCursor.moveToNext()) {
                iconName = iconCursor.getString(0);
            }
            iconCursor.close();

            Bitmap icon = ModuleFiles.loadCategoryIcon(iconName);
            fragment.structureIcon.setImageBitmap(icon);

            if(fragment.galleryRecycler.getAdapter() != null) {
                fragment.galleryRecycler.getAdapter().notifyDataSetChanged();
            }

            // The horizontal layout manager is attached after the adapter and its
            // notifyDataSetChanged call.
            fragment.galleryRecycler.setLayoutManager(new LinearLayoutManager(fragment.getContext(), RecyclerView.HORIZONTAL, false));

            fragment.definitionView.setMaxLines(8);

            String taName = fragment.subtitle;
            // The options popup gets the same ids and the anatomy-language name as the card.
            fragment.showOptionsPopup(fragment.taxonId, fragment.taId, taName);



            SpannableStringBuilder builder = new SpannableStringBuilder();

            fragment.sliceItems = new ArrayList<BreadcrumbStep>();

            HashSet<Integer> parentIds = new HashSet<Integer>();

            Integer taxonId = fragment.taxonId;
            Integer taId = fragment.taId;
            Integer structureId = fragment.structureId;
            String label = fragment.subtitle;

            // The breadcrumb list starts with the current structure. Parents are appended, going
            // outward toward the root.
            fragment.sliceItems.add(new BreadcrumbStep(taxonId, taId, structureId, label));
            parentIds.add(taxonId);

            // Walk up the parent chain until the root or an already visited structure
            while(taxonId != null){

                // A parent is found only if it has the same ta_id as the child and a translation
                // in the anatomy language. Otherwise the chain ends here.
                Cursor structureCursor = ((SqlCipherGateway) FensaTorApplication.getDatabase()).rawQuery2(
                        "SELECT sp._id, sp.ta_id, sp.structure_id,  t.value AS name FROM taxon AS s  INNER JOIN taxon AS sp ON (sp._id = s.parent_id AND sp.ta_id = ?) INNER JOIN translation AS t ON (t.ixrivan_key = sp.name_id AND t.lang_id = ?) WHERE s._id = ? AND s.ta_id = ?",
                        new String[]{
                                String.valueOf(taId),
                                String.valueOf(FensaTorApplication.getAnatomyLangId()),
                                String.valueOf(taxonId),
                                String.valueOf(taId)
                        });

                if(structureCursor.moveToNext()){
                    taxonId = structureCursor.getInt(structureCursor.getColumnIndex("_id"));
                    taId = structureCursor.getInt(structureCursor.getColumnIndex("ta_id"));
                    label = structureCursor.getString(structureCursor.getColumnIndex("name"));
                    structureId = structureCursor.getInt(structureCursor.getColumnIndex("structure_id"));

                    // parentIds stops the walk if a taxon id comes back a second time, so a
                    // parent_id cycle cannot loop forever.
                    if (!parentIds.contains(taxonId)) {
                        fragment.sliceItems.add(new BreadcrumbStep(taxonId, taId, structureId, label));
                        parentIds.add(taxonId);
                    } else {
                        taxonId = null;
                    }

                }else{
                    taxonId = null;
                }

                structureCursor.close();
            }




            fragment.hierarchyContentTa.setMovementMethod(new LinkTouchHandler());

            ArrayList<BreadcrumbStep> thisLevelItems = fragment.sliceItems;
            int position = 0;

            SpannableStringBuilder whole = new SpannableStringBuilder();

            // Each step is inserted at the front, so the text reads root first. For example,
            // [Femur, Thigh, Limb] gives "Femur", then "Thigh > Femur", then "Limb > Thigh >
            // Femur".
            for (BreadcrumbStep modGroup : thisLevelItems) {
                if (position > 0) {
                    whole.insert(0, " > ");
                }
                whole.insert(0, modGroup.title);

                Resources r = FensaTorApplication.instance.getResources();
                BookmarkClickListener handler = new BookmarkClickListener(fragment, modGroup.structureId, modGroup.taxonId, modGroup.taId, modGroup.title);

                ColorClickableSpan span = new ColorClickableSpan(r, R.color.ta_text_title_color_selected, R.color.ta_text_title_color_selected, handler);

                // The span covers only the title just inserted at index 0. Spans set earlier are
                // exclusive at their start, so later insertions in front of them move them along
                // without widening them.
                whole.setSpan(span, 0, modGroup.title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                position++;
            }

            fragment.hierarchyContentTa.setText(whole);




            fragment.childrenItems = new ArrayList<CharSequence>();

            Resources r = FensaTorApplication.instance.getResources();
            // Reads every child row into a styled, clickable item. A tap uses the child's ids
            // through BookmarkClickListener, and a long press goes to ToastLongClickListener with
            // the name.
            if (fragment.secondCursor != null && fragment.secondCursor.getCount() > 0) {
                // open the group layout
                fragment.textNoChildren.setVisibility(View.GONE);
                fragment.childrenGrid.setVisibility(View.VISIBLE);
                fragment.seeMoreChildren.setVisibility(View.VISIBLE);

                try {
                    int taxonSIdIndex = fragment.secondCursor.getColumnIndex("_id");
                    int taSIdIndex = fragment.secondCursor.getColumnIndex("ta_id");
                    int structureIdIndex = fragment.secondCursor.getColumnIndex("structure_id");
                    int nameIndex = fragment.secondCursor.getColumnIndex("name");

                    while (fragment.secondCursor.moveToNext()) {

                        int childTaxonId = fragment.secondCursor.getInt(taxonSIdIndex);
                        int childTaId = fragment.secondCursor.getInt(taSIdIndex);
                        int childStructureId = fragment.secondCursor.getInt(structureIdIndex);
                        String name = fragment.secondCursor.getString(nameIndex);
                        // Create a spannable so that it can register touch events

                        SpannableString spannable = new SpannableString(name);
                        app.ui.BookmarkClickListener click = new app.ui.BookmarkClickListener(fragment, childStructureId, childTaxonId, childTaId, name);
                        ToastLongClickListener longClick = new ToastLongClickListener(name);
                        TouchableClickSpan span = new TouchableClickSpan(r, click, longClick);
                        spannable.setSpan(span, 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        Typeface boldTypeface = ResourcesCompat.getFont(fragment.getContext(), R.font.open_sans_bold);
                        TypefaceApplySpan typefaceSpan = new TypefaceApplySpan(boldTypeface);
                        spannable.setSpan(typefaceSpan, 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        Context ctx = FensaTorApplication.instance;
                        // Converts 13 dp to whole pixels and then divides by scaledDensity, and
                        // the span treats the result as dip. At density 2 and font scale 1 this
                        // gives 26 px, then 26 / 2 = 13. Both casts truncate.
                        int pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, ctx.getResources().getDisplayMetrics());

                        // Convert the pixel size back to scaled units for the text size span
                        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan((int) (pixel / ctx.getResources().getDisplayMetrics().scaledDensity), true);
                        spannable.setSpan(sizeSpan, 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        fragment.childrenItems.add(spannable);

                    }

                } finally {
                    // The cursor is closed even if building an item throws, and a failure while
                    // closing is swallowed.
                    try {
                        fragment.secondCursor.close();
                    } catch (Exception ex) {
                        // ignore error
                    }
                }
            } else {
                if (fragment.secondCursor != null) {
                    fragment.secondCursor.close();
                }
                fragment.textNoChildren.setVisibility(View.VISIBLE);
                fragment.childrenGrid.setVisibility(View.GONE);
                fragment.seeMoreChildren.setVisibility(View.GONE);
            }
            // A new adapter is built on every run, even with an empty list. The grid starts
            // collapsed before the see-more state is worked out.
            fragment.childrenAdapter = new HierarchyChildrenGridView.HierarchyChildrenRecyclerViewAdapter();
            fragment.childrenAdapter.setHierarchyChildren(fragment.childrenItems);
            fragment.childrenGrid.setAdapter(fragment.childrenAdapter);
            fragment.childrenGrid.collapse();
            fragment.updateSeeMoreState();

            fragment.childrenGrid.callbackOnExpandableStateChange();

            // Old rows are removed first so that running the task again does not duplicate
            // translation rows.
            fragment.linearTranslations.removeAllViews();

            HashMap<String, String> translations = new HashMap<String, String>();
            for (String lang : (List<String>) FensaTorApplication.getAvailableLanguageCodes()) {
                // The language id is placed into the SQL text, while the taxon and ta ids stay
                // bound. Only rows flagged translated count, and only the first one is kept.
                String query = ResourceMappers.concat5("SELECT t.value FROM taxon AS s INNER JOIN translation AS t ON (t.ixrivan_key = s.name_id AND t.lang_id = ", ModuleDatabase.getLanguageId(lang), ") WHERE s._id = ? AND s.ta_id = ? AND t.translated = 1");
                Cursor eTrans = ((SqlCipherGateway) FensaTorApplication.getDatabase()).rawQuery2(
                        query, new String[]{String.valueOf(fragment.taxonId), String.valueOf(fragment.taId)});

                String trans = null;
                if (eTrans.moveToNext()) {
                    trans = eTrans.getString(0);
                }
                eTrans.close();
                if (trans != null) {
                    translations.put(lang, trans);
                }
            }

            ArrayList<String> translationsArray = new ArrayList<String>();
            // Rows are added in a fixed order: Latin, then the anatomy language unless it is
            // Latin, then English unless it is the anatomy language. translationsArray records
            // each code in the order it is shown.
            if(translations.get("LA") != null){
                View translationItemView = fragment.getLayoutInflater().inflate(R.layout.structure_translation_item, null);
                TextView langView = (TextView) translationItemView.findViewById(R.id.lang);
                TextView translationTextView = (TextView) translationItemView.findViewById(R.id.translation);
                langView.setText("LA");
                translationTextView.setText(translations.get("LA"));
                fragment.linearTranslations.addView(translationItemView);
                translationsArray.add("LA");
            }

            if(translations.get(FensaTorApplication.getAnatomyLangCode()) != null && !FensaTorApplication.getAnatomyLangCode().equals("LA")) {
                View translationItemView = fragment.getLayoutInflater().inflate(R.layout.structure_translation_item, null);
                TextView langView = (TextView) translationItemView.findViewById(R.id.lang);
                TextView translationTextView = (TextView) translationItemView.findViewById(R.id.translation);
                langView.setText(FensaTorApplication.getAnatomyLangCode());
                translationTextView.setText(translations.get(FensaTorApplication.getAnatomyLangCode()));
                fragment.linearTranslations.addView(translationItemView);
                translationsArray.add(FensaTorApplication.getAnatomyLangCode());
            }

            if(translations.get("EN") != null && !FensaTorApplication.getAnatomyLangCode().equals("EN")) {
                View translationItemView = fragment.getLayoutInflater().inflate(R.layout.structure_translation_item, null);
                TextView langView = (TextView) translationItemView.findViewById(R.id.lang);
                TextView translationTextView = (TextView) translationItemView.findViewById(R.id.translation);
                langView.setText("EN");
                translationTextView.setText(translations.get("EN"));
                fragment.linearTranslations.addView(translationItemView);
                translationsArray.add("EN");
            }

            // The remaining languages follow in HashMap iteration order, up to five rows in total.
            // For example, with LA, FR and EN shown, DE and ES are added as rows four and five,
            // and IT then only makes the all-translations entry visible. If no other language
            // exists, that entry's visibility is left as it was.
            for (Map.Entry<String, String> entry : translations.entrySet()) {
                if(!entry.getKey().equals("LA") && !entry.getKey().equals(FensaTorApplication.getAnatomyLangCode()) && !entry.getKey().equals("EN")) {
                    if (fragment.linearTranslations.getChildCount() == 5) {
                        fragment.relativeAllTranslation.setVisibility(View.VISIBLE);
                    } else {
                        fragment.relativeAllTranslation.setVisibility(View.GONE);
                        View translationItemView = fragment.getLayoutInflater().inflate(R.layout.structure_translation_item, null);
                        TextView langView = (TextView) translationItemView.findViewById(R.id.lang);
                        TextView translationTextView = (TextView) translationItemView.findViewById(R.id.translation);
                        langView.setText(entry.getKey());
                        translationTextView.setText(entry.getValue());
                        fragment.linearTranslations.addView(translationItemView);
                        translationsArray.add(entry.getKey());
                    }
                }
            }

            // The all-translations handler gets both the codes already shown and the full
            // code-to-name map.
            fragment.relativeAllTranslation.setOnClickListener(new OfflineHost(fragment, translationsArray, translations));

            // Posted after all content is set, so the runnable runs once layout has taken in the
            // new rows.
            fragment.structureDetailScroll.post(new TextLineScrollRunnable(fragment, 1));
        }
    }
}
