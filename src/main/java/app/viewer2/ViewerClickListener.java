/*
 * Routes many viewer clicks through one listener, with the action number fixed in the constructor
 * choosing a branch of onClick. Each branch reads or writes fields of the shared ViewerActivity
 * and then asks it to refresh. The branches step slices, open the series screen, select taxa from
 * labels, resize labels, start the presenter overlay, rotate or mirror the image, open feedback,
 * switch series and rebuild the filter drawer. Any number without its own case reaches the default
 * branch, which treats the clicked view as a filter entry whose tags must be set.
 */
package app.viewer2;

import app.ui.WarningDialogFragment;
import app.ui.FeedbackDialogFragment;
import app.support.UserSession;
import app.anatomy.core.ModuleLookup;
import app.database.DatabaseGateway;
import app.paint.tools.PaintColor;
import app.paint.tools.PaintTool;
import app.paint.tools.Thickness;
import app.analytics.Analytics;
import app.presenter.PresenterFragment;
import app.selection.SeriesItem;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import fensator.library.activities.SeriesActivity;
import fensator.library.activities.ViewerActivity;
import fensator.library.application.FensaTorApplication;
import fensator.library.views.LabelTextView;

import net.ixrivan.vetanatomy.R;

public final class        ViewerClickListener
      implements          View.OnClickListener
{
    // - members
     
    public final int               actionId;
    public final ViewerActivity    activity;
    
    // - constructor
    
    public ViewerClickListener(ViewerActivity activity,
                               int            actionId)
    {
        this.actionId = actionId;
        this.activity = activity;
    }
    
    // - listener interface implementation
    
    @Override
    final public void onClick(View v)
    {
        switch (actionId)
        {
            case  0  :
                // The index moves by one with no bound check here; showSlice works from the new
                // value.
                activity.sliceIndex--;
                activity.showSlice();
                break;
            
            case  1 :
                activity.sliceIndex++;
                activity.showSlice();
                break;
    
            case  2 :
              {
                // getExtras returns null when the intent carried no extras, and putInt would then
                // throw. Otherwise the viewer's extras and the current background colour are
                // forwarded to SeriesActivity.
                Bundle bundle = activity.getIntent().getExtras();
        
                bundle.putInt("background_color", activity.backgroundColor);
        
                Intent intent = new Intent(activity, SeriesActivity.class);
                
                intent.putExtras(bundle);
                
                activity.startActivity(intent);
                
                break;
              }

            case  3 :
                // is_tablet is a boolean resource, so the branch depends on the device
                // configuration. Both branches follow the same expand-then-select rule.
                final boolean tablet = FensaTorApplication.instance.getResources().getBoolean(R.bool.is_tablet);

                if (tablet) {

                    LabelTextView labelTextView = v.findViewById(R.id.label_text);
                    LabelPoint     tag = (LabelPoint) labelTextView.getTag();

                    // a tap on a shortened label first expands it; otherwise the taxon gets selected
                    boolean checkNecessary = false;

                    if (activity.shortLabels && !activity.expandedLabelIds.contains(tag.id)) {
                        activity.expandedLabelIds.add(tag.id);
                        labelTextView.setText(tag.text);
                        labelTextView.ellipsize(labelTextView.getWidth(), labelTextView.getHeight(), 2);
                    } else {
                        checkNecessary = true;
                    }

                    if (checkNecessary) {
                        final int mId = tag.taxonId;
                        final DatabaseGateway database = FensaTorApplication.getDatabase();
                        final int arg1 = tag.taxonId;
                        final int arg2 = tag.taId;

                        // The taxon name is stored as the selected taxon before selectTaxon runs
                        // with the taxon, TA and structure ids from the label tag.
                        activity.updateSelectedTaxon(ModuleLookup.findTaxonName(database, arg1, arg2));

                        activity.selectTaxon(mId, arg2, tag.structureId);
                        // The click is tracked unless resolveAction returns 1 for the current
                        // session with no module; the name is looked up a second time for the
                        // event.
                        if (UserSession.resolveAction(UserSession.getCurrent(), null) != 1)
                            Analytics.trackLabelEvent(ModuleLookup.findTaxonName(FensaTorApplication.getDatabase(), arg1, arg2), "label click", "normal");

                    }

                } else {
                    boolean checkNecessary = false;
                    LabelTextView labelTextView = v.findViewById(R.id.label_text);
                    LabelPoint  tag = (LabelPoint) labelTextView.getTag();
                    final int mId = tag.taxonId;
                    if (activity.shortLabels) {
                        if (!activity.expandedLabelIds.contains(tag.id)) {
                            activity.expandedLabelIds.add(tag.id);
                            labelTextView.setText(tag.text);
                            labelTextView.ellipsize(labelTextView.getWidth(), labelTextView.getHeight(), 2);
                        } else {
                            checkNecessary = true;
                        }
                    } else {
                        // With short labels off, a tap always goes straight to selection.
                        checkNecessary = true;
                    }

                    if (checkNecessary) {
                        final DatabaseGateway database = FensaTorApplication.getDatabase();
                        final int arg1 = tag.taxonId;
                        final int arg2 = tag.taId;

                        activity.updateSelectedTaxon(ModuleLookup.findTaxonName(database, arg1, arg2));

                        activity.selectTaxon(mId, arg2, tag.structureId);

                        final int mode = UserSession.resolveAction(UserSession.getCurrent(), null);

                        if (mode != 1) {
                            Analytics.trackLabelEvent(
                                    ModuleLookup.findTaxonName(FensaTorApplication.getDatabase(), mId, arg2),
                                    "label click",
                                    "normal"
                            );
                        }
                    }
                }
                break;
            case  4 :
                activity.toggleLabels();
                break;
            case  5 :
                // clear the search, or just its text when no search is active
                if( activity.activeSearch==null )
                  activity.searchView.setQuery("", false);
                else {
                  activity.clearSearch();
                  activity.searchMenuItem.collapseActionView();
                }
                break;
            case  6 :
                int             TIME = ViewerActivity.VIEWER_FLAG;
                // This action only closes the activity's menus.
                activity.closeMenus();

                break;
            case  7 :
              {
                activity.sizeControl.setTemporaryPressedBackground(2);
                final FensaTorApplication app = FensaTorApplication.instance;
                // step the size up until the displayed value changes
                final String initialSize = String.valueOf((int)ViewerActivity.toDisplaySize(activity.labelTextSize,app));
                // The loop runs only while labelSizeText still equals the displayed value taken at
                // entry, so a mismatch on entry leaves the size unchanged. Each pass adds 1.0 to
                // labelTextSize. It stops once the displayed integer changes or the next step
                // would display above 25. If two internal sizes display the same integer, one
                // click takes both steps.
                while( (activity.labelSizeText.equals(initialSize))
                         && ( ((int)ViewerActivity.toDisplaySize(activity.labelTextSize+1.0f,app)) <= 25) ) {
                  activity.labelTextSize = activity.labelTextSize+1.0f;
                  activity.labelSizeText  = String.valueOf((int)ViewerActivity.toDisplaySize(activity.labelTextSize,app));
                }
    
                activity.updateLabels();
                break;
              }
            case  8 :
              {
                activity.sizeControl.setTemporaryPressedBackground(0);
                FensaTorApplication app = FensaTorApplication.instance;
                // step the size down until the displayed value changes
                final String initialSize = String.valueOf((int)ViewerActivity.toDisplaySize(activity.labelTextSize,app));
                // This mirrors the increase: it steps down by 1.0 until the text changes, or until
                // the next step's display size would fall below 5. This bound compares the
                // unrounded display size, while the upper bound compares the truncated integer.
                while( (activity.labelSizeText.equals(initialSize))
                         && ( ViewerActivity.toDisplaySize(activity.labelTextSize-1.0f,app) >= 5.0f) ) {
                  activity.labelTextSize = activity.labelTextSize-1.0f;
                  activity.labelSizeText  = String.valueOf((int)ViewerActivity.toDisplaySize(activity.labelTextSize,app));
                }
    
                activity.updateLabels();
                break;
              }
            case  9 :
              {
                activity.presenterActive=true;
                activity.presenterOverlay.setVisibility(View.VISIBLE);
                // Color.parseColor throws IllegalArgumentException if backgroundColorHex is not a
                // valid colour string.
                activity.presenterOverlay.setBackgroundColor(Color.parseColor(activity.backgroundColorHex));

                activity.closeMenus();

                int width = activity.imageContainer.getWidth();
                int height = activity.imageContainer.getHeight();
                // The centre is half of the image container. In landscape it moves right by the
                // side panel's width, so a 1200 px container with a 300 px panel gives centerX 600
                // + 300 = 900.
                int centerX = width/ 2;
                int centerY = height/ 2;

                boolean checkConfiguration = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                if (checkConfiguration)
                    centerX = centerX + activity.sidePanel.getWidth();

                // Looking the fragment up by tag reuses one added earlier, so repeated clicks
                // reconfigure a single presenter instead of adding more.
                activity.presenterFragment = (PresenterFragment) activity.getSupportFragmentManager().findFragmentByTag("PresenterFragment");

                SharedPreferences pref = activity.getApplicationContext().getSharedPreferences("SharedPreferencesPresenter", Context.MODE_PRIVATE);

                // The saved tool, colour and thickness are read from private preferences, with 2,
                // 3 and 2 used when nothing has been stored.
                PaintTool  paintTool    =  PaintTool.fromValue(pref.getInt("selectedPaintTool", 2));
                PaintColor selectedColor = PaintColor.fromValue(pref.getInt("selectedColor",     3));
                Thickness  thickness    = Thickness.fromValue(pref.getInt("selectedThickness", 2));

                final PresenterFragment presenter = activity.presenterFragment;
                // An existing presenter is updated through its fields: its bar is resized to the
                // toolbar height and recoloured, and refreshTools applies the new settings.
                if (presenter != null) {
                    final int bHeight = activity.toolbar.getHeight();
                    presenter.centerX = centerX;
                    presenter.centerY = centerY;
                    presenter.barHeight = bHeight;
                    ViewGroup.LayoutParams layoutParams = presenter.barView.getLayoutParams();
                    layoutParams.height = presenter.barHeight;
                    presenter.barView.setLayoutParams(layoutParams);
                    presenter.barView.setBackgroundColor(presenter.backgroundColor);
                    presenter.paintTool = paintTool;
                    presenter.setPaintColor(selectedColor);
                    presenter.setThickness(thickness);
                    presenter.refreshTools();
                } else {
                    final String backgroundColorHex = activity.backgroundColorHex;
                    final int bHeight = activity.toolbar.getHeight();
                    // A new presenter gets the same values as arguments and is added to
                    // frameLayoutPresenter under the tag the lookup above searches for. commit is
                    // asynchronous, and presenterFragment holds the new instance straight away.
                    final PresenterFragment fragment = new PresenterFragment();
                    final Bundle arguments = new Bundle();
                    arguments.putString("backgroundColor", backgroundColorHex);
                    arguments.putInt("barHeight", bHeight);
                    arguments.putFloat("centerX", centerX);
                    arguments.putFloat("centerY", centerY);
                    arguments.putInt("paintTool", paintTool.value);
                    arguments.putInt("colorPaintTool", selectedColor.value);
                    arguments.putInt("thicknessPaintTool", thickness.value);
                    fragment.setArguments(arguments);
                    activity.presenterFragment = fragment;

                    final FragmentManager fragmentManager = activity.getSupportFragmentManager();
                    final FragmentTransaction transaction = fragmentManager.beginTransaction();
        
                    transaction.add
                    (
                        R.id.frameLayoutPresenter,
                        activity.presenterFragment,
                        "PresenterFragment"
                    );
        
                    transaction.commit();
                }

                break;
              }
            case 10 :
                // Cases 10 to 14 each set needsRedraw and then apply one transform to
                // sliceImageView.
                activity.needsRedraw = true;
                activity.sliceImageView.rotateLeft();
                break;
            
            case 11 :
                activity.needsRedraw = true;
                activity.sliceImageView.rotateRight();
                break;
            
            case 12 :
                activity.needsRedraw = true;
                activity.sliceImageView.switchVerticalMirror();
                break;
            
            case 13 :
                activity.needsRedraw = true;
                activity.sliceImageView.switchHorizontalMirror();
                break;
            
            case 14 :
                activity.needsRedraw = true;
                activity.sliceImageView.resetImageToDefault();
                break;
    
            case 16:
                // Without a network connection only a warning is shown. Otherwise the return value
                // of updateSelectedTaxon(null) is passed to the feedback dialog. The dialog opens
                // only when no fragment is already registered under its tag, so repeated taps do
                // not stack dialogs.
                if (!FensaTorApplication.isNetworkConnected()) {
                    WarningDialogFragment.showWarning(
                        activity,
                        activity.getString(R.string.no_internet_connexion),
                        null
                    );
                } else {
                    final FragmentManager        fm  = activity.getSupportFragmentManager();
                    final String                 selection = activity.updateSelectedTaxon(null);
                    
                    if (fm.findFragmentByTag("FeedbackDialogFragment") == null) {
                        new FeedbackDialogFragment(
                                selection
                        ).show(fm, "FeedbackDialogFragment");
                    }
                }
                break;
            
            case 17 :
                // Actions 17 and 18 both return the drawer to the root filters; the default
                // branch's back button uses 17.
                activity.showRootFilters();
                break;
        
            case 18 :
                activity.showRootFilters();
                break;
            
            case 19 :
                // The clicked view's tag must be a SeriesItem. An id of -1 becomes a null
                // seriesId, and sliceStep is clamped to at least 1, so 0 becomes 1. The pending
                // slice and all search state are cleared before reloadViewer runs on the new slice
                // range.
                final SeriesItem tag = (SeriesItem)v.getTag();
                
                activity.pendingSlice  = null;
                activity.seriesId= tag.id != -1 ? Integer.valueOf(tag.id): null;
                activity.firstSlice  = tag.firstSlice;
                activity.lastSlice  = tag.lastSlice;
                activity.sliceStep  = Math.max(tag.sliceStep, 1);
                
                activity.resetSeries();
                activity.activeSearch = null;
                activity.searchText = null;
                activity.searchResults.clear();
                activity.searchView.setQuery("", false);
                activity.reloadViewer();
                break;
            
            case 20 :
                activity.populateFilters(activity.filterContainer, false);
                break;
            
            case 21 :
                // A click anywhere on the row flips the SwitchCompat inside it, so the whole row
                // acts as the toggle.
                final SwitchCompat toggle = v.findViewById(R.id.toggle);
                toggle.setChecked(!toggle.isChecked());
                break;
            
            case 22 :
                // Clearing isolatedStructures ends isolation. The banner is hidden when present,
                // and the labels are refreshed with a redraw requested.
                activity.isolatedStructures.clear();
                if( activity.isolationBanner!=null ) activity.isolationBanner.setVisibility(View.GONE);
                
                activity.needsRedraw = true;
                activity.updateLabels();
                break;
    
            default:
                // The view must carry an Integer default tag and an Integer sort-order tag, or
                // these casts throw. A null tag makes the unboxing throw NullPointerException.
                final int    filterId   =  (Integer)v.getTag();
                final int    order      =  (Integer)v.getTag(R.id.TAG_FILTER_SORT_ORDER);
                final String filterName =   (String)v.getTag(R.id.TAG_FILTER_NAME);
    
                // buildingFilters is true while the drawer is rebuilt and is reset once
                // addFilterEntries returns.
                activity.buildingFilters = true;
    
                final LayoutInflater inflater       = activity.getLayoutInflater();
    
                activity.filterScrollView.fullScroll(View.FOCUS_UP);
                activity.filterContainer.removeAllViews();
                // The drawer is emptied and tagged as the sub-filter level, then gets a back title
                // showing filterName and the child entries of filterId.
                activity.filterContainer.setTag(FilterLevel.SUB_FILTER_LEVEL);
    
                RelativeLayout backTitleView =
                    (RelativeLayout)inflater.inflate(
                        R.layout.viewer_drawer_back_title,
                        activity.filterContainer,
                        false
                    );
    
                activity.filterContainer.addView(backTitleView);
    
                final Button    backButton = backTitleView.findViewById(R.id.back_button);
    
                backButton.setOnClickListener
                (
                    new ViewerClickListener(activity, 17)
                );
    
                final TextView  title      = backTitleView.findViewById(R.id.title);
                title.setText(filterName);
    
                activity.addFilterEntries(inflater, filterId, activity.filterContainer);
    
                activity.buildingFilters = false;
        }
    }
}
