/*
 * Handles a long press on a viewer label. It may first expand a shortened label. Then, depending
 * on the access level for the current module, it either opens an option popup beside the label or
 * shows the premium alert. The popup is inflated from a layout, and its isolate, hide, bookmark
 * and series-select rows are shown or hidden from database checks. Each row gets its own click
 * listener carrying the label's ids. The popup is kept in activity.optionPopup, sized and placed
 * inside the image area on the side away from the label, and returning true consumes the press.
 */
package app.viewer2;

import app.ui.PremiumAlertFragment;
import app.support.UserSession;
import app.anatomy.core.ModuleLookup;
import app.database.DatabaseGateway;
import app.database.SqlCipherGateway;
import app.analytics.Analytics;
import app.selection.FilterSelection;

import unnamed.AccessLevel;

import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fensator.library.activities.ViewerActivity;
import fensator.library.application.FensaTorApplication;
import fensator.library.views.LabelTextView;

import net.ixrivan.vetanatomy.R;

public final class       LabelLongClickListener
       implements        View.OnLongClickListener
{
    // - members
     
    public final ViewerActivity activity;
    
    // - constructor
    
    public LabelLongClickListener(ViewerActivity activity)
    {
        this.activity = activity;
    }
    
    // - listener callback
    
    @Override
    final public boolean onLongClick(View v)
    {
        // The long-pressed view is the label container, and the text view is found inside it by
        // id.
        LabelTextView labelTextView = v.findViewById(R.id.label_text);
        // The label text view's tag must be a LabelPoint; any other tag throws ClassCastException.
        LabelPoint  tag = (LabelPoint)labelTextView.getTag();
        
        // With short labels on, the first long press on a label adds its id to expandedLabelIds
        // and shows the full text, ellipsized to two lines within the view's current size. Later
        // presses skip this step because the id is already recorded.
        if (activity.shortLabels) {
            if (!activity.expandedLabelIds.contains(tag.id)) {
                activity.expandedLabelIds.add(tag.id);
                labelTextView.setText(tag.text);
                labelTextView.ellipsize(labelTextView.getWidth(), labelTextView.getHeight(),2);
            }
        }
        
        // Only access levels 1 and 2 open the option popup; any other level falls to the premium
        // alert in the default branch.
        switch (AccessLevel.toLevel(UserSession.resolveAction(UserSession.getCurrent(), activity.moduleId)))
        {
            case 1    :
            case 2    :
              {
                final View       contentView  =
                    LayoutInflater.from(activity).inflate(R.layout.option_detail_popup_window, null, false);
                
                // A new PopupWindow is created on each long press and replaces whatever
                // activity.optionPopup held before. It is built on the application instance rather
                // than the activity.
                activity.optionPopup = new PopupWindow(FensaTorApplication.instance);
                activity.optionPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                activity.optionPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                // Outside-touchable plus focusable lets a tap outside close the popup while the
                // popup receives key input.
                activity.optionPopup.setOutsideTouchable(true);
                activity.optionPopup.setFocusable(true);
                // The background is a fully transparent ColorDrawable, so only the inflated
                // content is visible.
                activity.optionPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
                activity.optionPopup.setContentView(contentView);
                activity.optionPopup.setAnimationStyle(android.R.style.Animation_Dialog);
                
                // Every row, title and icon is looked up in the inflated content, so the layout
                // must contain all these ids or the later calls throw NullPointerException.
                final  TextView        titleTextView   = activity.optionPopup.getContentView().findViewById(R.id.title);
                final  TextView        titleHideTextView = activity.optionPopup.getContentView().findViewById(R.id.title_hide);
                final  ImageView       iconHideImageView = activity.optionPopup.getContentView().findViewById(R.id.icon_hide);
                final  TextView        selectSeriesTextView = activity.optionPopup.getContentView().findViewById(R.id.title_second);
                final View             divider         = activity.optionPopup.getContentView().findViewById(R.id.divider);
                final RelativeLayout   isolateContainer = activity.optionPopup.getContentView().findViewById(R.id.isolate_container);
                final RelativeLayout   hideContainer    = activity.optionPopup.getContentView().findViewById(R.id.hide_container);
                final RelativeLayout   bookmarkContainer= activity.optionPopup.getContentView().findViewById(R.id.bookmark_container);
                final RelativeLayout   selectContainer= activity.optionPopup.getContentView().findViewById(R.id.select_container);
                final TextView          selectTitle =activity.optionPopup.getContentView().findViewById(R.id.title_select_series);
                
                // Reads the same LabelPoint tag again from the pressed view; its ids feed the
                // database checks and every row listener below.
                LabelPoint popupTag = (LabelPoint)(((LabelTextView)(v.findViewById(R.id.label_text))).getTag());
                
                final int taxonId     = popupTag.taxonId;
                final int taxonTAid   = popupTag.taId;
                final int structureId = popupTag.structureId;
                final String label    = popupTag.text;
                
                ModuleLookup.findTaxonName(FensaTorApplication.getDatabase(), taxonId, taxonTAid);
                // A null label text hides the isolate and hide rows and the divider; a non-null
                // one shows them with the text as title.
                if (label != null)
                {
                    titleTextView.setText(label);
                    titleTextView.setVisibility(View.VISIBLE);
                    isolateContainer.setVisibility(View.VISIBLE);
                    hideContainer.setVisibility(View.VISIBLE);
                    divider.setVisibility(View.VISIBLE);
                }
                else
                {
                    isolateContainer.setVisibility(View.GONE);
                    hideContainer.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);
                }
                
                // isolate and hide options only apply to taxa of the current module
                if (activity.moduleId != null
                        && ModuleLookup.hasAnatomicalPoint(FensaTorApplication.getDatabase(), taxonId, taxonTAid, activity.moduleId)){

                    isolateContainer.setVisibility(View.VISIBLE);
                    hideContainer.setVisibility(View.VISIBLE);
                    divider.setVisibility(View.VISIBLE);

                }else{
                    // This module check runs after the label check and sets the same three views.
                    // The final visibility of isolate, hide and divider therefore follows only
                    // from whether the current module has an anatomical point for this taxon.
                    isolateContainer.setVisibility(View.GONE);
                    hideContainer.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);
                }

                // title stays null and id stays 0 when there is no module or the query finds no
                // filter. A null title hides the series-select row, but id 0 is still passed to
                // the selection listener below.
                String    title = null;
                int     id = 0;
                if (activity.moduleId != null){

                    // The three query placeholders are bound in order: structure id, module id,
                    // then the anatomy language id used for the translated filter name.
                    final DatabaseGateway database = FensaTorApplication.getDatabase();
                    final int langId        = FensaTorApplication.getAnatomyLangId();
                    final int moduleId       =  activity.moduleId;
                    final String selectionArgs[] = {
                            String.valueOf(structureId),
                            String.valueOf(moduleId),
                            String.valueOf(langId)
                    };

                    // query to obtain the filter that includes this structure id
                    final String query =
                            "SELECT t.value, i.name, f._id FROM ( SELECT DISTINCT p.filter_id FROM anatomical_point p INNER JOIN slice s ON (p.slice_id = s._id) INNER JOIN taxon tax ON (p.taxon_id = tax._id AND p.ta_id = tax.ta_id AND tax.structure_id = ?) INNER JOIN series se ON (s.series_id = se._id AND se.module_id = ?) ) as fid INNER JOIN filter f ON (fid.filter_id = f._id) INNER JOIN translation t ON (f.name_id = t.ixrivan_key AND t.lang_id = ?) INNER JOIN icon i ON (f.icon_id = i._id)";

                    // The gateway must be a SqlCipherGateway for rawQuery2; any other
                    // DatabaseGateway would throw ClassCastException here.
                    final Cursor cursor = ((SqlCipherGateway) database).rawQuery2(query, selectionArgs);

                    // Only the first row is read. Without ORDER BY, SQL gives no fixed order, so a
                    // structure listed in several filters yields whichever row comes first.
                    if (cursor.moveToNext()) {

                        id = cursor.getInt(cursor.getColumnIndex("_id"));
                        title = cursor.getString(cursor.getColumnIndex("value"));
                    }

                    // The cursor is closed whether or not a row was found.
                    cursor.close();
                }

                if(title == null){
                    selectSeriesTextView.setVisibility(View.GONE);
                    selectContainer.setVisibility(View.GONE);
                }else{

                    selectSeriesTextView.setVisibility(View.VISIBLE);
                    selectContainer.setVisibility(View.VISIBLE);
                    selectSeriesTextView.setText(title);
                }

                // modify hide option (show/hide) depending on status of this structure
                if (activity.isStructureHidden(structureId)) {
                    // The hide row's text and icon show the action a tap would take: show for a
                    // hidden structure, hide otherwise.
                    titleHideTextView.setText(FensaTorApplication.instance.getString(R.string.show));
                    iconHideImageView.setImageResource(R.drawable.ic_point_show);
                } else {
                    titleHideTextView.setText(FensaTorApplication.instance.getString(R.string.hide));
                    iconHideImageView.setImageResource(R.drawable.ic_point_hide);
                }
    
                isolateContainer.setOnClickListener
                (
                    new ViewerDialogClickListener(activity, taxonId, taxonTAid, label)
                );
    
                // PointToggleListener receives the hide row's text and icon views so it can update
                // them after toggling the structure.
                hideContainer.setOnClickListener
                (
                    new PointToggleListener(activity, structureId, titleHideTextView, iconHideImageView, 0)
                );
    
                bookmarkContainer.setOnClickListener
                (
                    new BookmarkClickListener
                            (
                                    activity,
                                    label,
                                    taxonId,
                                    taxonTAid,
                                    structureId
                            )
                    
                );
                // With no module, the select row's title keeps the text from the layout; with a
                // module, it reads deselect or select depending on whether filter id is currently
                // selected.
                if(activity.moduleId != null){
                    if (FilterSelection.isSelected(FensaTorApplication.getDatabase(), activity.moduleId, id)){
                        selectTitle.setText(FensaTorApplication.instance.getString(R.string.deselect));
                    }else{
                        selectTitle.setText(FensaTorApplication.instance.getString(R.string.select));

                    }

                }
                selectContainer.setOnClickListener(new SelectionClickListener(activity, id, selectTitle, 0));

                // A PopupDismissListener on the activity is notified when this popup closes.
                activity.optionPopup.setOnDismissListener
                (
                    new PopupDismissListener(activity)
                );
    
                final int[]  tagLocation  = new int[2];
    
                // Both the label and the image area are measured in window coordinates, so they
                // can be compared directly and passed to showAtLocation.
                v.getLocationInWindow(tagLocation);
    
                final int[]  areaLocation  = new int[2];
    
                activity.imageArea.getLocationInWindow(areaLocation);
    
                final int    areaLeft    = areaLocation[0];
                final int    areaRight   = areaLeft + activity.imageArea.getWidth();
                final int    areaTop     = areaLocation[1];
                final int    areaBottom  = areaTop  + activity.imageArea.getHeight();
                // areaCenterX is the horizontal midpoint of the image area. For example, left 0
                // and width 1000 give 500.
                final int    areaCenterX = Math.round((float)(areaRight - areaLeft) * 0.5f) + areaLeft;
                
                // The popup's preferred size is 250 by 300 dp, converted to pixels with the
                // display density. At density 2.0 that is 500 by 600 px.
                final int    popupWidthPixels  = Math.round(TypedValue.applyDimension
                                                 (
                                                     TypedValue.COMPLEX_UNIT_DIP,
                                                     250.0f,
                                                     activity.getResources().getDisplayMetrics()
                                                 ));
                
                final int    popupHeightPixels = Math.round(TypedValue.applyDimension
                                                 (
                                                     TypedValue.COMPLEX_UNIT_DIP,
                                                     300.0f,
                                                     activity.getResources().getDisplayMetrics()
                                                 ));
    
                final int    popupHalfWidthPixels  = (int)Math.ceil((float)popupWidthPixels  * 0.5f);
                final int    popupHalfHeightPixels = (int)Math.ceil((float)popupHeightPixels * 0.5f);
                
                // A label left of the area's centre gets a popup opening to its right; a label at
                // or right of the centre gets one opening to its left.
                final boolean doPopupExceedScreenOnRight = (tagLocation[0] < areaCenterX);
                
                int    popupX      = 0;
                int    popupY      = 0;
                int    popupWidth  = 0;
                int    popupHeight = 0;
    
                // Area 0..1000 by 0..800, popup 500x600, label at (200,100) sized 100x40. popupX =
                // max(500, 250) = 500, then clamped to at most the label's right edge 300. popupY
                // = 100+20-300 = -180, limited by 800-600 = 200, then raised to the area top 0.
                // Width = min(500, 700) = 500 and height = min(600, 800) = 600.
                if (doPopupExceedScreenOnRight) {
                    popupX = Math.max(
                                 areaRight - popupWidthPixels,
                                 tagLocation[0] + Math.round((float)v.getWidth() * 0.5f)
                             );
    
                    // This clamp makes the popup start no further right than the label's right
                    // edge and no further left than the area.
                    popupX = Math.max(areaLeft, Math.min(popupX, tagLocation[0] + v.getWidth()));
    
                    popupY  = Math.max(
                                  areaTop,
                                  Math.min
                                  (
                                      areaBottom - popupHeightPixels,
                                      tagLocation[1] + Math.round((float)v.getHeight() * 0.5f) - popupHalfHeightPixels
                                  )
                              );
    
                    popupWidth  = Math.min(popupWidthPixels,  areaRight  - popupX);
                    popupHeight = Math.min(popupHeightPixels, areaBottom - popupY);

                } else {
                    popupX = Math.max
                             (
                                 areaLeft, Math.min
                                 (
                                     areaRight - popupWidthPixels,
                                     tagLocation[0] - popupWidthPixels
                                 )
                             );
                    // Vertically the popup is centred on the label, then kept within the area's
                    // top and bottom, as in the other branch.
                    popupY = Math.max
                             (
                                 areaTop,
                                 Math.min
                                 (
                                     areaBottom - popupHeightPixels,
                                     tagLocation[1] + Math.round((float)v.getHeight() * 0.5f) - popupHalfHeightPixels
                                 )
                             );
    
                    popupWidth = Math.min
                     (
                         popupWidthPixels,
                         Math.min
                         (
                             areaRight - popupX,
                             tagLocation[0] + Math.round((float)v.getWidth() * 0.5f) - areaLeft
                         )
                     );
    
                    popupHeight = Math.min(popupHeightPixels, areaBottom - popupY);
                }
                
                // The computed size replaces the WRAP_CONTENT values set when the popup was built.
                activity.optionPopup.setWidth(popupWidth);
                activity.optionPopup.setHeight(popupHeight);
    
                // TOP|LEFT gravity makes popupX and popupY offsets from the window's top-left
                // corner, matching the measured coordinates.
                activity.optionPopup.showAtLocation(v, Gravity.TOP | Gravity.LEFT, popupX, popupY);

                // The taxon name is looked up again here for the analytics event; the lookup
                // before the visibility checks discards its result.
                Analytics.trackLabelEvent(
                        ModuleLookup.findTaxonName(FensaTorApplication.getDatabase(), taxonId, taxonTAid),
                        "long press",
                        "light"
                );
                break;
              }
            default:
                // Levels other than 1 and 2 show no popup. They pass null and a source string to
                // PremiumAlertFragment.showIfNeeded on the activity's fragment manager.
                PremiumAlertFragment.showIfNeeded(
                        activity,
                        activity.getSupportFragmentManager(),
                        null,
                        "premium label selection"
                );
        }
        
        return true;
    }
}
