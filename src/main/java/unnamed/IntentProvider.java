package unnamed;

import android.content.Intent;

/**
 * Provides an {@link android.content.Intent}.
 */
public interface IntentProvider {
    /**
     * Return the intent.
     *
     * @return Return the Intent.
     */
    Intent getIntent();
}
