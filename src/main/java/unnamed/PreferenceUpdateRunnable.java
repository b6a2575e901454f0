package unnamed;

/**
 * Wrapper that calls updatePreferences on the adapter when run.
 */
public class PreferenceUpdateRunnable implements Runnable {
    public final ReversedCardAdapter manager;

    public PreferenceUpdateRunnable(ReversedCardAdapter adapter) {
        this.manager = adapter;
    }

    @Override
    public void run() {
        this.manager.updatePreferences();
    }
}
