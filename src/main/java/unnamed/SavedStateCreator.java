package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Parcelable creator for StaggeredGridLayoutManager saved state.
 */
public final class SavedStateCreator implements Parcelable.Creator<StaggeredGridLayoutManager.SavedState> {
    @Override // android.os.Parcelable.Creator
    public StaggeredGridLayoutManager.SavedState createFromParcel(Parcel parcel) {
        return new StaggeredGridLayoutManager.SavedState(parcel);
    }

    @Override // android.os.Parcelable.Creator
    public StaggeredGridLayoutManager.SavedState[] newArray(int size) {
        // Array entries start as null.
        return new StaggeredGridLayoutManager.SavedState[size];
    }
}
