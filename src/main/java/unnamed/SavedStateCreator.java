/*
 * Parcelable.Creator that rebuilds StaggeredGridLayoutManager.SavedState from a Parcel and
 * allocates typed arrays of it, as unparceling needs.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public final class SavedStateCreator implements Parcelable.Creator<StaggeredGridLayoutManager.SavedState> {
    @Override
    public StaggeredGridLayoutManager.SavedState createFromParcel(Parcel parcel) {
        return new StaggeredGridLayoutManager.SavedState(parcel);
    }

    @Override
    public StaggeredGridLayoutManager.SavedState[] newArray(int size) {
        // Returns an array of the requested length with every slot null.
        return new StaggeredGridLayoutManager.SavedState[size];
    }
}
