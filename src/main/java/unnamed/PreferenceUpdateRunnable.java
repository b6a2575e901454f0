/*
 * Task that asks the reversed card adapter to update its preferences when it runs.
 */
package unnamed;

public class PreferenceUpdateRunnable implements Runnable {
    public final ReversedCardAdapter adapter;

    public PreferenceUpdateRunnable(ReversedCardAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        this.adapter.updatePreferences();
    }
}
