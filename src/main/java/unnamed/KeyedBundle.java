/*
 * Mutable holder pairing a String key with a Bundle.
 */
package unnamed;

import android.os.Bundle;

public class KeyedBundle {
    public String key;
    public Bundle bundle;
}
