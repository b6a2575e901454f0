/*
 * Runnable that writes a fixed value into a ValueHolder's value field on whichever thread runs it.
 */
package unnamed;

public final class FieldAssignRunnable implements Runnable {
    public final ValueHolder holder;
    public final Object value;

    public FieldAssignRunnable(ValueHolder holder, Object value) {
        this.holder = holder;
        this.value = value;
    }

    @Override
    public void run() {
        this.holder.value = this.value;
    }
}
