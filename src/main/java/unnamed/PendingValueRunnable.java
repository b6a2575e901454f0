/*
 * Takes the owner's pending value under dataLock and resets it to NOT_SET, then calls setValue
 * outside the lock.
 */
package unnamed;

public class PendingValueRunnable implements Runnable {
    public final ListAdapterBase owner;

    public PendingValueRunnable(ListAdapterBase owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Object value;
        synchronized (this.owner.dataLock) {
            value = this.owner.pendingData;
            this.owner.pendingData = ListAdapterBase.NOT_SET;
        }
        this.owner.setValue(value);
    }
}
