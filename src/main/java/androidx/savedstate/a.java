package androidx.savedstate;

import android.annotation.SuppressLint;
import android.os.Bundle;

import java.util.Iterator;
import java.util.Map;

import unnamed.BundleProvider;
import unnamed.ProviderMap;
import unnamed.ResultValue;

@SuppressLint({ "RestrictedApi" })
public final class a
{
  public Bundle b;
  public boolean c;
  public ProviderMap a = new ProviderMap();
  public boolean d = true;

  // Returns the restored bundle for key only once, because the entry is removed, so a second call
  // gets null. It throws until b() has run.
  public Bundle a(String key)
  {
    if (!this.c)
      throw new IllegalStateException("You can consumeRestoredStateForKey only after super.onCreate of corresponding component");
    if (this.b != null)
    {
      Bundle restoredState = this.b.getBundle(key);
      this.b.remove(key);
      // Dropping the emptied bundle means c() has nothing stale to copy and later lookups return
      // null straight away.
      if (this.b.isEmpty())
        this.b = null;
      return restoredState;
    }
    return null;
  }

  public void b(ResultValue resultValue, Bundle savedBundle)
  {
    if (this.c)
      throw new IllegalStateException("SavedStateRegistry was already restored.");
    if (savedBundle != null)
      this.b = savedBundle.getBundle("androidx.lifecycle.BundlableSavedStateRegistry.key");
    resultValue.addObserver(new SavedStateRegistry$1(this));
    this.c = true;
  }

  public void c(Bundle outBundle)
  {
    Bundle stateBundle = new Bundle();
    // Unconsumed restored entries are kept, and a provider writing under the same key overwrites
    // them.
    if (this.b != null)
      stateBundle.putAll(this.b);
    Iterator iterator = this.a.entryIterator();
    while (iterator.hasNext())
    {
      Map.Entry entry = (Map.Entry)iterator.next();
      stateBundle.putBundle((String)entry.getKey(), ((BundleProvider)entry.getValue()).saveState());
    }
    outBundle.putBundle("androidx.lifecycle.BundlableSavedStateRegistry.key", stateBundle);
  }
}
