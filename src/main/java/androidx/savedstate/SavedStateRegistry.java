/*
 * Keeps the state restored for a component and hands it out one key at a time. It then builds the
 * next saved state from the restored entries nobody consumed plus a fresh bundle from every
 * registered provider. performRestore must run exactly once, before any consumeRestoredStateForKey
 * call; it reads the nested bundle under one fixed key and adds an observer to the given
 * lifecycle. performSave writes everything back under that same key, so the next performRestore
 * finds it.
 */
package androidx.savedstate;

import android.annotation.SuppressLint;
import android.os.Bundle;

import androidx.arch.core.internal.SafeIterableMap;
import androidx.lifecycle.Lifecycle;

import java.util.Iterator;
import java.util.Map;

@SuppressLint({ "RestrictedApi" })
public final class SavedStateRegistry
{
  // Null when nothing was restored, or once every restored key has been consumed.
  public Bundle mRestoredState;
  public boolean mRestored;
  // Maps each key to the provider whose saveState() result is stored under that key on save.
  public SafeIterableMap mComponents = new SafeIterableMap();
  public boolean mAllowingSavingState = true;

  // Returns the restored bundle for key only once, because the entry is removed, so a second call
  // gets null. It throws until performRestore() has run.
  public Bundle consumeRestoredStateForKey(String key)
  {
    if (!this.mRestored)
      throw new IllegalStateException("You can consumeRestoredStateForKey only after super.onCreate of corresponding component");
    if (this.mRestoredState != null)
    {
      Bundle restoredState = this.mRestoredState.getBundle(key);
      this.mRestoredState.remove(key);
      // Dropping the emptied bundle means performSave() has nothing stale to copy and later
      // lookups return null straight away.
      if (this.mRestoredState.isEmpty())
        this.mRestoredState = null;
      return restoredState;
    }
    return null;
  }

  public void performRestore(Lifecycle lifecycle, Bundle savedBundle)
  {
    // A second restore would replace entries not yet consumed and add a second lifecycle observer.
    if (this.mRestored)
      throw new IllegalStateException("SavedStateRegistry was already restored.");
    if (savedBundle != null)
      this.mRestoredState = savedBundle.getBundle("androidx.lifecycle.BundlableSavedStateRegistry.key");
    lifecycle.addObserver(new SavedStateRegistry$1(this));
    this.mRestored = true;
  }

  public void performSave(Bundle outBundle)
  {
    Bundle stateBundle = new Bundle();
    // Unconsumed restored entries are kept, and a provider writing under the same key overwrites
    // them.
    if (this.mRestoredState != null)
      stateBundle.putAll(this.mRestoredState);
    // This iterator also reaches entries added while it runs, so a provider registered during a
    // save is still asked.
    Iterator iterator = this.mComponents.iteratorWithAdditions();
    while (iterator.hasNext())
    {
      Map.Entry entry = (Map.Entry)iterator.next();
      stateBundle.putBundle((String)entry.getKey(), ((SavedStateRegistry.SavedStateProvider)entry.getValue()).saveState());
    }
    // Everything is nested under the key that performRestore reads.
    outBundle.putBundle("androidx.lifecycle.BundlableSavedStateRegistry.key", stateBundle);
  }
}
