/*
 * Handles clicks on a structure card, with the actionId fixed at construction choosing what a
 * click does to the StructureCardFragment's public views and flags. Some ids restyle views and
 * then flip a state flag (the ta section, the options button). Some open other screens or call the
 * fragment's refresh callback, one clamps or releases the definition text, and one animates the
 * tablet gallery panel closed. Any other id toggles the children grid. Every branch reads the
 * fragment at click time, so its fields must be bound before the views are clickable.
 */
package app.ui;

import android.graphics.PorterDuff;
import android.os.Build;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.transition.AutoTransition;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import app.anatomy.core.ModuleLookup;

import fensator.library.activities.ViewerActivity;
import fensator.library.application.FensaTorApplication;
import fensator.library.views.HierarchyChildrenGridView;

import net.ixrivan.vetanatomy.R;

public final class ViewClickHandler implements View.OnClickListener {
    /**
     * Ids 0 to 7 have their own branch; any other value falls to default.
     */
    public final int actionId;
    public final StructureCardFragment fragment;

    public ViewClickHandler(StructureCardFragment fragment, int actionId) {
        this.actionId = actionId;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.actionId) {
            case 0:
                // Branches on the state before the click and flips it only after restyling.
                // Expanded goes to collapsed colours, an arrow at 0 degrees and a hidden footer;
                // collapsed goes to the selected colours, an arrow turned 180 degrees and a
                // visible footer.
                if (this.fragment.taExpanded) {
                    this.fragment.taContent.setVisibility(View.GONE);
                    this.fragment.taCard.setCardBackgroundColor(ResourcesCompat.getColor(this.fragment.getResources(), R.color.card_collapse_ta_color, null));
                    // The outline shadow colour setters exist only from API 28, so older devices
                    // change background, arrow and title only.
                    if (Build.VERSION.SDK_INT >= 28) {
                        this.fragment.taCard.setOutlineSpotShadowColor(ResourcesCompat.getColor(this.fragment.getResources(), R.color.black, null));
                        this.fragment.taCard.setOutlineAmbientShadowColor(ResourcesCompat.getColor(this.fragment.getResources(), R.color.black, null));
                    }
                    this.fragment.taArrow.setRotation(0.0F);
                    this.fragment.taArrow.setColorFilter(ContextCompat.getColor(this.fragment.getContext(), R.color.arrow_collapse_ta_color), PorterDuff.Mode.SRC_IN);
                    this.fragment.taTitle.setTextColor(ContextCompat.getColor(this.fragment.getContext(), R.color.ta_text_title_color));
                    this.fragment.taFooter.setVisibility(View.GONE);
                } else {
                    this.fragment.taContent.setVisibility(View.VISIBLE);
                    this.fragment.taCard.setCardBackgroundColor(ResourcesCompat.getColor(this.fragment.getResources(), R.color.card_collapse_ta_color_selected, null));
                    if (Build.VERSION.SDK_INT >= 28) {
                        this.fragment.taCard.setOutlineSpotShadowColor(ResourcesCompat.getColor(this.fragment.getResources(), R.color.blue_ixrivan, null));
                        this.fragment.taCard.setOutlineAmbientShadowColor(ResourcesCompat.getColor(this.fragment.getResources(), R.color.blue_ixrivan, null));
                    }
                    this.fragment.taArrow.setRotation(180.0F);
                    this.fragment.taArrow.setColorFilter(ContextCompat.getColor(this.fragment.getContext(), R.color.arrow_collapse_ta_color_selected), PorterDuff.Mode.SRC_IN);
                    this.fragment.taTitle.setTextColor(ContextCompat.getColor(this.fragment.getContext(), R.color.ta_text_title_color_selected));
                    this.fragment.taFooter.setVisibility(View.VISIBLE);
                }
                // XOR with true flips the flag, so the next click takes the other branch.
                this.fragment.taExpanded ^= true;
                return;
            // The host activity must be a ViewerActivity or the cast throws; the structure id is
            // looked up in the database by taxonId and taId.
            case 1:
                ((ViewerActivity) this.fragment.getActivity())
                        .openStructure(ModuleLookup.getStructureId(FensaTorApplication.getDatabase(), this.fragment.taxonId, this.fragment.taId), null, null, this.fragment.subtitle, null);
                // On tablets the refresh callback is skipped; on phones it runs after the
                // structure is opened.
                if (!this.fragment.getResources().getBoolean(R.bool.is_tablet)) {
                    this.fragment.structureCallback.onRefresh();
                }
                return;
            case 2:
                SubscribePresentationFragment.show(this.fragment.getActivity());
                return;
            case 3:
                LoginFragment.show(fragment.getActivity());
                return;
            case 4:
                fragment.structureCallback.onRefresh();
                return;
            case 5:
                // Uses the current line count to decide. A view reporting 12 lines is cut back to
                // 8 and made unselectable, while one reporting 6 loses its limit, hides the
                // see-more row and becomes selectable.
                if (this.fragment.definitionView.getLineCount() > 8) {
                    this.fragment.definitionView.setMaxLines(8);
                    this.fragment.definitionView.setTextIsSelectable(false);
                } else {
                    this.fragment.definitionView.setMaxLines(Integer.MAX_VALUE);
                    this.fragment.seeMoreRelative.setVisibility(View.GONE);
                    this.fragment.definitionView.setTextIsSelectable(true);
                    // post queues ViewUpdateTask on the scroll view's message queue, so it runs
                    // after this handler returns rather than in the middle of the line limit
                    // change.
                    this.fragment.structureDetailScroll.post(new ViewUpdateTask(this, 4));
                }
                return;
            case 6:
                StructureCardFragment structureDialogFragment = this.fragment;
                // Acts only while structureLoaded is true and clears it at once, so a second click
                // before it is set again does nothing.
                if (structureDialogFragment.structureLoaded) {
                    structureDialogFragment.structureLoaded = false;
                    structureDialogFragment.closePanelImage.setVisibility(View.VISIBLE);
                    structureDialogFragment.moreOptionDetails.setVisibility(View.VISIBLE);
                    structureDialogFragment.galleryViewContainer.setVisibility(View.GONE);
                    // The cloned constraints are edited to a gallery width of 0 percent, and
                    // beginDelayedTransition is called before applyTo so the change animates over
                    // 300 ms; applying first would jump without animation.
                    ConstraintSet constraintSet = new ConstraintSet();
                    constraintSet.clone(structureDialogFragment.tabletConstraintLayout);
                    constraintSet.constrainPercentWidth(R.id.gallery_structure_view, 0.0F);
                    ConstraintLayout constraintlayout = structureDialogFragment.tabletConstraintLayout;
                    structureDialogFragment.galleryViewContainer.setVisibility(View.GONE);
                    Transition transitionset = new AutoTransition();
                    transitionset.setDuration(300L);
                    // TransitionVisibilityListener receives the transition's callbacks and holds
                    // this fragment.
                    transitionset.addListener(new TransitionVisibilityListener(structureDialogFragment));
                    TransitionManager.beginDelayedTransition(constraintlayout, transitionset);
                    constraintSet.applyTo(structureDialogFragment.tabletConstraintLayout);
                    return;
                }
                return;
            case 7:
                StructureCardFragment structureDialogFragment2 = this.fragment;
                // pending selects the branch. When true the button goes back to pin colour and the
                // close background; when false the popup is shown anchored to the clicked view and
                // the button takes the blue selected look.
                if (structureDialogFragment2.pending) {
                    structureDialogFragment2.moreOptionDetails.setColorFilter(ContextCompat.getColor(structureDialogFragment2.getContext(), R.color.pin_color), PorterDuff.Mode.SRC_IN);
                    structureDialogFragment2.moreOptionDetails.setBackgroundResource(R.drawable.rounded_close_icon);
                } else {
                    structureDialogFragment2.optionsPopup.showAsDropDown(view);
                    structureDialogFragment2.moreOptionDetails.setColorFilter(ContextCompat.getColor(structureDialogFragment2.getContext(), R.color.ixrivan_blue), PorterDuff.Mode.SRC_IN);
                    structureDialogFragment2.moreOptionDetails.setBackgroundResource(R.drawable.rounded_background_pin);
                }
                // Flipped after restyling so the next click takes the other branch.
                structureDialogFragment2.pending = !structureDialogFragment2.pending;
                return;
            default:
                HierarchyChildrenGridView structureChildrenGridHandler = this.fragment.childrenGrid;
                // updateSeeMoreState runs after the grid changes its expand state, so it sees the
                // new state.
                structureChildrenGridHandler.switchExpandStatus();
                this.fragment.updateSeeMoreState();
                return;
        }
    }
}
