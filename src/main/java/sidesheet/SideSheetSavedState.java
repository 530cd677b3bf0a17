/*
 * Saved state for a side sheet that adds one int, taken from the behavior's h field, to the parent
 * state. writeToParcel writes superState and then the int. The parcel constructor reads the int
 * after the parent constructor has read its part, so the two orders must stay aligned.
 */
package sidesheet;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.appcompat.widget.s3_2;

import com.google.android.material.sidesheet.SideSheetBehavior;

import viewstate.ParentSavedState;

public final class SideSheetSavedState extends ParentSavedState {

    public static final Parcelable.Creator<SideSheetSavedState> CREATOR = new s3_2(10);

    public final int state;

    public SideSheetSavedState(Parcel parcel, ClassLoader classLoader) {
        super(parcel, classLoader);
        this.state = parcel.readInt();
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(superState, flags);
        parcel.writeInt(this.state);
    }

    public SideSheetSavedState(Parcelable parcelable, SideSheetBehavior sideSheetBehavior) {
        super(parcelable);
        this.state = sideSheetBehavior.h;
    }
}
