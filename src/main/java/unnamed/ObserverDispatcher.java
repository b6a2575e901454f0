/*
 * Sends adapter change notifications to every registered AdapterDataObserver, using the observer
 * list kept by the platform Observable.
 */
package unnamed;

import android.database.Observable;

public class ObserverDispatcher extends Observable<AdapterDataObserver> {
    public boolean isObserved() {
        return !mObservers.isEmpty();
    }

    public void dispatchChanged() {
        // Walking down from the last index lets an observer unregister itself during its callback
        // without shifting the observers not yet called.
        for (int i = mObservers.size() - 1; i >= 0; i--) {
            mObservers.get(i).onChanged();
        }
    }

    public void dispatchItemRangeChanged(int positionStart, int itemCount) {
        // Same as the three-argument form, with a null payload.
        dispatchItemRangeChanged(positionStart, itemCount, null);
    }

    public void dispatchItemRangeChanged(int positionStart, int itemCount, Object payload) {
        for (int i = mObservers.size() - 1; i >= 0; i--) {
            mObservers.get(i).onItemRangeChanged(positionStart, itemCount, payload);
        }
    }

    public void dispatchItemRangeInserted(int insertPositionStart, int itemCount) {
        for (int i = mObservers.size() - 1; i >= 0; i--) {
            mObservers.get(i).onItemRangeInserted(insertPositionStart, itemCount);
        }
    }

    public void dispatchItemRangeRemoved(int positionStart, int itemCount) {
        for (int i = mObservers.size() - 1; i >= 0; i--) {
            mObservers.get(i).onItemRangeRemoved(positionStart, itemCount);
        }
    }

    public void dispatchItemMoved(int fromPosition, int toPosition) {
        for (int i = mObservers.size() - 1; i >= 0; i--) {
            // A move is reported as a range move of exactly one item; for example, 4 to 9 becomes
            // onItemRangeMoved(4, 9, 1).
            mObservers.get(i).onItemRangeMoved(fromPosition, toPosition, 1);
        }
    }
}
